/*
 * Runs the host purge through Host.purge and checks which rail rows survive by reading them back
 * by primary key. Dates are pushed into the past with daysAgo so that records fall beyond the
 * retention period; inactive clears a railcar visit's active flag, and unitOn puts a unit on a
 * railcar visit. The first test covers each of the four rail purge queries, both what they delete
 * and what they keep. The second checks that each railcar visit deleted with an old train leaves
 * exactly one archive row keyed by its original gkey.
 */
package com.talbero.rail.business;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.ArchiveRailcar;
import com.talbero.rail.business.entity.ArchiveRailcarVisit;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rail purge queries, as the purge job runs them.
 */
public class RailPurgeTest extends BaseRailHostTest {

    /**
     * Past the days to retain, the purge deletes inactive railcar visits of departed trains without units, train
     * visits without active railcar visits, old archived railcar visits and archived railcars left without visits;
     * what still has units, also units that arrived on it and moved on, or active visits is kept.
     */
    @Test
    public void railPurgeDeletesOldRailVisitsOnly() throws Exception {
        RailcarType type = RailTestData.carType(1, 1500);
        TrainVisitDetails departed = RailTestData.train(TrainDirectionEnum.OUTBOUND);
        // An actual departure sixty days back places the train beyond the retention period for the
        // railcar visit purge.
        departed.getCvdCv().setCvATD(daysAgo(60));
        RailcarVisit emptyCar = inactive(RailTestData.railcar(departed, type, 1, null));
        RailcarVisit loadedCar = inactive(RailTestData.railcar(departed, type, 2, null));
        // This visit keeps a unit on it, so it must survive.
        unitOn(loadedCar);
        RailcarVisit unloadedCar = inactive(RailTestData.railcar(departed, type, 3, null));
        // The unit arrived on this visit and then moved to the yard; the visit must still survive.
        unitOn(unloadedCar).moveOrCorrectPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A1", null,
                null, false), null);
        TrainVisitDetails oldTrain = RailTestData.train(TrainDirectionEnum.INBOUND);
        // Created sixty days back and given no railcar, this train visit is deleted.
        oldTrain.setRvdtlsCreated(daysAgo(60));
        TrainVisitDetails oldTrainWithCar = RailTestData.train(TrainDirectionEnum.INBOUND);
        oldTrainWithCar.setRvdtlsCreated(daysAgo(60));
        // Its railcar visit stays active, which keeps this train visit.
        RailTestData.railcar(oldTrainWithCar, type, 1, null);
        ArchiveRailcar archivedCar = new ArchiveRailcar();
        HibernateApi.getInstance().save(archivedCar);
        ArchiveRailcarVisit archivedVisit = new ArchiveRailcarVisit();
        // Archived four hundred days back, beyond retention for archived railcar visits.
        archivedVisit.setArRcarvArchiveDate(daysAgo(400));
        archivedVisit.setArRcarvArRailcar(archivedCar);
        HibernateApi.getInstance().save(archivedVisit);

        // The result is keyed by purge query name; only the presence of the four rail keys is
        // checked, not the counts.
        Map<String, Integer> purged = Host.purge();

        assertTrue(purged.keySet().containsAll(java.util.Arrays.asList("RailPurgeRailcarVisit", "RailPurgeTrainVisitDetails",
                "RailPurgeArchiveRailcarVisit", "RailPurgeArchiveRailcar")));
        assertNull(HibernateApi.getInstance().get(RailcarVisit.class, emptyCar.getRcarvGkey()));
        assertNotNull(HibernateApi.getInstance().get(RailcarVisit.class, loadedCar.getRcarvGkey()));
        assertNotNull(HibernateApi.getInstance().get(RailcarVisit.class, unloadedCar.getRcarvGkey()));
        assertNull(HibernateApi.getInstance().get(TrainVisitDetails.class, oldTrain.getCvdGkey()));
        assertNotNull(HibernateApi.getInstance().get(TrainVisitDetails.class, oldTrainWithCar.getCvdGkey()));
        assertNull(HibernateApi.getInstance().get(ArchiveRailcarVisit.class, archivedVisit.getArRcarvGkey()));
        // The archived railcar is deleted once its only archived visit is gone.
        assertNull(HibernateApi.getInstance().get(ArchiveRailcar.class, archivedCar.getArRcarGkey()));
    }

    @Test
    public void purgingAnOldTrainVisitArchivesAndDeletesItsRailcarVisits() {
        TrainVisitDetails oldTrain = RailTestData.train(TrainDirectionEnum.INBOUND);
        oldTrain.setRvdtlsCreated(daysAgo(60));
        RailcarType type = RailTestData.carType(1, 1500);
        RailcarVisit first = inactive(RailTestData.railcar(oldTrain, type, 1, null));
        RailcarVisit second = inactive(RailTestData.railcar(oldTrain, type, 2, null));

        Host.purge();

        for (RailcarVisit visit : java.util.Arrays.asList(first, second)) {
            assertNull(HibernateApi.getInstance().get(RailcarVisit.class, visit.getRcarvGkey()));
            // Each purged visit must leave exactly one archive row whose original gkey is the
            // visit's own gkey.
            assertEquals(1, HibernateApi.getInstance().findCountByDomainQuery(QueryUtils.createDomainQuery(
                    "ArchiveRailcarVisit").addDqPredicate(PredicateFactory.eq(RailArchiveField.AR_RCARV_ORIGINAL_GKEY,
                    visit.getRcarvGkey()))));
        }
    }

    private static RailcarVisit inactive(RailcarVisit inRcv) {
        inRcv.setFieldValue(RailField.RCARV_IS_ACTIVE, Boolean.FALSE);
        return inRcv;
    }

    /**
     * Puts a new unit on the railcar visit.
     *
     * @return the unit's facility visit, arrived and last known on the railcar visit
     */
    private static UnitFacilityVisit unitOn(RailcarVisit inRcv) throws BizViolation {
        // An empty export unit whose outbound carrier is the railcar visit's outbound carrier
        // visit, with a fresh unit id and line operator.
        UnitFacilityVisit ufv = ((UnitManager) Host.bean("unitManager")).findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                RailTestData.uid("PRGU"), null, UnitCategoryEnum.EXPORT, FreightKindEnum.MTY,
                LineOperator.findOrCreateLineOperator(RailTestData.uid("L")), null, inRcv.getOutboundCv(),
                DataSourceEnum.TESTING, null, null);
        // Setting the arrival position on slot 1A makes the railcar visit both where the unit
        // arrived and its last known position.
        ufv.updatePositionForArrivingUnit(LocPosition.createRailcarPosition(inRcv, "1A", null));
        return ufv;
    }

    private static Date daysAgo(int inDays) {
        // 24L makes the product long; int arithmetic would overflow past 24 days, as 25 days is
        // 2,160,000,000 ms, above 2,147,483,647.
        return new Date(System.currentTimeMillis() - inDays * 24L * 60 * 60 * 1000);
    }
}
