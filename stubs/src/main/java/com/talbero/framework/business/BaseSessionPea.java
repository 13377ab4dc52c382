// Stand-in for the platform's session bean base: the base class of the module's business managers.
package com.talbero.framework.business;

import com.talbero.framework.persistence.HibernateApi;

/**
 * Base of a business manager bean: it reaches the entity store through _hibernateApi.
 */
public abstract class BaseSessionPea {

    protected final HibernateApi _hibernateApi = HibernateApi.getInstance();
}
