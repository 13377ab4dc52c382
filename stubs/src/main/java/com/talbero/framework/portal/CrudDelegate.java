// Stand-in for the platform's CRUD delegate: runs generic create/update/delete of an entity name through the entity's
// hooks, and API names through the handlers the module's mapping file names.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.classic.Lifecycle;
import org.jetbrains.annotations.Nullable;

/**
 * Generic CRUD. A create makes the entity, applies the changes, runs preProcessInsert and preProcessInsertOrUpdate,
 * then validateChanges; an update applies the changes, runs validateChanges, preProcessUpdate and
 * preProcessInsertOrUpdate (these hooks get the changes as applied: prior values, references as entities, a
 * component's fields also as the component); a delete runs validateDeletion, preProcessDelete and the delete
 * callback. Violations end the operation and go to the response; nothing is saved then, and a refused update puts the
 * changed fields back as they were, as a rolled-back transaction does. A done request commits.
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

    /**
     * @return the CRUD business delegate of the presentation tier
     */
    public static CrudBizDelegate getBizDelegate() {
        return new CrudBizDelegate();
    }

    public static BizResponse requestCrudOperation(UserContext inUserContext, CrudOperation inOperation) {
        BizResponse response = new BizResponse();
        TransactionParms parms = bindRequest(inUserContext, response);
        MessageCollector prior = parms.getMessageCollector();
        parms.setMessageCollector(response.getMessageCollector());
        try {
            Serializable created = perform(inOperation);
            HibernateApi.getInstance().commit();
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
     * Runs the handler of the API name: the mapping files (HOST_API_NAMES_RESOURCE, then API_NAMES_RESOURCE, on the class path; one line
     * "apiName=bean.method" each) name a bean of the application context and its method taking (BizRequest,
     * BizResponse). The method runs inline with the request's user context and the response (as message collector)
     * bound to the thread; the prior binding comes back afterwards, and a handler that returns commits. A violation or
     * failure it throws goes to the response's messages; an API name that no file maps is a failure in the response.
     */
    public static BizResponse executeBizRequest(BizRequest inRequest, String inApiName) {
        BizResponse response = new BizResponse();
        boolean wasBound = TransactionParms.isBound();
        if (!wasBound) {
            new TransactionParms().bind();
        }
        TransactionParms parms = TransactionParms.getBoundParms();
        UserContext priorUser = parms.getUserContext();
        MessageCollector priorCollector = parms.getMessageCollector();
        if (inRequest.getUserContext() != null) {
            parms.setUserContext(inRequest.getUserContext());
        }
        parms.setMessageCollector(response);
        try {
            String[] beanAndMethod = (inApiName == null ? inRequest.getUpdateTarget() : getApiHandler(inApiName)).split("\\.");
            Object bean = PortalApplicationContext.getBean(beanAndMethod[0]);
            Method handler = bean.getClass().getMethod(beanAndMethod[1], BizRequest.class, BizResponse.class);
            handler.setAccessible(true);
            handler.invoke(bean, inRequest, response);
            HibernateApi.getInstance().commit();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (!(cause instanceof BizViolation) && !(cause instanceof BizFailure)) {
                LOGGER.error("API " + inApiName + " failed", cause);
            }
            response.registerExceptions(cause);
        } catch (BizFailure bf) {
            response.appendMessage(bf);
        } catch (ReflectiveOperationException e) {
            LOGGER.error("API " + inApiName + " cannot be called", e);
            response.registerExceptions(e);
        } finally {
            parms.setUserContext(priorUser);
            parms.setMessageCollector(priorCollector);
            if (!wasBound) {
                TransactionParms.unbind();
            }
        }
        return response;
    }

    /**
     * Runs a domain query for the user, as a table does.
     *
     * @return a response whose query result holds a row for each entity found
     */
    public static BizResponse doDomainQuery(UserContext inUserContext, com.talbero.framework.portal.query.DomainQuery inQuery) {
        BizResponse response = new BizResponse();
        response.setQueryResult(HibernateApi.getInstance().findValuesByDomainQuery(inQuery));
        return response;
    }

    /**
     * Runs a finder: its finder API name is mapped as an API name is, and its handler reads the finder query as the
     * request's data query; the result is the response's query result.
     */
    public static BizResponse doFinderQuery(UserContext inUserContext, FinderQuery inQuery) {
        BizRequest request = new BizRequest(inUserContext);
        request.setDataQuery(inQuery);
        return executeBizRequest(request, inQuery.getFinderApiName());
    }

    /**
     * Runs the handler the request names as its update target, as {@link #executeBizRequest} does for an API name.
     */
    public static BizResponse processBizRequest(BizRequest inRequest) {
        return executeBizRequest(inRequest, null);
    }

    /**
     * @return "bean.method" of the API name
     */
    static String getApiHandler(String inApiName) {
        String handler = getApiNames().getProperty(inApiName);
        if (handler == null || handler.trim().indexOf('.') < 1) {
            throw BizFailure.create("no handler for API name " + inApiName);
        }
        return handler.trim();
    }

    /**
     * @return the API names of all mapping files on the class path, read once
     */
    private static synchronized Properties getApiNames() {
        if (_apiNames == null) {
            Properties names = new Properties();
            try {
                for (String resource : new String[]{HOST_API_NAMES_RESOURCE, API_NAMES_RESOURCE}) {
                    Enumeration<URL> files = CrudDelegate.class.getClassLoader().getResources(resource);
                    while (files.hasMoreElements()) {
                        try (InputStream in = files.nextElement().openStream()) {
                            names.load(in);
                        }
                    }
                }
            } catch (IOException e) {
                throw BizFailure.create("cannot read " + API_NAMES_RESOURCE + ": " + e);
            }
            _apiNames = names;
        }
        return _apiNames;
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
            Map<MetafieldId, Object> priors = priorValues(entity, changes);
            entity.applyFieldChanges(changes);
            changes = asApplied(entity, changes, priors);
            FieldChanges more = new FieldChanges();
            entity.preProcessInsertOnce(more);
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
                if (!isDeleteVetoed(entity)) {
                    store.delete(entity);
                }
            } else {
                Map<MetafieldId, Object> priors = priorValues(entity, changes);
                entity.applyFieldChanges(changes);
                FieldChanges applied = asApplied(entity, changes, priors);
                BizViolation refused = entity.validateChanges(applied);
                if (refused != null) {
                    for (Map.Entry<MetafieldId, Object> prior : priors.entrySet()) {
                        entity.setFieldValue(prior.getKey(), prior.getValue());
                    }
                    throw refused;
                }
                FieldChanges more = new FieldChanges();
                entity.preProcessUpdate(applied, more);
                entity.preProcessInsertOrUpdate(more);
                store.update(entity);
            }
        }
        return null;
    }

    /**
     * @return true where the entity's delete callback (as the session calls it on delete) vetoes the delete
     */
    private static boolean isDeleteVetoed(HibernatingEntity inEntity) {
        try {
            return inEntity instanceof Lifecycle && ((Lifecycle) inEntity).onDelete(null);
        } catch (CallbackException e) {
            throw BizFailure.create("delete callback failed for " + inEntity + ": " + e);
        }
    }

    /**
     * @return the values the changed fields (and the components that compound fields lie in) have before the changes,
     * each field before its component
     */
    private static Map<MetafieldId, Object> priorValues(HibernatingEntity inEntity, FieldChanges inChanges) {
        Map<MetafieldId, Object> priors = new LinkedHashMap<>();
        for (Iterator it = inChanges.getIterator(); it.hasNext(); ) {
            MetafieldId id = ((FieldChange) it.next()).getMetafieldId();
            priors.put(id, readOrNull(inEntity, id));
            MetafieldId first = MetafieldId.valueOf(id.getPath()[0]);
            if (!priors.containsKey(first)) {
                priors.put(first, readOrNull(inEntity, first));
            }
        }
        return priors;
    }

    /**
     * @return the changes as the entity took them, which the hooks after applyFieldChanges get: each with its prior
     * value, a key given for a reference as the entity loaded for it, and the fields of a component also as one change
     * of the component
     */
    private static FieldChanges asApplied(HibernatingEntity inEntity, FieldChanges inChanges,
                                          Map<MetafieldId, Object> inPriors) {
        FieldChanges applied = new FieldChanges();
        for (Iterator it = inChanges.getIterator(); it.hasNext(); ) {
            FieldChange fc = (FieldChange) it.next();
            MetafieldId id = fc.getMetafieldId();
            Object value = fc.getNewValue();
            Object now = readOrNull(inEntity, id);
            if (now instanceof Entity && value != null && value.equals(((Entity) now).getPrimaryKey())) {
                value = now;
            }
            applied.setFieldChange(id, inPriors.get(id), value);
            MetafieldId first = MetafieldId.valueOf(id.getPath()[0]);
            Object component = id.getPath().length > 1 ? readOrNull(inEntity, first) : null;
            if (component instanceof HibernatingComponent && !inChanges.hasFieldChange(first)) {
                applied.setFieldChange(first, inPriors.get(first), component);
            }
        }
        return applied;
    }

    @Nullable
    private static Object readOrNull(HibernatingEntity inEntity, MetafieldId inFieldId) {
        try {
            return inEntity.getFieldValue(inFieldId);
        } catch (RuntimeException e) {
            return null; // a field the entity only takes (a form's virtual field)
        }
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

    /** The class-path name of the modules' API-name mapping files. */
    public static final String API_NAMES_RESOURCE = "rail-api-names.properties";
    /** The class-path name of the host's own API-name mapping file (the platform's API names). */
    public static final String HOST_API_NAMES_RESOURCE = "host-api-names.properties";
    private static Properties _apiNames;
    private static final Logger LOGGER = Logger.getLogger(CrudDelegate.class);
}
