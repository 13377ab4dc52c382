// Stand-in for the platform's entity set: the scope that reference data belongs to.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.Scope;

import java.io.Serializable;

/**
 * A set that reference entities belong to; its scope key is its gkey.
 */
public class EntitySet extends HibernatingEntity implements Scope {

    @Override
    public Serializable getPrimaryKey() {
        return getEsetGkey();
    }

    @Override
    public Serializable getScopeKey() {
        return getEsetGkey();
    }

    public Long getEsetGkey() {
        return esetGkey;
    }

    public String getEsetId() {
        return esetId;
    }

    public void setEsetId(String inEsetId) {
        esetId = inEsetId;
    }

    private Long esetGkey;
    private String esetId;
}
