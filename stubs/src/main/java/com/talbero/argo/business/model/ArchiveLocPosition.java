// Stand-in for the platform's archived position: a position kept with an archived entity.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.persistence.HibernatingComponent;

import java.io.Serializable;

/**
 * The archived copy of a position: location type, key and id, slot, orientation and name.
 */
public class ArchiveLocPosition extends HibernatingComponent implements Serializable {

    public LocTypeEnum getArPosLocType() {
        return arPosLocType;
    }

    public void setArPosLocType(LocTypeEnum inArPosLocType) {
        arPosLocType = inArPosLocType;
    }

    public String getArPosLocId() {
        return arPosLocId;
    }

    public void setArPosLocId(String inArPosLocId) {
        arPosLocId = inArPosLocId;
    }

    public Long getArPosLocGkey() {
        return arPosLocGkey;
    }

    public void setArPosLocGkey(Long inArPosLocGkey) {
        arPosLocGkey = inArPosLocGkey;
    }

    public String getArPosSlot() {
        return arPosSlot;
    }

    public void setArPosSlot(String inArPosSlot) {
        arPosSlot = inArPosSlot;
    }

    public String getArPosOrientation() {
        return arPosOrientation;
    }

    public void setArPosOrientation(String inArPosOrientation) {
        arPosOrientation = inArPosOrientation;
    }

    public String getArPosOperationalPosId() {
        return arPosOperationalPosId;
    }

    public void setArPosOperationalPosId(String inArPosOperationalPosId) {
        arPosOperationalPosId = inArPosOperationalPosId;
    }

    public String getArPosName() {
        return arPosName;
    }

    public void setArPosName(String inArPosName) {
        arPosName = inArPosName;
    }

    private LocTypeEnum arPosLocType;
    private String arPosLocId;
    private Long arPosLocGkey;
    private String arPosSlot;
    private String arPosOrientation;
    private String arPosOperationalPosId;
    private String arPosName;
}
