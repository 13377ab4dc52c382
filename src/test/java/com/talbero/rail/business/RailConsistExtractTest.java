/*
 * Tests the rail consist EDI extract end to end. Each test builds a train visit and its railcar
 * visits with RailTestData and local helpers, then runs Host.extractEdi with the
 * "railConsistExtractor" bean. The EdiExtractDao carries the train's carrier visit gkey in and
 * carries the railcar gkeys and the interchange XML document back out. The helpers save reference
 * data (UN/LOC code, routing point, hazards) through HibernateApi before the unit points at it, so
 * the extract finds every figure it writes.
 */
package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.RailConsistTransactionDocument;
import com.talbero.argo.RailConsistTransactionsDocument;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.UnLocCode;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.ImdgClassEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The rail consist EDI extract, run by the EDI extract session with the extractor bean.
 */
public class RailConsistExtractTest extends BaseRailHostTest {

    /**
     * One transaction is built for each outbound railcar of the train, with the train, the car and the containers
     * on it: ids, line operator, category, weights, seals and ports.
     */
    @Test
    public void railConsistExtractBuildsOneTransactionPerOutboundRailcar() throws Exception {
        // The train must be outbound, because the extract lists the cars leaving on the train.
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.OUTBOUND);
        RailcarVisit rcv = RailTestData.railcar(tvd, RailTestData.carType(2, 1800), 1, null);
        String line = LineOperator.findOrCreateLineOperator(RailTestData.uid("L")).getBzuId();
        // Puts one container on the car. unitOnCar fixes the weight, slot, seals, load port and
        // hazard that the asserts below read back.
        Unit unit = unitOnCar(rcv, line, RailTestData.uid("XTRU"));

        EdiExtractDao dao = new EdiExtractDao();
        // The DAO is keyed by the train's carrier visit gkey, not by the train visit details.
        dao.setCvGkey(tvd.getCvdCv().getCvGkey());
        // The batch number comes back as each transaction's message reference, checked below as
        // "B7".
        dao.setBatchNbr("B7");
        Host.extractEdi("railConsistExtractor", dao);

