// Stand-in for the platform's persistent entity base: field access by id and the hooks the entity store calls.
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.Iterator;

import org.hibernate.CallbackException;
import org.hibernate.classic.Lifecycle;

/**
 * A persistent entity. The entity store (HibernateApi) calls validateChanges, the preProcess hooks and
 * validateDeletion as the platform's generic CRUD runs; the purge job calls purge.
 */
public abstract class HibernatingEntity implements Entity, ValueHolder, Serializable {

    public abstract Serializable getPrimaryKey();

    public Serializable getEntityPrimaryKey() {
        return getPrimaryKey();
    }

    public String getEntityName() {
        return getClass().getSimpleName();
    }

    /**
     * @return a key a person can read: the entity name and primary key, where the entity has no better one
     */
    public String getHumanReadableKey() {
        return getEntityName() + ":" + getPrimaryKey();
    }

    /**
     * @return the number of the entity's own fields
     */
    public int getFieldCount() {
        int count = 0;
        for (Class c = getClass(); c != HibernatingEntity.class; c = c.getSuperclass()) {
            count += c.getDeclaredFields().length;
        }
        return count;
    }

    public Object getFieldValue(MetafieldId inFieldId) {
        return FieldPaths.read(this, inFieldId);
    }

    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        FieldPaths.write(this, inFieldId, inFieldValue);
    }

    public Object getField(MetafieldId inFieldId) {
        return getFieldValue(inFieldId);
    }

    public String getFieldString(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : value.toString();
    }

    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : ((Number) value).longValue();
    }

    public Double getFieldDouble(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : ((Number) value).doubleValue();
    }

    /**
     * Sets the field and records the change.
     */
    public void setSelfAndFieldChange(MetafieldId inFieldId, Object inValue, FieldChanges inOutChanges) {
        Object prior = getFieldValue(inFieldId);
        setFieldValue(inFieldId, inValue);
        if (inOutChanges != null) {
            inOutChanges.setFieldChange(inFieldId, prior, inValue);
        }
    }

    /**
     * Sets each changed field.
     */
    public void applyFieldChanges(FieldChanges inFieldChanges) {
        for (Iterator it = inFieldChanges.getIterator(); it.hasNext(); ) {
            FieldChange fc = (FieldChange) it.next();
            setFieldValue(fc.getMetafieldId(), fc.getNewValue());
        }
    }

    /**
     * @return true where no other entity of this class has the same values in these fields
     */
    public boolean isUniqueInClass(MetafieldIdList inFields) {
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityName());
        for (MetafieldId id : inFields) {
            dq.addDqPredicate(PredicateFactory.eq(id, getFieldValue(id)));
        }
        if (getPrimaryKey() != null) {
            dq.addDqPredicate(PredicateFactory.not(PredicateFactory.pkEq(getPrimaryKey())));
        }
        return !HibernateApi.getInstance().existsByDomainQuery(dq);
    }

    public BizViolation validateChanges(FieldChanges inChanges) {
        return null;
    }

    public BizViolation validateDeletion() {
        return null;
    }

    public void preProcessInsert(FieldChanges inOutMoreChanges) {
    }

    /**
     * Runs the insert callback once, as the platform does on an insert: generic CRUD before it validates a create, the
     * entity store when the entity is first saved.
     */
    public final void preProcessInsertOnce(FieldChanges inOutMoreChanges) {
        if (!_insertProcessed) {
            _insertProcessed = true;
            preProcessInsert(inOutMoreChanges);
        }
    }

    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
    }

    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
    }

    public void preProcessDelete(FieldChanges inOutMoreChanges) {
    }

    /**
     * Removes the entity for good, as the persistence deletes it: its delete processing and delete callback (which may
     * veto) run, then it is deleted.
     */
    public void purge() {
        preProcessDelete(new FieldChanges());
        try {
            if (!(this instanceof Lifecycle) || !((Lifecycle) this).onDelete(null)) {
                HibernateApi.getInstance().delete(this);
            }
        } catch (CallbackException e) {
            throw new IllegalStateException("delete callback failed for " + this, e);
        }
    }

    private transient boolean _insertProcessed;

    @Override
    public String toString() {
        return getEntityName() + "[" + getPrimaryKey() + "]";
    }
}
