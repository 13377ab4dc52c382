// Stand-in for the platform's extension callback base: the base class of the module's extension entry classes.
package com.talbero.external.framework;

/**
 * Base of the classes that customer extensions call into or extend.
 */
public abstract class AbstractExtensionCallback {
}
