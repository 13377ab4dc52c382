// Stand-in for the platform's equipment damages entity: the damages recorded on a unit's equipment.
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The damages of a unit's equipment, each as its type, area and severity.
 */
public class UnitEquipDamages extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getUedGkey();
    }

    public void addDamage(String inType, String inArea, String inSeverity) {
        uedDamages.add(new String[]{inType, inArea, inSeverity});
    }

    /**
     * @return the damages, each as {type, area, severity}
     */
    public List<String[]> getUedDamages() {
        return uedDamages;
    }

    public Long getUedGkey() {
        return uedGkey;
    }

    private Long uedGkey;
    private final List<String[]> uedDamages = new ArrayList<>();
}
