/*
 * Adds nine archive field ids for train visit details: eight are built here from their own
 * strings, and one is taken over from RailArchiveField.
 */
package com.talbero.rail.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.rail.RailArchiveField;

/**
 * Field ids of the archived train visit details.
 */
public class RailVisitArchiveField {

    public static final MetafieldId AR_RVDTLS_ATA = MetafieldIdFactory.valueOf("arRvdtlsAta");
    public static final MetafieldId AR_RVDTLS_ATD = MetafieldIdFactory.valueOf("arRvdtlsAtd");
    public static final MetafieldId AR_RVDTLS_ETA = MetafieldIdFactory.valueOf("arRvdtlsEta");
    public static final MetafieldId AR_RVDTLS_ETD = MetafieldIdFactory.valueOf("arRvdtlsEtd");
    public static final MetafieldId AR_RVDTLS_FACILITY_ID = MetafieldIdFactory.valueOf("arRvdtlsFacilityId");
    public static final MetafieldId AR_RVDTLS_PHASE = MetafieldIdFactory.valueOf("arRvdtlsPhase");
    public static final MetafieldId AR_RVDTLS_SERVICE_ID = MetafieldIdFactory.valueOf("arRvdtlsServiceId");
    /**
     * Shares the RailArchiveField object instead of calling valueOf again, so both classes hand
     * out the same id.
     */
    public static final MetafieldId AR_RVDTLS_TIME_BEGIN_RECEIVE = RailArchiveField.AR_RVDTLS_TIME_BEGIN_RECEIVE;
    /**
     * Uses the AR_TVD_ prefix, not AR_RVDTLS_, so a search by prefix for these fields misses it.
     */
    public static final MetafieldId AR_TVD_ID = MetafieldIdFactory.valueOf("arTvdId");
}
