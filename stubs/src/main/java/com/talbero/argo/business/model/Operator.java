// Stand-in for the platform's operator entity: the widest scope below global.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * The company that runs the terminals of its complexes.
 */
public class Operator extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getOprGkey();
    }

    public Long getOprGkey() {
        return oprGkey;
    }

    public void setOprGkey(Long inOprGkey) {
        oprGkey = inOprGkey;
    }

    public String getOprId() {
        return oprId;
    }

    public void setOprId(String inOprId) {
        oprId = inOprId;
    }

    private Long oprGkey;
    private String oprId;
}
