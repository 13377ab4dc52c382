/*
 * Exercises how spotting status on railcar visits is set, reset and checked for inbound and
 * outbound train visits, through the persistence layer, the rail business facade and CRUD
 * requests. Each test creates a train with railcars, then reloads the train visit by its gkey in
 * fresh sessions. Most tests flag some cars as disconnected and set spotting statuses inside
 * CarinaPersistenceCallback transactions, then call the facade or CrudDelegate and re-read the
 * visits to check statuses, positions and meter marks. Sessions open and close in strict pairs,
 * and the train visit gkey is the only handle carried across them. Outbound locate tests first
 * move the visit to WORKING, and most meter-mark tests rebuild the track plan named by
 * TRACK_PLAN_NAME before creating cars.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests that support spotting status of the railcar visit
 */
@SuppressWarnings ("unchecked")
public class RailcarVisitSpottingStatusSaTestSuite extends RailcarVisitBaseTestCase {

	/**
	 * Constructor for RailcarVisitSpottingStatusSaTestSuite.
	 * @param inS
	 */
	public RailcarVisitSpottingStatusSaTestSuite(String inS) {
		// Passes the test name up to the base case; JUnit 3 uses that name to pick the single test
		// method this instance runs.
		super(inS);
	}

	/**
	 * Gathers all testXXX method and places them in the suite.
	 * @return Test
	 */
	public static Test suite() {
		// Builds the suite by reflection over this class, so each public void no-argument method
		// whose name starts with "test" becomes one case with its own instance.
		return new TestSuite(RailcarVisitSpottingStatusSaTestSuite.class);
	}
    