        // The primary keys the extract records are the railcar visit gkeys, one per transaction.
        // Here that is exactly the single car.
        assertArrayEquals(new Object[]{rcv.getRcarvGkey()}, dao.getPrimaryKeys());
        RailConsistTransactionDocument.RailConsistTransaction[] txns = ((RailConsistTransactionsDocument) dao.getInterchangeXmlDoc())
                .getRailConsistTransactions().getRailConsistTransactionArray();
        assertEquals(1, txns.length);
        // Transaction set numbers count from "1" for the first transaction.
        assertEquals("1", txns[0].getTransactionSetNbr());
        assertEquals("B7", txns[0].getMsgReferenceNbr());
        assertEquals(tvd.getRvdtlsId(), txns[0].getEdiTrainVisit().getTrainId());
        // The OUTBOUND direction of the train is written as the code "OUT".
        assertEquals("OUT", txns[0].getEdiTrainVisit().getTrainDirection());
        assertEquals(rcv.getRcarvId(), txns[0].getEdiRailCarVisit().getRailCar().getRailCarId());
        EdiContainer ctr = txns[0].getEdiRailCarContainerArray()[0].getEdiContainer();
        assertEquals(unit.getUnitId(), ctr.getContainerNbr());
        assertEquals(line, ctr.getContainerOperator().getOperator());
        assertEquals("EXPORT", ctr.getContainerCategory());
        // The 24000.0 kg set by unitOnCar is written as the whole-number text "24000".
        assertEquals("24000", ctr.getContainerGrossWt());
        // "2B" is the slot given to LocPosition.createRailcarPosition in unitOnCar.
        assertEquals("2B", ctr.getContainerCurrentPositionSlot());
        // Only seals 3 and 4 are checked, although unitOnCar sets all four (S1 to S4).
        assertEquals("S3", ctr.getContainerSealNumber3());
        assertEquals("S4", ctr.getContainerSealNumber4());
        // USLGB is the UN/LOC id of the load routing point that loadPoint attaches to the unit's
        // routing.
        assertEquals("USLGB", ctr.getLoadPort().getPortId());
        EdiHazard ediHazard = txns[0].getEdiRailCarContainerArray()[0].getEdiHazardArray()[0];
        // The hazard figures trace back to unitOnCar: CLASS_3 gives "3", the UN number is "1203",
        // and the placard becomes hazard label 1.
        assertEquals("3", ediHazard.getImdgClass());
        assertEquals("1203", ediHazard.getUnNbr());
        assertEquals("FLAMMABLE", ediHazard.getHazardLabel1());
        // The container is flagged hazardous because its goods carry the hazard item saved in
        // unitOnCar.
        assertEquals(Boolean.TRUE, ctr.getIsHazardous());
    }

    /**
     * The transactions follow the cars' outbound sequence, and the facility's routing point, where the cars are
     * discharged, is named by the place name of its UN/LOC code.
     */
    @Test
    public void railConsistExtractListsTheCarsInOutboundSequenceWithTheSitesPlaceName() throws Exception {
        // Car 2 is created before car 1. The expected order can then only come from the outbound
        // sequence, not from creation order.
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.OUTBOUND);
        RailcarVisit second = RailTestData.railcar(tvd, RailTestData.carType(2, 1800), 2, null);
        RailcarVisit first = RailTestData.railcar(tvd, RailTestData.carType(2, 1800), 1, null);

        EdiExtractDao dao = new EdiExtractDao();
        dao.setCvGkey(tvd.getCvdCv().getCvGkey());
        Host.extractEdi("railConsistExtractor", dao);

        // The gkeys follow the sequence (first, then second), not the order in which the cars were
        // made.
        assertArrayEquals(new Object[]{first.getRcarvGkey(), second.getRcarvGkey()}, dao.getPrimaryKeys());
        for (RailConsistTransactionDocument.RailConsistTransaction txn : ((RailConsistTransactionsDocument) dao
                .getInterchangeXmlDoc()).getRailConsistTransactions().getRailConsistTransactionArray()) {
            // Every transaction's first discharge port carries the place name from the host
            // setting, because the cars leave from this facility.
            assertEquals(Host.setting("facility.unloc.place"),
                    txn.getEdiRailCarVisit().getRailCarRouting().getDischargePort1().getPortName());
        }
    }

    /**
     * The extract of a train without outbound railcars is refused.
     */
    @Test
    public void railConsistExtractOfTrainWithoutRailcarsIsRefused() {
        EdiExtractDao dao = new EdiExtractDao();
        // A fresh outbound train that has no railcar visits at all.
        dao.setCvGkey(RailTestData.train(TrainDirectionEnum.OUTBOUND).getCvdCv().getCvGkey());
        try {
            // The extract must throw. fail below is only reached if it returns normally.
            Host.extractEdi("railConsistExtractor", dao);
            fail("a train without railcars has no consist to extract");
        } catch (BizViolation bv) {
            // The refusal is recognised by its message key, not by its text.
            assertEquals(RailPropertyKeys.NO_RAILCARS_ATTACHED_TO_TRAINVISIT, bv.getMessageKey());
        }
    }

    /**
     * @return an export unit of the line on the railcar visit at slot 2B, leaving on the car's train, of 24 t, with
     * seals S1 to S4, loaded at a routing point whose UN/LOC code is USLGB, carrying UN 1203 (class 3, placard
     * FLAMMABLE)
     */
    private static Unit unitOnCar(RailcarVisit inRcv, String inLine, String inCtrId) throws BizViolation {
        // Preadvises an export full container of the line on the railcar visit's outbound carrier
        // visit. This is what makes it leave on the car's train.
        UnitFacilityVisit ufv = ((UnitManager) Host.bean("unitManager")).findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                inCtrId, null, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, LineOperator.findOrCreateLineOperator(inLine),
                null, inRcv.getOutboundCv(), DataSourceEnum.TESTING, null, null);
        Unit unit = ufv.getUfvUnit();
        // The seals fill positions 1 to 4 in argument order.
        unit.updateSeals("S1", "S2", "S3", "S4");
        unit.updateGoodsAndCtrWtKg(24000.0);
        // The load point is found or created before the routing refers to it.
        unit.getUnitRouting().setRtgPOL(loadPoint());
        Hazards hazards = new Hazards();
        HazardItem hazard = new HazardItem();
        hazard.setHzrdiImdgClass(ImdgClassEnum.CLASS_3);
        hazard.setHzrdiUNnum("1203");
        hazard.getHzrdiPlacards().add("FLAMMABLE");
        hazards.getHzrdItems().add(hazard);
        // The Hazards holder is saved before the goods refer to it, so the reference points at a
        // persisted entity.
        HibernateApi.getInstance().save(hazards);
        unit.getUnitGoods().setGdsHazards(hazards);
        // Places the unit on the railcar at slot 2B, with no tier given.
        ufv.updatePositionForArrivingUnit(LocPosition.createRailcarPosition(inRcv, "2B", null));
        ufv.getUyvForYard(Host.yard());
        return unit;
    }

    /**
     * Each call saves a new UnLocCode. The only caller is loadPoint, and only when LGBPT is
     * missing.
     */
    private static UnLocCode unLocCode(String inId, String inPlaceName) {
        UnLocCode unLoc = new UnLocCode();
        unLoc.setUnlocId(inId);
        unLoc.setUnlocPlaceName(inPlaceName);
        HibernateApi.getInstance().save(unLoc);
        return unLoc;
    }

    /**
     * @return the routing point LGBPT of UN/LOC code USLGB
     */
    private static RoutingPoint loadPoint() {
        // Find-or-create, so later calls in the same database reuse LGBPT and its USLGB code
        // instead of saving duplicates.
        RoutingPoint point = RoutingPoint.findRoutingPoint("LGBPT");
        if (point == null) {
            point = new RoutingPoint();
            point.setPointId("LGBPT");
            point.setPointUnLoc(unLocCode("USLGB", "Long Beach"));
            HibernateApi.getInstance().save(point);
        }
        return point;
    }
}
