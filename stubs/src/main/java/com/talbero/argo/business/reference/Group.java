// Stand-in for the platform's group entity: a named group units are routed by.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A routing group, known by its id.
 */
public class Group extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getGrpGkey();
    }

    /**
     * @return the group of the id, or null
     */
    public static Group findGroup(String inGrpId) {
        return inGrpId == null ? null : (Group) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("Group").addDqPredicate(PredicateFactory.eq(GRP_ID, inGrpId)));
    }

    public Long getGrpGkey() {
        return grpGkey;
    }

    public String getGrpId() {
        return grpId;
    }

    public void setGrpId(String inGrpId) {
        grpId = inGrpId;
    }

    private Long grpGkey;
    private String grpId;
    private static final MetafieldId GRP_ID = MetafieldIdFactory.valueOf("grpId");
}
