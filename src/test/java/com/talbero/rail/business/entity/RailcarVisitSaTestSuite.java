/*
 * Checks that RailcarVisit.SORT_BY_TRACKPOS orders an inbound train's railcar visits by track,
 * then by slot within the track. Twenty empty railcars are put on a new inbound train. Each visit
 * gets a derived position on one of four tracks, in an order that does not follow the track names.
 * The sorted list is then checked, index by index, against the expected slot text.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class RailcarVisitSaTestSuite extends RailcarVisitBaseTestCase {
    
    private static final Logger LOGGER = Logger.getLogger(RailcarVisitSaTestSuite.class);
    public RailcarVisitSaTestSuite(String inS) {
        super(inS);
  
    }

    public static Test suite() {
        return new TestSuite(RailcarVisitSaTestSuite.class);
    }

    /**
     * Track names and separator that make up the expected slot text, for example T1 plus DASH plus
     * 11 gives T1-11.
     */
    public static final String TRACK_T1        = "T1";
    public static final String TRACK_T2        = "T2";
    public static final String TRACK_T3        = "T3";
    public static final String TRACK_T4        = "T4";
    public static final String DASH            = "-";

    public void testTrackPosComparator() {

        String[] rcarIds = new String[20];
        for (int i=0;i<20;i++) {
             rcarIds[i] = this.getUniqueId("RCSK" + i, 4);
        }
        String trainId = this.getUniqueId("IBTRAINSK", 4);
        LOGGER.error("\nTRAIN_ID " + trainId);
        this.createAndAddEmptyRailcarsForInboundTrain(trainId, rcarIds);
        this.startHibernateAtYard1111();
        // The inbound railcar visits of this visit are the set sorted below.
        TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.INBOUND);
        tvdtls.getCvdGkey();
        
        // Sequences 1 to 5 go on T4 with slots 1 to 5. The next loops put 6 to 10 on T2, 11 to 15
        // on T1 and 16 to 20 on T3, so sequence order and track order disagree. A visit not found
        // by its sequence gets no new position.
        for (int i=1;i<=5;i++) {             
            RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence((long) i, tvdtls);
            if(rcv != null){
                LocPosition rcvPosition = this.getRailMngr().deriveRailcarPosition(rcv.getRcarvGkey(), TRACK_T4, String.valueOf(i), null, null, null, null);
                rcv.setRcarvPosition(rcvPosition);
            }

        }

        for (int i=6;i<=10;i++) {             
            RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence((long) i, tvdtls);
            if(rcv != null){
                LocPosition rcvPosition = this.getRailMngr().deriveRailcarPosition(rcv.getRcarvGkey(), TRACK_T2, String.valueOf(i), null, null, null, null);
                rcv.setRcarvPosition(rcvPosition);
            }

        }

        for (int i=11;i<=15;i++) {             
            RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence((long) i, tvdtls);
            if(rcv != null){
                LocPosition rcvPosition = this.getRailMngr().deriveRailcarPosition(rcv.getRcarvGkey(), TRACK_T1, String.valueOf(i), null, null, null, null);
                rcv.setRcarvPosition(rcvPosition);
            }

        }

        for (int i=16;i<=20;i++) {             
            RailcarVisit rcv = RailcarVisit.findInboundRailcarVisitBySequence((long) i, tvdtls);
            if(rcv != null){
                LocPosition rcvPosition = this.getRailMngr().deriveRailcarPosition(rcv.getRcarvGkey(), TRACK_T3, String.valueOf(i), null, null, null, null);
                rcv.setRcarvPosition(rcvPosition);
            }

        }


        // Collections.sort needs a List, so the set is copied into one. The set's own iteration
        // order plays no part.
        Set<RailcarVisit> rcvSet = tvdtls.getRvdtlsInboundRailcarVisits(); 
        List<RailcarVisit> list = new ArrayList<RailcarVisit>();
        
        list.addAll(rcvSet);
        
        Collections.sort(list, RailcarVisit.SORT_BY_TRACKPOS);
        // Expected order is T1, T2, T3, T4. Indexes 0 to 4 must hold T1-11 to T1-15; i equal to 1
        // expects T1-11.
        for (int i=1;i<=5;i++) {
            RailcarVisit rcv = list.get(i-1);
            LocPosition locPos = rcv.getRcarvPosition();
            assertNotNull(locPos);
            assertEquals("Railcar posSlot is not the in the expected sort order",
                         TRACK_T1 + DASH + String.valueOf(10+i), locPos.getPosSlot());
        }
        
        // Indexes 5 to 9 hold T2-6 to T2-10, so T2-10 must come after T2-9, which a
        // character-by-character comparison of the slot text would not give.
        for (int i=6;i<=10;i++) {
            RailcarVisit rcv = list.get(i-1);
            LocPosition locPos = rcv.getRcarvPosition();
            assertNotNull(locPos);
            assertEquals("Railcar posSlot is not the in the expected sort order",
                         TRACK_T2 + DASH + String.valueOf(i), locPos.getPosSlot());
        }
        
        // Indexes 10 to 14 hold T3 offset by five: i equal to 11 expects T3-16.
        for (int i=11;i<=15;i++) {
            RailcarVisit rcv = list.get(i-1);
            LocPosition locPos = rcv.getRcarvPosition();
            assertNotNull(locPos);
            assertEquals("Railcar posSlot is not the in the expected sort order",
                         TRACK_T3 + DASH + String.valueOf(5+i), locPos.getPosSlot());
        }
        
        // Indexes 15 to 19 hold T4 offset back by fifteen: i equal to 16 expects T4-1.
        for (int i=16;i<=20;i++) {
            RailcarVisit rcv = list.get(i-1);
            LocPosition locPos = rcv.getRcarvPosition();
            assertNotNull(locPos);
            assertEquals("Railcar posSlot is not the in the expected sort order",
                         TRACK_T4 + DASH + String.valueOf(i-15), locPos.getPosSlot());
        }
        this.endHibernate();
    }
}
