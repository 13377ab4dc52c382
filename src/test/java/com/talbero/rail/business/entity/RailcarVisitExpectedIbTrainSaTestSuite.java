/*
 * Tests that an inbound train's railcar visit gets its flex strings filled once the train arrives.
 * The run purges earlier units, railcar visits and the train visit, then labels flex strings 01 to
 * 03 at the yard. It builds a train with two railcars, loads two containers onto the second one
 * through field-change submissions, and steps the visit from CREATED through INBOUND to ARRIVED.
 * Finally it reads that car's active visit, checks the three flex strings, and deletes the
 * metafields. Persistence work is wrapped in startHibernateAtYard1111 and endHibernate pairs, and
 * only gkeys are carried from one pair to the next, never entities.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.configuration.metafield.business.DbMetafield;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;

import java.io.Serializable;
import java.util.List;

//todo : Reactivate these test cases
public class RailcarVisitExpectedIbTrainSaTestSuite extends BaseFullRailTestCase {

    /**
     * Hands the test name to the base test case.
     */
    public RailcarVisitExpectedIbTrainSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Empty, so it always passes.
     */
    public void testSample() {
    }

    /**
     * Checks that the railcar visit flex fields are filled from the inbound train's railcar contents.
     */
    public void doNottestPotaPersistManifestExtension() {

        ////////////////////////////////////////
        // Constants
        final String IB_TV_ID     = "IB121705";

        // Car 1 is added to the train empty, and car 2 receives both containers.
        final String RCAR1_ID     = "CAR121701";

        final String RCAR2_ID     = "CAR121702";

        final String CTR1_ID      = "SUMU1217010";
        final String CTR1_SLOT    = "1B1";

        final String CTR2_ID      = "SUMU1217020";
        final String CTR2_SLOT    = "1B2";

        final String MARKER1      = ":";
        final String MARKER2      = ",";

        // Expected flex string 03 for car 2: with these constants it is
        // 1B1:SUMU1217010,1B2:SUMU1217020, slot and container joined by a colon, pairs by a comma,
        // in the order the containers are submitted.
        final String RCAR_CONTENTS = CTR1_SLOT+MARKER1+CTR1_ID+MARKER2+CTR2_SLOT+MARKER1+CTR2_ID;

        // Metafield names
        final String FLEX1_SNAME    = "IB Seq";
        // Short and long labels given to the metafield overrides.
        final String FLEX1_LNAME    = "Inbound Sequence";
        final String FLEX2_SNAME    = "IB Train";
        final String FLEX2_LNAME    = "Inbound Train";
        final String FLEX3_SNAME    = "Units & Slots";
        final String FLEX3_LNAME    = "Units & Slots";
        final String GROUP_NONE     = "none";

        ////////////////////////////////////////
        // Pre-clean-up

        // Purge any containers with same ID

        startHibernateAtYard1111();        // ---- Hibernate Start ----
        // Removes leftovers from earlier runs first, so a rerun does not collide with existing
        // units or visits carrying these ids.
        purgeUnitsByEqId(CTR1_ID);
        purgeUnitsByEqId(CTR2_ID);
        purgeRailcarVisits(RCAR1_ID);
        purgeRailcarVisits(RCAR2_ID);
        // The yard gkey is captured inside the session so it can be used after the session ends.
        Serializable yardGkey = getYrd1111().getYrdGkey();
        endHibernate();                    // ---- Hibernate End ----

        purgeTrainVisit(IB_TV_ID);
        assertNotNull(yardGkey);

        // Create metafields for RailcarVisitFlex
        overrideFlexFields(RailField.RCARV_FLEX_STRING01.getFieldId(), FLEX1_SNAME, FLEX1_LNAME, yardGkey, GROUP_NONE);
        // Each override applies to one rcarv flex field at this yard's scope, with group none.
        overrideFlexFields(RailField.RCARV_FLEX_STRING02.getFieldId(), FLEX2_SNAME, FLEX2_LNAME, yardGkey, GROUP_NONE);
        overrideFlexFields(RailField.RCARV_FLEX_STRING03.getFieldId(), FLEX3_SNAME, FLEX3_LNAME, yardGkey, GROUP_NONE);

        ////////////////////////////////////////
        // Create the inbound train visit
        Long tvGkey = createInboundTrainVisit(IB_TV_ID);
        // Each phase change is followed by an assertion in a fresh session, so a failed transition
        // stops the test at the step that failed.
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.CREATED);
        assertVisitPhase(tvGkey, CarrierVisitPhaseEnum.CREATED);

        // Add Railcar 1
        Long car1Gkey = findOrCreateRailcar(RCAR1_ID);
        addRailcarToTv(tvGkey, car1Gkey);

        // Add Linked Units to Car 2
        Long  car2Gkey           = findOrCreateRailcar(RCAR2_ID);
        // Declared outside the session as null so the gkeys live on after endHibernate, while the
        // entities themselves are used only inside it.
        Long  equipTypeGkey      = null;
        Long  lineGkey           = null;
        Long  rcarTypeGkey       = null;

        startHibernateAtYard1111();        // ---- Hibernate Start ----

        ScopedBizUnit line  = getTestLineOp1();
        assertNotNull(line);
        lineGkey = line.getBzuGkey();

        EquipType equipType = EquipType.findOrCreateEquipType("2200");
        equipTypeGkey = equipType.getEqtypGkey();

        Railcar rcar       = Railcar.hydrate(car2Gkey);
        assertNotNull(rcar);
        // The railcar's template type is required, because its gkey goes into each container's
        // field changes.
        RailcarType rcarType = rcar.getRcarRailcarTemplateType();
        assertNotNull(rcarType);
        rcarTypeGkey = rcarType.getRcartypGkey();

        endHibernate();                    // ---- Hibernate End ----

        assertNotNull(equipTypeGkey);
        assertNotNull(lineGkey);
        assertNotNull(rcarTypeGkey);

        // One submission per container; the two differ only in container id and slot, CTR1 first,
        // which sets the order checked in flex string 03.
        FieldChanges fc = getFieldChangesForAdvancedIBRailInventory(tvGkey, RCAR2_ID, rcarTypeGkey, CTR1_ID, CTR1_SLOT, equipTypeGkey, lineGkey);
        submitAdvancedInboundRailCtr(fc);

        fc = getFieldChangesForAdvancedIBRailInventory(tvGkey, RCAR2_ID, rcarTypeGkey, CTR2_ID, CTR2_SLOT, equipTypeGkey, lineGkey);
        submitAdvancedInboundRailCtr(fc);

        // Move the train visit to INBOUND
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.INBOUND);
        assertVisitPhase(tvGkey, CarrierVisitPhaseEnum.INBOUND);

        // Move the train visit to ARRIVED
        transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);
        assertVisitPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

        startHibernateAtYard1111();        // ---- Hibernate Start ----

        // Despite its name, rcar1 is hydrated from car2Gkey, the car that carries the containers.
        Railcar   rcar1  = Railcar.hydrate(car2Gkey);
        RailcarVisit rcarv  = RailcarVisit.findActiveRailCarVisit(rcar1);
        assertNotNull(rcarv);

        String rcarvFlex01 = rcarv.getRcarvFlexString01();
        assertNotNull("Railcar visit Flex String01 is null", rcarvFlex01);
        // Expects 2 under the Inbound Sequence label; car 2 was the second car added to this
        // train.
        assertTrue   ("2".equals(rcarvFlex01));

        String rcarvFlex02 = rcarv.getRcarvFlexString02();
        // Flex string 02 must hold the inbound train visit id.
        assertTrue   (IB_TV_ID.equals(rcarvFlex02));

        String rcarvFlex03 = rcarv.getRcarvFlexString03();
        // The message shows both values when the contents string does not match.
        assertTrue   ("Expected "+RCAR_CONTENTS+" but got "+rcarvFlex03, RCAR_CONTENTS.equals(rcarvFlex03));

        endHibernate();                    // ---- Hibernate End ----

        ////////////////////////////////////////
        // Post-clean-up

        // Delete all MetaFields
        startHibernateAtYard1111();        // ---- Hibernate Start ----
        // The query has no filter, so every metafield entity it returns is deleted, not only the
        // three overridden above.
        DomainQuery dq = QueryUtils.createDomainQuery("DbMetafield");

        List<DbMetafield> DbMfldList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        for (DbMetafield m : DbMfldList) {
            HibernateApi.getInstance().delete(m);
        }

        endHibernate();                    // ---- Hibernate End ----
    }


    /**
     * Opens its own session to hydrate the train visit and compare its carrier visit phase, so
     * this suite calls it only while no other session of its own is open.
     */
    private void assertVisitPhase(Serializable inTvGkey, CarrierVisitPhaseEnum inPhase) {

        startHibernateAtYard1111();        // ---- Hibernate Start ----
        TrainVisitDetails tvd = TrainVisitDetails.hydrate(inTvGkey);
        assertTrue(inPhase.equals(tvd.getCvdCv().getCvVisitPhase()));
        endHibernate();                    // ---- Hibernate End ----
    }


    /**
     * Builds the field changes for one import, full (FCL) container on a named railcar of an
     * inbound train, with a fixed goods-and-container weight of 12000 kg; the caller supplies the
     * ids and gkeys, which are passed through unchanged.
     */
    static FieldChanges getFieldChangesForAdvancedIBRailInventory(Long     inTvGkey,
                                                                  String   inRcarId,
                                                                  Long     inRcarTypeGkey,
                                                                  String   inCntrId ,
                                                                  String   inArrivePosSlot,
                                                                  Long     inEquipTypeGkey,
                                                                  Long     inLineGkey) {

        final FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT        , inTvGkey);
        changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR              , inRcarId);
        changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE        , inRcarTypeGkey);
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL           , inCntrId);
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE               , inEquipTypeGkey);
        changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR           , inLineGkey);
        changes.setFieldChange(InventoryField.UNIT_CATEGORY                , UnitCategoryEnum.IMPORT);
        changes.setFieldChange(InventoryField.UNIT_FREIGHT_KIND            , FreightKindEnum.FCL);
        changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG     , new Double(12000.0));
        // The arrival slot given here is the slot that later appears in the railcar visit's flex
        // string 03.
        changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inArrivePosSlot);

        return changes;
    }
}
