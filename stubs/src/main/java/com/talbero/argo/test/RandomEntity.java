// Stand-in for the platform's random test entity maker: creates an entity of a name through the host's generic CRUD.
package com.talbero.argo.test;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;

/**
 * Creates an entity for a test: the changes a subclass adds in {@link #moreChanges}, created as the thread's user by the
 * generic CRUD, then loaded.
 */
public class RandomEntity {

    public Entity getEntityWithMinChanges(String inEntityName) {
        return create(inEntityName);
    }

    public Entity getEntityWithMaxChanges(String inEntityName) {
        return create(inEntityName);
    }

    /**
     * Adds the test's own field values to the changes the entity is created with.
     */
    protected void moreChanges(FieldChanges inOutChanges) {
    }

    private Entity create(String inEntityName) {
        FieldChanges changes = new FieldChanges();
        moreChanges(changes);
        BizResponse response = CrudDelegate.requestCreate(ContextHelper.getThreadUserContext(), inEntityName, null, changes);
        if (response.hasError() || response.getCreatedPrimaryKey() == null) {
            throw new IllegalStateException("cannot create " + inEntityName + ": " + response);
        }
        return (Entity) HibernateApi.getInstance().load(HibernateApi.getInstance().getEntityClass(inEntityName),
                response.getCreatedPrimaryKey());
    }
}
