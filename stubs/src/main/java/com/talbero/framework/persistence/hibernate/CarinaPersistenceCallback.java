// Stand-in for the platform's persistence callback: the work that a PersistenceTemplate runs in a transaction.
package com.talbero.framework.persistence.hibernate;

/**
 * Work to run in a transaction.
 */
public abstract class CarinaPersistenceCallback {

    /**
     * The work; messages go to the thread's bound message collector.
     */
    protected abstract void doInTransaction();
}
