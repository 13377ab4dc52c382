/*
 * Drives the rail maintenance screens through the host the way a user would. Opening a navigation
 * node gives a table controller, and firing CREATE, UPDATE or DELETE on it opens a form that
 * UlcTestData fills and submits. The test then checks the saved entities, the published UI events
 * or the dialogs shown. Private helpers build a railcar type with lettered platforms, a country
 * holding one state, and compound metafield ids for nested fields. OptionDialog keeps a static
 * canned answer that some tests set before a confirming action, and the @After method clears it so
 * it cannot leak into the next test.
 */
package com.talbero.rail.ulc;

import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.ChildTableFormWidget;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.host.Host;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.RouteRestriction;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;
import org.junit.After;
import org.junit.Test;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The maintenance tables of railcars, railcar types, railroads and route restrictions, with their forms.
 */
public class MaintenanceScreensTest extends BaseRailHostTest {

    /**
     * JUnit runs this after each test method, including failed ones, so a YES set by one test
     * never answers the dialogs of the next.
     */
    @After
    public void leaveDialogsUnanswered() {
        OptionDialog.setAnswer(null);
    }

    @Test
    public void newRailcarTakesItsTypeDetailsAndPlatforms() {
        // Platforms A and B plus a detail length of 1234.0, which the new railcar is expected to
        // copy from this type.
        RailcarType type = typeWithPlatforms(2);
        ITableViewController table = (ITableViewController) Host.openNode("Railcars");
        // The key array is empty because CREATE acts on no selected row.
        table.fireAction(FrameworkUserActions.CREATE, TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        MetafieldFormView form = UlcTestData.openForm();
        // The railcar is later found by this exact id, so the same value must be typed into the
        // form.
        String id = UlcTestData.uid("RCAR");

        UlcTestData.set(form, RailField.RCAR_ID, id);
        // Choosing the template type is what fills the railcar details. The assertion right after
        // it reads 1234.0 from the form before submit, so the copy happens when the field changes,
        // not only on save.
        UlcTestData.set(form, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, type.getRcartypGkey());
        assertEquals(1234.0, UlcTestData.value(form, compound(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM)));
        form.submit();

        Railcar railcar = Railcar.findRailcar(id);
        assertEquals(type, railcar.getRcarRailcarTemplateType());
        assertEquals(1234.0, railcar.getRcarRailcarDetails().getRcdLengthCm(), 0.0);
        // One railcar platform per type platform: 2 here, because the type was built with
        // typeWithPlatforms(2).
        assertEquals(2, RailcarPlatform.findPlatformsForRailcar(railcar.getRcarGkey()).size());
        // The last published event is checked, and it must be a platform event, so the platforms
        // are expected to be saved after the railcar itself.
        List<EntityUiEvent> events = UlcRequestContextFactory.currentUlcRequestContext().getUiEventManager().getPublishedEvents();
        assertEquals("RailcarPlatform", events.get(events.size() - 1).getEntityName());
    }

    @Test
    public void refusedRailcarCreateShowsItsRefusal() {
        RailcarType type = typeWithPlatforms(2);
        String takenId = UlcTestData.uid("RCAR");
        // A railcar with this id already exists before the form opens, so the ULC create below
        // collides on the natural key.
        Host.create("Railcar", "rcarId", takenId);
        ((ITableViewController) Host.openNode("Railcars")).fireAction(FrameworkUserActions.CREATE,
                TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        MetafieldFormView form = UlcTestData.openForm();
        UlcTestData.set(form, RailField.RCAR_ID, takenId);
        UlcTestData.set(form, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, type.getRcartypGkey());
        form.submit();
        // The same create is also tried through the web form, with the id "X-1". Its first message
        // is expected to be the rail-specific bad-id key rather than the duplicate-key one.
        FormController web = Host.openForm("FORM_RAILCAR", "Railcar");
        Host.setField(web, "rcarId", "X-1");
        Host.setField(web, "rcarRailcarTemplateType", type.getRcartypGkey());

        assertEquals(RailPropertyKeys.RAILCAR_BAD_RAILCAR_ID, Host.submit(web).getMessages().get(0).getMessageKey());
        // The ULC form's refusal is read from its last response, because that form was submitted
        // earlier in the test and its outcome was not checked at that point.
        assertEquals(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, form.getLastResponse().getMessages().get(0).getMessageKey());
    }

    @Test
    public void railcarFormListsItsPlatformsAndAddsOne() {
        // A railcar of a two-platform type starts with two platform rows.
        Railcar railcar = Railcar.findOrCreateRailcar(UlcTestData.uid("RCAR"), typeWithPlatforms(2), null);
        ITableViewController table = (ITableViewController) Host.openNode("Railcars");
        // The railcar key is passed as the selected row, so UPDATE opens that railcar's existing
        // form.
        table.fireAction(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK, new Serializable[]{railcar.getRcarGkey()});
        // Platforms are edited in a child table widget inside the railcar form, reached by its
        // metafield key.
        ITableViewController platforms = ((ChildTableFormWidget) UlcTestData.openForm().getForm()
                .getFormWidget(RailBizMetafield.RCAR_PLATFORM_CHILD_TABLE_KEY)).getTableViewController();
        assertEquals(2, platforms.getRowKeys().length);

        platforms.fireAction(FrameworkUserActions.CREATE, TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        MetafieldFormView platform = UlcTestData.openForm();
        // Sequence 3 and label C continue the A (sequence 1) and B (sequence 2) platforms made by
        // typeWithPlatforms.
        UlcTestData.set(platform, compound(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_SEQUENCE), 3L);
        UlcTestData.set(platform, compound(RailField.RCARPLF_RAILCAR_PLATFORM_DETAILS, RailField.PLFD_LABEL), "C");
        platform.submit();

        // The same child table controller now shows three rows without being reopened, so
        // submitting the child form refreshes its parent table.
        assertEquals(3, platforms.getRowKeys().length);
        assertNotNull(RailcarPlatform.findRailcarPlatform("C", railcar));
    }

    @Test
    public void setDefaultTypeAsksBeforeReplacingTheDefault() {
        RailcarType current = UlcTestData.carType();
        RailcarType next = UlcTestData.carType();
        // The first type is made default directly through a named host command keyed by type id,
        // so the UI action below has an existing default to replace.
        Host.execute("ralAdvancedSetDefaultRailcarTypeById",
                java.util.Collections.singletonMap(RailField.RCARTYP_ID.toString(), current.getRcartypId()));
        ITableViewController table = (ITableViewController) Host.openNode("RailcarTypes");

        // The answer has to be set before firing, because the confirmation dialog is shown during
        // fireAction.
        OptionDialog.setAnswer(ButtonType.YES);
        table.fireAction(ArgoUserActions.RAIL_SET_DEFAULT_RAILCAR_TYPE, TableLocation.DROP_DOWN_BUTTON_PANE,
                new Serializable[]{next.getRcartypGkey()});

        List<OptionDialog> shown = OptionDialog.getShownDialogs();
        assertEquals(RailPropertyKeys.SET_DEFAULT_RAILCAR_MSG, shown.get(shown.size() - 1).getMessageKey());
        // The dialog parameters are the old default id, then the new one.
        assertEquals(Arrays.asList(current.getRcartypId(), next.getRcartypId()), Arrays.asList(shown.get(shown.size() - 1).getParms()));
        assertEquals(Boolean.TRUE, next.getRcartypIsDefault());
        // Checked this way so that both false and null count as not default.
        assertFalse(Boolean.TRUE.equals(current.getRcartypIsDefault()));
    }

    @Test
    public void theDefaultTypeIsNotDeletedButAnotherIs() {
        RailcarType theDefault = UlcTestData.carType();
        RailcarType other = UlcTestData.carType();
        Host.execute("ralAdvancedSetDefaultRailcarTypeById",
                java.util.Collections.singletonMap(RailField.RCARTYP_ID.toString(), theDefault.getRcartypId()));
        ITableViewController table = (ITableViewController) Host.openNode("RailcarTypes");
        OptionDialog.setAnswer(ButtonType.YES);

        // Both rows are deleted at once, including the default. After this first delete, only the
        // dialog about the default and the default's ACTIVE state are checked.
        table.fireAction(FrameworkUserActions.DELETE, TableLocation.CONTEXT_MENU,
                new Serializable[]{other.getRcartypGkey(), theDefault.getRcartypGkey()});
        List<OptionDialog> shown = OptionDialog.getShownDialogs();
        assertEquals(RailPropertyKeys.DELETE_DEFAULT_RAILCAR_TYPE, shown.get(shown.size() - 1).getMessageKey());
        assertEquals(LifeCycleStateEnum.ACTIVE, theDefault.getRcartypLifeCycleState());

        // Deleted alone, the non-default type goes through.
        table.fireAction(FrameworkUserActions.DELETE, TableLocation.CONTEXT_MENU, new Serializable[]{other.getRcartypGkey()});
        // a reference entity deleted becomes obsolete
        assertEquals(LifeCycleStateEnum.OBSOLETE, other.getRcartypLifeCycleState());
    }

    @Test
    public void railroadFormListsTheStatesOfTheCountryAndCreatesTheRailroad() {
        // The country code comes from uid, so the state list shown later holds only the state
        // built here.
        RefState state = state(UlcTestData.uid("C"));
        ITableViewController table = (ITableViewController) Host.openNode("RailRoad");
        table.fireAction(FrameworkUserActions.CREATE, TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        MetafieldFormView form = UlcTestData.openForm();
        String id = UlcTestData.uid("RR");

        // Choosing the country narrows the state choices, which the next lines check.
        UlcTestData.set(form, ArgoCompoundField.BZU_CT_COUNTRY, state.getStateCntry().getCntryCode());
        AbstractLovFormWidget states = (AbstractLovFormWidget) form.getForm().getFormWidget(ArgoCompoundField.BZU_CT_STATE);
        // Each choice is shown as code, a space, then the name in parentheses, so code X with name
        // Y appears as "X (Y)". Exactly one choice is expected.
        assertEquals(Arrays.asList(state.getStateCode() + " (" + state.getStateName() + ")"), Arrays.asList(states.getChoices().values().toArray()));
        UlcTestData.set(form, ArgoRefField.BZU_ID, id);
        // The state is set on the LOV widget itself, the same widget whose choices were just read.
        states.setValue(state.getStateCode());
        form.submit();

        Railroad railroad = Railroad.findRailroadById(id);
        // The chosen state ends up on the railroad's contact record, not on the railroad directly.
        assertEquals(state.getStateCode(), railroad.getBzuCtct().getCtctState());
    }

    @Test
    public void routeRestrictionHubsAreTheRoutingPointsOfTheOwnerService() {
        RoutingPoint first = UlcTestData.point();
        RoutingPoint second = UlcTestData.point();
        CarrierService service = UlcTestData.service();
        // The service's itinerary routes through these two points, and they become the only hub B
        // choices.
        service.getSrvcItinerary().updateRoute(Arrays.asList(first, second));
        ITableViewController table = (ITableViewController) Host.openNode("RouteRestrictions");
        table.fireAction(FrameworkUserActions.CREATE, TableLocation.DROP_DOWN_BUTTON_PANE, new Serializable[0]);
        MetafieldFormView form = UlcTestData.openForm();
        // A new form already carries COFC as its TOFC/COFC hub before any field is set.
        assertEquals(FlatCarTypeEnum.COFC, UlcTestData.value(form, RailField.ROUTRES_TOFC_COFC_HUB));

        // Setting the owner service is what fills the hub B choices.
        UlcTestData.set(form, RailField.ROUTRES_OWNER_SERVICE, service.getSrvcGkey());
        AbstractLovFormWidget hubB = (AbstractLovFormWidget) form.getForm().getFormWidget(RailField.ROUTRES_HUB_B);
        // Compared as sets, because the order of the choices is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(first.getPointGkey(), second.getPointGkey())), hubB.getChoices().keySet());
        // Hub A defaults to the routing point of the thread's facility.
        assertEquals(ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointGkey(),
                UlcTestData.value(form, RailField.ROUTRES_HUB_A));
        hubB.setValue(second.getPointGkey());
        form.submit();

        // The saved restriction is found by owner service, and only the first result is checked.
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("RouteRestriction")
                .addDqPredicate(PredicateFactory.eq(RailField.ROUTRES_OWNER_SERVICE, service.getSrvcGkey())));
        assertEquals(second, ((RouteRestriction) found.get(0)).getRoutresHubB());
    }

    /**
     * Creates a type whose detail length is 1234.0, with inPlatforms platforms labelled by letter
     * from their sequence: 1 gives "A", 2 gives "B", 3 gives "C".
     */
    private static RailcarType typeWithPlatforms(int inPlatforms) {
        RailcarType type = RailcarType.createRailcarType(UlcTestData.uid("RT"));
        type.getRcartypRailcarDetails().setRcdLengthCm(1234.0);
        for (long seq = 1; seq <= inPlatforms; seq++) {
            // 'A' + seq - 1 is a long, so it is cast back to char before it becomes the label.
            RailcarTypePlatform.createRailcarTypePlatform(type, String.valueOf((char) ('A' + seq - 1)), seq);
        }
        return type;
    }

    /**
     * The country is saved before the state, because the state refers to it. The state's name is
     * "State of " followed by the country code.
     */
    private static RefState state(String inCountryCode) {
        RefCountry country = new RefCountry();
        country.setCntryCode(inCountryCode);
        HibernateApi.getInstance().save(country);
        RefState state = new RefState();
        state.setStateCode(UlcTestData.uid("S"));
        state.setStateName("State of " + inCountryCode);
        state.setStateCntry(country);
        HibernateApi.getInstance().save(state);
        return state;
    }

    /**
     * Joins a parent and a child field id into one compound id, so the form can address a field of
     * a nested component, such as the length inside the railcar details.
     */
    private static MetafieldId compound(MetafieldId inFirst, MetafieldId inSecond) {
        return MetafieldIdFactory.getCompoundMetafieldId(inFirst, inSecond);
    }
}
