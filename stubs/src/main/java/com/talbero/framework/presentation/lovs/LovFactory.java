// Stand-in for the platform's list-of-values factory: the core lists, and those of the factories modules register.
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;

/**
 * Makes lists of values. getInstance gives the platform's factory: a key that makes its own list (a query key) gives
 * that; a key whose prefix (before the first dot) a module registered (LovFactoryRegistration) goes to that module's
 * factory; any other key to the core factory.
 */
public interface LovFactory {

    /**
     * @return the list of this key; null where none is known
     */
    Lov fetchLov(LovKey inKey, RequestContext inContext);

    static LovFactory getInstance() {
        return LovFactoryRegistration.PLATFORM_FACTORY;
    }
}
