// Stand-in for the planning server's key generator: draws the next planning key of an entity from the entity store.
package com.talbero.xpscache.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives planning keys (the pkey fields of work instructions and queues) that are unique within a scope, e.g. a
 * facility: one more than the highest key in use in the range, or the lowest free key of the range once the top is
 * reached.
 */
public class XpsPkeyGenerator {

    private XpsPkeyGenerator() {
    }

    /**
     * @param inMin          the lowest key of the range
     * @param inMax          the highest key of the range
     * @param inDbManagerId  the planning server's key-space id of the entity (see XpsDbManagerId); not needed here
     * @param inEntityName   the entity whose keys are drawn
     * @param inPkeyField    the entity's key field
     * @param inScopeField   the field that scopes the keys, or null for keys unique over all entities of the name
     * @param inScopeKey     the primary key of the scope the new key is for
     * @return a key of the range that no entity of the scope uses
     */
    public static Long generate(long inMin, long inMax, int inDbManagerId, String inEntityName, MetafieldId inPkeyField,
                                MetafieldId inScopeField, Serializable inScopeKey) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName);
        if (inScopeField != null) {
            dq.addDqPredicate(PredicateFactory.eq(inScopeField, inScopeKey));
        }
        Set<Long> used = new HashSet<>();
        long highest = inMin - 1;
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Object value = FieldPaths.read((HibernatingEntity) o, inPkeyField);
            if (value instanceof Number) {
                long key = ((Number) value).longValue();
                used.add(key);
                highest = Math.max(highest, key);
            }
        }
        if (highest < inMax) {
            return highest + 1;
        }
        for (long key = inMin; key <= inMax; key++) {
            if (!used.contains(key)) {
                return key;
            }
        }
        throw BizFailure.create("no free " + inEntityName + " key left between " + inMin + " and " + inMax);
    }
}
