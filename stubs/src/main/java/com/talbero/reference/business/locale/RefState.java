// Stand-in for the platform's state reference entity: a state or province of a country.
package com.talbero.reference.business.locale;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A state of a country.
 */
public class RefState extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return stateGkey;
    }

    /**
     * @return the state of the code in the country of the code, or null
     */
    public static RefState findState(String inCntryCode, String inStateCode) {
        return (RefState) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("RefState")
                .addDqPredicate(PredicateFactory.eq(STATE_CNTRY_CODE, inCntryCode))
                .addDqPredicate(PredicateFactory.eq(STATE_CODE, inStateCode)));
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String inStateCode) {
        stateCode = inStateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String inStateName) {
        stateName = inStateName;
    }

    public RefCountry getStateCntry() {
        return stateCntry;
    }

    public void setStateCntry(RefCountry inStateCntry) {
        stateCntry = inStateCntry;
    }

    private Long stateGkey;
    private String stateCode;
    private String stateName;
    private RefCountry stateCntry;

    private static final MetafieldId STATE_CNTRY_CODE = MetafieldId.valueOf("stateCntry.cntryCode");
    private static final MetafieldId STATE_CODE = MetafieldId.valueOf("stateCode");
}
