// Stand-in for the platform's presentation query helpers: reads field values of one entity.
package com.talbero.framework.query.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/**
 * Query helpers of the presentation tier.
 */
public class QueryUtils {

    private QueryUtils() {
    }

    /**
     * @return the values of the fields of the entity of this name and key (an entity value as its key, a field the entity
     * does not have as null); null where there is no such entity
     */
    public static ValueObject retrieveValueObjectForEntity(RequestContext inContext, String inEntityName, Serializable inKey,
                                                           MetafieldIdList inFields) {
        HibernateApi store = HibernateApi.getInstance();
        Object entity = store.get(store.getEntityClass(inEntityName), inKey);
        if (entity == null) {
            return null;
        }
        ValueObject values = new ValueObject(inEntityName, inKey);
        for (MetafieldId field : inFields) {
            values.setFieldValue(field, readValue(entity, field));
        }
        return values;
    }

    /**
     * @return the field's value on the entity: an entity as its key; null where the entity has no such field
     */
    public static Object readValue(Object inEntity, MetafieldId inField) {
        try {
            Object value = FieldPaths.read(inEntity, inField);
            return value instanceof Entity ? ((Entity) value).getPrimaryKey() : value;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
