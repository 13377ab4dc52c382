// Stand-in for the platform's core user actions: the actions of the core and module screens, by id.
package com.talbero.argo.presentation.util;

import com.talbero.framework.presentation.util.UserAction;

/**
 * User actions of the core screens and of the modules' screens.
 */
public class ArgoUserActions {

    private ArgoUserActions() {
    }

    public static final UserAction INV_INSPECT_UFV = new UserAction("INV_INSPECT_UFV");
    public static final UserAction RAIL_ADD_EMPTY_RAILCARS = new UserAction("RAIL_ADD_EMPTY_RAILCARS");
    public static final UserAction RAIL_ADD_FLAG_TO_RAIL_VISIT = new UserAction("RAIL_ADD_FLAG_TO_RAIL_VISIT");
    public static final UserAction RAIL_ADVANCE_RAIL_VISIT = new UserAction("RAIL_ADVANCE_RAIL_VISIT");
    public static final UserAction RAIL_APPLY_SERVICE_TO_RAIL_VISIT = new UserAction("RAIL_APPLY_SERVICE_TO_RAIL_VISIT");
    public static final UserAction RAIL_ASSIGN_TO_INBOUND_TRAIN = new UserAction("RAIL_ASSIGN_TO_INBOUND_TRAIN");
    public static final UserAction RAIL_CREATE_SERVICE_ORDER = new UserAction("RAIL_CREATE_SERVICE_ORDER");
    public static final UserAction RAIL_EDIT_ITINERARY = new UserAction("RAIL_EDIT_ITINERARY");
    public static final UserAction RAIL_EDIT_RAIL_VISIT = new UserAction("RAIL_EDIT_RAIL_VISIT");
    public static final UserAction RAIL_INSPECT_ARCHIVED_RAIL_VISIT = new UserAction("RAIL_INSPECT_ARCHIVED_RAIL_VISIT");
    public static final UserAction RAIL_INSPECT_ARCHIVED_RCAR_VISIT = new UserAction("RAIL_INSPECT_ARCHIVED_RCAR_VISIT");
    public static final UserAction RAIL_INSPECT_RAIL_VISIT = new UserAction("RAIL_INSPECT_RAIL_VISIT");
    public static final UserAction RAIL_INSPECT_RCAR_VISIT = new UserAction("RAIL_INSPECT_RCAR_VISIT");
    public static final UserAction RAIL_REMOVE_RAILCAR_FROM_TRAIN = new UserAction("RAIL_REMOVE_RAILCAR_FROM_TRAIN");
    public static final UserAction RAIL_REROUTE_TRAIN = new UserAction("RAIL_REROUTE_TRAIN");
    public static final UserAction RAIL_SET_DEFAULT_RAILCAR_TYPE = new UserAction("RAIL_SET_DEFAULT_RAILCAR_TYPE");
    public static final UserAction RAIL_TRAIN_RECALL = new UserAction("RAIL_TRAIN_RECALL");
    public static final UserAction RAIL_UPDATE_RCAR_DAMAGES = new UserAction("RAIL_UPDATE_RCAR_DAMAGES");
}
