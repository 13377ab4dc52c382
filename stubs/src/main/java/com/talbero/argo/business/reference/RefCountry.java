// Stand-in for the platform's country reference entity: a country by its code.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A country.
 */
public class RefCountry extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return cntryGkey;
    }

    public Long getCntryGkey() {
        return cntryGkey;
    }

    public void setCntryGkey(Long inCntryGkey) {
        cntryGkey = inCntryGkey;
    }

    public String getCntryCode() {
        return cntryCode;
    }

    public void setCntryCode(String inCntryCode) {
        cntryCode = inCntryCode;
    }

    private Long cntryGkey;
    private String cntryCode;
}
