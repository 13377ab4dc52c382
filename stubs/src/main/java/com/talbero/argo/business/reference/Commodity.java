// Stand-in for the platform's commodity entity: a kind of goods.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A commodity.
 */
public class Commodity extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getCmdyGkey();
    }

    public Long getCmdyGkey() {
        return cmdyGkey;
    }

    public void setCmdyGkey(Long inCmdyGkey) {
        cmdyGkey = inCmdyGkey;
    }

    private Long cmdyGkey;
}
