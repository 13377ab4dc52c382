package com.talbero.rail.variform;

/*
 * Variform Keys across the rail modules.
 */
public class RailVariforms {

    /*
     *  rlwyinbd module variforms
     */

    public static final String RAL002 = "RAL002"; //Train Type checkbox
    /**
     * Each value equals its constant name. The string value is the key, so renaming a constant
     * keeps the key, while editing the value changes it.
     */
    public static final String FORM_EDIT_TRAIN_VISIT = "FORM_EDIT_TRAIN_VISIT";
    public static final String RAL007 = "RAL007"; //Service Order when adding/editing
    public static final String RAL009 = "RAL009"; //Train number columns (for edit page)
    public static final String RAL010 = "RAL010"; //Train source columns (for edit page)

    // Advance train visit
    public static final String FORM_ADVANCE_TRAIN_VISIT = "FORM_ADVANCE_TRAIN_VISIT";
    public static final String RAL011 = "RAL011"; // Step.1 Add train visits
    public static final String RAL012 = "RAL012"; // Step.2 Matching Stains in EDI file

    /**
     * RAL014 and RAL015 share a description but are separate keys.
     */
    public static final String RAL014 = "RAL014"; // Event history for Train or arrived train
    public static final String RAL015 = "RAL015"; // Event history for Train or arrived train
    public static final String RAL016 = "RAL016"; // RCV Event History

    public static final String FORM_RAILCAR_VISIT_EVENT_HISTORY = "FORM_RAILCAR_VISIT_EVENT_HISTORY";

    public static final String FORM_RVDTLS_ENTITY = "FORM_RVDTLS_ENTITY";
    //Entity Details of Railcar Visit
    public static final String FORM_RVDTLS_RAIL_CAR = "FORM_RVDTLS_RAIL_CAR";

    //Railcar Visit Details of Visit

    public static final String FORM_RVDTLS_VISIT = "FORM_RVDTLS_VISIT";
    //Railcar visit Details of status
    public static final String FORM_RVDTLS_STATUS = "FORM_RVDTLS_STATUS";
    //Operational
    public static final String RAL018 = "RAL018"; //Plan position ==> Assign Track
    /**
     * RAL numbers are spread over several groups and are not in order, so search the whole class
     * before taking a new one.
     */
    public static final String RAL019 = "RAL019"; //Locate (Loaded) Railcar --> Node
    public static final String RAL021 = "RAL021"; //Position iff one RCV
    public static final String RAL023 = "RAL023"; //Position on multiple RCV
    /**
     * This is the operational form. RAL026 carries the same label for the rail ops sub pane.
     */
    public static final String RAL025 = "RAL025"; //Change Property
    public static final String RAL027 = "RAL027"; //Generic Message
    public static final String RAL030 = "RAL030"; //Add flag
    public static final String RAL031 = "RAL031"; //Remove flag
    public static final String RAL033 = "RAL033"; //ShiftRail
    public static final String RAL034 = "RAL034"; //Generate OBCR
    /**
     * RAL035 to RAL038 have no description here, and this class does not state what they key.
     */
    public static final String RAL035 = "RAL035";
    public static final String RAL036 = "RAL036";
    public static final String RAL037 = "RAL037";
    public static final String RAL038 = "RAL038";
    public static final String TRAIN_DETAIL = "TRAIN_DETAIL";

    //Train Advice
    public static final String TRAIN_VISIT_DETAIL = "TRAIN_VISIT_DETAIL";
    public static final String TRAIN_VISIT_STATUS = "TRAIN_VISIT_STATUS";
    public static final String TRAIN_VISIT_CREATE_SERVICE_ORDER = "TRAIN_VISIT_CREATE_SERVICE_ORDER";

    /**
     * Event history keys exist separately for trains, train visits and railcar visits, as both
     * forms and tables, so pick the one matching the entity.
     */
    public static final String FORM_TVISIT_EVENT_HISTORY = "FORM_TVISIT_EVENT_HISTORY";
    public static final String FORM_TBD_LIST = "FORM_TBD_LIST";

    //Flag
    public static final String ADD_FLAG_FOR_TRAIN_VISIT = "ADD_FLAG_FOR_TRAIN_VISIT"; //Addflag for train visit

