/*
 * Exercises the rail maintenance screens and the rail lists of values through the host: railcars,
 * railcar types and their default, route restrictions and track priorities. Each test saves its
 * data with the shared test data helpers, then opens forms or tables, sets fields by name,
 * submits, and reloads what was created by the response's primary key. Dialogs are answered
 * through the host and read back from the option dialog's record of shown dialogs. Both the dialog
 * answer and the user's scope are changed by single tests and restored afterwards.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableController;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.RouteRestriction;
import com.talbero.rail.business.entity.TrainVisitDetails;

import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.rail.business.entity.TrackPriority;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.YardBin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.carType;
import static com.talbero.rail.presentation.PresentationTestData.point;
import static com.talbero.rail.presentation.PresentationTestData.service;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static com.talbero.rail.presentation.PresentationTestData.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The maintenance screens: railcars, railcar types, route restrictions; and the rail lists of values.
 */
public class MaintenanceScreensTest extends BaseRailHostTest {

    /**
     * One test answers every dialog with YES, so the answer is cleared after each test to leave
     * later tests' dialogs unanswered.
     */
    @After
    public void leaveDialogsUnanswered() {
        Host.answerDialogs(null);
    }

    @Test
    public void newRailcarTakesTheChosenTypesDetailsAndPlatforms() {
        RailcarType type = carType();
        // The type from carType already has platform "1", so adding "2" gives it two platforms.
        // The new railcar is expected to copy both.
        RailcarTypePlatform.createRailcarTypePlatform(type, "2", 2L);
        String carId = uid("RCAR");
        FormController form = Host.openForm("FORM_RAILCAR", "Railcar");

        Host.setField(form, "rcarId", carId);
        Host.setField(form, "rcarRailcarTemplateType", type.getRcartypGkey());
        // Choosing the template type fills the railcar's length into the form before submit, here
        // the 2000 cm set on the type by carType.
        assertEquals(2000.0, form.getFormWidget(com.talbero.framework.metafields.MetafieldIdFactory.valueOf(
                "rcarRailcarDetails.rcdLengthCm")).getValue());
        BizResponse response = Host.submit(form);

        // The response itself is used as the assertion message, so a failure shows what the server
        // reported.
        assertFalse(String.valueOf(response), response.hasError());
        Railcar railcar = (Railcar) Host.load("Railcar", response.getCreatedPrimaryKey());
        assertEquals(carId, railcar.getRcarId());
        assertEquals(type, railcar.getRcarRailcarTemplateType());
        assertEquals(Double.valueOf(2000.0), railcar.getRcarRailcarDetails().getRcdLengthCm());
        assertEquals(2, railcar.getRcarPlatforms().size());
    }

    @Test
    public void setDefaultRailcarTypeAsksBeforeReplacingTheDefaultWhichThenCannotBeDeleted() {
        RailcarType first = carType();
        RailcarType second = carType();
        RailcarType other = carType();
        TableController types = Host.showTable("TABLE_RAILCAR_TYPES", "RailcarType", null);

        // YES is given in advance so that the confirmation shown when the default is replaced, on
        // the second command, is accepted.
        Host.answerDialogs(ButtonType.YES);
        Host.fireCommand("railcarTypeCommand", types, first.getRcartypGkey());
        Host.fireCommand("railcarTypeCommand", types, second.getRcartypGkey());
        // Deleting the type that is no longer the default makes it obsolete, as asserted below.
        types.delete(first.getRcartypGkey());
        // Deleting the current default together with another type shows the delete default railcar
        // type dialog, and the default stays active. The state of the other type is not asserted.
        types.delete(other.getRcartypGkey(), second.getRcartypGkey());

        assertEquals(Boolean.FALSE, first.getRcartypIsDefault());
        assertEquals(Boolean.TRUE, second.getRcartypIsDefault());
        // The last entry of the shown dialogs list is the one raised by the final delete.
        OptionDialog last = OptionDialog.getShownDialogs().get(OptionDialog.getShownDialogs().size() - 1);
        assertEquals(RailPropertyKeys.DELETE_DEFAULT_RAILCAR_TYPE, last.getMessageKey());
        assertEquals(LifeCycleStateEnum.ACTIVE, second.getRcartypLifeCycleState());
        assertEquals(LifeCycleStateEnum.OBSOLETE, first.getRcartypLifeCycleState());
    }

