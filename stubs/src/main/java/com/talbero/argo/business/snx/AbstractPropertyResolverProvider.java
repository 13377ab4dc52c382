// Stand-in for the platform's provider of SNX value resolvers, which a module registers (see SnxService).
package com.talbero.argo.business.snx;

import com.talbero.argo.util.IPropertyResolverRegistry;

/**
 * Puts a module's value resolvers into the registry.
 */
public abstract class AbstractPropertyResolverProvider {

    public abstract void register(IPropertyResolverRegistry inRegistry);
}
