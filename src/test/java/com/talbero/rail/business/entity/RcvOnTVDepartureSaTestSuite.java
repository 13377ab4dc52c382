/*
 * Checks what the departure of an outbound train visit does to the railcar visits it carries. A
 * car added to the outbound train while still on an inbound train must keep the same railcar
 * visit. Once the outbound visit is stepped through its phases to DEPARTED, that visit must be
 * inactive and must hold the unknown position. Cars left only on the inbound train must stay
 * active and keep their position. The two private helpers each open a session at yard 1111 and end
 * it in a finally block, so every check reloads the visit fresh.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RcvOnTVDepartureSaTestSuite extends BaseFullRailTestCase {
    public RcvOnTVDepartureSaTestSuite(String inS) {
        super(inS);
  
    }

    public RcvOnTVDepartureSaTestSuite() {
        super("Railcar visit on Train Departure");
    }


    /**
     * JUnit 3 builds the suite from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(RcvOnTVDepartureSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Tests that Railcar Visits on both the inbound and outbound train are set inactive
     * after the outbound train has departed.
     */
    public void testRcvInActiveOnObTvDeparture() {
        // The train and railcar ids are fixed strings, so each run uses the same ids. The two
        // train visits are purged first so they start empty.
        String ibTvId="IN_20080508_001";
        String obTvId="OUT_20080508_002";
        String rcarId1="RCV_080508_1";
        String rcarId2="RCV_080508_2";
        String rcarId3="RCV_080508_3";
        String rcarId4="RCV_080508_4";
        String rcarId5="RCV_080508_5";
        
        // Setup inbound train with 5 cars
        purgeTrainVisit("IN_20080508_001");
        purgeTrainVisit("OUT_20080508_002");
        // Each add below returns the gkey of the railcar visit used for that car, and all five
        // must start active.
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        
        Long carGkey1 = findOrCreateRailcar(rcarId1);
        Long carGkey2 = findOrCreateRailcar(rcarId2);
        Long carGkey3 = findOrCreateRailcar(rcarId3);
        Long carGkey4 = findOrCreateRailcar(rcarId4);
        Long carGkey5 = findOrCreateRailcar(rcarId5);
        
        Long ibRcvGkey1 = addRailcarToTv(ibTvGkey, carGkey1);
        Long ibRcvGkey2 = addRailcarToTv(ibTvGkey, carGkey2);
        Long ibRcvGkey3 = addRailcarToTv(ibTvGkey, carGkey3);
        Long ibRcvGkey4 = addRailcarToTv(ibTvGkey, carGkey4);
        Long ibRcvGkey5 = addRailcarToTv(ibTvGkey, carGkey5);
        
        verifyActive(ibRcvGkey1, rcarId1, true);
        verifyActive(ibRcvGkey2, rcarId2, true);
        verifyActive(ibRcvGkey3, rcarId3, true);
        verifyActive(ibRcvGkey4, rcarId4, true);
        verifyActive(ibRcvGkey5, rcarId5, true);
        
        // add 3 cars to outbound train and verify that the same RCV is being used
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        // Only cars 1, 3 and 5 join the outbound train. Cars 2 and 4 stay on the inbound train
        // alone and act as the control.
        Long obRcvGkey1 = addRailcarToTv(obTvGkey, carGkey1);
        Long obRcvGkey3 = addRailcarToTv(obTvGkey, carGkey3);
        Long obRcvGkey5 = addRailcarToTv(obTvGkey, carGkey5);
        
        // Equal gkeys show that adding a car already on the inbound visit reuses its railcar visit
        // rather than creating a second one.
        assertEquals(
                "Expected the same railcar visit " + rcarId1 +
                " to be used for both inbound and outbound train visits",
                ibRcvGkey1, obRcvGkey1
        );
        
        assertEquals(
                "Expected the same railcar visit " + rcarId3 +
                " to be used for both inbound and outbound train visits",
                ibRcvGkey3, obRcvGkey3
        );
        
        assertEquals(
                "Expected the same railcar visit " + rcarId5 +
                " to be used for both inbound and outbound train visits",
                ibRcvGkey5, obRcvGkey5
        );
        
        // trigger the departure of the outbound train and let the framework run
        // the associated transition rules.
        try {
            // Steps the outbound visit one phase at a time in lifecycle order, ending at DEPARTED,
            // which the checks below depend on. Any exception fails the test. The session is ended
            // in finally either way so the checks can open their own.
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
        } catch(Exception exc) {
            failOnException("Exception transitioning the visit phase of the outbound train to departed.", exc);
        } finally {
            endHibernate();
        }
        
        // Each inbound and outbound gkey pair holds the same value, so each pair reads one visit
        // twice. All three outbound cars must now be inactive.
        verifyActive(ibRcvGkey1, rcarId1, false);
        verifyActive(obRcvGkey1, rcarId1, false);
        verifyActive(ibRcvGkey3, rcarId3, false);
        verifyActive(obRcvGkey3, rcarId3, false);
        verifyActive(ibRcvGkey5, rcarId5, false);
        verifyActive(obRcvGkey5, rcarId5, false);
        
        // The inbound train never departs, so its remaining cars stay active.
        verifyActive(ibRcvGkey2, rcarId2, true);
        verifyActive(ibRcvGkey4, rcarId4, true);
    }
    
    /**
     * Two cars get yard positions and only the first joins the outbound train. After departure the
     * first must hold the unknown position, while the second keeps TRK1-B.
     */
    public void testRCvPositionInvalidOnObTvDeparture() {
        String ibTvId="IN_20080508_003";
        String obTvId="OUT_20080508_004";
        String rcarId1="RCV_080508_6";
        String rcarId2="RCV_080508_7";
        String rcarv1Pos="TRK1-A";
        String rcarv2Pos="TRK1-B";
        // Setup inbound train with 2 cars
        purgeTrainVisit("IN_20080508_003");
        purgeTrainVisit("OUT_20080508_004");
        Long ibTvGkey = createInboundTrainVisit(ibTvId);
        
        Long carGkey1 = findOrCreateRailcar(rcarId1);
        Long carGkey2 = findOrCreateRailcar(rcarId2);
        
        Long ibRcvGkey1 = addRailcarToTv(ibTvGkey, carGkey1);
        Long ibRcvGkey2 = addRailcarToTv(ibTvGkey, carGkey2);
        
        // Positions are set in separate sessions before the outbound train exists, so the later
        // check shows only what departure changed.
        setRcvPosition(ibRcvGkey1, "TRK1-A");
        setRcvPosition(ibRcvGkey2, "TRK1-B");
        
        // add 1 car to outbound train and verify that the same RCV is being used
        Long obTvGkey = createOutboundTrainVisit(obTvId);
        Long obRcvGkey1 = addRailcarToTv(obTvGkey, carGkey1);
        
        assertEquals(
                "Expected the same railcar visit " + rcarId1 +
                " to be used for both inbound and outbound train visits",
                ibRcvGkey1, obRcvGkey1
        );
        
        // trigger the departure of the outbound train and let the framework run
        // the associated transition rules.
        try {
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.INBOUND);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.ARRIVED);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.WORKING);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.COMPLETE);
            transitionTVPhase(obTvGkey, CarrierVisitPhaseEnum.DEPARTED);
        } catch(Exception exc) {
            failOnException("Exception transitioning the visit phase of the outbound train to departed.", exc);
        } finally {
            endHibernate();
        }
        
        try{
            startHibernateAtYard1111();
            // Reloads the shared visit in a fresh session. Departure must have replaced its yard
            // position with the unknown position.
            RailcarVisit rcv = (RailcarVisit)_hibernateApi.load(RailcarVisit.class, obRcvGkey1);
            LocPosition pos = rcv.getRcarvPosition();
            assertEquals(pos, LocPosition.getUnknownPosition());
            
            // The inbound-only car is not on the departed train and keeps the slot set earlier.
            rcv = (RailcarVisit)_hibernateApi.load(RailcarVisit.class, ibRcvGkey2);
            pos = rcv.getRcarvPosition();
            assertEquals(pos.getPosSlot(), "TRK1-B");
            
        }catch(Exception exc) {
            failOnException("Exception while verifying Railcar position ", exc);
        } finally {
            endHibernate();
        }
    }
    
    /**
     * Builds a yard position at yard 1111 from the slot text with a 20-foot basic length and
     * applies it through updateRcarvPosition. A null or empty slot fails the test before any
     * session is opened.
     */
    private void setRcvPosition(Long inRcvGkey, String inPosStr){
        assertNotNull(inPosStr);
        assertTrue(inPosStr.length()>0);
        try{
            startHibernateAtYard1111();
            RailcarVisit rcv = (RailcarVisit)_hibernateApi.load(RailcarVisit.class, inRcvGkey);
            LocPosition pos =
                LocPosition.createYardPosition(getYrd1111(), inPosStr, null, EquipBasicLengthEnum.BASIC20, false); 
            rcv.updateRcarvPosition(pos);
        }catch(Exception exc) {
            failOnException("Failed to set Railcar Visit position ", exc);
        } finally {
            endHibernate();
        }
    }
    
    /**
     * Reloads the visit by gkey and compares getRcarvIsActive with the expected flag. A null flag
     * fails the test rather than counting as inactive, and any exception is reported through
     * failOnException.
     */
    private void verifyActive(Long inRcvGkey, String inRcarId, boolean inActive) {
        try {
            startHibernateAtYard1111();
            RailcarVisit rcv = (RailcarVisit)_hibernateApi.load(RailcarVisit.class, inRcvGkey);
            Boolean rcvActive = rcv.getRcarvIsActive();
            assertNotNull("Expected a non-null object to be returned by getRcarvIsActive ", rcvActive);
            assertEquals(
                    "Excpected Railcar Visit for " + inRcarId + " to be Active",
                    rcvActive.booleanValue(),
                    inActive
            );
        } catch(Exception exc) {
            failOnException("Failed to verify if Railcar Visit " +
                    inRcarId + " is Active or not", exc);
        } finally {
            endHibernate();
        }
    }
}
