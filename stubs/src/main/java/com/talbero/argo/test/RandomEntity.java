// Stand-in for the platform's random test entity maker: creates an entity of a name through the host's generic CRUD.
package com.talbero.argo.test;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Creates an entity for a test: the fixed values given at construction and the changes a subclass adds in
 * {@link #moreChanges}, created as the thread's user by the generic CRUD, then loaded.
 */
public class RandomEntity {

    public RandomEntity() {
        this(new FieldChanges(), false);
    }

    /**
     * @param inFixedChanges        values of fields, each set on the entity's field of that name or, where the entity has
     *                              none, on the field of that name of one of its components; {@link #NULL_VALUE} leaves
     *                              the field empty
     * @param inIgnoreUnknownFields true to skip a fixed field that neither the entity nor its components have (else the
     *                              creation fails)
     */
    public RandomEntity(FieldChanges inFixedChanges, boolean inIgnoreUnknownFields) {
        _fixedChanges = inFixedChanges;
        _ignoreUnknownFields = inIgnoreUnknownFields;
    }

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
        Class entityClass = HibernateApi.getInstance().getEntityClass(inEntityName);
        FieldChanges changes = new FieldChanges();
        for (Iterator it = _fixedChanges.getIterator(); it.hasNext(); ) {
            FieldChange fixed = (FieldChange) it.next();
            MetafieldId field = resolveField(entityClass, fixed.getMetafieldId());
            if (field != null) {
                changes.setFieldChange(field, fixed.getNewValue() == NULL_VALUE ? null : fixed.getNewValue());
            } else if (!_ignoreUnknownFields) {
                throw new IllegalStateException(inEntityName + " has no field " + fixed.getMetafieldId());
            }
        }
        moreChanges(changes);
        BizResponse response = CrudDelegate.requestCreate(ContextHelper.getThreadUserContext(), inEntityName, null, changes);
        if (response.hasError() || response.getCreatedPrimaryKey() == null) {
            throw new IllegalStateException("cannot create " + inEntityName + ": " + response);
        }
        return (Entity) HibernateApi.getInstance().load(entityClass, response.getCreatedPrimaryKey());
    }

    /**
     * @return the field on the class, else the path to it through a component of the class; null where neither has it
     */
    private static MetafieldId resolveField(Class inClass, MetafieldId inField) {
        if (findSetter(inClass, inField.getFieldId()) != null) {
            return inField;
        }
        for (Method getter : inClass.getMethods()) {
            String name = getter.getName();
            if (name.startsWith("get") && getter.getParameterCount() == 0
                    && HibernatingComponent.class.isAssignableFrom(getter.getReturnType())
                    && findSetter(getter.getReturnType(), inField.getFieldId()) != null) {
                MetafieldId component = MetafieldIdFactory.valueOf(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                return MetafieldIdFactory.getCompoundMetafieldId(component, inField);
            }
        }
        return null;
    }

    private static Method findSetter(Class inClass, String inProperty) {
        String setter = "set" + Character.toUpperCase(inProperty.charAt(0)) + inProperty.substring(1);
        for (Method method : inClass.getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }

    /**
     * A fixed value that leaves the field empty.
     */
    public static final Object NULL_VALUE = new Object();

    private final FieldChanges _fixedChanges;
    private final boolean _ignoreUnknownFields;
}
