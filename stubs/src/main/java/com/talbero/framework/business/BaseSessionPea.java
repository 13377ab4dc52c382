// Stand-in for the platform's session bean base: the base class of the module's business managers.
package com.talbero.framework.business;

/**
 * Base of a business manager bean.
 */
public abstract class BaseSessionPea {
}
