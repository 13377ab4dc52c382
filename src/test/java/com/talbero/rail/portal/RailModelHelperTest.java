package com.talbero.rail.portal;

import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The nearest transfer zone slots of a railcar visit.
 */
public class RailModelHelperTest extends BaseRailHostTest {

    @Test
    public void findNearestRailTZSlotListsThePrestageSlotsNearestTheRailcarFirst() throws Exception {
        // on T2 (y 20 m), beside the slots at y 25 m: the car's centre is 6.5 m past slot S2, where platform A is
        String tz = PortalTestData.transferZone(2500, 70000, 71000, 73000);
        RailcarVisit rcv = PortalTestData.spottedRailcar(TrainDirectionEnum.INBOUND, "T2", tz + "S2");

        assertEquals(Arrays.asList(tz + "S2", tz + "S3", tz + "S1"),
                RailModelHelper.findNearestRailTZSlot(rcv.getRcarvGkey()).subList(0, 3));
    }

    @Test
    public void findNearestRailTZSlotOfAnUnspottedVisitIsEmpty() {
        RailcarVisit rcv = PortalTestData.railcar(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"),
                TrainDirectionEnum.INBOUND), "T2-1");

        assertTrue(RailModelHelper.findNearestRailTZSlot(rcv).isEmpty());
    }
}
