/*
 * Imports train visits through SNX, using the builders in SnxTrainVisitTest and
 * SnxRailReferenceDataTest, then reads the rail module's synthesized fields through
 * Host.synthesize by field name. It also checks that Host.loadLocation turns each location type
 * and gkey into the entity for that mode. The planned-position test skips SNX: it saves TbdUnits
 * and work instructions directly and compares the synthesized position string.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.host.Host;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.rail.BaseRailHostTest;
import org.junit.Test;

import static com.talbero.rail.business.entity.SnxRailReferenceDataTest.assertOk;
import static com.talbero.rail.business.entity.SnxRailReferenceDataTest.uid;
import static com.talbero.rail.business.entity.SnxTrainVisitTest.railcarVisit;
import static com.talbero.rail.business.entity.SnxTrainVisitTest.service;
import static com.talbero.rail.business.entity.SnxTrainVisitTest.trainVisit;
import static com.talbero.rail.business.entity.SnxTrainVisitTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rail module's synthesized fields, read as the platform reads them, and its location loader.
 */
public class RailSynthesizedFieldsAndLocationsTest extends BaseRailHostTest {

    @Test
    public void railcarVisitSegmentIdIsSynthesizedFromTheVisit() throws BizViolation {
        String tv = uid("TV"), in = uid("RC");
        // The empty third argument adds no attribute to the train visit, which carries a single
        // inbound railcar visit.
        assertOk(Host.importSnx(trainVisit(tv, service(), "", "<inbound-railcar visit-id='" + in + "'/>")));
        RailcarVisit rcv = railcarVisit(visit(tv).getRvdtlsInboundRailcarVisits(), in);

        // The only railcar visit on the train has segment id "1".
        assertEquals("1", Host.synthesize(rcv, "rcarvSegmentId"));
    }

    @Test
    public void currentRailcarCountOfATrainCountsTheRailcarsOfItsDirection() throws BizViolation {
        String inbound = uid("TV"), outbound = uid("TV");
        assertOk(Host.importSnx(trainVisit(inbound, service(), "", "<inbound-railcar visit-id='" + uid("RC")
                + "'/><inbound-railcar visit-id='" + uid("RC") + "'/>")));
        // This train is outbound and carries one inbound and one outbound railcar visit.
        assertOk(Host.importSnx(trainVisit(outbound, service(), "direction='OUT'", "<inbound-railcar visit-id='"
                + uid("RC") + "'/><outbound-railcar visit-id='" + uid("RC") + "'/>")));

        assertEquals(2, Host.synthesize(visit(inbound), "cvdCurrentRailcarCount"));
        // Only the railcar visit matching the train's direction is counted, so the outbound train
        // reports 1 and not 2.
        assertEquals(1, Host.synthesize(visit(outbound), "cvdCurrentRailcarCount"));
    }

    @Test
    public void plannedPositionOfATbdUnitIsThePositionOfItsRailLoad() {
        TbdUnit planned = tbdUnit(), unplanned = tbdUnit();
        workInstruction(planned, WiMoveKindEnum.RailLoad, "T1");
        workInstruction(unplanned, WiMoveKindEnum.YardMove, "T2");

        // The position string is built from loc type, loc id and slot: RAILCAR, T1 and 1A give
        // "RAILCAR-T1-1A".
        assertEquals("RAILCAR-" + "T1-1A", Host.synthesize(planned, "tbdPlannedPosition"));
        // A yard-move instruction does not count as a planned position; only the rail-load one
        // does.
        assertNull(Host.synthesize(unplanned, "tbdPlannedPosition"));
    }

    @Test
    public void locationLoaderLoadsEachCarrierModeAsItsOwnEntity() throws BizViolation {
        String tv = uid("TV"), in = uid("RC");
        assertOk(Host.importSnx(trainVisit(tv, service(), "", "<inbound-railcar visit-id='" + in + "'/>")));
        TrainVisitDetails tvd = visit(tv);
        RailcarVisit rcv = railcarVisit(tvd.getRvdtlsInboundRailcarVisits(), in);

        assertSame(Host.yard(), Host.loadLocation(LocTypeEnum.YARD, Host.yard().getYrdGkey()));
        // RAILCAR resolves to the railcar visit, not the railcar, and TRAIN resolves to the
        // carrier visit, not the train visit details.
        assertSame(rcv, Host.loadLocation(LocTypeEnum.RAILCAR, rcv.getRcarvGkey()));
        assertSame(tvd.getCvdCv(), Host.loadLocation(LocTypeEnum.TRAIN, tvd.getCvdCv().getCvGkey()));
    }

    @Test
    public void locationLoaderLoadsAContainerAsItsUnit() {
        // A unit saved with nothing but an id is enough for the CONTAINER lookup by gkey.
        Unit unit = new Unit();
        unit.setUnitId(uid("CTR"));
        HibernateApi.getInstance().save(unit);

        assertSame(unit, Host.loadLocation(LocTypeEnum.CONTAINER, unit.getUnitGkey()));
    }

    private static TbdUnit tbdUnit() {
        TbdUnit unit = new TbdUnit();
        HibernateApi.getInstance().save(unit);
        return unit;
    }

    private static void workInstruction(TbdUnit inUnit, WiMoveKindEnum inMoveKind, String inLocId) {
        // The position is built by hand, so its loc id is a bare string ("T1" or "T2") and not a
        // real railcar visit.
        LocPosition position = new LocPosition();
        position.setPosLocType(LocTypeEnum.RAILCAR);
        position.setPosLocId(inLocId);
        position.setPosSlot("1A");
        WorkInstruction wi = WorkInstruction.createWorkInstruction();
        wi.setWiTbdUnit(inUnit);
        wi.setWiMoveKind(inMoveKind);
        wi.setWiPosition(position);
        HibernateApi.getInstance().save(wi);
    }
}
