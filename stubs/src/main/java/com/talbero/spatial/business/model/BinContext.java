// Stand-in for the platform's bin context entity: names a family of bins (e.g. stowage of containers).
package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A bin context, known by its id.
 */
public class BinContext extends HibernatingEntity {

    /**
     * @return the context with this id, or null
     */
    public static BinContext findBinContext(String inId) {
        DomainQuery dq = QueryUtils.createDomainQuery("BinContext")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bcxId"), inId));
        return (BinContext) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * @return the context with this id; a new one with this id and description is saved where there is none. The two
     * flags are settings of the platform's contexts that nothing here reads; they are not kept.
     */
    public static BinContext findOrCreateBinContext(String inId, boolean inFlag1, String inDescription, boolean inFlag2) {
        BinContext context = findBinContext(inId);
        if (context == null) {
            context = new BinContext();
            context.setBcxId(inId);
            context.setBcxDescription(inDescription);
            HibernateApi.getInstance().save(context);
        }
        return context;
    }

    @Override
    public Serializable getPrimaryKey() {
        return getBcxGkey();
    }

    public Long getBcxGkey() {
        return bcxGkey;
    }

    public String getBcxId() {
        return bcxId;
    }

    public void setBcxId(String inBcxId) {
        bcxId = inBcxId;
    }

    public void setBcxDescription(String inBcxDescription) {
        bcxDescription = inBcxDescription;
    }

    private Long bcxGkey;
    private String bcxId;
    private String bcxDescription;
}
