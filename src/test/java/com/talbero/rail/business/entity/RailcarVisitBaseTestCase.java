/*
 * Shared base for railcar-visit tests: it builds trains of empty railcars, sets connector status,
 * checks segment ids and caches the user context that its session helpers use. Most train builders
 * first find or create each railcar outside any session, then open a session to find or create the
 * train visit and capture its key, end that session, and add the cars one at a time. getUc falls
 * back to the yard 1111 test context until setUc replaces it. Both startHibernateAtYard and
 * sessionForYard go through getUc, so a subclass that calls setUc changes every later session of
 * its test. Segment assertions parse segment ids as Long, so a non-numeric id fails with
 * NumberFormatException.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class RailcarVisitBaseTestCase extends BaseFullRailTestCase {

    /**
     * Cached user context, null until the first getUc or setUc call.
     */
    private UserContext _uc;

    public RailcarVisitBaseTestCase(String inS) {
        super(inS);
    }

    protected void updateConnectorStatusToBefore(Serializable inRailcarVisitGkey) {
        updateConnectorStatus(ConnectorStatusEnum.BEFORE, inRailcarVisitGkey);
    }

    /**
     * All keys are updated in one transaction. With no keys the callback does nothing, and the
     * success assertion still runs.
     */
    protected void updateConnectorStatus(final ConnectorStatusEnum inConnectorStatus, final Serializable... inRailcarVisitGkeys) {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                for (Serializable rcvGkey : inRailcarVisitGkeys) {
                    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
                    rcv.setRcarvConnectorStatus(inConnectorStatus);
                }
            }
        });
        assertTrueResponseSuccess(mc);

    }

    protected void createAndAddEmptyRailcarsForThroughTrain(String inTrainId, String... inRailCarIds) {
        createAndAddEmptyRailcarsForTrain(inTrainId, TrainDirectionEnum.THROUGH, inRailCarIds);
    }

    protected void createAndAddEmptyRailcarsForInboundTrain(String inTrainId, String... inRailCarIds) {
        createAndAddEmptyRailcarsForTrain(inTrainId, TrainDirectionEnum.INBOUND, inRailCarIds);
    }

    public void createAndAddEmptyRailcarsForInboundTrain(UserContext inUserContext, String inTrainId, String... inRailCarIds) {
        createAndAddEmptyRailcarsForTrain(inUserContext, inTrainId, TrainDirectionEnum.INBOUND, inRailCarIds);
    }

    public void createAndAddEmptyRailcarsForTrain(UserContext inUserContext, String inTrainId, TrainDirectionEnum inTrainDirectionEnum, String... inRailCarIds) {

        // Railcar keys go into a HashSet, so cars are added in hash order, not argument order. A
        // repeated id yields one visit if findOrCreateRailcar returns the same key for it.
        Set<Long> rcarGkeySet = new HashSet<Long>(inRailCarIds.length);

        if (inRailCarIds.length > 0) {
            for (String rcarId : inRailCarIds) {
                rcarGkeySet.add(findOrCreateRailcar(inUserContext, rcarId));
            }
        }


        Set<Railcar> rcarSet = new HashSet<Railcar>(rcarGkeySet.size());
        startHibernateWithUser(inUserContext);
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTrainId, inTrainDirectionEnum);
        tvdtls.getCvdGkey();

        LOGGER.error("Creating visits for " + tvdtls);
        for (Long rcarGkey : rcarGkeySet) {
            // Railcars are loaded while the session is open and passed on after endHibernate,
            // together with the train visit loaded in the same session.
            rcarSet.add(Railcar.hydrate(rcarGkey));
        }
        endHibernate();

        for (Railcar rcar : rcarSet) {
            addEmptyRailcarToTv(inUserContext, rcar, tvdtls);
        }
    }

    protected void createAndAddEmptyRailcarsForTrain(String inTrainId, TrainDirectionEnum inTrainDirectionEnum, String... inRailCarIds) {
        // Uses the cached context, which defaults to yard 1111 unless setUc was called.
        createAndAddEmptyRailcarsForTrain(getUc(), inTrainId, inTrainDirectionEnum, inRailCarIds);
    }

    protected void createAndAddEmptyRailcarsForOutboundTrain(String inTrainId, String... inRailCarIds) {
        Set<Long> rcarGkeySet = new HashSet<Long>(inRailCarIds.length);

        if (inRailCarIds.length > 0) {
            for (String rcarId : inRailCarIds) {
                rcarGkeySet.add(findOrCreateRailcar(rcarId));
            }
        }

        startHibernateAtYard();
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTrainId, TrainDirectionEnum.OUTBOUND);
        Long tvdtlsGkey = (Long) tvdtls.getCvdGkey();

        LOGGER.error("Creating visits for " + tvdtls);

        endHibernate();

        for (Long rcarGkey : rcarGkeySet) {
            // Adds by train and railcar keys, not by entities, since the session that loaded the
            // train has ended.
            addRailcarToTv(tvdtlsGkey, rcarGkey);
        }

        // Checks that every outbound visit of the train reports segment 1 once all cars are added.
        assertOutboundSegmentId(1L, tvdtlsGkey);
    }

    protected void createAndAddEmptyRailcarsForOutboundTrain(UserContext inUserContext, String inTrainId, String... inRailCarIds) {
        Set<Long> rcarGkeySet = new HashSet<Long>(inRailCarIds.length);

        if (inRailCarIds.length > 0) {
            for (String rcarId : inRailCarIds) {
                rcarGkeySet.add(findOrCreateRailcar(inUserContext, rcarId));
            }
        }

        startHibernateWithUser(inUserContext);
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTrainId, TrainDirectionEnum.OUTBOUND);
        Long tvdtlsGkey = (Long) tvdtls.getCvdGkey();

        LOGGER.error("Creating visits for " + tvdtls);

        endHibernate();

        for (Long rcarGkey : rcarGkeySet) {
            addRailcarToTv(inUserContext, tvdtlsGkey, rcarGkey);
        }

        assertOutboundSegmentId(inUserContext, 1L, tvdtlsGkey);
    }

    protected void assertInboundSegmentIdByTrain(Long inSegmentId, Serializable inTvdtlsGkey) {
        startHibernateAtYard1111();
        TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(inTvdtlsGkey);

        LOGGER.info("Getting visits for " + tvdtls);
        // An empty visit set passes without any check.
        Set<RailcarVisit> rvdtlsInboundRailcarVisits = tvdtls.getRvdtlsInboundRailcarVisits();
        for (RailcarVisit rcv : rvdtlsInboundRailcarVisits) {
            assertEquals(inSegmentId, Long.valueOf(rcv.getRcarvSegmentId()));
        }
    }

    protected void assertOutboundSegmentId(Long inSegmentId, Serializable inTvdtlsGkey) {
        assertOutboundSegmentId(getUc(), inSegmentId, inTvdtlsGkey);
    }

    protected void assertOutboundSegmentId(UserContext inUserContext, Long inSegmentId, Serializable inTvdtlsGkey) {
        startHibernateWithUser(inUserContext);
        TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(inTvdtlsGkey);
        LOGGER.info("Getting visits for " + tvdtls);
        Set<RailcarVisit> rvdtlsOutboundRailcarVisits = tvdtls.getRvdtlsOutboundRailcarVisits();
        for (RailcarVisit rcv : rvdtlsOutboundRailcarVisits) {
            assertEquals(inSegmentId, Long.valueOf(rcv.getRcarvSegmentId()));
        }
    }

    protected void assertInboundSegmentId(Long inSegmentId, Serializable... inRailcarVisitGkeys) {
        assertInboundSegmentId(getUc(), inSegmentId, inRailcarVisitGkeys);
    }


    /**
     * Opens its session with the given context, while the overload above uses the cached one.
     */
    protected void assertInboundSegmentId(UserContext inUserContext, Long inSegmentId, Serializable... inRailcarVisitGkeys) {
        startHibernateWithUser(inUserContext);
        for (Serializable rcvGkey : inRailcarVisitGkeys) {
            RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
            // The message names the railcar id, so a failure shows which car is in the wrong
            // segment.
            assertEquals("Wrong segment value for railcar " + rcv.getRcarvId(), inSegmentId, Long.valueOf(rcv.getRcarvSegmentId()));
        }
    }

    /**
     * Unlike the other segment checks, this varargs overload opens its session with the yard 1111
     * helper, not the cached context.
     */
    protected void assertOutboundSegmentId(Long inSegmentId, Serializable... inRailcarVisitGkeys) {
        startHibernateAtYard1111();
        for (Serializable rcvGkey : inRailcarVisitGkeys) {
            RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
            assertEquals(inSegmentId, Long.valueOf(rcv.getRcarvSegmentId()));
        }
    }

    public void startHibernateAtYard() {
        startHibernateWithUser(getUc());
    }

    public UserContext getUc() {
        // Lazy default: the first call without a prior setUc fixes the yard 1111 test context for
        // the rest of the test.
        if (_uc == null) {
            _uc = getTestUserContextAtYrd1111();
        }
        return _uc;
    }

    public void setUc(UserContext inUc) {
        _uc = inUc;
    }

    public PersistenceTemplate sessionForYard() {
        // Builds a new template on each call from whatever context is cached at that moment.
        return new PersistenceTemplate(getUc());
    }

    /**
     * Puts empty railcars of the ids on the outbound train of the id, one after another in the order given, so that on
     * an empty train they get the outbound sequences 1, 2, ...
     */
    protected void createAndAddEmptyRailcarsForOutboundTrainAtSequence(String inTrainId, String... inRailCarIds) {
        startHibernateAtYard();
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTrainId, TrainDirectionEnum.OUTBOUND);
        Long tvdtlsGkey = (Long) tvdtls.getCvdGkey();
        endHibernate();

        for (String rcarId : inRailCarIds) {
            // The array is walked directly, not through a HashSet, so cars are added in the order
            // given.
            addRailcarToTv(tvdtlsGkey, findOrCreateRailcar(rcarId));
        }
    }

    /**
     * Advances each train visit of the keys through INBOUND and ARRIVED to WORKING, each step asserted to succeed.
     */
    protected void advanceTrainVisitPhaseToWorking(Serializable... inTvdtlsGkeys) {
        for (Serializable tvdtlsGkey : inTvdtlsGkeys) {
            // For each key the three phases are applied in this order before the loop moves to the
            // next train.
            transitionTVPhase(tvdtlsGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(tvdtlsGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(tvdtlsGkey, CarrierVisitPhaseEnum.WORKING);
        }
    }

    /**
     * @return the length (cm) of the test car at the outbound sequence: every test car is 1200 cm long, so the centres
     * of neighbouring cars are 1200 cm apart
     */
    protected Double getRcarLength(long inOutboundSeq) {
        return TEST_RAILCAR_LENGTH_CM;
    }

    /**
     * Used for every sequence, so cars at sequences 1 and 3 have centres 2400 cm apart.
     */
    private static final Double TEST_RAILCAR_LENGTH_CM = 1200.0;
    private static final Logger LOGGER = Logger.getLogger(RailcarVisitBaseTestCase.class);
}
