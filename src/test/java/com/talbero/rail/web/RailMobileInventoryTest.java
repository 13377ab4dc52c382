/*
 * Drives the rail inventory mobile program through Host's mobile calls (open, fill a field or
 * table cell, press a button, select a table row) and checks the MobileScreen each call returns:
 * its page id, forms, field values, table rows and menu. The program's session carries over
 * between calls within a test, so each press acts on the page left by the call before it, and most
 * tests first call find to reach the railcar page "two". Railcars and units come from
 * MobileTestData on inbound trains, with ids built by MobileTestData.uid. Some tests change Config
 * values or Host permissions, and leaveProgram puts those back.
 */
package com.talbero.rail.web;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.mobile.MobileScreen;
import com.talbero.host.Host;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rail inventory mobile program, driven as the hand-held client drives it: open, fill, press, read the next page.
 */
public class RailMobileInventoryTest extends BaseRailHostTest {


    /**
     * Resets the flex field list and the page flow to null and allows the genset permission again,
     * so a test that changed them does not alter the pages later tests see; the track validation
     * setting is reset by its own test in a finally block.
     */
    @After
    public void leaveProgram() {
        Config.setValue("MOBILE_DEFINED_FLEX_FIELDS", null);
        Config.setValue("INVENTORY_PAGE_FLOW", null);
        Host.allow("MOBILE_YARD_INVENTORY_GENSET", true);
    }

    @Test
    public void openShowsTheRailcarSearchWithoutTheCreateButton() {
        MobileScreen screen = Host.mobileOpen("railMobileInventory");

        // Page "one" is the search page, and before any search it holds only the railcar id form,
        // without the create field that a failed search adds.
        assertEquals("one", screen.getPageId());
        assertEquals(Arrays.asList("MRIV001"), screen.getForms());
        assertTrue(screen.getValues("MRIV001").containsKey("mrivRailcarID"));
        assertFalse(screen.getValues("MRIV001").containsKey("mrivCreateNewRailcar"));
        assertTrue(screen.getMenu().contains("SEND"));
    }

    @Test
    public void findingOneRailcarVisitShowsItsRailcarAndPlatform() throws BizViolation {
        // The located string "T1-10" is shown split at the dash into track "T1" and position "10",
        // and the label "id 1/1" reads as platform 1 of 1.
        String carId = MobileTestData.uid("FIND");
        RailcarVisit rcv = MobileTestData.railcar(inboundTrain(), carId, "T1-10");
        UnitFacilityVisit ufv = MobileTestData.unitOnRailcar(rcv, "1");

        MobileScreen screen = find(carId);

        assertEquals("two", screen.getPageId());
        assertEquals(carId + " 1/1", screen.getValue("MRIV003", "mrivRailcarIDLabel"));
        assertEquals("T1", screen.getValue("MRIV003", "mrivRailcarTrack"));
        assertEquals("10", screen.getValue("MRIV003", "mrivRailcarTrackPos"));
        assertEquals("N", screen.getValue("MRIV003", "mrivRailcarIsDamaged"));
        // Column 1 of a platform row holds the unit id and column 0 holds the slot, as
        // platformTableListsTheSlotsOfTheCurrentPlatform shows.
        assertEquals(ufv.getUfvUnit().getUnitId(), screen.getRows("MRIV0041").get(0).get(1));
    }

