/*
 * Builds 33 MetafieldId constants at class load, each from a camel-case string that mirrors its
 * constant name, as CVSO_BILLING_PARTY gives cvsoBillingParty. The constants are sorted by name
 * and grouped by prefix; ASSIGN_RAIL_TRACK and RETAIN_FIELD_VALUES carry no entity prefix. Each
 * value is read through a getter rather than a stored field, so the string must match that
 * getter's name exactly.
 */
package com.talbero.rail;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Derived field ids of the rail entities, each read through the entity getter of that name.
 */
public class RailBizMetafield {

    public static final MetafieldId ASSIGN_RAIL_TRACK = MetafieldIdFactory.valueOf("assignRailTrack");
    public static final MetafieldId CVD_CURRENT_RAILCAR_COUNT = MetafieldIdFactory.valueOf("cvdCurrentRailcarCount");
    public static final MetafieldId CVD_TRAIN_SERVICE = MetafieldIdFactory.valueOf("cvdTrainService");
    public static final MetafieldId CVSO_BILLING_PARTY = MetafieldIdFactory.valueOf("cvsoBillingParty");
    public static final MetafieldId CVSO_COMPLETION_DATE = MetafieldIdFactory.valueOf("cvsoCompletionDate");
    /**
     * The string keeps the short spelling Evnt; a corrected spelling would name a different
     * getter.
     */
    public static final MetafieldId CVSO_EVNT_TYPE_ARRAY = MetafieldIdFactory.valueOf("cvsoEvntTypeArray");
    public static final MetafieldId CVSO_LINE = MetafieldIdFactory.valueOf("cvsoLine");
    public static final MetafieldId CVSO_NBR = MetafieldIdFactory.valueOf("cvsoNbr");
    public static final MetafieldId CVSO_NOTES = MetafieldIdFactory.valueOf("cvsoNotes");
    /**
     * RCARTYP_ and RCAR_ each have a PlatformChildTableKey id, told apart only by their prefix.
     */
    public static final MetafieldId RCARTYP_PLATFORM_CHILD_TABLE_KEY = MetafieldIdFactory.valueOf("rcartypPlatformChildTableKey");
    public static final MetafieldId RCARV_ARE_PINS_MATCHED = MetafieldIdFactory.valueOf("rcarvArePinsMatched");
    public static final MetafieldId RCARV_HAS_BEEN_INSPECTED = MetafieldIdFactory.valueOf("rcarvHasBeenInspected");
    public static final MetafieldId RCARV_METER_MARK = MetafieldIdFactory.valueOf("rcarvMeterMark");
    public static final MetafieldId RCARV_PLATFORM_ID = MetafieldIdFactory.valueOf("rcarvPlatformId");
    public static final MetafieldId RCARV_SEGMENT_ID = MetafieldIdFactory.valueOf("rcarvSegmentId");
    public static final MetafieldId RCARV_TRACK = MetafieldIdFactory.valueOf("rcarvTrack");
    public static final MetafieldId RCARV_TRACK_SLOT = MetafieldIdFactory.valueOf("rcarvTrackSlot");
    public static final MetafieldId RCARV_TRANSFER_POINT = MetafieldIdFactory.valueOf("rcarvTransferPoint");
    public static final MetafieldId RCAR_PLATFORM_CHILD_TABLE_KEY = MetafieldIdFactory.valueOf("rcarPlatformChildTableKey");
    public static final MetafieldId RETAIN_FIELD_VALUES = MetafieldIdFactory.valueOf("retainFieldValues");
    public static final MetafieldId ROUTRES_COMPOUND_KEY = MetafieldIdFactory.valueOf("routresCompoundKey");
    /**
     * None of the four RVDTLS_ strings names a field of TrainVisitDetailsHbr; each is reached only
     * through its getter.
     */
    public static final MetafieldId RVDTLS_FLAGS_TABLE_KEY = MetafieldIdFactory.valueOf("rvdtlsFlagsTableKey");
    public static final MetafieldId RVDTLS_HAS_DEVIANT_ITINERARY = MetafieldIdFactory.valueOf("rvdtlsHasDeviantItinerary");
    public static final MetafieldId RVDTLS_HISTORY_TABLE_KEY = MetafieldIdFactory.valueOf("rvdtlsHistoryTableKey");
    public static final MetafieldId RVDTLS_ROUTING_POINT = MetafieldIdFactory.valueOf("rvdtlsRoutingPoint");
    public static final MetafieldId TBD_PLANNED_POSITION = MetafieldIdFactory.valueOf("tbdPlannedPosition");
    public static final MetafieldId UFV_INBOUND_TRAIN = MetafieldIdFactory.valueOf("ufvInboundTrain");
    public static final MetafieldId UNIT_DISCH_RAIL = MetafieldIdFactory.valueOf("unitDischRail");
    /**
     * Single-letter words run together, so I_B gives IB in unitIBRailVisit; O_B below is built the
     * same way.
     */
    public static final MetafieldId UNIT_I_B_RAIL_VISIT = MetafieldIdFactory.valueOf("unitIBRailVisit");
    public static final MetafieldId UNIT_LOAD_RAIL = MetafieldIdFactory.valueOf("unitLoadRail");
    public static final MetafieldId UNIT_O_B_RAIL_VISIT = MetafieldIdFactory.valueOf("unitOBRailVisit");
    /**
     * UNIT_RAIL_CAR and UNIT_RAIL_CAR_SEQ differ only by the Seq suffix, so a slip between them
     * still compiles and yields the other id.
     */
    public static final MetafieldId UNIT_RAIL_CAR = MetafieldIdFactory.valueOf("unitRailCar");
    public static final MetafieldId UNIT_RAIL_CAR_SEQ = MetafieldIdFactory.valueOf("unitRailCarSeq");
}
