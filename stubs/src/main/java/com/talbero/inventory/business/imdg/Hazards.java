// Stand-in for the platform's hazards entity: the dangerous goods of a unit's goods.
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hazard items of a unit's goods.
 */
public class Hazards extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getHzrdGkey();
    }

    public List<HazardItem> getHzrdItems() {
        return hzrdItems;
    }

    public Long getHzrdGkey() {
        return hzrdGkey;
    }

    private Long hzrdGkey;
    private final List<HazardItem> hzrdItems = new ArrayList<>();
}
