// Stand-in for the platform's scope of reference data.
package com.talbero.framework.persistence;

import java.io.Serializable;

/**
 * A scope that reference entities belong to.
 */
public interface Scope {

    Serializable getScopeKey();
}
