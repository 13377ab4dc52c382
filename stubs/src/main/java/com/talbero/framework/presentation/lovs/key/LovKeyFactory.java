// Stand-in for the platform's list-of-values key factory.
package com.talbero.framework.presentation.lovs.key;

import com.talbero.framework.portal.query.DomainQuery;

/**
 * Makes list-of-values keys.
 */
public class LovKeyFactory {

    private LovKeyFactory() {
    }

    public static LovKey valueOf(String inKey) {
        return new LovKey(inKey);
    }

    /**
     * @return the key of the list of the entities the query finds
     */
    public static IDomainQueryLovKey valueOf(DomainQuery inDomainQuery) {
        return new DomainQueryLovKey(inDomainQuery);
    }
}
