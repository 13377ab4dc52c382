// Stand-in for the platform's CRUD delegate: runs generic create/update/delete of an entity name through the entity's
// hooks, and API names through the handlers the module's mapping file names.
package com.talbero.framework.portal;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

/**
 * Generic CRUD. A create makes the entity, applies the changes, runs preProcessInsert and preProcessInsertOrUpdate,
 * then validateChanges; an update applies the changes, runs validateChanges, preProcessUpdate and
 * preProcessInsertOrUpdate; a delete runs validateDeletion and preProcessDelete. Violations end the operation and go to
 * the response; nothing is saved then.
 */
public class CrudDelegate {

    public static BizResponse requestCreate(UserContext inUserContext, String inEntityName, Serializable inParentKey,
                                            FieldChanges inChanges) {
        return requestCrudOperation(inUserContext, new CrudOperation(null, CrudOperation.CREATE, inEntityName, inChanges, null));
    }

    public static BizResponse requestUpdate(UserContext inUserContext, String inEntityName, Serializable inKey,
                                            FieldChanges inChanges) {
        return requestCrudOperation(inUserContext,
                new CrudOperation(null, CrudOperation.UPDATE, inEntityName, inChanges, new Serializable[]{inKey}));
    }

    public static BizResponse requestDelete(UserContext inUserContext, String inEntityName, Serializable[] inKeys) {
        return requestCrudOperation(inUserContext,
                new CrudOperation(null, CrudOperation.DELETE, inEntityName, new FieldChanges(), inKeys));
    }

    public static BizResponse requestCrudOperation(UserContext inUserContext, CrudOperation inOperation) {
        BizResponse response = new BizResponse();
        TransactionParms parms = bindRequest(inUserContext, response);
        MessageCollector prior = parms.getMessageCollector();
        parms.setMessageCollector(response.getMessageCollector());
        try {
            Serializable created = perform(inOperation);
            response.setCreatedPrimaryKey(created);
        } catch (BizViolation bv) {
            response.getMessageCollector().appendMessage(bv);
        } catch (BizFailure bf) {
            response.getMessageCollector().appendMessage(bf);
        } finally {
            parms.setMessageCollector(prior);
        }
        return response;
    }

    /**
     * @return the key of the entity created, if any
     */
    private static Serializable perform(CrudOperation inOperation) throws BizViolation {
        HibernateApi store = HibernateApi.getInstance();
        Class entityClass = store.getEntityClass(inOperation.getEntityName());
        FieldChanges changes = inOperation.getFieldChanges() == null ? new FieldChanges() : inOperation.getFieldChanges();
        if (inOperation.getAction() == CrudOperation.CREATE) {
            HibernatingEntity entity = newEntity(entityClass);
            entity.applyFieldChanges(changes);
            FieldChanges more = new FieldChanges();
            entity.preProcessInsert(more);
            entity.preProcessInsertOrUpdate(more);
            throwIfAny(entity.validateChanges(changes));
            store.save(entity);
            return entity.getPrimaryKey();
        }
        for (Object key : inOperation.getPrimaryKeys()) {
            HibernatingEntity entity = (HibernatingEntity) store.load(entityClass, (Serializable) key);
            if (inOperation.getAction() == CrudOperation.DELETE) {
                throwIfAny(entity.validateDeletion());
                entity.preProcessDelete(new FieldChanges());
                store.delete(entity);
            } else {
                entity.applyFieldChanges(changes);
                throwIfAny(entity.validateChanges(changes));
                FieldChanges more = new FieldChanges();
                entity.preProcessUpdate(changes, more);
                entity.preProcessInsertOrUpdate(more);
                store.update(entity);
            }
        }
        return null;
    }

    /**
     * @return the thread's transaction parameters, bound for the user where none are
     */
    private static TransactionParms bindRequest(UserContext inUserContext, BizResponse inResponse) {
        if (!TransactionParms.isBound()) {
            TransactionParms parms = new TransactionParms();
            parms.setUserContext(inUserContext);
            parms.bind();
        }
        return TransactionParms.getBoundParms();
    }

    private static HibernatingEntity newEntity(Class inClass) {
        try {
            java.lang.reflect.Constructor c = inClass.getDeclaredConstructor();
            c.setAccessible(true);
            return (HibernatingEntity) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw BizFailure.create("cannot create " + inClass.getSimpleName() + ": " + e);
        }
    }

    private static void throwIfAny(BizViolation inViolation) throws BizViolation {
        if (inViolation != null) {
            throw inViolation;
        }
    }
}