    @Test
    public void findingNoRailcarVisitOffersToCreateOneAndTooManyAskForMoreDigitsLeavingNoList() throws BizViolation {
        // A search that matches nothing stays on page "one", adds a message, and only then offers
        // the create field.
        MobileScreen none = find(MobileTestData.uid("NONE"));

        assertEquals("one", none.getPageId());
        assertTrue(none.hasMessage("NO_ACTIVE_RAILCAR_VISIT"));
        assertTrue(none.getValues("MRIV001").containsKey("mrivCreateNewRailcar"));

        String prefix = MobileTestData.uid("MANY");
        TrainVisitDetails train = inboundTrain();
        // Six railcars share the prefix, so the search gets the "many" message on page one, while
        // the two railcars in choosingARailcarFromTheListShowsThatRailcar get a list on page
        // "duplicates".
        for (int i = 0; i < 6; i++) {
            MobileTestData.railcar(train, prefix + "X" + i, null);
        }
        // The screen is already on page one, so the search field is filled directly instead of
        // reopening the program through find.
        Host.mobileFill("MRIV001", "mrivRailcarID", prefix);
        MobileScreen many = Host.mobilePress("SEND");
        assertEquals("one", many.getPageId());
        assertTrue(many.hasMessage("RAILCAR_VISITS_FOUND_MANY"));

        // a later search of one railcar leaves no list behind: a tapped slot shows its container
        UnitFacilityVisit ufv = MobileTestData.unitOnRailcar(MobileTestData.railcar(train, prefix + "Y", null), "1");
        // prefix + "Y" is not the start of any of the ids prefix + "X0" to prefix + "X5", so this
        // search matches one railcar and goes straight to its platform page.
        Host.mobileFill("MRIV001", "mrivRailcarID", prefix + "Y");
        Host.mobilePress("SEND");
        MobileScreen tapped = Host.mobileSelect("MRIV0041", 0);
        assertEquals(ufv.getUfvUnit().getUnitId(), tapped.getValue("MRIVContInsp", "mrivUnitID"));
    }

    @Test
    public void choosingARailcarFromTheListShowsThatRailcar() {
        String prefix = MobileTestData.uid("PICK");
        TrainVisitDetails train = inboundTrain();
        MobileTestData.railcar(train, prefix + "A", "T2-1");
        MobileTestData.railcar(train, prefix + "B", "T2-2");

        MobileScreen list = find(prefix);
        // Two matches give page "duplicates" with one row per railcar in table MRIV005.
        assertEquals("duplicates", list.getPageId());
        List<List> rows = list.getRows("MRIV005");
        assertEquals(2, rows.size());
        // The test does not rely on the order of the rows, so it finds B's row by the railcar id
        // in column 0.
        int rowOfB = rows.get(0).get(0).equals(prefix + "B") ? 0 : 1;

        MobileScreen chosen = Host.mobileSelect("MRIV005", rowOfB);

        assertEquals("two", chosen.getPageId());
        assertEquals(prefix + "B 1/1", chosen.getValue("MRIV003", "mrivRailcarIDLabel"));
        // "T2-2" shows as position "2", and the chosen railcar opens on its first platform, "1/1".
        assertEquals("2", chosen.getValue("MRIV003", "mrivRailcarTrackPos"));
    }

