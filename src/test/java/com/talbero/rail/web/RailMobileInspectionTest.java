/*
 * Drives the rail inspection mobile program the way the hand-held client does: open it, fill
 * fields, press buttons, select rows. Each test then checks the page id, forms, values and
 * messages that come back, and the unit's stored state after commits. Test data comes from
 * MobileTestData with fresh ids, so tests don't see each other's units, trains or queues. The
 * helpers findForOperation and findForInspection walk from the first page to a unit's page, and
 * leave the client there for the next press. Only one test revokes a privilege, and the method run
 * after each test grants it back.
 */
package com.talbero.rail.web;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.mobile.MobileDefinitions;
import com.talbero.framework.mobile.MobileScreen;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.host.Host;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rail inspection mobile program (load, discharge, inspection, job list), driven as the hand-held client drives it.
 */
public class RailMobileInspectionTest extends BaseRailHostTest {


    /**
     * JUnit runs this after every test, including failed ones. Without it, a test that revoked
     * MOBILE_RAIL_LOAD would leave later load tests facing the access refusal.
     */
    @After
    public void givePrivilegesBack() {
        Host.allow("MOBILE_RAIL_LOAD", true);
    }

    @Test
    public void openShowsTheOperationChoice() {
        // Opening always lands on page "one" with only the operation choice form. The menu offers
        // shortcut, commit and menu, but no back.
        MobileScreen screen = Host.mobileOpen("railMobileInspection");

        assertEquals("one", screen.getPageId());
        assertEquals(Arrays.asList("MRI017"), screen.getForms());
        assertTrue(screen.getValues("MRI017").containsKey("mrOperation"));
        assertEquals(Arrays.asList("SHORTCUT", "COMMIT", "MENU"), screen.getMenu());
    }

    @Test
    public void choosingLoadWithACraneAsksForTheUnit() {
        // A crane is filled along with the operation because the next button refuses an operation
        // without one.
        Host.mobileOpen("railMobileInspection");
        Host.mobileFill("MRI017", "mrOperation", "LOAD");
        Host.mobileFill("MRI017", "mrCraneID", "CR1");

        MobileScreen screen = Host.mobilePress("mrOprNextButton");

        assertEquals("one", screen.getPageId());
        assertEquals(Arrays.asList("MRI019"), screen.getForms());
        assertTrue(screen.getValues("MRI019").containsKey("mrCntrID1"));
    }

    @Test
    public void choosingAnOperationNeedsTheCraneAndTheOperationsPrivilege() {
        Host.mobileOpen("railMobileInspection");
        Host.mobileFill("MRI017", "mrOperation", "LOAD");
        // With no crane, the press fails the required-field check and stays on MRI017. The
        // privilege check comes only later in the test.
        MobileScreen noCrane = Host.mobilePress("mrOprNextButton");
        assertTrue(noCrane.hasMessage("VALIDATION__REQUIRED_FIELD"));
        assertEquals(Arrays.asList("MRI017"), noCrane.getForms());

        // The crane is filled after revoking the privilege, so the refusal can only come from the
        // missing privilege and not from the empty field.
        Host.allow("MOBILE_RAIL_LOAD", false);
        Host.mobileFill("MRI017", "mrCraneID", "CR1");
        MobileScreen refused = Host.mobilePress("mrOprNextButton");
        assertTrue(refused.hasMessage("SECURITY_PAGE_ACCESS_VIOLATION"));
        assertEquals(Arrays.asList("MRI017"), refused.getForms());
    }

