// Stand-in for the platform's archived unit facility visit: what is kept of a unit's visit once it is archived.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;

/**
 * An archived unit visit: its unit id, transit state, actual carriers (by carrier visit key) and last known position.
 */
public class ArchiveUnitFacilityVisit extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return arUfvGkey;
    }

    public Long getArUfvGkey() {
        return arUfvGkey;
    }

    public void setArUfvGkey(Long inArUfvGkey) {
        arUfvGkey = inArUfvGkey;
    }

    public String getArUfvUnitId() {
        return arUfvUnitId;
    }

    public void setArUfvUnitId(String inArUfvUnitId) {
        arUfvUnitId = inArUfvUnitId;
    }

    public UfvTransitStateEnum getArUfvTransitState() {
        return arUfvTransitState;
    }

    public void setArUfvTransitState(UfvTransitStateEnum inArUfvTransitState) {
        arUfvTransitState = inArUfvTransitState;
    }

    public Long getArUfvActualIbCvGkey() {
        return arUfvActualIbCvGkey;
    }

    public void setArUfvActualIbCvGkey(Long inArUfvActualIbCvGkey) {
        arUfvActualIbCvGkey = inArUfvActualIbCvGkey;
    }

    public Long getArUfvActualObCvGkey() {
        return arUfvActualObCvGkey;
    }

    public void setArUfvActualObCvGkey(Long inArUfvActualObCvGkey) {
        arUfvActualObCvGkey = inArUfvActualObCvGkey;
    }

    public ArchivePosition getArUfvLastKnownPositionComp() {
        return arUfvLastKnownPositionComp;
    }

    public void setArUfvLastKnownPositionComp(ArchivePosition inPosition) {
        arUfvLastKnownPositionComp = inPosition;
    }

    /**
     * An archived position: the kind and key of the location.
     */
    public static class ArchivePosition extends HibernatingComponent {

        public ArchivePosition() {
        }

        public ArchivePosition(LocTypeEnum inLocType, Long inLocGkey) {
            arPosLocType = inLocType;
            arPosLocGkey = inLocGkey;
        }

        public LocTypeEnum getArPosLocType() {
            return arPosLocType;
        }

        public void setArPosLocType(LocTypeEnum inArPosLocType) {
            arPosLocType = inArPosLocType;
        }

        public Long getArPosLocGkey() {
            return arPosLocGkey;
        }

        public void setArPosLocGkey(Long inArPosLocGkey) {
            arPosLocGkey = inArPosLocGkey;
        }

        private LocTypeEnum arPosLocType;
        private Long arPosLocGkey;
    }

    private Long arUfvGkey;
    private String arUfvUnitId;
    private UfvTransitStateEnum arUfvTransitState;
    private Long arUfvActualIbCvGkey;
    private Long arUfvActualObCvGkey;
    private ArchivePosition arUfvLastKnownPositionComp;
}
