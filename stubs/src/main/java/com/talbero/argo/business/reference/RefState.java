// Stand-in for the platform's state reference entity: a state or province of a country.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A state of a country.
 */
public class RefState extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return stateGkey;
    }

    public Long getStateGkey() {
        return stateGkey;
    }

    public void setStateGkey(Long inStateGkey) {
        stateGkey = inStateGkey;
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
}
