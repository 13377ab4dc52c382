/*
 * Drives the rail unit screens the way a user would. Each test opens a navigation node with
 * Host.openNode and takes the form from UlcTestData.openForm, which returns the last opened
 * window, so it has to be called straight after the node opens. It then sets fields by metafield
 * id and submits. The assertions check the unit's facility visit, the message pane, and which
 * fields the form clears or keeps for the next entry. Every test builds its own trains, railcars
 * and units with ids from UlcTestData's shared counter, so tests never reuse each other's data.
 */
package com.talbero.rail.ulc;

import com.talbero.framework.util.BizViolation;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.host.Host;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.ulcjava.base.application.ULCComponent;
import org.junit.Test;

import java.io.Serializable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The unit digits screens of the navigation (load, discharge, inbound and advanced inbound rail inventory) and the
 * tables of the units on board a railcar or train visit.
 */
public class UnitScreensTest extends BaseRailHostTest {

    /**
     * Starts from an outbound train and a yard unit in S40_YARD at B01. The car id is a fresh uid
     * that is never created as a railcar beforehand, yet the stowed position must carry exactly
     * that id.
     */
    @Test
    public void railLoadStowsTheUnitAndKeepsTheVisitAndCarForTheNext() throws BizViolation {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.OUTBOUND);
        UnitFacilityVisit ufv = UlcTestData.yardUnit();
        String carId = UlcTestData.uid("LCAR");
        Host.openNode("RailLoad");
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailBizMetafield.UNIT_LOAD_RAIL, tvd.getCvdGkey());
        UlcTestData.set(form, InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId());
        UlcTestData.set(form, RailBizMetafield.UNIT_RAIL_CAR, carId);
        form.submit();

        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());
        assertEquals(carId, ufv.getUfvLastKnownPosition().getPosLocId());
        assertTrue(UlcTestData.message(form).startsWith(RailPropertyKeys.UNIT_STOWED_TO_RAIL.getKey()));
        // After a load, the digits are cleared, the car is kept and focus returns to the digits
        // widget, so the next unit for the same car only needs its digits typed.
        assertNull(UlcTestData.value(form, InventoryBizMetafield.UNIT_DIGITS));
        assertEquals(carId, UlcTestData.value(form, RailBizMetafield.UNIT_RAIL_CAR));
        assertSame(form.getForm().getFormWidget(InventoryBizMetafield.UNIT_DIGITS).getComponent(), ULCComponent.getFocusOwner());
    }

    @Test
    public void railLoadShowsTheRefusalAndKeepsWhatWasEntered() throws BizViolation {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.OUTBOUND);
        String digits = UlcTestData.yardUnit().getUfvUnit().getUnitId();
        Host.openNode("RailLoad");
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailBizMetafield.UNIT_LOAD_RAIL, tvd.getCvdGkey());
        UlcTestData.set(form, InventoryBizMetafield.UNIT_DIGITS, digits);
        form.submit();

        // no rail car: the missing parameter is reported in the form
        assertTrue(UlcTestData.message(form).startsWith(ArgoPropertyKeys.MISSING_REQD_PARM.getKey()));
        assertEquals(digits, UlcTestData.value(form, InventoryBizMetafield.UNIT_DIGITS));
    }

    @Test
    public void railDischargeTakesTheUnitIntoTheYardSlot() throws BizViolation {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        UnitFacilityVisit ufv = UlcTestData.unitOnRailcar(UlcTestData.car(tvd, null, 1L), "1");
        Host.openNode("RailDischarge");
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailBizMetafield.UNIT_DISCH_RAIL, tvd.getCvdGkey());
        UlcTestData.set(form, InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId());
        UlcTestData.set(form, InventoryBizMetafield.UNIT_YARD_SLOT, "A01");
        form.submit();

        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals("A01", ufv.getUfvLastKnownPosition().getPosSlot());
        assertTrue(UlcTestData.message(form).startsWith(RailPropertyKeys.UNIT_DISCHARGED_FROM_RAIL_TO_YARD.getKey()));
        assertNull(UlcTestData.value(form, InventoryBizMetafield.UNIT_YARD_SLOT));
    }

    @Test
    public void inboundRailInventoryPutsTheUnitOnTheRailcarOfTheTrain() throws BizViolation {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);
        Unit unit = UlcTestData.unitArriving(UlcTestData.train(TrainDirectionEnum.INBOUND)).getUfvUnit();
        Host.openNode("InboundRailInventory");
        MetafieldFormView form = UlcTestData.openForm();

        UlcTestData.set(form, RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey());
        UlcTestData.set(form, InventoryBizMetafield.UNIT_DIGITS, unit.getUnitId());
        UlcTestData.set(form, RailBizMetafield.UNIT_RAIL_CAR, rcv.getRcarvId());
        UlcTestData.set(form, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "2");
        form.submit();

        // The active visit is read again after the submit rather than reused from before it,
        // because the screen may leave the unit with a different active visit.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        assertEquals(rcv.getRcarvGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(tvd.getCvdCv(), ufv.getUfvActualIbCv());
        // Unlike the load screen, this screen clears the car and keeps only the train visit after
        // each unit.
        assertNull(UlcTestData.value(form, RailBizMetafield.UNIT_RAIL_CAR));
        assertEquals(tvd.getCvdGkey(), UlcTestData.value(form, RailBizMetafield.UNIT_I_B_RAIL_VISIT));
    }

    @Test
    public void advancedInboundRailInventoryPreadvisesTheUnitAndKeepsVisitCarAndType() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        String ctrId = UlcTestData.uid("ADV");
        String carId = UlcTestData.uid("ACAR");
        Host.openNode("AdvancedInboundRailInventory");
        MetafieldFormView form = UlcTestData.openForm();
        assertEquals(ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointGkey(),
                UlcTestData.value(form, UnitField.UNIT_RTG_POD1));

        UlcTestData.set(form, RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey());
        UlcTestData.set(form, RailBizMetafield.UNIT_RAIL_CAR, carId);
        UlcTestData.set(form, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, UlcTestData.carType().getRcartypGkey());
        UlcTestData.set(form, UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        UlcTestData.set(form, InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        UlcTestData.set(form, InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        UlcTestData.set(form, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "1");
        form.submit();

        // The unit is found through the unit finder by its equipment id, because the test holds no
        // reference to a unit the screen created.
        Unit unit = ((UnitFinder) Host.bean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
                Equipment.findEquipment(ctrId));
        assertEquals(tvd.getCvdCv(), unit.getUnitActiveUfv().getUfvActualIbCv());
        assertEquals(carId, unit.getUnitActiveUfv().getUfvLastKnownPosition().getPosLocId());
        assertNull(UlcTestData.value(form, UnitField.UNIT_PRIMARY_EQ_ID_FULL));
        assertEquals(carId, UlcTestData.value(form, RailBizMetafield.UNIT_RAIL_CAR));
        assertEquals(tvd.getCvdGkey(), UlcTestData.value(form, RailBizMetafield.UNIT_I_B_RAIL_VISIT));
    }

    @Test
    public void advancedInboundRailInventoryStowsTheNextContainerAfterTheFirst() {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        String carId = UlcTestData.uid("ACAR");
        Host.openNode("AdvancedInboundRailInventory");
        MetafieldFormView form = UlcTestData.openForm();
        UlcTestData.set(form, RailBizMetafield.UNIT_I_B_RAIL_VISIT, tvd.getCvdGkey());
        UlcTestData.set(form, RailBizMetafield.UNIT_RAIL_CAR, carId);
        UlcTestData.set(form, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, UlcTestData.carType().getRcartypGkey());

        for (String slot : new String[]{"1", "2"}) {
            UlcTestData.set(form, UnitField.UNIT_PRIMARY_EQ_ID_FULL, UlcTestData.uid("ADV"));
            UlcTestData.set(form, InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            UlcTestData.set(form, InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
            UlcTestData.set(form, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, slot);
            form.submit();
        }

        assertEquals(2, Host.openTable("TRAIN_ONBOARD_UNITS", tvd.getCvdGkey()).getRowKeys().length);
    }

    @Test
    public void onBoardTablesListTheUnitsOfTheRailcarVisitAndOfTheTrainVisit() throws BizViolation {
        TrainVisitDetails tvd = UlcTestData.train(TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = UlcTestData.car(tvd, null, 1L);
        UnitFacilityVisit onCar = UlcTestData.unitOnRailcar(rcv, "1");
        UnitFacilityVisit elsewhere = UlcTestData.unitOnRailcar(UlcTestData.car(tvd, null, 2L), "1");

        assertArrayEquals(new Serializable[]{onCar.getUfvGkey()},
                Host.openTable("TABLE_RAIL_ON_BOARD_UNITS", rcv.getRcarvGkey()).getRowKeys());
        assertArrayEquals(new Serializable[]{onCar.getUfvGkey(), elsewhere.getUfvGkey()},
                Host.openTable("TRAIN_ONBOARD_UNITS", tvd.getCvdGkey()).getRowKeys());
    }
}
