// Stand-in for the platform's cargo lot entity: a lot of break-bulk cargo and where it is.
package com.talbero.inventory.business.cargo;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A cargo lot: its id and position.
 */
public class CargoLot extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return lotGkey;
    }

    public Long getLotGkey() {
        return lotGkey;
    }

    public String getLotId() {
        return lotId;
    }

    public void setLotId(String inLotId) {
        lotId = inLotId;
    }

    public LocPosition getLotPosition() {
        return lotPosition;
    }

    public void setLotPosition(LocPosition inLotPosition) {
        lotPosition = inLotPosition;
    }

    private Long lotGkey;
    private String lotId;
    private LocPosition lotPosition;
}
