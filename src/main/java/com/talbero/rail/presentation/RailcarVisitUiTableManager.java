/*
 * Each non-empty selection triggers a read of the first selected railcar visit's active flag.
 * RAIL_UPDATE_RCAR_DAMAGES is then enabled or disabled from that flag.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.rail.RailField;

import java.io.Serializable;
import java.util.List;

/**
 * Enables the railcar damages action only while the selected railcar visit is active.
 */
public class RailcarVisitUiTableManager extends DefaultSharedUiTableManager {

    public RailcarVisitUiTableManager() {

    }

    @Override
    public void onSelectionChanged(List<Serializable> inSerializableList) {
        // A null or empty selection changes nothing, so the action keeps the state set by the
        // previous selection.
        if (inSerializableList != null && !inSerializableList.isEmpty()) {
            // only the first selected row is considered
            Serializable rcarvPk = inSerializableList.get(0);
            disableDamagesIfRailcarVisitInactive(rcarvPk);
        }
    }

    private void disableDamagesIfRailcarVisitInactive(Serializable inGkey) {
        Boolean isActive = (Boolean) FrameworkPresentationUtils.getEntityFieldValue("RailcarVisit", inGkey,
                                                                                    RailField.RCARV_IS_ACTIVE);
        // A null flag disables the action, exactly as false does; only Boolean.TRUE enables it.
        this.enableActionElements(ArgoUserActions.RAIL_UPDATE_RCAR_DAMAGES, isActive != null && isActive.booleanValue());
    }
}
