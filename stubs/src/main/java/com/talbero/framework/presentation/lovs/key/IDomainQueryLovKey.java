// Stand-in for the platform's query list-of-values key: a list of values whose entries a domain query finds.
package com.talbero.framework.presentation.lovs.key;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;

/**
 * The key of a list of the entities a query finds: each entry's value is an entity's primary key, its label made from
 * the query's fields by the style.
 */
public interface IDomainQueryLovKey {

    void setStyle(Style inStyle);

    Style getStyle();

    DomainQuery getDomainQuery();

    /**
     * @return the key as a list-of-values key
     */
    LovKey asLovKey();
}
