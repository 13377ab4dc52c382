/*
 * Drives the host's unit-entry forms through Host.openForm, Host.setField and Host.submit, then
 * checks the stored inventory state and which fields each form keeps or clears for the next entry.
 * Each test builds its own train visit, railcars and units with PresentationTestData, fills fields
 * by their names and submits once. It first asserts that the response carries no error, then
 * checks the entities. Where a test needs the unit facility visit key or the inspect button, it
 * casts the form to DefaultShowUnitDigitsFormController.
 */
package com.talbero.rail.presentation;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.host.Host;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.BaseRailHostTest;

import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.advisedUnit;
import static com.talbero.rail.presentation.PresentationTestData.railcar;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static com.talbero.rail.presentation.PresentationTestData.uid;
import static com.talbero.rail.presentation.PresentationTestData.unitOnRailcar;
import static com.talbero.rail.presentation.PresentationTestData.yardUnit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The unit-digits forms: one unit (or railcar) after another onto or off a train.
 */
public class UnitDigitsFormsTest extends BaseRailHostTest {

    @Test
    public void addEmptyRailcarsPutsTheTypedRailcarOnTheTrainAndClearsTheFormForTheNext() {
        // An inbound train, because the assertions read the railcar back from the train's inbound
        // railcar visits.
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        RailcarType type = PresentationTestData.carType();
        String carId = uid("CAR");
        // RAL031 is opened on the train visit's gkey, so the railcar typed into it is added to
        // that visit and not to one chosen on the form.
        FormController form = Host.openForm("RAL031", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "unitRailCar", carId);
        Host.setField(form, "rcarRailcarTemplateType", type.getRcartypGkey());
        BizResponse response = Host.submit(form);

        // The response's text is the failure message, so a rejected submit shows its reason in the
        // test report.
        assertFalse(response.toString(), response.hasError());
        // Takes the first inbound railcar visit and expects it to be the one the submit just added
        // with the typed id and type.
        RailcarVisit rcv = (RailcarVisit) tvd.getRvdtlsInboundRailcarVisits().iterator().next();
        assertEquals(carId, rcv.getRcarvId());
        assertEquals(type, rcv.getRcarvRailcar().getRcarRailcarTemplateType());
        // The confirmation message must name the railcar that was added.
        assertTrue(form.getFormMessage(), form.getFormMessage().contains(carId));
        // An empty railcar field shows the form was reset for the next railcar.
        assertNull(form.getFormWidget(com.talbero.rail.RailBizMetafield.UNIT_RAIL_CAR).getValue());
    }

    @Test
    public void inboundRailInventoryStowsTheUnitOnTheRailcarAndOffersItsInspection() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // A railcar visit on the inbound train, from PresentationTestData.railcar.
        RailcarVisit rcv = railcar(tvd, 1);
        Unit unit = advisedUnit(UnitCategoryEnum.IMPORT).getUfvUnit();
        DefaultShowUnitDigitsFormController form = (DefaultShowUnitDigitsFormController)
                Host.openForm("FORM_INBOUND_RAIL_INVENTORY", "Unit");

        // The train is chosen by its visit gkey, but the railcar is chosen by its id, as an
        // operator would type it.
        Host.setField(form, "unitIBRailVisit", tvd.getCvdGkey());
        Host.setField(form, "unitRailCar", rcv.getRcarvId());
        Host.setField(form, "unitDigits", unit.getUnitId());
        Host.setField(form, "unitArrivePositionSlot", "1");
        BizResponse response = Host.submit(form);

        assertFalse(response.toString(), response.hasError());
        // Reads the visit that is active after the submit, the one the form should have
        // positioned.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        // The position's location gkey is the railcar visit's gkey, which shows the unit now sits
        // on that railcar.
        assertEquals(rcv.getRcarvGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(ufv.getUfvGkey(), form.getUfvKey());
        // After a successful entry the inspect button opens for that unit and execute is disabled,
        // so the same entry cannot be sent twice.
        assertTrue(form.getInspectButton().isEnabled());
        assertFalse(form.getButton(FrameworkUserActions.EXECUTE).isEnabled());
        // The railcar field keeps its value, so the next unit can go onto the same railcar without
        // retyping it.
        assertEquals(rcv.getRcarvId(), form.getFormWidget(com.talbero.rail.RailBizMetafield.UNIT_RAIL_CAR).getValue());
    }

    @Test
    public void advancedInboundRailInventoryCreatesTheUnitOnTheTrainAndKeepsTheTrainAndRailcarForTheNext() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        String carId = uid("ACAR");
        String ctrId = uid("ACTR");
        FormController form = Host.openForm("FORM_ADVANCED_INBOUND_RAIL_INVENTORY", "Unit");

