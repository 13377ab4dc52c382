// Stand-in for the platform's special stow entity: a stowage requirement of a unit.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A special stow, known by its id.
 */
public class SpecialStow extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getStwGkey();
    }

    /**
     * @return the special stow of the id, or null
     */
    public static SpecialStow findSpecialStow(String inStwId) {
        return (SpecialStow) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("SpecialStow").addDqPredicate(PredicateFactory.eq(STW_ID, inStwId)));
    }

    public String getStwId() {
        return stwId;
    }

    public void setStwId(String inStwId) {
        stwId = inStwId;
    }

    public Long getStwGkey() {
        return stwGkey;
    }

    private Long stwGkey;
    private String stwId;
    private static final MetafieldId STW_ID = MetafieldIdFactory.valueOf("stwId");
}
