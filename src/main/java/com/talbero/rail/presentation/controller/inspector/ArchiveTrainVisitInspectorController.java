/*
 * Decides whether an archived train visit inspector adds its inbound and outbound railcar tabs,
 * based on the archived direction. Other variforms follow the default rules.
 */
package com.talbero.rail.presentation.controller.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;

public class ArchiveTrainVisitInspectorController extends DefaultArgoInspectorController {

    /**
     * Primary key of the inspected archived train visit details.
     */
    private Serializable getEntityGkey() {
        return getPrimaryKeyBelongingToEntity("ArchiveTrainVisitDetails");
    }

    @Override
    public boolean shouldInspectionBeAdded(String inVariformId) {
        // Null when no direction is stored. Both helpers then return false and neither railcar tab
        // is added.
        TrainDirectionEnum trainDirection = (TrainDirectionEnum) getFieldValueBelongingToEntity("ArchiveTrainVisitDetails", RailArchiveField.AR_RVDTLSD_DIRECTION);
        if ("RALA005".equals(inVariformId)) {
            // Inbound Rail Cars
            return isIncoming(trainDirection);
        } else if ("RALA006".equals(inVariformId)) {
            //Outbound Rail Cars
            return isOutgoing(trainDirection);
        }
        return super.shouldInspectionBeAdded(inVariformId);
    }

    private boolean isIncoming(TrainDirectionEnum inTrainDirection) {
        // THROUGH counts for both directions, so a through train gets both tabs.
        return TrainDirectionEnum.INBOUND.equals(inTrainDirection) || TrainDirectionEnum.THROUGH.equals(inTrainDirection);
    }

    private boolean isOutgoing(TrainDirectionEnum inTrainDirection) {
        return TrainDirectionEnum.OUTBOUND.equals(inTrainDirection) || TrainDirectionEnum.THROUGH.equals(inTrainDirection);
    }
}
