/*
 * Tests archiving of train visits and railcar visits: each test creates an inbound, through or
 * outbound train visit at a test yard, stores its key in _originalEntityGkey, and moves it to
 * ARRIVED and then WORKING, while the railcar tests also attach a railcar. prepareForPurge then
 * resets dates on those records relative to retention cutoffs, and tearDown purges by the original
 * key. Keys, not loaded entity objects, are carried between Hibernate sessions and reloaded with
 * hydrate inside each new session.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.argo.test.annotation.PurgeSettings;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

@PurgeSettings({
        @PurgeEntity("ARGOARCHIVE001"),
        @PurgeEntity("ARGOARCHIVE012"),
        @PurgeEntity("ARGOARCHIVE009")
})
public class ArchiveTrainVisitSaTestSuite extends BaseFullRailTestCase implements IArchiveTestCase {

    private static final Logger LOGGER = Logger.getLogger(ArchiveTrainVisitSaTestSuite.class);

    // Every test sets this to its train visit key; prepareForPurge and tearDown both read it.
    private Long _originalEntityGkey;
    // Only the railcar tests set this; when it is still null, prepareForPurge updates only the
    // train visit.
    private Long _rcarvGkey;

    public ArchiveTrainVisitSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void tearDown() throws Exception {
        // Purges TrainVisitDetails matched on the original-key archive field before the base class
        // teardown runs.
        invokePurgeBean(getTestUserContextAtCpx11(), TrainVisitDetails.class, ArgoArchiveField.AR_CVD_ORIGINAL_GKEY, _originalEntityGkey);
        super.tearDown();
    }

    @Override
    public void prepareForPurge() {
        // The cutoffs are computed before the callback and captured as final locals so the
        // anonymous class can read them.
        final Date cutoffForTrainVisit = this.getValidDateForPurging(ArgoConfig.PURGE_TRAIN_VISITS_DAYS_TO_RETAIN);
        final Date cutoffForRailcarVisit = this.getValidDateForPurging(ArgoConfig.PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN);

        MessageCollector mc = this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(_originalEntityGkey);
                // Moves the created time back to exactly the train visit cutoff.
                tvdtls.setFieldValue(RailField.RVDTLS_CREATED, cutoffForTrainVisit);

                if (_rcarvGkey != null) {
                    RailcarVisit rcv = RailcarVisit.hydrate(_rcarvGkey);
                    rcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);
                    // Departure is set to one day after the cutoff: 1000*60*60*24 = 86,400,000 ms,
                    // which fits in an int, so the sum with getTime() does not overflow; a cutoff
                    // of T ms gives T+86,400,000.
                    rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_D, new Date(cutoffForRailcarVisit.getTime() + (1000 * 60 * 60 * 24)));
                    rcv.setFieldValue(RailCompoundField.RCARV_TV_OUTBOUND_A_T_A, cutoffForRailcarVisit);
                }
            }
        });
        // Fails the test when the collector from the transaction reports a problem.
        TestUtils.assertTrueResponseSuccess(mc);
    }

    public void testArchiveInboundTrainVisitNoRailCar() {
        final String TRAIN_ID = getUniqueId("TRIB", 5);

        startHibernateAtYard1111();
        TrainVisitDetails thrTvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
        _originalEntityGkey = thrTvdtls.getCvdGkey();

        // The session is closed here; the phase transitions that follow are given only the key.
        endHibernate();

        // ARRIVED is applied before WORKING, the same order each test uses.
        transitionTVPhase(_originalEntityGkey, CarrierVisitPhaseEnum.ARRIVED);
        transitionTVPhase(_originalEntityGkey, CarrierVisitPhaseEnum.WORKING);
    }

    public void testArchiveThroughTrainVisitAndRailCarVisit() {

        String RCAR_ID = getUniqueId("RCTHR", 2);
        String TRAIN_ID = getUniqueId("THR", 5);
        String EVENT_ID = getUniqueId("EVENT", 4);

        Long rcarGkey = findOrCreateRailcar(RCAR_ID);

        LogUtils.forceLogAtInfo(LOGGER, "Details..RCAR_ID: " + RCAR_ID + " TRAIN_ID: " + TRAIN_ID + " EVENT_ID: " + EVENT_ID);

        startHibernateAtYard1111();

        TrainVisitDetails thrTvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.THROUGH);
        _originalEntityGkey = thrTvdtls.getCvdGkey();

        Railcar rcar = Railcar.hydrate(rcarGkey);
        endHibernate();

        addEmptyRailcarToTv(rcar, thrTvdtls);

        transitionTVPhase(_originalEntityGkey, CarrierVisitPhaseEnum.ARRIVED);
        transitionTVPhase(_originalEntityGkey, CarrierVisitPhaseEnum.WORKING);

        // The one-element array carries the event type key out of one session so it can be used in
        // the next.
        Serializable[] eventTypeGkey = new Serializable[1];

        startHibernateAtYard1111();
        EventType eventType = EventType.findOrCreateEventType(EVENT_ID, EVENT_ID, LogicalEntityEnum.RCARV, null);
        eventTypeGkey[0] = eventType.getEvnttypeGkey();

        RailcarVisit rcv = getRailMngr().findActiveRailcarVisit(getFcy111(), RCAR_ID);
        assertNotNull(rcv);

        _rcarvGkey = rcv.getRcarvGkey();
        endHibernate();

        try {
            startHibernateAtYard1111();
            // Reloaded by key because the object read earlier belongs to a session that has
            // already ended.
            eventType = EventType.hydrate(eventTypeGkey[0]);

            assertNotNull(eventType);
            rcv = RailcarVisit.hydrate(_rcarvGkey);
            assertNotNull(rcv);

            // Records the event against the reloaded railcar visit, passing null for the three
            // middle arguments.
            getServiceManager().recordEvent(eventType, null, null, null, rcv);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
            return;
        } finally {
            // The session is ended whether the event is recorded or the test fails.
            endHibernate();
        }
    }

    public void testArchiveOutboundTrainVisitAndRailCarVisit() {
        String RCAR_ID = getUniqueId("RCO", 5);
        String TRAIN_ID = getUniqueId("TRT", 5);

        // For now this field holds the railcar key; the return value of addRailcarToTv replaces it
        // below, and prepareForPurge later loads that value as a RailcarVisit.
        _rcarvGkey = findOrCreateRailcar(RCAR_ID);

        startHibernateAtYard1111();
        TrainVisitDetails thrTvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.OUTBOUND);
        _originalEntityGkey = thrTvdtls.getCvdGkey();
        endHibernate();

        transitionTVPhase(_originalEntityGkey, CarrierVisitPhaseEnum.ARRIVED);

        transitionTVPhase(_originalEntityGkey, CarrierVisitPhaseEnum.WORKING);

        _rcarvGkey = addRailcarToTv(_originalEntityGkey, _rcarvGkey);
    }

    public void doCustomValidation(HibernatingEntity inEntity) {

    }
}