    @Test
    public void routeRestrictionOffersTheServicesHubsWithOurPointAsHubAAndCofcAsDefault() {
        RoutingPoint far = point();
        CarrierService service = service(point(), far);
        RoutingPoint ours = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        FormController form = Host.openForm("FORM_ROUTE_RESTRICTION", "RouteRestriction");
        // COFC is expected as the hub's flat car type on a fresh form, before any field is set.
        assertEquals(FlatCarTypeEnum.COFC, form.getFormWidget(RailField.ROUTRES_TOFC_COFC_HUB).getValue());

        Host.setField(form, "routresOwnerService", service.getSrvcGkey());
        // The hub B choices are read after the owner service is set, since they come from the
        // points on that service's itinerary. Here that is two points, one of them the far point.
        List<String> hubs = labels(((CarinaLovWidget) form.getFormWidget(RailField.ROUTRES_HUB_B)).getEntries());
        Host.setField(form, "routresHubB", far.getPointGkey());
        BizResponse response = Host.submit(form);

        assertEquals(2, hubs.size());
        assertTrue(hubs.contains(far.getPointId()));
        assertFalse(String.valueOf(response), response.hasError());
        RouteRestriction created = (RouteRestriction) Host.load("RouteRestriction", response.getCreatedPrimaryKey());
        assertEquals(service, created.getRoutresOwnerService());
        // Hub A is never set on the form. It is expected to come out as the routing point of the
        // thread's facility.
        assertEquals(ours, created.getRoutresHubA());
        assertEquals(far, created.getRoutresHubB());
        assertEquals(FlatCarTypeEnum.COFC, created.getRoutresTofcCofcHub());
    }

    @Test
    public void trackPriorityIsCreatedInTheUsersYard() {
        // The track plan is a level 1 bin under the yard's bin model and the track a level 2 bin
        // under the plan, both of yard bin types made on demand.
        AbstractBin plan = trackPlan();
        AbstractBin track = bin(uid("TR"), plan, "RAIL_TRACK", 2L);
        // The target time is one hour (3600 s) ahead, and it must come back unchanged on the saved
        // priority.
        Date target = new Date(System.currentTimeMillis() + 3600L * 1000L);
        TableController priorities = Host.showTable("TABLE_SET_PRIORITY_WORK", "TrackPriority", null);
        FormController form = Host.openForm("FORM_TRACK_PRIORITY_WORK", priorities);

        Host.setField(form, "rtrackprtyTrackPlan", plan.getAbnGkey());
        Host.setField(form, "rtrackprtyTrack", track.getAbnGkey());
        Host.setField(form, "rtrackprtyTargetCompletionTime", target);
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        // The priority is found again by its track plan's key, and its yard is expected to be the
        // host's yard though the form never set one.
        TrackPriority created = TrackPriority.findTrackPriorityForTrackPlan(plan.getAbnGkey());
        assertEquals(Host.yard(), created.getRtrackprtyYard());
        assertEquals(track, created.getRtrackprtyTrack());
        assertEquals(target, created.getRtrackprtyTargetCompletionTime());
    }

