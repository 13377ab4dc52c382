/*
 * Tests the rail manager's validity check on auto-stow requests. Each assertion binds a fresh
 * MessageCollector to the thread's transaction parms, calls isRasRequestValid, and then reads what
 * the check put into that collector. The @After hook unbinds the collector afterwards. One valid
 * loading request (railcar ids) and one valid unloading request (track ids) are built first. They
 * are then changed step by step so that each rejection is triggered on its own.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The check of a rail auto-stow request before it goes to the planning server (the holder is built in this package,
 * as the request's composer does): messages go to the thread's message collector.
 */
public class RailAutoStowRequestTest extends BaseRailHostTest {

    @After
    public void unbindCollector() {
        // Clears the collector bound during the test, so it does not stay on the thread's parms
        // after the test.
        TransactionParms.getBoundParms().setMessageCollector(null);
    }

    @Test
    public void requestNeedsTrainRailcarsOrTracksAsModeAsksAndValidStartTime() {
        // The nanoTime suffix gives each run its own train visit id in the shared store.
        CarrierVisit train = TrainVisitDetails.findOrCreateTestVisit("RAS" + System.nanoTime(), TrainDirectionEnum.OUTBOUND).getCvdCv();
        Railcar railcar = Railcar.createRailcar("RASRC" + System.nanoTime(), null, null);
        // With true, the request must carry railcar ids; with false, it must carry track ids (see
        // the two "no ids" cases below).
        RailAutoStowTransactionHolder loading = new RailAutoStowTransactionHolder(train, new Date(), true);
        loading.setRailCarIds(new TreeSet<>(Arrays.asList(railcar.getRcarId())));
        RailAutoStowTransactionHolder unloading = new RailAutoStowTransactionHolder(train, new Date(), false);
        // Track ids are given as one comma-separated string.
        unloading.setTrackIds("T1B,T2T");

        assertValid(loading);
        assertValid(unloading);
        // A generic vessel visit is not a train visit, so the request is rejected with the
        // invalid-train-visit key alone.
        assertInvalid(new RailAutoStowTransactionHolder(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), new Date(), true),
                RailPropertyKeys.RAIL_AUTOSTOW_INVALID_TRAINVISIT);
        assertInvalid(new RailAutoStowTransactionHolder(train, new Date(), true), RailPropertyKeys.RAIL_AUTOSTOW_NO_RAILCAR_IDS);
        assertInvalid(new RailAutoStowTransactionHolder(train, new Date(), false), RailPropertyKeys.RAIL_AUTOSTOW_NO_TRACK_IDS);
        // A single unknown id in the list is enough to reject the request, even though the other
        // id names a real railcar.
        loading.setRailCarIds(railcar.getRcarId() + ",BADID");
        assertInvalid(loading, RailPropertyKeys.RAIL_AUTOSTOW_NO_RAILCAR_FOR_ID);
        unloading.setTrackIds("T1,T9");
        assertInvalid(unloading, RailPropertyKeys.RAIL_AUTOSTOW_NO_TRACK_FOR_ID);
        // The track list is reset to a valid one first, so the start time is the only remaining
        // fault.
        unloading.setTrackIds("T1");
        unloading.setStartWorkTime("20991399000000");
        assertInvalid(unloading, RailPropertyKeys.RAIL_AUTOSTOW_START_WORK_TIME_IS_INVALID);
    }

    private static void assertValid(RailAutoStowTransactionHolder inRequest) {
        MessageCollector mc = bindCollector();
        // The collector's text is the failure message, so a failing run shows what was collected.
        assertTrue(mc.toString(), railManager().isRasRequestValid(inRequest));
        assertFalse(mc.containsMessage());
    }

    private static void assertInvalid(RailAutoStowTransactionHolder inRequest, PropertyKey inKey) {
        MessageCollector mc = bindCollector();
        assertFalse(railManager().isRasRequestValid(inRequest));
        // The request must fail with exactly one error under the expected key, which proves that
        // each invalid case trips a single cause.
        assertTrue(mc.toString(), mc.hasError() && mc.containsMessage(inKey));
        assertEquals(mc.toString(), 1, mc.getMessages().size());
    }

    /**
     * Each call binds a new collector, so messages from an earlier assertion cannot count toward
     * the next.
     */
    private static MessageCollector bindCollector() {
        MessageCollector mc = new MessageCollector();
        TransactionParms.getBoundParms().setMessageCollector(mc);
        return mc;
    }

    private static RailManager railManager() {
        return (RailManager) Roastery.getBean("railManager");
    }
}