    /**
     *  Make sure not spotted action updating the spotting status for inbound railcar
     */
    public  void testUpdateSpottingStatusForInboundRailcar() {
        // Twenty railcar ids, one per car; the index is appended to the prefix before getUniqueId
        // is applied, so each car starts from a different prefix.
        String[] rcarIds = new String[20] ;
        for(int i=0 ; i < 20 ; i++ ) {
            rcarIds[i] =  getUniqueId("RIBVCR" +i , 4) ;
        }
        String TRAIN_ID = getUniqueId("IBTRAIN", 4);
        LOGGER.error("\nTRAIN_ID " + TRAIN_ID);
        RailcarVisit rc = null  ;
        // Creates the train and its empty railcars before any session is opened here; every lookup
        // below expects them to be persisted already.
        createAndAddEmptyRailcarsForInboundTrain(TRAIN_ID, rcarIds);
        // The session is scoped to yard 1111, the same yard as the user context the facade call
        // uses further down.
        startHibernateAtYard1111();
        // The gkey taken from this visit is the only handle carried into later sessions and into
        // the transaction callback, which is why it is declared final.
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
        final Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        // Throws NoSuchElementException if the train has no inbound visits, so this line also
        // checks that creation attached cars.
        rc = (RailcarVisit) tvdtls.getRvdtlsInboundRailcarVisits().iterator().next();
        endHibernate();
        startHibernateAtYard1111();
        // A new session reloads the train visit by gkey rather than reusing the instance loaded in
        // the session that was just closed.
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey) ;
        // i takes the values 3, 6, 9, 12, 15 and 18 (it starts at 3 and steps by 3 while below
        // 20), so every third car by inbound sequence is flagged as disconnected at low.
        for(int i =3 ; i < 20 ; i = i + 3) {
            // The lookup can return null when no car has that sequence; the check skips such a
            // sequence instead of failing the test.
            RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence((long) i , tvdtls) ;
            if(rcv != null){
                rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
            }
        }
        endHibernate();
        // Filled inside the transaction callback and read after it returns; it must be final to be
        // captured by the anonymous class. It holds gkeys rather than entities so later sessions
        // can reload the visits.
        final Set<Serializable> rcvGkeySet = new HashSet<Serializable>();
        // invoke runs doInTransaction in its own transaction and returns the collected messages,
        // which are asserted successful right after.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Loads the train visit again inside the callback's transaction rather than using
                // an instance from an earlier session.
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
                for (RailcarVisit rcv : rcvSet) {
                    // Switching on a String throws NullPointerException for a null value, so every
                    // inbound visit must have a segment id by this point.
                    String setmentId = rcv.getRcarvSegmentId();
                    // Visits in segments 1, 3 and 6 get a spotted status and are recorded for
                    // reset; segments 2, 4, 5 and 7 get a spotted status but stay out of the set;
                    // any other segment id is set to NOTSPOTTED directly.
                    switch(setmentId){
                        case "1" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            // Recording the gkey marks this visit as one the facade call must
                            // reset.
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "2" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);   
                            break;
                        case "3" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "4" : 
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);  
                            break;
                        case "5" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);   
                            break;
                        case "6" : 
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);  
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "7" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);   
                            break;
                        default:
                            // Segment ids outside 1 to 7 start as NOTSPOTTED, the same state the
                            // reset is meant to produce for the recorded visits.
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED); 
                            break;
                    }
                }
            }
        });
        // Fails the test if the status transaction reported any error messages.
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1111();
        // A fresh collector, so the facade call's outcome is judged without the messages left over
        // from the transaction above.
        mc = MessageCollectorFactory.createMessageCollector();
        endHibernate();
        
        // Passes only the recorded gkeys; toArray fills and returns the presized array. If no
        // visit had segment 1, 3 or 6, the array is empty.
        getRailBizFacade().updateSpottingStatus(getTestUserContextAtYrd1111(), mc,rcvGkeySet.toArray(new Serializable[ rcvGkeySet.size() ]));
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1111();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
        for (RailcarVisit rcv : rcvSet) {
            // Visits passed to the facade must now be NOTSPOTTED and still hold a position whose
            // operational position id is null; every other visit must keep a status other than
            // NOTSPOTTED.
            if(rcvGkeySet.contains(rcv.getRcarvGkey())){
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                LocPosition locPos = rcv.getRcarvPosition() ;
                assertNotNull("RailcarVisit LocPosition is null",locPos);
                assertNull("Operation Pos Id is expected to be null but is not null",locPos.getPosOperationalPosId());
            }else{
                // assertNotSame compares references, which works for enum constants because each
                // constant has exactly one instance.
                assertNotSame(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
            }
        }
        endHibernate();
    }
    
    /**
     * Make sure not spotted action updating the spotting status for outbound railcar
     */
    public  void testUpdateSpottingStatusForOutboundRailcar() {
        // This test runs under the yard 1131 user context, set as the current context before any
        // cars are created.
        UserContext uc = getTestUserContextAtYrd1131();
        setUc(uc);
        String[] rcarIds = new String[20] ;
        for(int i=0 ; i < 20 ; i++ ) {
            rcarIds[i] =  getUniqueId("ROBVCR"+i , 4) ;
        }
        String TRAIN_ID = getUniqueId("UOBTRAIN", 4);
        LOGGER.error("\nTRAIN_ID " + TRAIN_ID);
        RailcarVisit rc = null  ;
        // Creates the outbound train with the explicit context; the inbound test uses the overload
        // without one.
        createAndAddEmptyRailcarsForOutboundTrain(uc,TRAIN_ID, rcarIds);
        startHibernateAtYard();
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.OUTBOUND);
        final Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        // Throws NoSuchElementException if creation attached no outbound visits to the train.
        rc = (RailcarVisit) tvdtls.getRvdtlsOutboundRailcarVisits().iterator().next();
        endHibernate();
        startHibernateAtYard();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey) ;
        // Same every-third-car marking as the inbound test, sequences 3, 6, 9, 12, 15 and 18, but
        // looked up by outbound sequence.
        for(int i =3 ; i < 20 ; i = i + 3) {
            RailcarVisit rcv = RailcarVisit.findOutboundRailcarVisitBySequence((long) i , tvdtls) ;
            if(rcv != null){
                rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
            }
        }
        endHibernate();
        final Set<Serializable> rcvGkeySet = new HashSet<Serializable>();
        // Same segment-to-status mapping as the inbound test: segments 1, 3 and 6 are recorded for
        // reset, the other ids up to 7 get spotted statuses, and any other id is set to
        // NOTSPOTTED.
        MessageCollector mc = sessionForYard().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
                for (RailcarVisit rcv : rcvSet) {
                    // As in the inbound test, a null segment id would make the String switch throw
                    // NullPointerException.
                    String setmentId = rcv.getRcarvSegmentId();
                    switch(setmentId){
                        case "1" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "2" : 
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);   
                            break;
                        case "3" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "4" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);  
                            break;
                        case "5" :  
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);   
                            break;
                        case "6" : 
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);  
                            rcvGkeySet.add(rcv.getRcarvGkey());
                            break;
                        case "7" : 
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);   
                            break;
                        default:
                            rcv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED); 
                            break;
                    }
                }
            }
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtYard();
        // Fresh collector, so only the facade call's own messages are checked below.
        mc = MessageCollectorFactory.createMessageCollector();
        endHibernate();
        // Resets the recorded visits under the same context uc that created the train.
        getRailBizFacade().updateSpottingStatus(uc, mc,rcvGkeySet.toArray(new Serializable[ rcvGkeySet.size() ]));
        assertTrueResponseSuccess(mc);
        startHibernateAtYard();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
        // Only the visits passed to the facade are checked here; unlike the inbound test, visits
        // outside the set are not asserted on.
        for (RailcarVisit rcv : rcvSet) {
            if(rcvGkeySet.contains(rcv.getRcarvGkey())){
                assertEquals(SpottingStatusEnum.NOTSPOTTED, rcv.getRcarvSpottingStatus());
                LocPosition locPos = rcv.getRcarvPosition() ;
                assertNotNull("RailcarVisit LocPosition is null",locPos);
                assertNull("Operation Pos Id is expected to be null but is not null",locPos.getPosOperationalPosId());
            }
        }
        endHibernate();
    }
    
    
    /**
     * Check spotting status update for railcar visit when it is moved to new segment
     */
    public  void testSpottingStatusUpdateOnNewSegmentForInboundRailcar() {
        // Twenty car ids built from fixed prefixes, each passed through getUniqueId with 5.
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("UTRAIN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);
        
        // Creates the inbound train under the yard 1131 context, matching the 1131 sessions used
        // throughout this test.
        createAndAddEmptyRailcarsForInboundTrain(getTestUserContextAtYrd1131(),TRAIN_ID, rcarIds);
        startHibernateAtYard1131();

        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);        
        // Not declared final, but never reassigned, so the callbacks below can still capture it;
        // assigning it again would stop the code from compiling.
        Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsInboundRailcarVisits().iterator().next();
        endHibernate();
        startHibernateAtYard1131();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey) ;
        // Flags the cars at inbound sequences 4 and 14; the lists below break the sequence range
        // at the same points, 1 to 4, 5 to 14 and 15 to 20.
        RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence(4L, tvdtls) ;
        if(rcv != null){
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findInboundRailcarVisitBySequence(14L, tvdtls) ;
        if(rcv != null){
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        // Double-brace initialization: an anonymous ArrayList subclass whose instance initializer
        // adds 1L through 4L. Elements are Long because Long.equals is false for an Integer, so
        // contains matches only Long sequence values.
        final List<Long> inSeqListForFirst4 = new ArrayList<Long>(){
            {
                for(int i=1;i<=4;i++){
                    add(Long.valueOf(i));
                }
            }
        };
        // Holds 5L through 14L, ten values in all.
        final List<Long> inSeqListFor5To14 = new ArrayList<Long>(){
            {
                for(int i=5;i<=14;i++){
                    add(Long.valueOf(i));
                }
            }
        };
        final List<Long> inSeqListFor15To20 = new ArrayList<Long>(){
            {
                for(int i=15;i<=20;i++){
                    add(Long.valueOf(i));
                }
            }
        };
         // Sets spotted statuses for every inbound visit in one transaction, chosen by inbound
         // sequence.
         MessageCollector mc = sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
                // Sequences 1 to 4 get CALCULATED, 5 to 14 get GPS, and every other visit gets
                // MARK, including one whose sequence is null, since contains returns false for a
                // null that isn't in the list.
                for(RailcarVisit rcvisit : rcvSet){
                    if(inSeqListForFirst4.contains(rcvisit.getRcarvInSeq())){
                        rcvisit.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                    }else if(inSeqListFor5To14.contains(rcvisit.getRcarvInSeq())){
                        rcvisit.updateRcarvSpottingStatus(SpottingStatusEnum.GPS);
                    }else{
                        rcvisit.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                    }
                }
            }
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1131();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
        // Confirms every visit holds a spotted status before the connector change below is made.
        for(RailcarVisit visit : rcvSet){
            assertNotSame(SpottingStatusEnum.NOTSPOTTED,visit.getRcarvSpottingStatus());
        }
        endHibernate();
        // A second transaction changes only the car at inbound sequence 9, setting its connector
        // status to BEFORE.
        mc = sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails visitDetails = TrainVisitDetails.hydrate(tvdtlsGkey);
                RailcarVisit railcarVisitBySequence = RailcarVisit.findInboundRailcarVisitBySequence(9L, visitDetails);
                if(railcarVisitBySequence != null){
                    railcarVisitBySequence.setRcarvConnectorStatus(ConnectorStatusEnum.BEFORE);
                }
            }
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1131();
        TrainVisitDetails visitDetails = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rvdtlsInboundRailcarVisits = visitDetails.getRvdtlsInboundRailcarVisits();
        // After the connector change, visits in segments 1 and 2 must keep a spotted status and
        // those in segments 3 and 4 must be NOTSPOTTED; visits in any other segment are not
        // checked.
        for(RailcarVisit inboundVisit : rvdtlsInboundRailcarVisits){
            String setmentId = inboundVisit.getRcarvSegmentId();
            // Calling equals on the literal keeps a null segment id from throwing.
            if("1".equals(setmentId) || "2".equals(setmentId)){
                assertNotSame(SpottingStatusEnum.NOTSPOTTED,inboundVisit.getRcarvSpottingStatus());
            }else if("3".equals(setmentId) || "4".equals(setmentId)){
                assertEquals(SpottingStatusEnum.NOTSPOTTED,inboundVisit.getRcarvSpottingStatus());
            }
        }
        endHibernate();
    }
    
    public  void donottestSpottingStatusUpdateOnNewSegmentForOutboundRailcar() {
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("UTRAIN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);
        
        // Creates the outbound train under the yard 1131 context; the steps mirror the inbound
        // segment test up to the status transaction.
        createAndAddEmptyRailcarsForOutboundTrain(getTestUserContextAtYrd1131(),TRAIN_ID, rcarIds);
        startHibernateAtYard1131();

        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.OUTBOUND);        
        Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsOutboundRailcarVisits().iterator().next();
        endHibernate();
        startHibernateAtYard1131();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey) ;
        // Flags the cars at outbound sequences 4 and 14 as disconnected at low.
        RailcarVisit rcv = RailcarVisit.findOutboundRailcarVisitBySequence(4L, tvdtls) ;
        if(rcv != null){
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findOutboundRailcarVisitBySequence(14L, tvdtls) ;
        if(rcv != null){
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        final List<Long> outSeqListForFirst4 = new ArrayList<Long>(){
            {
                for(int i=1;i<=4;i++){
                    add(Long.valueOf(i));
                }
            }
        };
        final List<Long> outSeqListFor5To14 = new ArrayList<Long>(){
            {
                for(int i=5;i<=14;i++){
                    add(Long.valueOf(i));
                }
            }
        };
        final List<Long> outSeqListFor15To20 = new ArrayList<Long>(){
            {
                for(int i=15;i<=20;i++){
                    add(Long.valueOf(i));
                }
            }
        };
         // Sets every outbound visit to CALCULATED, whatever its sequence.
         MessageCollector mc = sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
                for(RailcarVisit rcvisit : rcvSet){
                    rcvisit.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                }
            }
        });
        assertTrueResponseSuccess(mc);
        
        // Collects the visit entities of segment 1 inside a transaction; the entities themselves
        // are read again after that transaction has ended.
        final Set<RailcarVisit> visitToReset = new HashSet<RailcarVisit>();
        mc = sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
                for(RailcarVisit inboundVisit : rcvSet){
                    if("1".equals(inboundVisit.getRcarvSegmentId())){
                        visitToReset.add(inboundVisit);
                    }
                }
            }
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1131();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
        for(RailcarVisit visit : rcvSet){
            // Every outbound visit must hold a status other than NOTSPOTTED before the reset; the
            // message names the visit that fails.
            assertTrue("Spotting status is not set to not spotted to railcar " + visit,!SpottingStatusEnum.NOTSPOTTED.equals(visit.getRcarvSpottingStatus()));
        }
        endHibernate();
        startHibernateAtYard1131();
        // Takes one visit from the set, in hash order, and keeps only its gkey; throws
        // NoSuchElementException if no visit had segment id "1".
        RailcarVisit inboundVisit = visitToReset.iterator().next();
        Serializable rcarVisitGkeyToReset = inboundVisit.getRcarvGkey();
        endHibernate();
        // Reuses the collector returned by the collecting transaction for the facade call.
        getRailBizFacade().updateSpottingStatus(getTestUserContextAtYrd1131(), mc,new Serializable[]{rcarVisitGkeyToReset});
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1131();
        // Checks each segment-1 visit object held in the set since the earlier transaction,
        // without reloading it.
        for(RailcarVisit visitAfterReset : visitToReset){
            assertNotSame("Spotting status is not reset to visits in same segment..." + visitAfterReset ,SpottingStatusEnum.NOTSPOTTED,visitAfterReset.getRcarvSpottingStatus());
        }
        endHibernate();
    }
    
    /**
     * Test platform derivation by available transferpoint for inbound train
     */
    public  void testLocatePlatformByTransferPointForInboundTrain() {
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("SIBTRAN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);

        // Uses the creation helper without a user context, with yard 1111 sessions throughout this
        // test.
        createAndAddEmptyRailcarsForInboundTrain(TRAIN_ID, rcarIds);
        startHibernateAtYard1111();

        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
        Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsInboundRailcarVisits().iterator().next();
        endHibernate();
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Flags the cars at inbound sequences 4 and 14 as disconnected at low.
        RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence(4L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findInboundRailcarVisitBySequence(14L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
                // Sets every inbound visit to MARK in one transaction.
                for (RailcarVisit inboundVisit : rcvSet) {
                    String setmentId = inboundVisit.getRcarvSegmentId();
                    inboundVisit.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                }

            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
        for (RailcarVisit visit : rcvSet) {
            assertNotSame(SpottingStatusEnum.NOTSPOTTED, visit.getRcarvSpottingStatus());
        }
        endHibernate();
        
        startHibernateAtYard1111();
        tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        // The car at sequence 3 is the one to locate; it must exist and already hold a spotted
        // status.
        RailcarVisit railcarVisit = RailcarVisit.findInboundRailcarVisitBySequence(3L, tvd) ;
        assertNotNull(railcarVisit);
        assertNotSame(SpottingStatusEnum.NOTSPOTTED,railcarVisit.getRcarvSpottingStatus());
        
        Serializable rcarGkey = railcarVisit.getRcarvGkey();
        // The field changes give the locate action the shared platform id and transfer point "T1".
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, PLATFORM_ID);
        fcs.setFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT, "T1");
        // One CRUD operation against the "RailcarVisit" entity that targets only this visit's
        // gkey.
        CrudOperation crudOperation = new CrudOperation(null, 2, "RailcarVisit", fcs, new Serializable[] { rcarGkey });
        // The operation holds only the gkey and the field changes, so the session can close before
        // the request runs.
        endHibernate();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crudOperation);
        // Runs the request through the action "ralLocateByTransferPoint"; with the visit in MARK
        // it must fail with INVALID_SPOTTING_STATUS, which assertResponseFailed checks.
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralLocateByTransferPoint");
        assertResponseFailed(response , RailPropertyKeys.INVALID_SPOTTING_STATUS);
    }
    
    /**
     * Test platform derivation by available transferpoint for outbound train
     */
    public  void testLocatePlatformByTransferPointForOutboundTrain() {
        // Runs under the yard 1131 context, set as the current context before any cars are
        // created.
        UserContext uc = getTestUserContextAtYrd1131();
        setUc(uc);
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("OUTRAIN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);

        createAndAddEmptyRailcarsForOutboundTrain(uc,TRAIN_ID, rcarIds);
        startHibernateAtYard();

        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.OUTBOUND);
        Serializable tvdtlsGkey = tvdtls.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvdtls.getRvdtlsOutboundRailcarVisits().iterator().next();
        endHibernate();
        
        // Moves the visit to WORKING before cars are flagged and spotted; the inbound variant has
        // no such step.
        advanceTrainVisitPhaseToWorking(tvdtlsGkey);
        
        startHibernateAtYard();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Flags the cars at outbound sequences 4 and 14 as disconnected at low.
        RailcarVisit rcv = RailcarVisit.findOutboundRailcarVisitBySequence(4L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findOutboundRailcarVisitBySequence(14L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        
        MessageCollector mc = sessionForYard().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
                for (RailcarVisit inboundVisit : rcvSet) {
                    // Sets every outbound visit to MARK in one transaction.
                    inboundVisit.updateRcarvSpottingStatus(SpottingStatusEnum.MARK);
                }

            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
        for (RailcarVisit visit : rcvSet) {
            assertNotSame(SpottingStatusEnum.NOTSPOTTED, visit.getRcarvSpottingStatus());
        }
        endHibernate();
        
        startHibernateAtYard();
        tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        // The outbound car at sequence 3 is the one to locate; it must exist and hold a spotted
        // status.
        RailcarVisit railcarVisit = RailcarVisit.findOutboundRailcarVisitBySequence(3L, tvd) ;
        assertNotNull(railcarVisit);
        assertNotSame(SpottingStatusEnum.NOTSPOTTED,railcarVisit.getRcarvSpottingStatus());
        
        Serializable rcarGkey = railcarVisit.getRcarvGkey();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, PLATFORM_ID);
        fcs.setFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT, "T1");
        CrudOperation crudOperation = new CrudOperation(null, 2, "RailcarVisit", fcs, new Serializable[] { rcarGkey });
        endHibernate();

        BizRequest request = new BizRequest(uc);
        request.addCrudOperation(crudOperation);
        // With the visit in MARK, the transfer-point locate must fail with
        // INVALID_SPOTTING_STATUS, as in the inbound test.
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralLocateByTransferPoint");
        assertResponseFailed(response , RailPropertyKeys.INVALID_SPOTTING_STATUS);
    }
    
    /**
     * Test platform derivation by available meter mark for inbound train
     */
    public  void testLocatePlatformByMeterMarkForInboundTrain() {
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("IBTRAIN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);
    	// Fetches the yard test utilities bean from Roastery by name and casts it; a bean of
    	// another type would throw ClassCastException.
    	IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		startHibernateAtYard1111();
		// Drops any track plan with this name from the thread yard's bin model and builds it
		// again, so the locate runs against a freshly made plan.
		yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard()
				.getYrdBinModel(), TRACK_PLAN_NAME);
		yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
		endHibernate();

		// Cars are created only after the track plan has been rebuilt and its session closed.
		createAndAddEmptyRailcarsForInboundTrain(TRAIN_ID, rcarIds);
		startHibernateAtYard1111();

		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(
				TRAIN_ID, TrainDirectionEnum.INBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();
		RailcarVisit rc = (RailcarVisit) tvdtls
				.getRvdtlsInboundRailcarVisits().iterator().next();
        endHibernate();
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Flags the cars at inbound sequences 4 and 14 as disconnected at low.
        RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence(4L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findInboundRailcarVisitBySequence(14L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
                for (RailcarVisit inboundVisit : rcvSet) {
                 	// Each car's details get a length of 2000 cm, that is 20 m, in the same
                 	// transaction that sets its status to CALCULATED.
                 	Railcar rcar = inboundVisit.getRcarvRailcar();
					RailcarDetails railcarDetails = rcar
							.getRcarRailcarDetails();
					railcarDetails.setRcdLengthCm(2000d);
                    inboundVisit.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                }

            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsInboundRailcarVisits();
        for (RailcarVisit visit : rcvSet) {
            assertNotSame("Found NotSpotted railcar "+ visit,SpottingStatusEnum.NOTSPOTTED, visit.getRcarvSpottingStatus());
        }
        endHibernate();
        
        startHibernateAtYard1111();
        tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        // The car at sequence 3 is the one to locate; it must exist and hold a spotted status.
        RailcarVisit railcarVisit = RailcarVisit.findInboundRailcarVisitBySequence(3L, tvd) ;
        assertNotNull(railcarVisit);
        assertNotSame(SpottingStatusEnum.NOTSPOTTED,railcarVisit.getRcarvSpottingStatus());
        
        Serializable rcarGkey = railcarVisit.getRcarvGkey();
        FieldChanges fcs = new FieldChanges();
        // Track "1-1", the shared platform id and meter mark MM (100) are the inputs to the
        // meter-mark locate action.
        fcs.setFieldChange(RailBizMetafield.RCARV_TRACK, "1-1");
        fcs.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, PLATFORM_ID);
        fcs.setFieldChange(RailBizMetafield.RCARV_METER_MARK, MM);
        CrudOperation crudOperation = new CrudOperation(null, 2, "RailcarVisit", fcs, new Serializable[] { rcarGkey });
        endHibernate();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crudOperation);
        // The first run must succeed while the visit is CALCULATED.
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralLocateByMeterMark");
        assertTrueResponseSuccess(response);
        
        // Running the same request again must fail with INVALID_SPOTTING_STATUS, so the first run
        // leaves the visit in a status the action then rejects.
        response = CrudDelegate.executeBizRequest(request, "ralLocateByMeterMark");
        assertResponseFailed(response , RailPropertyKeys.INVALID_SPOTTING_STATUS);
    }
    
    /**
     * Test platform derivation by available meter mark for outbound train
     */
    public  void testLocatePlatformByMeterMarkForOutboundTrain() {
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("OUTRAIN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);
    	IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		// Rebuilds the track plan in a yard 1111 session, as in the inbound meter-mark test.
		startHibernateAtYard1111();
		yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard()
				.getYrdBinModel(), TRACK_PLAN_NAME);
		yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
		endHibernate();

		// Uses the creation overload without a user context.
		createAndAddEmptyRailcarsForOutboundTrain(TRAIN_ID, rcarIds);
		startHibernateAtYard1111();

		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(
				TRAIN_ID, TrainDirectionEnum.OUTBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();
		RailcarVisit rc = (RailcarVisit) tvdtls
				.getRvdtlsOutboundRailcarVisits().iterator().next();
        endHibernate();
        
        // Moves the visit through INBOUND and ARRIVED to WORKING before any cars are flagged or
        // spotted.
        advanceTrainVisitPhaseToWorking(tvdtlsGkey);
        
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Flags the cars at outbound sequences 4 and 14 as disconnected at low.
        RailcarVisit rcv = RailcarVisit.findOutboundRailcarVisitBySequence(4L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findOutboundRailcarVisitBySequence(14L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
                Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
                for (RailcarVisit outboundVisit : rcvSet) {
                 	Railcar rcar = outboundVisit.getRcarvRailcar();
					RailcarDetails railcarDetails = rcar
							.getRcarRailcarDetails();
					// Sets each outbound car's length to 2000 cm in the same transaction that
					// marks it CALCULATED.
					railcarDetails.setRcdLengthCm(2000d);
					outboundVisit.updateRcarvSpottingStatus(SpottingStatusEnum.CALCULATED);
                }

            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
        for (RailcarVisit visit : rcvSet) {
            assertNotSame(SpottingStatusEnum.NOTSPOTTED, visit.getRcarvSpottingStatus());
        }
        endHibernate();
        
        startHibernateAtYard1111();
        tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        RailcarVisit railcarVisit = RailcarVisit.findOutboundRailcarVisitBySequence(3L, tvd) ;
        assertNotNull(railcarVisit);
        assertNotSame(SpottingStatusEnum.NOTSPOTTED,railcarVisit.getRcarvSpottingStatus());
        
        Serializable rcarGkey = railcarVisit.getRcarvGkey();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailBizMetafield.RCARV_TRACK, "1-1");
        fcs.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, PLATFORM_ID);
        fcs.setFieldChange(RailBizMetafield.RCARV_METER_MARK, MM);
        CrudOperation crudOperation = new CrudOperation(null, 2, "RailcarVisit", fcs, new Serializable[] { rcarGkey });
        endHibernate();

        // Uses the yard 1111 context, matching the sessions of this test.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crudOperation);
        // The first meter-mark locate must succeed while the visit is CALCULATED.
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralLocateByMeterMark");
        assertTrueResponseSuccess(response);
        
        // Repeating the same request must fail with INVALID_SPOTTING_STATUS, as in the inbound
        // test.
        response = CrudDelegate.executeBizRequest(request, "ralLocateByMeterMark");
        assertResponseFailed(response , RailPropertyKeys.INVALID_SPOTTING_STATUS);
    }
    
    
    /**
     * Test derivation of rail street by available meter mark for outbound train
     */
    public  void testDerivePositionByMeterMarkForOutboundTrain() {
        String[] rcarIds = new String[]{getUniqueId("SPST01", 5), getUniqueId("SPST02", 5), getUniqueId("SPST03", 5), getUniqueId("SPST04", 5), getUniqueId("SPST05", 5), getUniqueId("SPST06", 5), getUniqueId("SPST07", 5), getUniqueId("SPST08", 5), getUniqueId("SPST09", 5), getUniqueId("SPST010", 5),
                getUniqueId("SPST011", 5), getUniqueId("SPST012", 5), getUniqueId("SPST013", 5), getUniqueId("SPST014", 5), getUniqueId("SPST015", 5), getUniqueId("SPST016", 5), getUniqueId("SPST017", 5), getUniqueId("SPST018", 5), getUniqueId("SPST019", 5), getUniqueId("SPST020", 5)};

        String TRAIN_ID = getUniqueId("OUTRAIN", 4);
        LOGGER.warn("\nTRAIN_ID " + TRAIN_ID);

		// No track plan is rebuilt here, unlike the two locate-by-meter-mark tests.
		createAndAddEmptyRailcarsForOutboundTrain(TRAIN_ID, rcarIds);
		startHibernateAtYard1111();

		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(
				TRAIN_ID, TrainDirectionEnum.OUTBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();
		RailcarVisit rc = (RailcarVisit) tvdtls
				.getRvdtlsOutboundRailcarVisits().iterator().next();
        endHibernate();
        
        // Moves the visit to WORKING between sessions, before any car is flagged.
        advanceTrainVisitPhaseToWorking(tvdtlsGkey);
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // Flags the cars at outbound sequences 4 and 14 as disconnected at low.
        RailcarVisit rcv = RailcarVisit.findOutboundRailcarVisitBySequence(4L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        rcv = RailcarVisit.findOutboundRailcarVisitBySequence(14L, tvdtls);
        if (rcv != null) {
            rcv.setRcarvDisconnectedAtLow(Boolean.TRUE);
        }
        endHibernate();
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // No status is set anywhere in this test, so the car at sequence 3 must still be
        // NOTSPOTTED here.
        RailcarVisit railcarVisit = RailcarVisit.findOutboundRailcarVisitBySequence(3L, tvdtls) ;
        assertNotNull(railcarVisit);
        assertEquals(SpottingStatusEnum.NOTSPOTTED,railcarVisit.getRcarvSpottingStatus());
        
        Serializable rcarGkey = railcarVisit.getRcarvGkey();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, PLATFORM_ID);
        // Meter mark 1 on track "TR1", with the shared platform id.
        fcs.setFieldChange(RailBizMetafield.RCARV_METER_MARK, 1);
        fcs.setFieldChange(RailBizMetafield.RCARV_TRACK, "TR1");
        CrudOperation crudOperation = new CrudOperation(null, 2, "RailcarVisit", fcs, new Serializable[] { rcarGkey });
        endHibernate();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crudOperation);
        // Locating a NOTSPOTTED visit by meter mark must succeed.
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralLocateByMeterMark");
        assertTrueResponseSuccess(response);
    }
    
    /**
     *  Support method - move the train visit through the phase transitions
     *  INBOUND, ARRIVED and WORKING.
     * @param inTrainVisitGkey
     */
    private void advanceTrainVisitPhaseToWorking(Serializable inTrainVisitGkey){
        // Transitions run in the order INBOUND, ARRIVED, WORKING, each taking only the gkey; every
        // caller in this class calls it between sessions, never inside one.
        transitionTVPhase(inTrainVisitGkey, CarrierVisitPhaseEnum.INBOUND);
        transitionTVPhase(inTrainVisitGkey, CarrierVisitPhaseEnum.ARRIVED);
        transitionTVPhase(inTrainVisitGkey, CarrierVisitPhaseEnum.WORKING);
    }
    
    /**
     * Make sure update rail street updates rail street for outbound tarin
     */
    public  void testUpdatePositionByMeterMarkForOutboundTrain() {
        // Meter mark given to the locate action and expected back from the visit afterwards; it is
        // an Integer, so assertEquals compares it with the stored value as an object.
        final Integer METER_MARK = 20 ;
        // Fixed ids, unlike the getUniqueId ids of the other tests, so records left by a previous
        // run are purged before creation.
        String[] rcarIds = new String[]{ "SPST011", "SPST022", "SPST033"};

        String TRAIN_ID = "OUTRAIN_11";
        LOGGER.warn("\nTRAIN_ID OUTRAIN_11");
        
        //Purge previous exiting railcar and their visits
        startHibernateAtYard1111();
        // Visits are purged inside a yard 1111 session; the railcars and then the train visit are
        // purged after it, outside any session.
        for(String rcar : rcarIds){
            purgeRailcarVisits(rcar);   
        }
        endHibernate();
        for(String rcar : rcarIds){
            purgeRailcar(rcar);   
        }
        purgeTrainVisit("OUTRAIN_11");

        
		IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		startHibernateAtYard1111();
		// Rebuilds the track plan in the same session that later sets and saves the geodetic
		// anchor.
		yardTestUtils.purgeExistingTrackPlan(ContextHelper.getThreadYard().getYrdBinModel(), TRACK_PLAN_NAME);
		yardTestUtils.createTrackPlan(TRACK_PLAN_NAME);
		//Set yard parameters
		AbstractBin model = ContextHelper.getThreadYard().getYrdBinModel();
		// Anchors the yard bin model's geodetic frame at latitude 0 and longitude 0 with
		// orientation 45 degrees, then saves the model in this session.
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 0.0);
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, 0.0);
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, 45.0);
        HibernateApi.getInstance().save(model);
        endHibernate();

		// Creates the three cars on train OUTRAIN_11 after the purge and the track plan rebuild.
		createAndAddEmptyRailcarsForOutboundTrain("OUTRAIN_11", rcarIds);
		startHibernateAtYard1111();
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit("OUTRAIN_11", TrainDirectionEnum.OUTBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();
		endHibernate();
        // Moves the visit to WORKING before the car at sequence 3 is read.
        advanceTrainVisitPhaseToWorking(tvdtlsGkey);
        startHibernateAtYard1111();
        tvdtls = TrainVisitDetails.hydrate(tvdtlsGkey);
        // The car at sequence 3 must exist and still be NOTSPOTTED, since no status has been set
        // yet.
        RailcarVisit railcarVisit = RailcarVisit.findOutboundRailcarVisitBySequence(3L, tvdtls) ;
        assertNotNull(railcarVisit);
        assertEquals(SpottingStatusEnum.NOTSPOTTED,railcarVisit.getRcarvSpottingStatus());
        
        Serializable rcarGkey = railcarVisit.getRcarvGkey();
		
		// Set anchor. x 2000, y 0
        try {
            startHibernateAtYard1111();
            // Builds a yard rail track position from "4-1-1--20", replaces its anchor with the
            // point (2000, 0) and stores the position on the visit.
            RailcarVisit rcv1 = RailcarVisit.hydrate(rcarGkey);
            LocPosition railcarPosition = LocPosition.createYardRailTrackPosition(rcv1, "4-1-1--20", true);
            Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(2000d, 0d));
            railcarPosition.setPosAnchor(anchorPoint);
            rcv1.updateRcarvPosition(railcarPosition);
            endHibernate();
            
        
        } catch (Exception e) {
            // Any exception while spotting the car fails the test, reporting the message and the
            // cause.
            failOnException("Exception while spotting railcar: ", e);
        }
		
		
		// Set bin for track "4"

		Coordinate c0 = new Coordinate(0d, 0d);
		Coordinate c1 = new Coordinate(10000d, 0d);
		Coordinate[] coordinates = new Coordinate[] { c0, c1 };
		Geometry railTrackCenterLine = new GeometryFactory().createLineString(coordinates);
		
		startHibernateAtYard1111();
		railcarVisit = RailcarVisit.hydrate(rcarGkey);
		LocPosition locPosition = railcarVisit.getRcarvPosition();
        // The bin comes from the position stored above, so that spotting must have resolved a bin;
        // the center line is set on it and the anchor must still be present.
        AbstractBin railTrackBin = locPosition.getPosBin();
        assertNotNull(railTrackBin);
        railTrackBin.setFieldValue(BinField.ABN_CENTERLINE, railTrackCenterLine);
        assertNotNull(locPosition.getPosAnchor());
        endHibernate();
        
        
        startHibernateAtYard1111();
        FieldChanges fcs = new FieldChanges();
        // Track "4" with meter mark 20, the same track as the position string stored above.
        fcs.setFieldChange(RailBizMetafield.RCARV_PLATFORM_ID, PLATFORM_ID);
        fcs.setFieldChange(RailBizMetafield.RCARV_METER_MARK, METER_MARK);
        fcs.setFieldChange(RailBizMetafield.RCARV_TRACK, "4");
        CrudOperation crudOperation = new CrudOperation(null, 2, "RailcarVisit", fcs, new Serializable[] { rcarGkey });
        endHibernate();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crudOperation);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralLocateByMeterMark");
        // The meter-mark locate must succeed for the car placed on track 4.
        assertTrueResponseSuccess(response);
        
        startHibernateAtYard1111();
        railcarVisit = RailcarVisit.hydrate(rcarGkey);
        // A reload in a new session must show the visit holding meter mark 20.
        assertEquals(METER_MARK,railcarVisit.getRcarvMeterMark());
        endHibernate();

    }
    
    /**
     * Verify saving a derived position through a crud operation for rcar visit
     */
    public  void testLocateVisitByTpVerifyFieldChanges() {
        // A single car, so the first visit taken from the set below is that car's visit.
        final String RCAR_ID_ONE = getUniqueId("CAR1", 4);

        String[] rcarIds = new String[] { RCAR_ID_ONE };

        String TRAIN_ID = getUniqueId("ITRAIN", 4);
        LOGGER.error("TRAIN_ID " + TRAIN_ID);

        createAndAddEmptyRailcarsForInboundTrain(TRAIN_ID, rcarIds);
        startHibernateAtYard1111();
        TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTestVisit(TRAIN_ID, TrainDirectionEnum.INBOUND);
        Serializable tvdtlsGkey = tvd.getCvdGkey();
        RailcarVisit rc = (RailcarVisit) tvd.getRvdtlsInboundRailcarVisits().iterator().next();
        // Gkey of the visit, from getRcarvGkey; the CRUD operation below targets it.
        Serializable rcarGkey = rc.getRcarvGkey();
        endHibernate();
        startHibernateAtYard1111();
        tvd = TrainVisitDetails.hydrate(tvdtlsGkey);
        
        // Anchor at (800, 800) and orientation of 30 degrees overwrite what the derived position
        // carries before it is saved.
        Point rcvAnchor = new GeometryFactory().createPoint(new Coordinate(800d, 800d));
        double rcvOrientationDegrees = 30d;

        // Derives a position for the visit from segments "1" and "2", the value 2 and transfer
        // point "T1", with the last two arguments null; the result must be non-null for the
        // setters below.
        LocPosition rcvPosition = getRailMngr().deriveRailcarPosition(rcarGkey, SEGMENT_ONE, SEGMENT_TWO, 2, "T1", null, null);
        rcvPosition.setPosAnchor(rcvAnchor);
        rcvPosition.setPosOrientationDegrees(rcvOrientationDegrees);

        LOGGER.debug("Setting anchor for railcar visit " + RCAR_ID_ONE);
        // The position object outlives this session and is passed as a field value in the CRUD
        // request below.
        endHibernate();

        // save the position
        FieldChanges posfcs = new FieldChanges();
        // RailField.RCARV_POSITION carries the whole LocPosition as one field change.
        posfcs.setFieldChange(RailField.RCARV_POSITION, rcvPosition);
        CrudOperation poscrud = new CrudOperation(null, 2, "RailcarVisit", posfcs, new Serializable[] { rcarGkey });

        BizRequest posreq = new BizRequest(getTestUserContextAtYrd1111());
        posreq.addCrudOperation(poscrud);
        // Submits the single operation with the yard 1111 context and requires success.
        BizResponse posresponse = CrudDelegate.requestCrudOperation(getTestUserContextAtYrd1111(), poscrud);
        assertTrueResponseSuccess(posresponse);
    }

	// Platform id sent by every locate request in this class.
	private static final Integer PLATFORM_ID = 1;  
	
	// Segment id passed first to deriveRailcarPosition.
	private static final String SEGMENT_ONE = "1";

	// Segment id passed second to deriveRailcarPosition.
	private static final String SEGMENT_TWO = "2";

	private static final String SEGMENT_THREE = "3";
	
	private static final String SEGMENT_FOUR = "4";
	
	// Name of the track plan that the meter-mark tests purge and create again.
	private static final String TRACK_PLAN_NAME = "NTP";
	
	private static final String RAIL_TRACK_NAME = "4";
	
	private static final String TRACK_POS = "1-1";
	
	// Meter mark sent by the two locate-by-meter-mark tests.
	private static final Integer MM = 100;
    
	// Log4j logger for this class, used to print each test's train id.
	private static final Logger LOGGER = Logger.getLogger(RailcarVisitSpottingStatusSaTestSuite.class);
}