    @Test
    public void trackPrioritiesAreOnlyViewedAboveYardScope() {
        ScopeCoordinates yardScope = Host.user().getScopeCoordinate();
        // The scope is rebuilt with the same operator, complex and facility but a null yard key,
        // which puts the user above yard scope.
        Host.user().setScopeCoordinate(new ScopeCoordinates(yardScope.getOperatorKey(), yardScope.getComplexKey(),
                yardScope.getFacilityKey(), null));
        try {
            TableController priorities = Host.showTable("TABLE_SET_PRIORITY_WORK", "TrackPriority", null);
            FormController form = Host.openForm("FORM_TRACK_PRIORITY_WORK", priorities);

            // Above yard scope the work form does not open; the invalid track priority scope
            // dialog is shown instead.
            assertNull(form);
            OptionDialog last = OptionDialog.getShownDialogs().get(OptionDialog.getShownDialogs().size() - 1);
            assertEquals(RailPropertyKeys.INVALID_TRACK_PRIORITY_SCOPE, last.getMessageKey());
            // The table still grants viewing but not updating at this scope.
            assertTrue(priorities.getManager().isGrantedBySecurity(FrameworkUserActions.VIEW));
            assertFalse(priorities.getManager().isGrantedBySecurity(FrameworkUserActions.UPDATE));
        } finally {
            // The yard scope is put back in a finally block, so a failed assertion does not leave
            // later tests at the wrong scope.
            Host.user().setScopeCoordinate(yardScope);
        }
    }

    @Test
    public void railListsOfValuesOfferTheOpenTrainsOfTheirDirectionAndTheTypesWithPlatforms() {
        TrainVisitDetails inbound = train(TrainDirectionEnum.INBOUND);
        TrainVisitDetails outbound = train(TrainDirectionEnum.OUTBOUND);
        RailcarType withPlatform = carType();
        // This type is made directly rather than by carType, so it has no platform and must be
        // left out of the railcar type list.
        RailcarType without = RailcarType.createRailcarType(uid("RT"));
        Railcar railcar = Railcar.createRailcar(uid("RC"), withPlatform, null);

        List<String> ibTrains = labels(Host.fetchLov("railLov.inboundTrainVisits"));
        List<String> obTrains = labels(Host.fetchLov("railLov.outboundTrainVisits"));
        List<String> types = labels(Host.fetchLov("railLov.railcarType"));
        List<LovValue> railcars = Host.fetchLov("railLov.railcarId");

        assertTrue(ibTrains.contains(inbound.getCvdCv().getCvId()));
        assertFalse(ibTrains.contains(outbound.getCvdCv().getCvId()));
        assertTrue(obTrains.contains(outbound.getCvdCv().getCvId()));
        // Railcar type entries are labelled as the id followed by the name in parentheses.
        assertTrue(types.contains(withPlatform.getRcartypId() + " (" + withPlatform.getRcartypName() + ")"));
        assertFalse(types.contains(without.getRcartypId() + " (" + without.getRcartypName() + ")"));
        boolean byId = false;
        // Railcars are matched on the entry's value, not its label, as the railcar id is expected
        // to be the value.
        for (LovValue entry : railcars) {
            byId |= railcar.getRcarId().equals(entry.getValue());
        }
        assertTrue(byId);
    }

    private static List<String> labels(List<LovValue> inEntries) {
        List<String> labels = new ArrayList<>();
        for (LovValue entry : inEntries) {
            // Labels are taken with a null argument to getLabel.
            labels.add(entry.getLabel(null));
        }
        return labels;
    }

    /**
     * @return a new rail track plan of the yard
     */
    private static AbstractBin trackPlan() {
        return bin(uid("TP"), Host.yard().getYrdBinModel(), "RAIL_TRACK_PLAN", 1L);
    }

    /**
     * The bin type is found or created under the YARD bin context, with the type name used for
     * both its id and description and the given level.
     */
    private static AbstractBin bin(String inName, AbstractBin inParent, String inType, long inLevel) {
        YardBin bin = new YardBin();
        bin.setAbnName(inName);
        bin.setAbnParentBin(inParent);
        bin.setAbnBinType(BinType.findOrCreateBinType(inType, true, inType, inLevel, BinContext.findBinContext("YARD"), true));
        HibernateApi.getInstance().save(bin);
        return bin;
    }
}