    @Test
    public void findingAUnitForLoadShowsItWithTheRailcarSlotOfItsJob() throws BizViolation {
        TrainVisitDetails outbound = MobileTestData.train(TrainDirectionEnum.OUTBOUND);
        String carId = MobileTestData.uid("LCAR");
        // The job targets slot "1" of the railcar carId. So the location field reads car id, a dot
        // and the slot, e.g. "LCAR7M42" gives "LCAR7M42.1".
        UnitFacilityVisit ufv = plannedLoad(outbound, carId);

        MobileScreen screen = findForOperation("LOAD", ufv.getUfvUnit().getUnitId());

        assertEquals(screen.getMessages().toString(), "two", screen.getPageId());
        assertEquals(Arrays.asList("MRI018"), screen.getForms());
        assertEquals(ufv.getUfvUnit().getUnitId(), screen.getValue("MRI018", "mrContainerNumber"));
        assertEquals(carId + ".1", screen.getValue("MRI018", "mrLocation"));
        // The gross weight field is only offered when discharging (see the discharge test), not
        // when loading.
        assertFalse(screen.getValues("MRI018").containsKey("mrGrossWeight"));
    }

    @Test
    public void loadScreenShowsTheIsoIdOfTheUnitsType() throws BizViolation {
        UnitFacilityVisit ufv = plannedLoad(MobileTestData.train(TrainDirectionEnum.OUTBOUND), MobileTestData.uid("LCAR"));
        MobileScreen screen = findForOperation("LOAD", ufv.getUfvUnit().getUnitId());

        // a list field shows the label of its list's entry of the value
        MobileDefinitions.FieldDef iso = MobileDefinitions.get().getForm("MRI018").getField("mrISOCode");
        assertEquals("lov", iso.getType());
        String shown = null;
        // The loop keeps the label of the last entry whose value equals the field's value. If no
        // entry matches, shown stays null and the assert fails.
        for (LovValue type : Host.fetchLov(iso.getLov())) {
            shown = type.getValue().equals(screen.getValue("MRI018", "mrISOCode")) ? type.getLabel(null) : shown;
        }
        assertEquals("22G1", shown);
    }

    @Test
    public void committingALoadPutsTheUnitOnTheRailcarSlotAndAsksForTheNextUnit() throws BizViolation {
        TrainVisitDetails outbound = MobileTestData.train(TrainDirectionEnum.OUTBOUND);
        String carId = MobileTestData.uid("LCAR");
        UnitFacilityVisit ufv = plannedLoad(outbound, carId);
        // findForOperation leaves the client on the unit page, so the COMMIT below applies to this
        // unit's load.
        findForOperation("LOAD", ufv.getUfvUnit().getUnitId());

        MobileScreen screen = Host.mobilePress("COMMIT");

        assertEquals(screen.getMessages().toString(), "one", screen.getPageId());
        assertEquals(Arrays.asList("MRI019"), screen.getForms());
        // After a load the program goes back to the unit form with the id field emptied, ready to
        // scan the next unit.
        assertEquals("", screen.getValue("MRI019", "mrCntrID1"));
        // The unit ends where its RailLoad job pointed: the railcar carId, slot "1", now in the
        // loaded transit state.
        assertEquals(LocTypeEnum.RAILCAR, ufv.getUfvLastKnownPosition().getPosLocType());
        assertEquals(carId, ufv.getUfvLastKnownPosition().getPosLocId());
        assertEquals("1", ufv.getUfvLastKnownPosition().getPosSlot());
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
    }

