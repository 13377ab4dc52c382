/*
 * Holds one MetafieldId constant per archive field, each made once at class load by passing its
 * name string to MetafieldIdFactory.valueOf, so code passes these shared objects around instead of
 * raw strings. Each string is the constant name in camel case, as AR_RCARV_ARCHIVE_DATE gives
 * arRcarvArchiveDate. The constants fall into four prefix groups: AR_RCARV_, AR_RCAR_, AR_RVDTLSD_
 * and AR_RVDTLS_.
 */
package com.talbero.rail;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the rail archive entities: the property names of the Archive*Hbr classes.
 */
public class RailArchiveField {

    public static final MetafieldId AR_RCARV_ARCHIVE_DATE = MetafieldIdFactory.valueOf("arRcarvArchiveDate");
    public static final MetafieldId AR_RCARV_AR_RAILCAR = MetafieldIdFactory.valueOf("arRcarvArRailcar");
    public static final MetafieldId AR_RCARV_FACILITY = MetafieldIdFactory.valueOf("arRcarvFacility");
    public static final MetafieldId AR_RCARV_ID = MetafieldIdFactory.valueOf("arRcarvId");
    public static final MetafieldId AR_RCARV_INSPECTION_STATUS = MetafieldIdFactory.valueOf("arRcarvInspectionStatus");
    public static final MetafieldId AR_RCARV_IN_SEQ = MetafieldIdFactory.valueOf("arRcarvInSeq");
    public static final MetafieldId AR_RCARV_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arRcarvOriginalGkey");
    public static final MetafieldId AR_RCARV_OUT_SEQ = MetafieldIdFactory.valueOf("arRcarvOutSeq");
    public static final MetafieldId AR_RCARV_POSITION_COMP = MetafieldIdFactory.valueOf("arRcarvPositionComp");
    public static final MetafieldId AR_RCARV_TRAIN_VISIT_INBOUND_GKEY = MetafieldIdFactory.valueOf("arRcarvTrainVisitInboundGkey");
    public static final MetafieldId AR_RCARV_TRAIN_VISIT_OUTBOUND_GKEY = MetafieldIdFactory.valueOf("arRcarvTrainVisitOutboundGkey");
    public static final MetafieldId AR_RCARV_VISIT_NBR = MetafieldIdFactory.valueOf("arRcarvVisitNbr");
    public static final MetafieldId AR_RCAR_GKEY = MetafieldIdFactory.valueOf("arRcarGkey");
    public static final MetafieldId AR_RCAR_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arRcarOriginalGkey");
    /**
     * Keeps the extra d of rvdtlsdDirection in TrainVisitDetailsHbr, so the spelling must change
     * in both places together.
     */
    public static final MetafieldId AR_RVDTLSD_DIRECTION = MetafieldIdFactory.valueOf("arRvdtlsdDirection");
    public static final MetafieldId AR_RVDTLS_ID = MetafieldIdFactory.valueOf("arRvdtlsId");
    /**
     * Single-letter words join without a break, so R_R becomes RR in the string.
     */
    public static final MetafieldId AR_RVDTLS_R_R_ID = MetafieldIdFactory.valueOf("arRvdtlsRRId");
    /**
     * RailVisitArchiveField reuses this very object as its own AR_RVDTLS_TIME_BEGIN_RECEIVE, so
     * editing the string here changes both.
     */
    public static final MetafieldId AR_RVDTLS_TIME_BEGIN_RECEIVE = MetafieldIdFactory.valueOf("arRvdtlsTimeBeginReceive");
}
