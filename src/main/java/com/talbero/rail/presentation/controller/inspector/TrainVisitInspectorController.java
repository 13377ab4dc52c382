/*
 * Chooses which tabs a train visit inspector adds, based on the visit's direction.
 * shouldInspectionBeAdded finds the visit gkey, loads its direction into _trainDirection, and maps
 * each variform id to the inbound or outbound tests. THROUGH trains count for both sides. The
 * cargo tab depends on a privilege, and unknown ids go to the default rules.
 */
package com.talbero.rail.presentation.controller.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainVisitInspectorController extends DefaultArgoInspectorController {

    /**
     * Returns the first gkey in the parent command's source list. Returns null if the parent is
     * not a command or the list is empty.
     */
    private Serializable getEntityGkey() {
        Serializable entityGkey = null;
        Object parent = getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand command = (VariformUiCommand) parent;
            List<Serializable> gkeys = (List<Serializable>) command.getAttribute("source");
            if (!gkeys.isEmpty()) {
                entityGkey = gkeys.get(0);
            }
        }
        return entityGkey;
    }


    @Override
    public boolean shouldInspectionBeAdded(String inVariformId) {
        ArrayList<Serializable> gkeys = (ArrayList<Serializable>) getAttribute("source");
        Serializable gkey = null;
        // Falls back to the parent command when this inspector's own first source entry is null.
        if (gkeys.get(0) == null) {
            gkey = getEntityGkey();
        } else {
            gkey = gkeys.get(0);
        }

        // Must be set before the direction helpers below run, since they read this field.
        _trainDirection = FrameworkPresentationUtils.getEntityFieldValue("TrainVisitDetails", gkey, RailField.RVDTLSD_DIRECTION);

        if ("TABLE_RVISIT_IB_RAILCARS".equals(inVariformId)) {
            //Inbound Rail Cars
            return isIncoming() || isThrough();
        } else if ("TABLE_RVISIT_OB_RAILCARS".equals(inVariformId)) {
            //Outbound Rail Cars
            return isOutgoing() || isThrough();
        } else if ("TABLE_RVISIT_INBOUND_EDI".equals(inVariformId)) {
            return isIncoming() || isThrough();
        } else if ("ARG087".equals(inVariformId)) {
            return isOutgoing() || isThrough();
        } else if ("TABLE_RVISIT_LOADLIST".equals(inVariformId) || "TABLE_RVISIT_TBDLOADLIST".equals(inVariformId)) {
            return isOutgoing() || isThrough();
        } else if ("TRAIN_ONBOARD_CARGO".equals(inVariformId)) {
            // The cargo tab depends on a privilege check against the first source entry, not on
            // the direction.
            return isAllowed(ArgoPrivs.INSPECT_TVD_CARGO_LOTS, "TrainVisitDetails", new Serializable[]{gkeys.get(0)});
        }
        return super.shouldInspectionBeAdded(inVariformId);
    }

    private boolean isIncoming() {
        if (_trainDirection != null && _trainDirection.equals(TrainDirectionEnum.INBOUND)) {
            return true;
        }
        return false;
    }

    private boolean isOutgoing() {
        if (_trainDirection != null && _trainDirection.equals(TrainDirectionEnum.OUTBOUND)) {
            return true;
        }
        return false;
    }

    private boolean isThrough() {
        if (_trainDirection != null && _trainDirection.equals(TrainDirectionEnum.THROUGH)) {
            return true;
        }
        return false;
    }

    /**
     * Direction of the inspected visit, reloaded on each shouldInspectionBeAdded call. When it is
     * null, no direction-based tab is shown.
     */
    Object _trainDirection = null;
}