    @Test
    public void platformTableListsTheSlotsOfTheCurrentPlatform() throws BizViolation {
        String carId = MobileTestData.uid("PLAT");
        RailcarVisit rcv = MobileTestData.railcar(inboundTrain(), carId, "T1-12");
        // Only slot 2 holds a unit, yet the table lists both slots, and slot 1 shows an empty unit
        // id.
        UnitFacilityVisit second = MobileTestData.unitOnRailcar(rcv, "2");

        List<List> rows = find(carId).getRows("MRIV0041");

        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("1", "", "Q"), rows.get(0).subList(0, 3));
        assertEquals(Arrays.asList("2", second.getUfvUnit().getUnitId(), "Q"), rows.get(1).subList(0, 3));
    }

    @Test
    public void tappingAContainerShowsItsInspectionViewWithDefinedFlexFieldsOnly() throws BizViolation {
        // Only the flex field named here appears on the inspection form, and denying the genset
        // permission removes the genset field while the chassis field stays.
        Config.setValue("MOBILE_DEFINED_FLEX_FIELDS", "ufvFlexString02");
        Host.allow("MOBILE_YARD_INVENTORY_GENSET", false);
        String carId = MobileTestData.uid("INSP");
        UnitFacilityVisit ufv = MobileTestData.unitOnRailcar(MobileTestData.railcar(inboundTrain(), carId, null), "1");
        find(carId);

        MobileScreen screen = Host.mobileSelect("MRIV0041", 0);

        // Tapping a row of the platform table opens page "optional" with the inspection form
        // alone, filled from the unit on that slot.
        assertEquals("optional", screen.getPageId());
        assertEquals(Arrays.asList("MRIVContInsp"), screen.getForms());
        assertEquals(ufv.getUfvUnit().getUnitId(), screen.getValue("MRIVContInsp", "mrivUnitID"));
        assertEquals("22G1", screen.getValue("MRIVContInsp", "mrivUnitISO"));
        assertTrue(screen.getValues("MRIVContInsp").containsKey("ufvFlexString02"));
        assertFalse(screen.getValues("MRIVContInsp").containsKey("ufvFlexString01"));
        assertFalse(screen.getValues("MRIVContInsp").containsKey("yinvUnitGenset"));
        assertTrue(screen.getValues("MRIVContInsp").containsKey("yinvUnitCHS"));
    }

    @Test
    public void committingThePlatformMovesTheUnitAndSpotsTheRailcar() throws BizViolation {
        String carId = MobileTestData.uid("SAVE");
        RailcarVisit rcv = MobileTestData.railcar(inboundTrain(), carId, "T1-20");
        UnitFacilityVisit ufv = MobileTestData.unitOnRailcar(rcv, "1");
        String unitId = ufv.getUfvUnit().getUnitId();
        find(carId);
        // Slot 1 is emptied and the same unit is entered in slot 2 in lower case. After the commit
        // the table shows the stored id in row 1 and the unit's position is slot "2", so the
        // commit matched the id without regard to case.
        Host.mobileFillCell("MRIV0041", 0, 1, "");
        Host.mobileFillCell("MRIV0041", 1, 1, unitId.toLowerCase());
        Host.mobileFill("MRIV003", "mrivRailcarTrack", "T2");
        Host.mobileFill("MRIV003", "mrivRailcarTrackPos", "7");

        MobileScreen screen = Host.mobilePress("COMMIT");

        // The screen's messages serve as the failure text, so a refused commit shows why.
        assertFalse(screen.getMessages().toString(), screen.hasMessage("TRACK_NOT_FOUND"));
        assertEquals("two", screen.getPageId());
        assertEquals("2", ufv.getUfvLastKnownPosition().getPosSlot());
        assertEquals("T2", rcv.getRcarvTrack());
        assertEquals("7", rcv.getRcarvTrackSlot());
        assertEquals(unitId, screen.getRows("MRIV0041").get(1).get(1));
        assertEquals("T2", screen.getValue("MRIV003", "mrivRailcarTrack"));
    }

    @Test
    public void committingAnUnknownTrackIsRefusedWhereTracksAreValidatedAndReturnsToTheSearchWhereAsked() {
        // With track validation on, the unknown track "T9" is refused and the railcar keeps "T1".
        // The setting is reset in finally because leaveProgram does not reset it.
        Config.setValue("RAIL_VALIDATE_TRACK_POSITION", "true");
        try {
            String carId = MobileTestData.uid("TRK");
            RailcarVisit rcv = MobileTestData.railcar(inboundTrain(), carId, "T1-30");
            find(carId);
            Host.mobileFill("MRIV003", "mrivRailcarTrack", "T9");

            MobileScreen refused = Host.mobilePress("COMMIT");

            assertTrue(refused.hasMessage("TRACK_NOT_FOUND"));
            assertEquals("T1", rcv.getRcarvTrack());

            // The refused commit leaves the railcar page open, so the next fill and commit need no
            // new search. With this page flow, a successful commit returns to search page "one"
            // with an empty id field.
            Config.setValue("INVENTORY_PAGE_FLOW", "RETURN_TO_PREVIOUS_PAGE");
            Host.mobileFill("MRIV003", "mrivRailcarTrack", "T2");
            MobileScreen saved = Host.mobilePress("COMMIT");
            assertEquals("one", saved.getPageId());
            assertEquals("T2", rcv.getRcarvTrack());
            assertNull(saved.getValue("MRIV001", "mrivRailcarID"));
        } finally {
            Config.setValue("RAIL_VALIDATE_TRACK_POSITION", null);
        }
    }

    @Test
    public void menuButtonsStepToTheNextRailcarOnTheTrackAndToTheNextPlatform() {
        String prefix = MobileTestData.uid("STEP");
        TrainVisitDetails train = inboundTrain();
        // Railcar A uses a type with two platforms, so its label counts "1/2" and the platform
        // buttons step between "1/2" and "2/2".
        MobileTestData.railcar(train, prefix + "A", "T2-905", MobileTestData.twoPlatformCarType());
        MobileTestData.railcar(train, prefix + "B", "T2-907");
        MobileScreen first = find(prefix + "A");
        // The next-railcar button is offered because B is on the same track T2, at position 907,
        // after A's 905.
        assertTrue(first.getMenu().contains("mrivNextButton"));

        MobileScreen platform2 = Host.mobilePress("mrivNextPlatButton");
        assertEquals(prefix + "A 2/2", platform2.getValue("MRIV003", "mrivRailcarIDLabel"));
        MobileScreen back = Host.mobilePress("mrivPrevPlatButton");
        assertEquals(prefix + "A 1/2", back.getValue("MRIV003", "mrivRailcarIDLabel"));

        // Stepping to the next railcar moves from A at 905 to B at 907 and opens B on its first
        // platform.
        MobileScreen next = Host.mobilePress("mrivNextButton");
        assertEquals("two", next.getPageId());
        assertEquals(prefix + "B 1/1", next.getValue("MRIV003", "mrivRailcarIDLabel"));
        assertEquals("907", next.getValue("MRIV003", "mrivRailcarTrackPos"));
        assertEquals(prefix + "A 1/2", Host.mobilePress("mrivPrevButton").getValue("MRIV003", "mrivRailcarIDLabel"));
    }

    @Test
    public void editingTheRailcarSavesItsFlagsAndShowsThem() {
        String carId = MobileTestData.uid("EDIT");
        RailcarVisit rcv = MobileTestData.railcar(inboundTrain(), carId, "T1-40");
        find(carId);

        MobileScreen edit = Host.mobilePress("mrivRailcarEditButton");
        assertEquals(Arrays.asList("MRIV006"), edit.getForms());
        // The edit form takes and shows Boolean values, while page two shows the same flags as "Y"
        // or "N".
        assertEquals(Boolean.FALSE, edit.getValue("MRIV006", "mrivEditRailcarIsInspected"));
        Host.mobileFill("MRIV006", "mrivEditRailcarIsDamaged", Boolean.TRUE);
        Host.mobileFill("MRIV006", "mrivEditRailcarIsInspected", Boolean.TRUE);

        MobileScreen saved = Host.mobilePress("SEND");

        assertEquals("two", saved.getPageId());
        assertEquals("Y", saved.getValue("MRIV003", "mrivRailcarIsDamaged"));
        assertEquals("Y", saved.getValue("MRIV003", "mrivRailcarIsInspected"));
        // The damaged flag is saved on the railcar state of the visit and the inspected flag on
        // the visit itself.
        assertEquals(Boolean.TRUE, rcv.getRcarvRailcarState().getRcarsttIsDamaged());
        assertEquals(Boolean.TRUE, rcv.getRcarvHasBeenInspected());
    }

    @Test
    public void creatingARailcarVisitSpotsTheNewRailcarAndShowsIt() {
        TrainVisitDetails train = inboundTrain();
        RailcarType type = MobileTestData.carType();
        String carId = MobileTestData.uid("NEW");
        // A search for an id with no visit is what offers the create button, and the create form
        // arrives filled with the searched id.
        find(carId);

        MobileScreen create = Host.mobilePress("mrivCreateNewRailcar");
        assertEquals("optional", create.getPageId());
        assertEquals(carId, create.getValue("MRIV004", "mrivNewRailcarID"));
        Host.mobileFill("MRIV004", "mrivNewRailcarType", type.getRcartypId());
        // The inbound train is given by the id of its carrier visit.
        Host.mobileFill("MRIV004", "mrivNewRailcarIBTrainVisit", train.getCvdCv().getCvId());
        Host.mobileFill("MRIV004", "mrivNewRailcarTrack", "T1");
        Host.mobileFill("MRIV004", "mrivNewRailcarTrackPos", "55");

        MobileScreen created = Host.mobilePress("mrivCreateRailcar");

        assertEquals(created.getMessages().toString(), "two", created.getPageId());
        assertEquals(carId + " 1/1", created.getValue("MRIV003", "mrivRailcarIDLabel"));
        assertEquals("55", created.getValue("MRIV003", "mrivRailcarTrackPos"));
        // Reads the stored visit back for the thread's facility, to check that it was created on
        // the given inbound train with the given railcar type.
        RailcarVisit rcv = MobileTestData.railManager().findActiveRailcarVisit(ContextHelper.getThreadFacility(), carId, false);
        assertEquals(train.getCvdCv(), rcv.getInboundCv());
        assertEquals(type, rcv.getRcarvRailcar().getRcarRailcarTemplateType());
    }

    @Test
    public void creatingARailcarVisitWithoutATrainStaysOnTheFormWithTheRefusal() {
        // No train is entered on the create form, so creating is refused with this message shown
        // as it stands, and the page stays on the form.
        find(MobileTestData.uid("NOTV"));
        Host.mobilePress("mrivCreateNewRailcar");
        Host.mobileFill("MRIV004", "mrivNewRailcarType", MobileTestData.carType().getRcartypId());

        MobileScreen refused = Host.mobilePress("mrivCreateRailcar");

        assertEquals("optional", refused.getPageId());
        assertEquals(Arrays.asList("MRIV004"), refused.getForms());
        assertTrue(refused.hasMessage("Either inbound or outbound train reference needs to be non-null!"));
    }

    @Test
    public void creatingAnOrphanContainerPutsItOnTheRailcarSlot() throws BizViolation {
        String carId = MobileTestData.uid("ORPH");
        MobileTestData.railcar(inboundTrain(), carId, "T1-60");
        find(carId);
        MobileScreen orphan = Host.mobilePress("mrivCreateOrphanButton");
        // The orphan form arrives with the railcar id and "----" in the ISO field.
        assertEquals(carId, orphan.getValue("MRIV007", "mrivRailcarIDLabel"));
        assertEquals("----", orphan.getValue("MRIV007", "mrivOrphanISO"));
        String ctrId = MobileTestData.uid("ORCT");
        // a unit in the yard whose id holds the orphan's id does not stand in its way
        MobileTestData.yardUnit(null, "ABCU" + ctrId);
        Host.mobileFill("MRIV007", "mrivOrphanContainerID", ctrId);
        Host.mobileFill("MRIV007", "mrivOrphanISO", "22G1");
        // Location "2" puts the new container in slot 2, so it appears in row 1 of the platform
        // table.
        Host.mobileFill("MRIV007", "mrivOrphanLocation", "2");

        MobileScreen created = Host.mobilePress("mrivCreateOrphan");

        assertEquals(created.getMessages().toString(), "two", created.getPageId());
        assertEquals(ctrId, created.getRows("MRIV0041").get(1).get(1));

        // A second orphan with the three-character id "AB1" is refused for its length, and the
        // page stays "optional".
        Host.mobilePress("mrivCreateOrphanButton");
        Host.mobileFill("MRIV007", "mrivOrphanContainerID", "AB1");
        MobileScreen refused = Host.mobilePress("mrivCreateOrphan");
        assertTrue(refused.hasMessage("CONTAINER_ID_INVALID_LENGTH"));
        assertEquals("optional", refused.getPageId());
    }

    @Test
    public void editingTheSegmentBreakSavesDisconnectedAtLow() {
        String carId = MobileTestData.uid("SEG");
        RailcarVisit rcv = MobileTestData.railcar(inboundTrain(), carId, "T1-70");
        find(carId);

        MobileScreen edit = Host.mobilePress("mrivEditSegBreakButton");
        // The segment break form starts unchecked, and after saving, page two shows the flag as
        // "Y".
        assertEquals(Boolean.FALSE, edit.getValue("MRIV_EDIT_SEG_BREAK", "mrivEditRailcarDisconnectedAtLow"));
        Host.mobileFill("MRIV_EDIT_SEG_BREAK", "mrivEditRailcarDisconnectedAtLow", Boolean.TRUE);

        MobileScreen saved = Host.mobilePress("SEND");

        assertEquals("two", saved.getPageId());
        assertEquals("Y", saved.getValue("MRIV003", "mrivRailcarDisconnectedAtLow"));
        assertEquals(Boolean.TRUE, rcv.getRcarvDisconnectedAtLow());
    }

    @Test
    public void inspectingAUnitFromTheInventorySavesItsSeals() throws BizViolation {
        String carId = MobileTestData.uid("UINS");
        UnitFacilityVisit ufv = MobileTestData.unitOnRailcar(MobileTestData.railcar(inboundTrain(), carId, null), "1");
        find(carId);
        // Selecting the container first opens its inspection view, where the unit inspection
        // button is offered.
        Host.mobileSelect("MRIV0041", 0);

        MobileScreen inspection = Host.mobilePress("rinvUnitInspectionButton");
        assertEquals(Arrays.asList("MRI002", "MRIUnitFlexFields", "MRInspButtons"), inspection.getForms());
        assertEquals(ufv.getUfvUnit().getUnitId(), inspection.getValue("MRI002", "mrContainerNumber"));
        // The seal button replaces the inspection forms with the seal form MRI008. SEND saves both
        // seals on the unit and brings back the three inspection forms with the new seal shown.
        assertEquals(Arrays.asList("MRI008"), Host.mobilePress("mrSELButton").getForms());
        Host.mobileFill("MRI008", "mrSeal1", "S1");
        Host.mobileFill("MRI008", "mrSeal2", "S2");

        MobileScreen saved = Host.mobilePress("SEND");

        assertEquals(saved.getMessages().toString(), Arrays.asList("MRI002", "MRIUnitFlexFields", "MRInspButtons"), saved.getForms());
        assertEquals("S1", ufv.getUfvUnit().getUnitSealNbr1());
        assertEquals("S2", ufv.getUfvUnit().getUnitSealNbr2());
        assertEquals("S1", saved.getValue("MRI002", "mrSeal1"));
    }

    @Test
    public void backFromTheRailcarReturnsToAnEmptySearchAndTheMenuHoldsCommitAndSteps() {
        String carId = MobileTestData.uid("BACK");
        MobileTestData.railcar(inboundTrain(), carId, "T1-80");
        MobileScreen railcar = find(carId);
        // The railcar page menu holds exactly these buttons, in this order.
        assertEquals(Arrays.asList("COMMIT", "BACK", "mrivPrevButton", "mrivPrevPlatButton", "mrivNextPlatButton",
                "mrivNextButton", "MENU"), railcar.getMenu());

        MobileScreen back = Host.mobilePress("BACK");

        assertEquals("one", back.getPageId());
        assertNull(back.getValue("MRIV001", "mrivRailcarID"));
        // BACK goes to an empty search page, and MENU from there closes the program.
        assertTrue(Host.mobilePress("MENU").isClosed());
    }

    private static TrainVisitDetails inboundTrain() {
        // Every railcar in these tests rides an inbound train made by this helper.
        return MobileTestData.train(TrainDirectionEnum.INBOUND);
    }

    /**
     * @return the page after searching the rail inventory for the railcar digits
     */
    private static MobileScreen find(String inDigits) {
        // Reopening the program puts the search on page one whatever page an earlier call left
        // open. Callers that need the current page kept fill the search field directly instead.
        Host.mobileOpen("railMobileInventory");
        Host.mobileFill("MRIV001", "mrivRailcarID", inDigits);
        return Host.mobilePress("SEND");
    }
}