    @Test
    public void dischargingAsksForTheLaneAndThenPutsTheUnitInTheYard() throws BizViolation {
        TrainVisitDetails inbound = MobileTestData.train(TrainDirectionEnum.INBOUND);
        // The railcar gets no track spot, and the import unit arrives at slot "1" of it. Since the
        // railcar is on an inbound train, discharge applies.
        UnitFacilityVisit ufv = MobileTestData.unitOnRailcar(MobileTestData.railcar(inbound, MobileTestData.uid("DCAR"), null), "1");
        MobileScreen unit = findForOperation("DISCHARGE", ufv.getUfvUnit().getUnitId());
        assertEquals(unit.getMessages().toString(), Arrays.asList("MRI018"), unit.getForms());
        assertTrue(unit.getValues("MRI018").containsKey("mrGrossWeight"));
        // Weight is typed in kilograms as text and read back below as the number 21000.0.
        Host.mobileFill("MRI018", "mrGrossWeight", "21000");

        // The first commit only asks for the yard lane (MRI022). The unit still sits on the
        // railcar until the second commit.
        MobileScreen lane = Host.mobilePress("COMMIT");
        assertEquals(Arrays.asList("MRI022"), lane.getForms());
        assertEquals(LocTypeEnum.RAILCAR, ufv.getUfvLastKnownPosition().getPosLocType());
        Host.mobileFill("MRI022", "mrDischTo", "A01");

        MobileScreen next = Host.mobilePress("COMMIT");

        // Only that the program left the unit page is checked; the exact page after discharge is
        // not.
        assertFalse(next.getMessages().toString(), next.getPageId().equals("two"));
        assertEquals(LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
        assertEquals(Double.valueOf(21000), ufv.getUfvUnit().getUnitGoodsAndCtrWtKg());
    }

    @Test
    public void findingAUnitForInspectionShowsItsInspectionForms() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        // The seal is set directly on the unit so the inspection form can be seen to read it from
        // the stored unit.
        ufv.getUfvUnit().setUnitSealNbr1("OLD1");

        MobileScreen screen = findForInspection(ufv.getUfvUnit().getUnitId());

        assertEquals(screen.getMessages().toString(), "two", screen.getPageId());
        assertEquals(Arrays.asList("MRI002", "MRIUnitFlexFields", "MRInspButtons"), screen.getForms());
        assertEquals(ufv.getUfvUnit().getUnitId(), screen.getValue("MRI002", "mrContainerNumber"));
        assertEquals("OLD1", screen.getValue("MRI002", "mrSeal1"));
        // Unlike mrISOCode on the load page, mrISOText shows the ISO id itself, so no list lookup
        // is needed.
        assertEquals("22G1", screen.getValue("MRI002", "mrISOText"));
    }

    @Test
    public void committingAnInspectionSavesTheUnitAndReturnsToTheSearch() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        findForInspection(ufv.getUfvUnit().getUnitId());
        // Fields in two forms are filled before a single commit; both must be saved.
        Host.mobileFill("MRI002", "mrSeal1", "NEW1");
        Host.mobileFill("MRI002", "mrNotes", "dented door");
        Host.mobileFill("MRIUnitFlexFields", "unitFlexString01", "FLEX");

        MobileScreen screen = Host.mobilePress("COMMIT");

