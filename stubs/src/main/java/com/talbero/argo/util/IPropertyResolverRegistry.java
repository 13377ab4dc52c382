// Stand-in for the platform's registry of SNX value resolvers, by the type they resolve to.
package com.talbero.argo.util;

import com.talbero.argo.business.snx.IPropertyResolver;

/**
 * The value resolvers of SNX import, by type.
 */
public interface IPropertyResolverRegistry {

    void put(Class inType, IPropertyResolver inResolver);

    /**
     * @return the resolver of the type or of its nearest superclass; null where there is none
     */
    IPropertyResolver get(Class inType);
}
