// Stand-in for the platform's bin type entity: the kind of a bin (block, stack ...) within a bin context.
package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A bin type: id, description, the level of its bins in the hierarchy and its context.
 */
public class BinType extends HibernatingEntity {

    /**
     * @return the type with this id in the context; a new one is saved where there is none. The two flags are
     * settings of the platform's bin types that nothing here reads; they are not kept.
     */
    public static BinType findOrCreateBinType(String inId, boolean inFlag1, String inDescription, long inLevel,
                                              BinContext inContext, boolean inFlag2) {
        DomainQuery dq = QueryUtils.createDomainQuery("BinType")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("btpId"), inId))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("btpBinContext"),
                        inContext == null ? null : inContext.getBcxGkey()));
        BinType binType = (BinType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (binType == null) {
            binType = new BinType();
            binType.setBtpId(inId);
            binType.setBtpDescription(inDescription);
            binType.setBtpLevel(inLevel);
            binType.setBtpBinContext(inContext);
            HibernateApi.getInstance().save(binType);
        }
        return binType;
    }

    @Override
    public Serializable getPrimaryKey() {
        return getBtpGkey();
    }

    public Long getBtpGkey() {
        return btpGkey;
    }

    public String getBtpId() {
        return btpId;
    }

    public void setBtpId(String inBtpId) {
        btpId = inBtpId;
    }

    public void setBtpDescription(String inBtpDescription) {
        btpDescription = inBtpDescription;
    }

    public void setBtpLevel(Long inBtpLevel) {
        btpLevel = inBtpLevel;
    }

    public BinContext getBtpBinContext() {
        return btpBinContext;
    }

    public void setBtpBinContext(BinContext inBtpBinContext) {
        btpBinContext = inBtpBinContext;
    }

    private Long btpGkey;
    private String btpId;
    private String btpDescription;
    private Long btpLevel;
    private BinContext btpBinContext;
}