        assertEquals(screen.getMessages().toString(), "one", screen.getPageId());
        assertEquals(Arrays.asList("MRI001"), screen.getForms());
        assertEquals("NEW1", ufv.getUfvUnit().getUnitSealNbr1());
        // A fresh search opens the program anew, so the values seen here come from what the commit
        // stored, not from the client's earlier entries.
        MobileScreen again = findForInspection(ufv.getUfvUnit().getUnitId());
        assertEquals("dented door", again.getValue("MRI002", "mrNotes"));
        assertEquals("FLEX", again.getValue("MRIUnitFlexFields", "unitFlexString01"));
    }

    @Test
    public void inspectionButtonOfTheLoadScreenSwitchesToInspectionAndBackReturns() throws BizViolation {
        // The yard unit leaves by the train but has no load job, unlike plannedLoad units; the
        // load page still finds it.
        UnitFacilityVisit ufv = MobileTestData.yardUnit(MobileTestData.train(TrainDirectionEnum.OUTBOUND));
        findForOperation("LOAD", ufv.getUfvUnit().getUnitId());

        MobileScreen inspection = Host.mobilePress("mrInspButton");
        assertEquals(Arrays.asList("MRI002", "MRIUnitFlexFields", "MRInspButtons"), inspection.getForms());
        assertEquals(ufv.getUfvUnit().getUnitId(), inspection.getValue("MRI002", "mrContainerNumber"));

        // BACK from the inspection returns to the load unit page "two", not to the start page.
        MobileScreen back = Host.mobilePress("BACK");

        assertEquals("two", back.getPageId());
        assertEquals(Arrays.asList("MRI018"), back.getForms());
    }

    @Test
    public void jobListShowsTheCranesRailJobsAndChoosingOneOpensItsUnit() throws BizViolation {
        // A fresh crane name gives a queue holding only this test's jobs, so the row count below
        // is exact.
        String crane = MobileTestData.uid("WQ");
        WorkQueue queue = WorkQueue.findOrCreateWorkQueue(Host.yard().getPrimaryKey(), crane);
        RailcarVisit rcv = MobileTestData.railcar(MobileTestData.train(TrainDirectionEnum.INBOUND), MobileTestData.uid("JCAR"), null);
        UnitFacilityVisit arriving = MobileTestData.unitOnRailcar(rcv, "1");
        MobileTestData.job(arriving, queue, WiMoveKindEnum.RailDisch, LocPosition.createLocPosition(Host.yard(), "A02", null));
        UnitFacilityVisit planned = MobileTestData.yardUnit(MobileTestData.train(TrainDirectionEnum.OUTBOUND));
        // A second job, a RailLoad to slot "2", sits in the same queue but is not listed. The list
        // holds one row, for the discharge job only.
        MobileTestData.job(planned, queue, WiMoveKindEnum.RailLoad, LocPosition.createRailcarPosition(rcv, "2", null));
        Host.mobileOpen("railMobileInspection");
        Host.mobileFill("MRI017", "mrOperation", "JOBLIST");
        Host.mobileFill("MRI017", "mrCraneID", crane);

        MobileScreen list = Host.mobilePress("mrOprNextButton");

        assertEquals("duplicates", list.getPageId());
        assertEquals(Arrays.asList("MRSelection", "MRJobList", "MRNavigation"), list.getForms());
        assertEquals(1, list.getRows("MRJobList").size());
        // The row starts with 1 and the unit id. That 1 is what the next test types into
        // mrSeqContId to pick the job.
        assertEquals(Arrays.asList(1, arriving.getUfvUnit().getUnitId()), list.getRows("MRJobList").get(0).subList(0, 2));
        // Selecting the row opens the unit page of its job, as finding the unit by id would.
        MobileScreen unit = Host.mobileSelect("MRJobList", 0);
        assertEquals(unit.getMessages().toString(), Arrays.asList("MRI018"), unit.getForms());
        assertEquals(arriving.getUfvUnit().getUnitId(), unit.getValue("MRI018", "mrContainerNumber"));
    }

    @Test
    public void jobPickedByItsSequenceNumberOpensItsUnit() throws BizViolation {
        String crane = MobileTestData.uid("WQ");
        RailcarVisit rcv = MobileTestData.railcar(MobileTestData.train(TrainDirectionEnum.INBOUND), MobileTestData.uid("JCAR"), null);
        UnitFacilityVisit arriving = MobileTestData.unitOnRailcar(rcv, "1");
        MobileTestData.job(arriving, WorkQueue.findOrCreateWorkQueue(Host.yard().getPrimaryKey(), crane), WiMoveKindEnum.RailDisch,
                LocPosition.createLocPosition(Host.yard(), "A02", null));
        Host.mobileOpen("railMobileInspection");
        Host.mobileFill("MRI017", "mrOperation", "JOBLIST");
        Host.mobileFill("MRI017", "mrCraneID", crane);
        Host.mobilePress("mrOprNextButton");

        // "1" matches the first column the job list shows for the only job in this crane's queue.
        Host.mobileFill("MRSelection", "mrSeqContId", "1");
        MobileScreen unit = Host.mobilePress("SEND");

        assertEquals(unit.getMessages().toString(), "two", unit.getPageId());
        assertEquals(arriving.getUfvUnit().getUnitId(), unit.getValue("MRI018", "mrContainerNumber"));
    }

    @Test
    public void damageFormsShowTheUnitsDamagesAndRefuseAnIncompleteOne() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        findForInspection(ufv.getUfvUnit().getUnitId());
        MobileScreen damages = Host.mobilePress("mrDMGButton");
        assertEquals(Arrays.asList("MRI003"), damages.getForms());
        Host.mobileFill("MRI003", "mrDamageT1", "DT");
        // A damage row with only a type fails the required-field check, and the client stays on
        // the damage form.
        MobileScreen refused = Host.mobilePress("SEND");
        assertTrue(refused.hasMessage("VALIDATION__REQUIRED_FIELD"));
        assertEquals(Arrays.asList("MRI003"), refused.getForms());

        Host.mobileFill("MRI003", "mrDamageS1", "MAJOR");
        Host.mobileFill("MRI003", "mrDamageL1", "DOOR");
        Host.mobileFill("MRI003", "mrDamageLocation1", "left");
        // Row 2 is filled through the helper with severity MINOR. SEND then returns to the
        // inspection page and COMMIT to the start page.
        fillDamage(2, "DENT", "ROOF", "right");
        assertEquals(Arrays.asList("MRI002", "MRIUnitFlexFields", "MRInspButtons"), Host.mobilePress("SEND").getForms());
        assertEquals("one", Host.mobilePress("COMMIT").getPageId());

        // Reopening after commit shows both rows as saved, including the row 1 entries typed by
        // hand.
        findForInspection(ufv.getUfvUnit().getUnitId());
        MobileScreen saved = Host.mobilePress("mrDMGButton");
        assertEquals("MAJOR", saved.getValue("MRI003", "mrDamageS1"));
        assertEquals("DOOR", saved.getValue("MRI003", "mrDamageL1"));
        assertEquals("left", saved.getValue("MRI003", "mrDamageLocation1"));
        assertEquals("right", saved.getValue("MRI003", "mrDamageLocation2"));
    }

    @Test
    public void moreDamagesButtonTogglesToASecondSetOfFiveDamages() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        findForInspection(ufv.getUfvUnit().getUnitId());
        Host.mobilePress("mrDMGButton");
        fillDamage(1, "DENT", "DOOR", "a");

        // The more button switches to the other set of damage rows; the new set's first row is
        // empty (null).
        MobileScreen more = Host.mobilePress("mrContainerDamageMore");
        assertEquals(null, more.getValue("MRI003", "mrDamageT1"));
        fillDamage(1, "HOLE", "ROOF", "b");
        // Pressing again shows the first set as it was left, so each set's entries survive the
        // toggle.
        MobileScreen first = Host.mobilePress("mrContainerDamageMore");
        assertEquals("DENT", first.getValue("MRI003", "mrDamageT1"));
        Host.mobilePress("SEND");
        Host.mobilePress("COMMIT");

        findForInspection(ufv.getUfvUnit().getUnitId());
        MobileScreen saved = Host.mobilePress("mrDMGButton");
        // After commit both sets are stored; the second set's row 1 comes back as row 2, right
        // after the first set's entry.
        assertEquals("DENT", saved.getValue("MRI003", "mrDamageT1"));
        assertEquals("HOLE", saved.getValue("MRI003", "mrDamageT2"));
    }

    /**
     * @return the page after choosing the inspection and entering the unit id
     */
    private static MobileScreen findForInspection(String inUnitId) {
        Host.mobileOpen("railMobileInspection");
        // Inspection needs no crane, unlike the load choice, so none is filled.
        Host.mobileFill("MRI017", "mrOperation", "INSPECTION");
        Host.mobilePress("mrOprNextButton");
        // The id may be a prefix shared by several units, or an id with a trailing "?" for the
        // read-only view.
        Host.mobileFill("MRI001", "mrContainerID", inUnitId);
        return Host.mobilePress("SEND");
    }

    @Test
    public void findingSeveralUnitsListsThemAndAQuestionMarkShowsTheReadOnlyView() throws BizViolation {
        String prefix = MobileTestData.uid("SEV");
        UnitFacilityVisit first = MobileTestData.yardUnit(null, prefix + "A");
        MobileTestData.yardUnit(null, prefix + "B");

        // Both units start with the prefix, so the search leads to the "duplicates" page listing
        // two rows.
        MobileScreen list = findForInspection(prefix);
        assertEquals("duplicates", list.getPageId());
        assertEquals(2, list.getRows("MRI013").size());
        // The list's row order is not fixed, so the row of the first unit is found by its id in
        // column 0.
        int rowOfFirst = list.getRows("MRI013").get(0).get(0).equals(first.getUfvUnit().getUnitId()) ? 0 : 1;
        MobileScreen chosen = Host.mobileSelect("MRI013", rowOfFirst);
        assertEquals(first.getUfvUnit().getUnitId(), chosen.getValue("MRI002", "mrContainerNumber"));

        // A trailing "?" opens the read-only view MRIVContInsp, which lacks the inspection button.
        MobileScreen view = findForInspection(first.getUfvUnit().getUnitId() + "?");
        assertEquals(Arrays.asList("MRIVContInsp"), view.getForms());
        assertEquals(first.getUfvUnit().getUnitId(), view.getValue("MRIVContInsp", "mrivUnitID"));
        assertFalse(view.getValues("MRIVContInsp").containsKey("rinvUnitInspectionButton"));
    }

    @Test
    public void bundleDamagesAreKeptForTheSlaveAndSavedWithTheBundle() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        String slave = MobileTestData.uid("SLV");
        findForInspection(ufv.getUfvUnit().getUnitId());
        Host.mobilePress("mrBDLButton");
        Host.mobileFill("MRI009", "mrBundleID1", slave);
        // mrDMGButton1 opens MRI025, the damage form of the slave in bundle row 1, not the unit's
        // own MRI003.
        MobileScreen damages = Host.mobilePress("mrDMGButton1");
        assertEquals(Arrays.asList("MRI025"), damages.getForms());
        Host.mobileFill("MRI025", "mrDamageS1", "MINOR");
        Host.mobileFill("MRI025", "mrDamageT1", "SCRATCH");
        Host.mobileFill("MRI025", "mrDamageL1", "SIDE");
        // The first SEND returns to the bundle form and the second to the inspection page "two";
        // only COMMIT stores the bundle.
        assertEquals(Arrays.asList("MRI009"), Host.mobilePress("SEND").getForms());
        assertEquals("two", Host.mobilePress("SEND").getPageId());
        Host.mobilePress("COMMIT");

        findForInspection(ufv.getUfvUnit().getUnitId());
        MobileScreen bundle = Host.mobilePress("mrBDLButton");
        assertEquals(slave, bundle.getValue("MRI009", "mrBundleID1"));
        // The slave's damages are read back through the same button after reopening, so they were
        // saved with the bundle.
        MobileScreen saved = Host.mobilePress("mrDMGButton1");
        assertEquals("SCRATCH", saved.getValue("MRI025", "mrDamageT1"));
        assertEquals("SIDE", saved.getValue("MRI025", "mrDamageL1"));
    }

    @Test
    public void clearingTheBundleUnbundlesAllSlavesAtCommit() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        // The slave is put into the inspection store directly with no damages. That way the bundle
        // form starts with a row without typing one.
        MobileTestData.bundle(ufv, MobileTestData.uid("SLV"));
        findForInspection(ufv.getUfvUnit().getUnitId());
        MobileScreen bundle = Host.mobilePress("mrBDLButton");
        assertTrue(bundle.getMenu().contains("CLEAR"));

        // CLEAR empties bundle row 1 on the form. The reopen below shows the unbundling was stored
        // by the commit.
        MobileScreen cleared = Host.mobilePress("CLEAR");
        assertEquals(null, cleared.getValue("MRI009", "mrBundleID1"));
        assertEquals("one", Host.mobilePress("COMMIT").getPageId());

        findForInspection(ufv.getUfvUnit().getUnitId());
        assertEquals(null, Host.mobilePress("mrBDLButton").getValue("MRI009", "mrBundleID1"));
    }

    @Test
    public void sealBundleAndReeferFormsBindTheirFieldsAndCheckTheGenset() throws BizViolation {
        UnitFacilityVisit ufv = MobileTestData.yardUnit(null);
        findForInspection(ufv.getUfvUnit().getUnitId());
        Host.mobilePress("mrSELButton");
        Host.mobileFill("MRI008", "mrSeal1", "BIND");
        // The value typed on the seal form MRI008 shows up in the inspection form's mrSeal1 after
        // SEND, so both forms bind the same field.
        assertEquals("BIND", Host.mobilePress("SEND").getValue("MRI002", "mrSeal1"));
        Host.mobilePress("mrBDLButton");
        // Sending the bundle form untouched is enough for the unit to show as its own bundle
        // master when reopened.
        Host.mobilePress("SEND");
        assertEquals(ufv.getUfvUnit().getUnitId(), Host.mobilePress("mrBDLButton").getValue("MRI009", "mrBundleMaster"));
        Host.mobilePress("SEND");

        Host.mobilePress("mrTMPButton");
        // From the temperature forms, the genset damage button opens MRI024; its SEND returns to
        // MRI004 and MRI005.
        assertEquals(Arrays.asList("MRI024"), Host.mobilePress("mrGensetDamagesButton").getForms());
        Host.mobileFill("MRI024", "mrDamageS1", "MINOR");
        Host.mobileFill("MRI024", "mrGensetDamageT1", "CUT");
        Host.mobileFill("MRI024", "mrGensetDamageL1", "CABLE");
        assertEquals(Arrays.asList("MRI004", "MRI005"), Host.mobilePress("SEND").getForms());
        // The temperature forms refuse SEND while the genset id is empty.
        MobileScreen noGenset = Host.mobilePress("SEND");
        assertTrue(noGenset.hasMessage("VALIDATION__REQUIRED_FIELD"));
        Host.mobileFill("MRI005", "mrGensetId", "GEN1");
        assertEquals("two", Host.mobilePress("SEND").getPageId());
    }

    /**
     * @return a yard unit leaving by the train, with a rail load job to slot 1 of a railcar of the id on the train
     */
    private static UnitFacilityVisit plannedLoad(TrainVisitDetails inTrain, String inCarId) throws BizViolation {
        // The outbound railcar must exist first, because the job's target position is built from
        // its visit.
        RailcarVisit rcv = MobileTestData.outboundRailcar(inTrain, inCarId);
        UnitFacilityVisit ufv = MobileTestData.yardUnit(inTrain);
        // The job has no work queue, so it is found only through the unit, not through a crane's
        // job list.
        MobileTestData.job(ufv, null, WiMoveKindEnum.RailLoad, LocPosition.createRailcarPosition(rcv, "1", null));
        return ufv;
    }

    /**
     * Fills a row of the damage form: severity MINOR, type, component and location.
     */
    private static void fillDamage(int inRow, String inType, String inComponent, String inLocation) {
        // The severity is fixed at MINOR, so a test needing another severity, like MAJOR, fills
        // that row directly.
        Host.mobileFill("MRI003", "mrDamageS" + inRow, "MINOR");
        Host.mobileFill("MRI003", "mrDamageT" + inRow, inType);
        Host.mobileFill("MRI003", "mrDamageL" + inRow, inComponent);
        Host.mobileFill("MRI003", "mrDamageLocation" + inRow, inLocation);
    }

    /**
     * @return the page after choosing the operation (crane CR1) and entering the unit id
     */
    private static MobileScreen findForOperation(String inOperation, String inUnitId) {
        // Load and discharge both go through the unit form MRI019 and its next button, so one
        // helper serves both operations.
        Host.mobileOpen("railMobileInspection");
        Host.mobileFill("MRI017", "mrOperation", inOperation);
        Host.mobileFill("MRI017", "mrCraneID", "CR1");
        Host.mobilePress("mrOprNextButton");
        Host.mobileFill("MRI019", "mrCntrID1", inUnitId);
        return Host.mobilePress("mrCntrIDNextButton");
    }
}
