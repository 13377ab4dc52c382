// Stand-in for the platform's commodity entity: a kind of goods.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A commodity: its id, description and short name.
 */
public class Commodity extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getCmdyGkey();
    }

    /**
     * @return the commodity of the id, created (and saved) where there is none
     */
    public static Commodity findOrCreateCommodity(String inCmdyId) {
        Commodity commodity = (Commodity) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("Commodity").addDqPredicate(PredicateFactory.eq(CMDY_ID, inCmdyId)));
        if (commodity == null) {
            commodity = new Commodity();
            commodity.setCmdyId(inCmdyId);
            HibernateApi.getInstance().save(commodity);
        }
        return commodity;
    }

    public String getCmdyId() {
        return cmdyId;
    }

    public void setCmdyId(String inCmdyId) {
        cmdyId = inCmdyId;
    }

    public String getCmdyDescription() {
        return cmdyDescription;
    }

    public void setCmdyDescription(String inCmdyDescription) {
        cmdyDescription = inCmdyDescription;
    }

    public String getCmdyShortName() {
        return cmdyShortName;
    }

    public void setCmdyShortName(String inCmdyShortName) {
        cmdyShortName = inCmdyShortName;
    }

    public Long getCmdyGkey() {
        return cmdyGkey;
    }

    private Long cmdyGkey;
    private String cmdyId;
    private String cmdyDescription;
    private String cmdyShortName;
    private static final MetafieldId CMDY_ID = MetafieldIdFactory.valueOf("cmdyId");
}
