// Stand-in for the platform's country reference entity: a country, keyed by its code.
package com.talbero.reference.business.locale;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A country; its code is its key (as a country field's value is the code).
 */
public class RefCountry extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return cntryCode;
    }

    /**
     * @return the country of the code, or null
     */
    public static RefCountry findCountry(String inCntryCode) {
        return inCntryCode == null ? null : (RefCountry) HibernateApi.getInstance().get(RefCountry.class, inCntryCode);
    }

    public String getCntryCode() {
        return cntryCode;
    }

    public void setCntryCode(String inCntryCode) {
        cntryCode = inCntryCode;
    }

    public String getCntryName() {
        return cntryName;
    }

    public void setCntryName(String inCntryName) {
        cntryName = inCntryName;
    }

    private String cntryCode;
    private String cntryName;
}