    // Connector Status
    public static final String FORM_UPDATE_CONNECTOR_STATUS = "FORM_UPDATE_CONNECTOR_STATUS";

    /**
     * One key serves both first assignment and reassignment of a track, so a change here affects
     * both flows.
     */
    public static final String FORM_ASSIGN_TRACK = "FORM_ASSIGN_TRACK"; //This variform is for assign and reassign track
    public static final String FORM_LOCATE_RAILCAR_BY_TRANSFER_POINT = "FORM_LOCATE_RAILCAR_BY_TRANSFER_POINT";
    public static final String FORM_LOCATE_RAILCAR_BY_METER_MARK = "FORM_LOCATE_RAILCAR_BY_METER_MARK";

    // Assign priority for works
    public static final String FORM_TRACK_PRIORITY_WORK = "FORM_TRACK_PRIORITY_WORK";


    //rlwyport

    public static final String RAL001 = "RAL001"; //Check Box
    public static final String RAL003 = "RAL003"; //Worklist columns
    public static final String RAL005 = "RAL005"; //Labels
    public static final String RAL008 = "RAL008"; //Load list customization
    public static final String RAL017 = "RAL017"; //Edi Trans Excel Format Variform Key


    //Railcar Visit Cargo link Variform Key .
    public static final String TABLE_RAILCAR_VISIT_CARGOLOT = "TABLE_RAILCAR_VISIT_CARGOLOT";

    //RailcarVisitOnboardUnitLink Variform Key
    public static final String TABLE_RAIL_ON_BOARD_UNITS = "TABLE_RAIL_ON_BOARD_UNITS";

    public static final String TABLE_RAILCAR_VISIT_EVENT_HISTORY = "TABLE_RAILCAR_VISIT_EVENT_HISTORY";

    // rail ops sub pane
    public static final String RAL020 = "RAL020"; // Existence
    /**
     * These sub pane keys share labels with operational keys: RAL026 with RAL025, RAL028 with
     * RAL027, and RAL029 with RAL030.
     */
    public static final String RAL022 = "RAL022"; // Selection
    public static final String RAL024 = "RAL024"; // Position
    public static final String RAL026 = "RAL026"; // Change Property
    public static final String RAL028 = "RAL028"; // Generic Message
    public static final String RAL029 = "RAL029"; // Add Flag
    public static final String RAL032 = "RAL032"; // Train Detail

    //Rail Onboard Unit
    public static final String TRAIN_ONBOARD_UNITS = "TRAIN_ONBOARD_UNITS";

    //TrainOnboardCargoLink Variform Key
    public static final String TRAIN_ONBOARD_CARGO = "TRAIN_ONBOARD_CARGO";

    // RLWYACAP module variform
    public static final String TABLE_TRAIN_EVENT_HISTORY = "TABLE_TRAIN_EVENT_HISTORY";

    public static final String TABLE_RVISIT_TBDLOADLIST = "TABLE_RVISIT_TBDLOADLIST";
    public static final String TABLE_RVISIT_LOADLIST = "TABLE_RVISIT_LOADLIST";
    public static final String TABLE_RVISIT_IB_RAILCARS = "TABLE_RVISIT_IB_RAILCARS";
    public static final String TABLE_RVISIT_OB_RAILCARS = "TABLE_RVISIT_OB_RAILCARS";
    public static final String TABLE_RVISIT_INBOUND_EDI = "TABLE_RVISIT_INBOUND_EDI";
    public static final String TABLE_RVISIT_OUTBOUND_EDI = "TABLE_RVISIT_OUTBOUND_EDI";
    public static final String TABLE_TRAIN_VISIT_HOLDS_PERMS_INSPECTOR = "TABLE_TRAIN_VISIT_HOLDS_PERMS_INSPECTOR";
    public static final String TABLE_TRAIN_VISIT_FLAGS = "TABLE_TRAIN_VISIT_FLAGS";
    public static final String TABLE_TRAIN_VISIT_EVENTS = "TABLE_TRAIN_VISIT_EVENTS";
    public static final String TABLE_SET_PRIORITY_WORK = "TABLE_SET_PRIORITY_WORK";

    public static final String TRAIN_INSPECTOR = "TRAIN_INSPECTOR";
    public static final String INSPECTOR_RAILCAR_VISIT = "INSPECTOR_RAILCAR_VISIT";

}