        // Neither the railcar nor the container exists before the submit; the advanced form
        // creates both from the typed ids and the chosen railcar type.
        Host.setField(form, "unitIBRailVisit", tvd.getCvdGkey());
        Host.setField(form, "unitRailCar", carId);
        Host.setField(form, "rcarRailcarTemplateType", PresentationTestData.carType().getRcartypGkey());
        Host.setField(form, "unitEquipment.eqIdFull", ctrId);
        Host.setField(form, "unitCategory", UnitCategoryEnum.IMPORT);
        Host.setField(form, "unitArrivePositionSlot", "1");
        BizResponse response = Host.submit(form);

        assertFalse(response.toString(), response.hasError());
        // The new unit is loaded from the key of the first CRUD result, the create the form
        // carried out.
        Unit unit = Unit.hydrate(response.getCrudResults().get(0).getNewInstanceKey());
        assertEquals(ctrId, unit.getUnitId());
        UnitFacilityVisit ufv = unit.getUnitActiveUfv();
        // The unit's actual inbound carrier visit must be the train's carrier visit, which ties
        // the new unit to the train.
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualIbCv());
        assertEquals(carId, ufv.getUfvLastKnownPosition().getPosLocId());
        // The train and railcar stay filled while the equipment id is cleared, so the next
        // container on the same railcar needs only its own id.
        assertEquals(tvd.getCvdGkey(), form.getFormWidget(com.talbero.rail.RailBizMetafield.UNIT_I_B_RAIL_VISIT).getValue());
        assertEquals(carId, form.getFormWidget(com.talbero.rail.RailBizMetafield.UNIT_RAIL_CAR).getValue());
        assertNull(form.getFormWidget(com.talbero.inventory.business.api.UnitField.UNIT_PRIMARY_EQ_ID_FULL).getValue());
    }

    @Test
    public void railDischargeTakesTheUnitOffTheTrainIntoTheYardSlot() throws BizViolation {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // Starts with a unit already stowed in slot "1" of a railcar on the inbound train, ready
        // to be discharged.
        UnitFacilityVisit ufv = unitOnRailcar(railcar(tvd, 1), "1");
        DefaultShowUnitDigitsFormController form = (DefaultShowUnitDigitsFormController)
                Host.openForm("FORM_RAIL_DISCHARGE", "Unit");

        // Discharge is chosen by the train visit gkey and the unit id, with no railcar, and the
        // unit is sent to yard slot "A01".
        Host.setField(form, "unitDischRail", tvd.getCvdGkey());
        Host.setField(form, "unitDigits", ufv.getUfvUnit().getUnitId());
        Host.setField(form, "unitYardSlot", "A01");
        BizResponse response = Host.submit(form);

        assertFalse(response.toString(), response.hasError());
        // Discharge moves the unit to the S40_YARD transit state with a yard position, so it is no
        // longer on the railcar.
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals(LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
        assertEquals(ufv.getUfvGkey(), form.getUfvKey());
        // The unit digits field is cleared for the next unit, and the message names the yard slot
        // the unit went to.
        assertNull(form.getFormWidget(com.talbero.inventory.InventoryBizMetafield.UNIT_DIGITS).getValue());
        assertTrue(form.getFormMessage(), form.getFormMessage().contains("A01"));
    }

    @Test
    public void railLoadPutsTheYardUnitOnTheOutboundRailcarThroughTheFormsApi() throws BizViolation {
        // An outbound train and an export unit already in the yard, the starting state for a rail
        // load.
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit ufv = yardUnit(UnitCategoryEnum.EXPORT);
        // The railcar id is a fresh uid that the test never creates; loading onto it must still
        // succeed and place the unit under that id.
        String carId = uid("LCAR");
        DefaultShowUnitDigitsFormController form = (DefaultShowUnitDigitsFormController)
                Host.openForm("FORM_RAIL_LOAD", "Unit");

        Host.setField(form, "unitLoadRail", tvd.getCvdGkey());
        Host.setField(form, "unitDigits", ufv.getUfvUnit().getUnitId());
        Host.setField(form, "unitRailCar", carId);
        BizResponse response = Host.submit(form);

        assertFalse(response.toString(), response.hasError());
        // The unit becomes S60_LOADED and its position takes the typed railcar id.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(carId, ufv.getUfvLastKnownPosition().getPosLocId());
        assertEquals(ufv.getUfvGkey(), form.getUfvKey());
        assertTrue(form.getInspectButton().isEnabled());
        // The confirmation names the outbound train through its carrier visit id.
        assertTrue(form.getFormMessage(), form.getFormMessage().contains(tvd.getCvdCv().getCvId()));
    }
}
