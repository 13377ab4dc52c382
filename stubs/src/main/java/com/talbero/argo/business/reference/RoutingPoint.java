// Stand-in for the platform's routing point entity: a place on a route.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A routing point, known by its id.
 */
public class RoutingPoint extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getPointGkey();
    }

    public Long getPointGkey() {
        return pointGkey;
    }

    public void setPointGkey(Long inPointGkey) {
        pointGkey = inPointGkey;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String inPointId) {
        pointId = inPointId;
    }

    private Long pointGkey;
    private String pointId;
}
