// Stand-in for the platform's complex entity: a group of facilities of one operator.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A complex: the facilities of one operator at one place.
 */
public class Complex extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getCpxGkey();
    }

    public Long getCpxGkey() {
        return cpxGkey;
    }

    public void setCpxGkey(Long inCpxGkey) {
        cpxGkey = inCpxGkey;
    }

    public String getCpxId() {
        return cpxId;
    }

    public void setCpxId(String inCpxId) {
        cpxId = inCpxId;
    }

    public Operator getCpxOperator() {
        return cpxOperator;
    }

    public void setCpxOperator(Operator inCpxOperator) {
        cpxOperator = inCpxOperator;
    }

    /**
     * @return the complex's time zone: the host's default one
     */
    public java.util.TimeZone getTimeZone() {
        return java.util.TimeZone.getDefault();
    }

    private Long cpxGkey;
    private String cpxId;
    private Operator cpxOperator;
}
