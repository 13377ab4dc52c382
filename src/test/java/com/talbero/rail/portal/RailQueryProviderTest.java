/*
 * Runs the rail query provider's domain queries, taken from the host as the railQueryProvider
 * bean, against data built by PortalTestData, and compares the returned keys or unit ids with the
 * rows the test just made. Each test plants rows that must match and rows that must not, so a
 * filter that is too wide fails as well as one that is too narrow. The helpers turn each result
 * into a set, so order and duplicates are not checked.
 */
package com.talbero.rail.portal;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.host.Host;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;

import org.junit.Test;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rail portal's queries, as the REST API runs them.
 */
public class RailQueryProviderTest extends BaseRailHostTest {

    @Test
    public void activeRcvQueryFindsTheSpottedVisitsOnTheTrack() throws Exception {
        // Builds a transfer zone with one slot at y -500 cm and x 80000 cm. Only the first car is
        // spotted at that slot; the second is just placed on T1 at spot 2.
        String tz = PortalTestData.transferZone(-500, 80000);
        RailcarVisit spotted = PortalTestData.spottedRailcar(TrainDirectionEnum.INBOUND, "T1", tz + "S1");
        RailcarVisit unspotted = PortalTestData.railcar(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"),
                TrainDirectionEnum.INBOUND), "T1-2");
        Serializable facility = ContextHelper.getThreadFacilityKey();

        // Only spotted visits on the named track match, and a null track matches spotted visits on
        // any track.
        Set<Serializable> onT1 = keys(provider().getActiveRcvQuery("T1", facility));

        assertTrue(onT1.contains(spotted.getRcarvGkey()));
        assertFalse(onT1.contains(unspotted.getRcarvGkey()));
        assertFalse(keys(provider().getActiveRcvQuery("T2", facility)).contains(spotted.getRcarvGkey()));
        assertTrue(keys(provider().getActiveRcvQuery(null, facility)).contains(spotted.getRcarvGkey()));
    }

    @Test
    public void outboundUfvsQueryFindsTheUnitsOnOrPlannedToThePlatformOnly() throws BizViolation {
        RailcarVisit rcv = PortalTestData.railcar(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"),
                TrainDirectionEnum.OUTBOUND), null);
        UnitFacilityVisit on = PortalTestData.unit(PortalTestData.uid("ONCU"));
        // This unit sits on platform 1 at slot 1B1. The one at 2B1 is on platform 2 and must not
        // match a query for platform "1".
        on.setUfvLastKnownPosition(LocPosition.createRailcarPosition(rcv, "1B1", null));
        UnitFacilityVisit onOtherPlatform = PortalTestData.unit(PortalTestData.uid("OTCU"));
        onOtherPlatform.setUfvLastKnownPosition(LocPosition.createRailcarPosition(rcv, "2B1", null));
        // Of the three work instructions, only the planned RailLoad to 1B2 should count; the
        // completed load and the planned discharge are left out.
        UnitFacilityVisit planned = plannedTo(rcv, "1B2", WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED);
        UnitFacilityVisit loadDone = plannedTo(rcv, "1B2", WiMoveKindEnum.RailLoad, WiMoveStageEnum.COMPLETE);
        UnitFacilityVisit discharge = plannedTo(rcv, "1B2", WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);

        Set<Serializable> found = keys(provider().getOutboundUfvsForRcvPlatform(rcv.getRcarvGkey(), "1",
                ContextHelper.getThreadFacilityKey()));

        assertEquals(new HashSet<>(Arrays.asList(on.getUfvGkey(), planned.getUfvGkey())), found);
        assertFalse(found.contains(onOtherPlatform.getUfvGkey()) || found.contains(loadDone.getUfvGkey())
                || found.contains(discharge.getUfvGkey()));
    }

    @Test
    public void workInstructionQueriesListTheRailLoadAndDischargeOfTheTrain() throws BizViolation {
        RailcarVisit rcv = PortalTestData.railcar(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"),
                TrainDirectionEnum.OUTBOUND), null);
        String load = plannedTo(rcv, "1B1", WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED).getUfvUnit().getUnitId();
        UnitFacilityVisit onCar = plannedTo(rcv, "1B2", WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED);
        onCar.setUfvLastKnownPosition(LocPosition.createRailcarPosition(rcv, "1B2", null));
        String discharge = onCar.getUfvUnit().getUnitId();

        assertTrue(unitIds(provider().getRailLoadWiQuery()).contains(load));
        assertTrue(unitIds(provider().getRailDischargeWiQuery()).contains(discharge));
        // The whole-train query, asked for the outbound carrier id, returns exactly the load and
        // the discharge units.
        assertEquals(new HashSet<>(Arrays.asList(load, discharge)), unitIds(provider().getAllActiveWisForTrainQuery(
                rcv.getOutboundCv().getCvId(), ContextHelper.getThreadFacilityKey())));
    }

    /**
     * Makes a new yard unit and a work instruction moving it to the given slot of the car, with
     * the given kind and stage. The carrier id set on the instruction is the car visit's outbound
     * carrier id, the same id the whole-train query is asked for.
     */
    private static UnitFacilityVisit plannedTo(RailcarVisit inRcv, String inSlot, WiMoveKindEnum inKind, WiMoveStageEnum inStage) throws BizViolation {
        UnitFacilityVisit ufv = PortalTestData.unit(PortalTestData.uid("WICU"));
        WorkInstruction wi = WorkInstruction.createWorkInstructionToPosition(ufv.getUyvForYard(Host.yard()), 1.0, null,
                LocPosition.createRailcarPosition(inRcv, inSlot, null));
        wi.setWiMoveKind(inKind);
        wi.setWiMoveStage(inStage);
        wi.updateWiCarrierLocId(inRcv.getOutboundCv().getCvId());
        HibernateApi.getInstance().save(wi);
        return ufv;
    }

    /**
     * Collects the primary keys the query finds into a set.
     */
    private static Set<Serializable> keys(DomainQuery inQuery) {
        return new HashSet<>(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inQuery)));
    }

    private static Set<Object> unitIds(DomainQuery inQuery) {
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(inQuery);
        Set<Object> ids = new HashSet<>();
        // Walks the rows up to the total result count and reads the unit id column of each.
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            ids.add(result.getValue(i, MovesCompoundField.WI_UYV_UFV_UNIT_ID));
        }
        return ids;
    }

    private static IRailQueryProvider provider() {
        return (IRailQueryProvider) Host.bean("railQueryProvider");
    }
}
