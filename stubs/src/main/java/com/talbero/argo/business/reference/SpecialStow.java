// Stand-in for the platform's special stow entity: a stowage requirement of a unit.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A special stow.
 */
public class SpecialStow extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getStwGkey();
    }

    public Long getStwGkey() {
        return stwGkey;
    }

    public void setStwGkey(Long inStwGkey) {
        stwGkey = inStwGkey;
    }

    private Long stwGkey;
}
