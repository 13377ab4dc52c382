package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.extension.handlers.ICustomInventoryCorrectionValidatorHandler;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Applies the inventoried contents of one railcar platform to the unit visits. The list of
 * modified units is kept per instance, so slots handled later in one run see which units earlier
 * slots have already placed.
 */
public class RailcarInventoryUpdater {


  private final Serializable _rcarvGkey;
  private RailManagerPea _railManagerPea;
  private final Map<Long, Map<String, String>> _rcarvNewUnitsOnBoard;
  private final Map<Long, Map<String, String>> _rcarvExistingUnitsOnBoard;
  private final List<String> _rcarvModifiedUnitList;
  private final Map<String, FieldChanges> _programData;
  private final Long _rcarPlatformSequenceNbr;
  private static final int RAIL_INV_NONE = 0;
  private static final int RAIL_INV_ADD = 1;
  private static final int RAIL_INV_REMOVE = 2;
  private static final int RAIL_INV_MODIFIED = 3;
  private static final int RAIL_INV_BUMP = 4;
  private static final int RAIL_INV_SWAP = 5;
  private static final String GROOVY_RESPONSE = "RESPONSE";
  private static final String GROOVY_RET_VALUE = "RET_VALUE";

  /**
   * Constructor to initialize all the internal data fields.
   *
   * @param inRailManagerPea           RailManagerPea instance.
   * @param inRcvGkey                  primary key for RailCarVisit in case of an existing RailCar visit.
   * @param inNewUnitsOnBoard          new set of ufv and position map.
   * @param inExistingUnitsOnBoard     pre loaded set of ufv existing on rail car.
   * @param inPlatformNbr              plate form on which we inventory
   * @param inProgramData              program field changes holding the verified flags, may be null
   */
  RailcarInventoryUpdater(@NotNull RailManagerPea inRailManagerPea, @NotNull Serializable inRcvGkey,
                          @NotNull Map<Long, Map<String, String>> inNewUnitsOnBoard, @NotNull Map<Long, Map<String, String>> inExistingUnitsOnBoard,
                          Long inPlatformNbr, @NotNull Map<String, FieldChanges> inProgramData) {
    _railManagerPea = inRailManagerPea;
    _rcarvGkey = inRcvGkey;
    _rcarvNewUnitsOnBoard = inNewUnitsOnBoard;
    _rcarvExistingUnitsOnBoard = inExistingUnitsOnBoard;
    _rcarPlatformSequenceNbr = inPlatformNbr;
    // Filled as units are placed in slots; it is read to avoid moving them out again in the same
    // run.
    _rcarvModifiedUnitList = new ArrayList<String>();
    _programData = inProgramData;
  }

  /**
   * Updates inventory and rail car details for rail car visit if there is new unit on board
   * data and inventories this unit.
   *
   * @throws BizViolation
   */
  void updateInventory() throws BizViolation {

    RailcarVisit rCarVisit = RailcarVisit.hydrate(_rcarvGkey);
    Set platformSet = rCarVisit.getRcarvRailcar().getRcarPlatforms();
    if (platformSet != null) {
      // Only the platform matching the requested sequence number is processed.

      for (Object aPlatformSet : platformSet) {
        RailcarPlatform rcarPlatform = (RailcarPlatform) aPlatformSet;
        if (rcarPlatform != null) {
          RailcarPlatformDetails platformDetails = rcarPlatform.getRcarplfRailcarPlatformDetails();
          if (platformDetails != null) {
            Long seq = platformDetails.getPlfdSequence();
            // Only the platform whose sequence equals the requested number is updated. Platforms
            // with a null sequence are logged and skipped, and others are ignored.
            if (seq != null && _rcarPlatformSequenceNbr.equals(seq)) {
              this.updateRailCarUnitsOnPlatform(seq);
              continue;
            }
            String rcarvId = rCarVisit.getRcarvId();
            if (seq == null) {
              LOGGER.warn("No Units on RailCar updated: Encountered a null platform sequence for RailcarVisit: " + rcarvId
                      + ". This is due to bad railcar " +
                      "configuration");
            }

          }
        }
      }
    }
  }

  /**
   * Set up intent to update Ufv if any of the unit on board has been inventoried.
   */
  private void updateRailCarUnitsOnPlatform(Long inPlatformSequence) throws BizViolation {
    RailcarVisit rcarv = RailcarVisit.hydrate(_rcarvGkey);
    // Both maps must hold an entry for this sequence. Only slots present in the new map are
    // visited.
    Map<String, String> existingUnitsOnBoard = _rcarvExistingUnitsOnBoard.get(inPlatformSequence);
    Map<String, String> newUnitsOnBoard = _rcarvNewUnitsOnBoard.get(inPlatformSequence);
    String containerId;
    // Maps container id to verified flag. It stays empty without program data, and lookups for
    // units not listed return null.
    Map<String, Boolean> map = new HashedMap();

    // Prepare a map linking verified flag with respective container ID
    if (_programData != null) {
      // Requires an entry under "MRIV0041" whose first change carries a list of rows. In each row,
      // index 1 is the container id and the last element is its verified flag.
      ArrayList allPlatformValues = (ArrayList) ((FieldChange) _programData.get("MRIV0041").getIterator().next()).getNewValue();
      for (Object eachPlatForm : allPlatformValues) {
        ArrayList eachPlatFormList = (ArrayList) eachPlatForm;
        containerId = (eachPlatFormList.get(1) != null) ? ((String) eachPlatFormList.get(1)) : null;
        if (containerId != null && !containerId.isEmpty()) {
          Boolean isUnitPosVerified = false;
          Object objUnitPosVerified = eachPlatFormList.get(eachPlatFormList.size() - 1);
          // Clients whose user agent contains "tek_html" send the flag as the string "Y". Other
          // clients send a Boolean. Any other value leaves the flag false.
          if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
            if (objUnitPosVerified != null && objUnitPosVerified.equals("Y")) {
              isUnitPosVerified = true;
            }
          } else if (objUnitPosVerified instanceof Boolean) {
            isUnitPosVerified = (Boolean) objUnitPosVerified;
          }
          map.put(containerId, isUnitPosVerified);
        }
      }
    }

    // An empty slot gives the non-slot-specific railcar position that removed units go to.
    LocPosition posGeneral = LocPosition.createLocPosition(rcarv, "", null);
    Set<String> positions = newUnitsOnBoard.keySet();
    for (String slotNext : positions) {
      String newUnit = newUnitsOnBoard.get(slotNext);
      String oldUnit = existingUnitsOnBoard.get(slotNext);

      LocPosition newPos = LocPosition.createLocPosition(rcarv, slotNext, null);

      // Custom validation runs for every slot, unchanged ones included, and before any change to
      // the slot. A violation from it aborts the remaining slots.
      int op = this.calculatePositionUpdateScenario(newUnit, oldUnit);
      this.callCustomCode(newUnit, oldUnit, newPos);

      switch (op) {
        case RAIL_INV_NONE:
          if (newUnit != null && !newUnit.isEmpty()) {
            UnitFacilityVisit ufvNew = _railManagerPea.findActiveUfvForUnitDigits(newUnit);
            if (_programData != null) {
              // May store null when the unit is absent from the program data.
              ufvNew.setFieldValue(UnitField.UFV_VERIFIED_YARD_POSITION, map.get(newUnit));
            }
          }
          break;
        case RAIL_INV_ADD:
          try {
            this.addUnitToSlotSpecificRailcarPosition(slotNext, newUnit, map);
          } catch (BizViolation bv) {
            LOGGER.error("Exception occured while Inventorying Unit: " + bv);
            throw bv;
          }
          break;
        case RAIL_INV_REMOVE:
          removeUfvToNonSlotPosition(oldUnit, posGeneral, map.get(oldUnit));
          //remove unit from rail car position  - i.e. need to set the position to a non-slot-specific position
          HibernateApi.getInstance().flush();
          break;
        case RAIL_INV_MODIFIED:
          try {
            this.removeUfvToNonSlotPosition(oldUnit, posGeneral, map.get(oldUnit));
            if (!StringUtils.isEmpty(newUnit)) {
              this.addUnitToSlotSpecificRailcarPosition(slotNext, newUnit, map);
            }
          } catch (BizViolation bv) {
            // Throw the exception to operator.
            LOGGER.error("Exception occured while Inventorying Unit: " + bv);
            throw bv;
          }
          break;
        case RAIL_INV_BUMP:
          // There might be Multiple Units in the slot, of which one or none is the one received from the Inventorize.
          // All other units are moved out of the slot to the general railcar position.

          if ("+2".equals(newUnit)) {
            // Supplied value is just a number greater then one
            // Both the slot and the value of units is too ambiguous
            // Throw a No action behavior explaining can't determine what units you have in the slot
            BizViolation bvEx = BizViolation.create(RailPropertyKeys.DISAMBEGUATE_MULTIPLE_UNITS, null);
            throw bvEx;
          }

          List<String> unitIds = this.getUnitsOnBoardForSlot(slotNext);
          for (String unitId : unitIds) {
            if (!unitId.equals(newUnit)) {
              // Units bumped out of the slot are marked unverified.
              removeUfvToNonSlotPosition(unitId, posGeneral, false);
            } else {
              // The unit stays in its slot; only its verified flag is refreshed.
              UnitFacilityVisit ufvNew = _railManagerPea.findActiveUfvForUnitDigits(newUnit);
              if (_programData != null) {
                ufvNew.setFieldValue(UnitField.UFV_VERIFIED_YARD_POSITION, map.get(newUnit));
              }
            }
          }
          break;
        case RAIL_INV_SWAP:

          try {
            // Introduced to move the current unit from current rail position to new specific slot position.
            UnitFacilityVisit ufvOld = _railManagerPea.findActiveUfvForUnitDigits(oldUnit);
            // Swapping requires both units to have an active visit; otherwise a violation naming
            // the railcar visit is thrown.
            this.assertNonNullUfv(rcarv, oldUnit, ufvOld);

            UnitFacilityVisit ufvNew = _railManagerPea.findActiveUfvForUnitDigits(newUnit);
            this.assertNonNullUfv(rcarv, newUnit, ufvNew);

            // Old unit should be moved to general rail position before adding unit to new rail position.
            // If the user had not modified the old unit, tablet would always send the old unit.
            // After applying the load operation, the old unit may not be picked again and at the end,
            // there exists an entry for removal into _rcarvModified list
            if ((!newUnitsOnBoard.containsValue(oldUnit)) &&
                    (!_rcarvModifiedUnitList.contains(oldUnit))) {
              // If user has not modified the old unit position on tablet and the work instruction hasn't taken care of it.
              // Remove the old unit from existing rail car position.
              ufvOld.moveOrCorrectPosition(posGeneral, null);
            }
            ufvNew.moveOrCorrectPosition(newPos, null);
            if (_programData != null) {
              ufvNew.setFieldValue(UnitField.UFV_VERIFIED_YARD_POSITION, map.get(newUnit));
            }
            // Recording the unit stops a later slot that drops it from sending it back to the
            // general position.
            _rcarvModifiedUnitList.add(newUnit);

          } catch (BizViolation bv) {
            LOGGER.error("Exception occured while Loading Unit: " + bv);
            throw bv;
          }
          break;

      }
    }
  }

  /**
   * Runs the custom inventory validation for the new position of the slot.
   *
   * @param inNewUnit
   * @param inOldUnit
   * @param inNewPos
   * @throws BizViolation
   */
  private void callCustomCode(String inNewUnit, String inOldUnit, LocPosition inNewPos) throws BizViolation {
    FieldChanges fcs = new FieldChanges();
    Unit unit = null;
    fcs.setFieldChange(new FieldChange(InventoryField.POS_NAME, inNewPos.getPosName()));
    fcs.setFieldChange(new FieldChange(InventoryField.POS_SLOT, inNewPos.getPosSlot()));
    fcs.setFieldChange(new FieldChange(InventoryField.POS_LOC_TYPE, inNewPos.getPosLocType()));
    fcs.setFieldChange(new FieldChange(InventoryField.POS_LOC_ID, inNewPos.getPosLocId()));
    fcs.setFieldChange(new FieldChange(InventoryField.UNIT_ID, inOldUnit, inNewUnit));
    try {
      // A failed lookup is ignored, so custom validation then runs with a null unit.
      UnitFacilityVisit ufvnew = _railManagerPea.findActiveUfvForUnitDigits(inNewUnit);
      if (ufvnew != null) {
        unit = ufvnew.getUfvUnit();
      }
    } catch (BizViolation inBizViolation) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("ignoring an error to compute ufv for the custom code: " + inNewUnit + inBizViolation.getMessage());
      }
    }
    InventoryUtil.doCustomValidation(unit, fcs, "railInventoryProgram");
  }

  /**
   * Determine what operation we will be performing for a specific slot needs to be performed based on the Old Unit on
   * Board and the New Unit on Board
   *
   * @param inNewUnit unit id of new unit on board
   * @param inOldUnit unit id of old unit that was on board
   * @return the RAIL_INV_* operation code for the slot
   */
  private int calculatePositionUpdateScenario(String inNewUnit, String inOldUnit) {
    // Rules are checked in order, so an old "+2" yields BUMP whatever the new value is. Examples:
    // old "A" and new "A" gives NONE; old "A" and new "" gives REMOVE; old "" and new "A" gives
    // ADD; old "A" and new "B" gives SWAP if "B" sits in any slot of this visit's existing map,
    // otherwise MODIFIED.
    if ((StringUtils.isEmpty(inNewUnit)) && (StringUtils.isEmpty(inOldUnit))) {
      // Slot was originally empty and is still empty
      return RAIL_INV_NONE;
    } else if (!StringUtils.isEmpty(inOldUnit) && inOldUnit.equals("+2")) {
      // newly added ""+2" means two or more units on same pos/slot
      return RAIL_INV_BUMP;
    } else if (!StringUtils.isEmpty(inNewUnit) && !StringUtils.isEmpty(inOldUnit) && inNewUnit.equals(inOldUnit)) {
      // There was a unit but we don't want to change it so do nothing
      return RAIL_INV_NONE;
    } else if (!StringUtils.isEmpty(inOldUnit)) {
      if (!inOldUnit.equals(inNewUnit)) {
        if (StringUtils.isEmpty(inNewUnit)) {
          // Slot j Tier changed to empty relative to a track or other position
          return RAIL_INV_REMOVE;
        }

        // Slot j Tier change from a unit to another unit
        if (!checkIfUnitExistsOnRailcarVisit(inNewUnit)) {
          return RAIL_INV_MODIFIED;
        } else {
          // new unit already on Railcar Visit so swap the positions
          return RAIL_INV_SWAP;
        }
      } else {
        // Slot j Tier still holds the old unit
        return RAIL_INV_NONE;
      }
    } else if (!StringUtils.isEmpty(inNewUnit)) {
      // Slot j Tier changed from empty to a unit
      return RAIL_INV_ADD;
    } else {
      return RAIL_INV_NONE;
    }
  }

  /**
   * Adds unit to the rail car position.
   * <p/>
   * If unit is planned to a rail position, apply the rail car load of that unit,
   * otherwise just update position of unit thru slot picked inside the UFV.
   *
   * @param inSlotNext
   * @param inNewUnit
   */
  private void addUnitToSlotSpecificRailcarPosition(String inSlotNext, String inNewUnit, Map<String, Boolean> inVerifyFlagMap) throws BizViolation {
    RailcarVisit rcarv = RailcarVisit.hydrate(_rcarvGkey);
    UnitFacilityVisit ufvNew = null;
    try {
      ufvNew = _railManagerPea.findActiveUfvForUnitDigits(inNewUnit);
    } catch (BizViolation bizVoilation) {
      // Only the "no active units" violation falls through to the search among departed visits;
      // any other violation propagates.
      if (!InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS.equals(bizVoilation.getMessageKey())) {
        throw bizVoilation;
      }
    }
    // Exactly one departed rail visit must match the digits. That visit is reactivated and
    // reassigned to the railcar's inbound train visit.
    if (ufvNew == null) {// We dont have an active ufv for the container so find the unit amongst those that are departed
      SearchResults sr = this.getUnitFinder().findUfvOnRailByDigits(inNewUnit, true);
      if (sr.getFoundCount() == 0) {
        throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, null, inNewUnit);
      } else if (sr.getFoundCount() > 1) {
        throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, sr.getFoundCount());
      }
      ufvNew = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, sr.getFoundPrimaryKey());
      ufvNew.makeActive();


      // Make sure the unit gets the right IBCV
      TrainVisitDetails tvdtls = rcarv.getRcarvTrainVisitInbound();
      _railManagerPea.assignUnitToIBTrainVisit(tvdtls, ufvNew.getUfvUnit());
    }
    // The target slot position is built before validation because the custom validators receive
    // it.
    LocPosition rcarPos = LocPosition.createRailcarPosition(rcarv, inSlotNext, null);
    Railcar rcar = rcarv.getRcarvRailcar();
    String rcarId = rcar.getRcarId();

    // If rail car train outbound does not exist, don't validate cv.
    CarrierVisit obCv = ufvNew.getUfvActualObCv();
    TrainVisitDetails tvdlsOb = rcarv.getRcarvTrainVisitOutbound();
    LocPosition obPlannedpos = ufvNew.getFinalPlannedPosition();
    CarrierVisit obPlannedCv = obPlannedpos != null ? obPlannedpos.resolveOutboundCarrierVisit() : null;
    // Outbound checks apply only when the railcar has an outbound train and the unit's outbound
    // carrier is not generic. When the config allows it, inbound units bypass them.
    if (tvdlsOb != null) {
      CarrierVisit railObCv = tvdlsOb.getOutboundCv();
      if (!obCv.isGenericCv()) {
        boolean allowInventoryOfInboundUnit = RailConfig.RAIL_ALLOW_INV_ON_OB_RAILCAR.isOn(ContextHelper.getThreadUserContext());
        boolean ufvIsInbound = ufvNew.getUfvTransitState().equals(UfvTransitStateEnum.S20_INBOUND);
        if (!allowInventoryOfInboundUnit || !ufvIsInbound) {
          if (LocTypeEnum.VESSEL.equals(obCv.getCvCarrierMode()) || LocTypeEnum.TRUCK.equals(obCv.getCvCarrierMode())) {
            throw BizViolation.create(RailPropertyKeys.LOAD_TO_RAIL_NOT_ALLOWED_OB_VESSEL_OR_TRUCK, null, inNewUnit, rcarId);
          }
          //In Yard and outbound is Truck or Vessel or OB Train Without Plan
          if (ufvNew.getUfvLastKnownPosition().isYardPosition()
                  && !obCv.equals(railObCv)
                  && (obPlannedpos == null || (obPlannedCv != null && !obPlannedCv.equals(railObCv)))) {
            throw BizViolation.create(RailPropertyKeys.LOAD_TO_RAIL_NOT_ALLOWED_OB_TRAIN_NOPLAN, null, inNewUnit, rcarId);
          }
        }
      }
    } else {
      LOGGER.warn("Railcar " + rcarId + " is not associated with any Outbound Train.");
    }

    // Set the UFV verify flag if program data was supplied
    if (_programData != null) {
      Object objUnitVerified = inVerifyFlagMap.get(inNewUnit);
      if (objUnitVerified != null) {
        ufvNew.setFieldValue(UnitField.UFV_VERIFIED_YARD_POSITION, objUnitVerified);
      }
    }


    // Handle the Easy case where the Unit is already being tracked within THIS Rail Visit
    if (checkIfUnitExistsOnRailcarVisit(inNewUnit)) {
      LOGGER.debug("Fixing position of UFV " + inNewUnit + " within the same Railcar Visit " + rcarId);
      ufvNew.moveOrCorrectPosition(rcarPos, null);
      _rcarvModifiedUnitList.add(inNewUnit);
      return;
    }

    // If not the easy case
    LocPosition ufvCurrentPosition = ufvNew.getUfvLastKnownPosition();
    // Units on a train or railcar follow the correction without validation.
    if (isRailPosition(ufvCurrentPosition)) {
      // Assume if the unit is on a train or Rail car we just follow the correction
      LOGGER.debug("Fixing position of UFV " + inNewUnit + " on a Train/Railcar to " + rcarId);
      ufvNew.moveOrCorrectPosition(rcarPos, null);

      TrainVisitDetails tvdtls = rcarv.getRcarvTrainVisitInbound();
      CarrierVisit ufvIbcv = ufvNew.getUfvActualIbCv();
      // The inbound visit is changed only while the unit is still before the yard state, so units
      // already in the yard keep their inbound carrier.
      if (tvdtls != null && !tvdtls.getCvdCv().equals(ufvIbcv) && ufvNew.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
        LOGGER.debug("Changing IB Visit of UFV " + inNewUnit + " with Railcar Visit" + rcarId + "Inbound Train Visit" + tvdtls.getCvdCv().getCvId());
        ufvNew.updateActualIbCv(tvdtls.getCvdCv());
      } else {
        LOGGER.warn("Detected a difference between railcar " + rcarId + "IB Train Visit and the Unit " + inNewUnit +
                "IB carrier but leaving it untouched because railcar has a null IB carrier or the Train Visit is" +
                "for an outbound train");
      }

      _rcarvModifiedUnitList.add(inNewUnit);
      return;
    } else {
      // Otherwise the unit is in the yard or on another carrier and must pass validation first
      String rcarTypeId = rcar.getRcarRailcarTemplateType().toString(); // Retrieves the Template name defined on railcar.

      // A null last known position counts as neither yard nor carrier, so the unit is refused
      // below.
      boolean isYardPosition = (ufvCurrentPosition != null && ufvCurrentPosition.isYardPosition());
      boolean isCarrierPosition = (ufvCurrentPosition != null && ufvCurrentPosition.isCarrierPosition());
      boolean isAllowedToInventoryFromYard = false;
      boolean isAllowedToInventoryFromCarrier = false;
      if (isYardPosition) {
        LOGGER.info("Unit " + inNewUnit + " is currently in Yard and has been corrected to a Railcar position.");
        isAllowedToInventoryFromYard = railcarInventoryValidateFromYard(ufvNew, rcarPos);
      }
      if (isCarrierPosition) {
        LOGGER.info("Unit " + inNewUnit + " is currently on board a Carrier and has been corrected to a Railcar position.");
        isAllowedToInventoryFromCarrier = railcarInventoryValidateFromCarrier(ufvNew, rcarPos);
      }
      if (!isAllowedToInventoryFromYard && !isAllowedToInventoryFromCarrier) {
        throw BizViolation.create(RailPropertyKeys.ATTEMPT_TO_LOAD_INYARD_UNIT_NOT_IN_YARD_OR_TRAIN, null, inNewUnit, rcarId);
      }
      LocPosition plannedPos = ufvNew.getFinalPlannedPosition();
      // A unit planned to a rail position is loaded through the rail manager, which requires the
      // railcar to have an outbound train. Otherwise its position is only corrected.
      if (plannedPos != null && isRailPosition(plannedPos)) {
        TrainVisitDetails rcarvObTrain = rcarv.getRcarvTrainVisitOutbound();
        if (rcarvObTrain == null) {
          throw BizViolation.create(RailPropertyKeys.ATTEMPT_TO_LOAD_INYARD_UNIT_NO_OB_TRAIN_FOR_RCAR, null, inNewUnit, rcarId);
        }
        // Loads by unit id into the outbound train using the railcar's outbound sequence and the
        // resolved slot.
        getRailManager().loadUnitToRailcar(rcarvObTrain, inNewUnit, rcarId, rcarTypeId, rcarv.getRcarvOutSeq(), inSlotNext);
        _rcarvModifiedUnitList.add(inNewUnit);
      } else {
        ufvNew.moveOrCorrectPosition(rcarPos, null);
        _rcarvModifiedUnitList.add(inNewUnit);
      }
    }
  }

  /**
   * Checks whether a unit in the yard may be inventoried to the railcar position, using the custom
   * validation if one is active, otherwise the unit's plan and rail carriers.
   *
   * @param inUfv
   * @param inPos
   * @return boolean return a boolean  value whether it should be added to Rail car
   */
  boolean railcarInventoryValidateFromYard(@NotNull UnitFacilityVisit inUfv, @NotNull LocPosition inPos) {
    LOGGER.debug("In railcarInventoryValidateFromYard");
    Map map = invokeCustomValidation(inUfv.getUfvGkey(), inPos).getParameters();
    ArgoExtensionResponse response = (ArgoExtensionResponse) map.get(GROOVY_RESPONSE);
    // An enabled custom extension decides alone; its stored result is returned and the built-in
    // checks are skipped.
    if (!shouldInvokeBuiltInValidations(response.getStatus())) {
      return (Boolean) map.get(GROOVY_RET_VALUE);
    }
    LocPosition plannedPos = inUfv.getFinalPlannedPosition();
    if (plannedPos != null && isRailPosition(plannedPos)) {
      LOGGER.debug("Unit " + inUfv.getUfvUnit().getUnitId() + " is in yard and planned to be loaded to a rail position. Will return true");
      return true;
    }
    CarrierVisit ibCv = inUfv.getUfvActualIbCv();
    CarrierVisit obCv = inUfv.getUfvActualObCv();
    // Without a rail plan, the unit is allowed only when its inbound or outbound carrier is a
    // train.
    if (LocTypeEnum.TRAIN.equals(ibCv.getCvCarrierMode()) || LocTypeEnum.TRAIN.equals(obCv.getCvCarrierMode())) {
      LOGGER.debug("");
      return true;
    } else {
      LOGGER.debug("In yard Unit without plan and rail carrier is inventoried on to a railcar ");
      return false;
    }
  }

  /**
   * Checks whether a unit on another carrier may be inventoried to the railcar position; only a custom
   * validation can allow it.
   */
  boolean railcarInventoryValidateFromCarrier(@NotNull UnitFacilityVisit inUfv, @NotNull LocPosition inPos) {
    LOGGER.debug("In railcarInventoryValidateFromCarrier");
    Map map = invokeCustomValidation(inUfv.getUfvGkey(), inPos).getParameters();
    ArgoExtensionResponse response = (ArgoExtensionResponse) map.get(GROOVY_RESPONSE);
    if (!shouldInvokeBuiltInValidations(response.getStatus())) {
      return (Boolean) map.get(GROOVY_RET_VALUE);
    }
    // With no custom extension, moving a unit from another carrier is always refused.
    return false;
  }

  /**
   * Invokes the custom inventory correction validator and stores its response and result in the context parameters.
   */
  private ArgoExtensionContext invokeCustomValidation(Serializable inUfvGkey, LocPosition inPosition) {
    UserContext uc = ContextHelper.getThreadUserContext();
    final ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "CustomInventoryCorrectionValidator", null);
    extensionContext.setParameter("UFV_GKEY", inUfvGkey);
    extensionContext.setParameter("LOC_POSITION", inPosition);
    extensionContext.setParameter("TRIGGER", "VALIDATE_RAILCAR");
    ICustomInventoryCorrectionValidatorHandler handler = (ICustomInventoryCorrectionValidatorHandler) PortalApplicationContext.getBean("customInventoryCorrectionValidatorHandler");
    ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
    // The handler's result is read after invoke. The parameter names match GROOVY_RET_VALUE and
    // GROOVY_RESPONSE, which the callers read back.
    boolean validation = handler.isRailPositionValid();
    extensionContext.setParameter("RET_VALUE", validation);
    extensionContext.setParameter("RESPONSE", response);
    return extensionContext;
  }

  /**
   * Handle a case where a unit has been modified from a slot to something other than a slot
   * because the user is planning on doing something with this other then just loading it
   *
   * @param inOldUnit
   * @param inPosGeneral
   * @param inIsVerified
   * @throws BizViolation
   */
  private void removeUfvToNonSlotPosition(String inOldUnit, LocPosition inPosGeneral, Boolean inIsVerified) throws BizViolation {
    try {
      UnitFacilityVisit ufv = _railManagerPea.findActiveUfvForUnitDigits(inOldUnit);
      assertNonNullUfv(null, inOldUnit, ufv);
      // Skip the move if this run has already placed the unit in a slot, so a later slot that lost
      // the unit does not pull it back to the general position. The verified flag is still
      // written, with null stored as false.
      if (!_rcarvModifiedUnitList.contains(inOldUnit)) {
        ufv.moveOrCorrectPosition(inPosGeneral, null);
      }
      ufv.setFieldValue(UnitField.UFV_VERIFIED_YARD_POSITION, (inIsVerified == null) ? Boolean.FALSE : inIsVerified);
    } catch (BizViolation bv) {
      // A unit with no active visit is skipped without error, so removing a unit that has already
      // left does not abort the platform.
      if (!InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS.equals(bv.getMessageKey())) {
        LOGGER.error("Exception Occured while creating ufv1: " + bv);
        throw bv;
      }
    }
  }

  private Boolean isRailPosition(LocPosition inPOsition) {
    LocTypeEnum locType = inPOsition.getPosLocType();
    return locType.equals(LocTypeEnum.TRAIN) || locType.equals(LocTypeEnum.RAILCAR);
  }

  /**
   * Built-in validations apply only when no custom extension is present or it is disabled.
   */
  boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus) {
    // Any other status means a custom extension ran, and its result replaces the built-in rules.
    return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) || ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
  }

  /**
   * Checks whether the Unit exists already on the Railcar Visit.
   *
   * @param inUnitId
   * @return true if the unit is on board any platform of the railcar visit
   */
  private boolean checkIfUnitExistsOnRailcarVisit(String inUnitId) {
    // Every platform of the existing map is searched, so a unit on another platform of the same
    // visit counts as on board.
    boolean unitExists = false;
    Collection<Map<String, String>> allUnitsOnBoard = _rcarvExistingUnitsOnBoard.values();
    for (Map<String, String> unitsOnBoard : allUnitsOnBoard) {
      if (unitsOnBoard.containsValue(inUnitId)) {
        unitExists = true;
        break;
      }
    }
    return unitExists;
  }

  /**
   * Throws error if ufv is null saying Unit inNewUnit is not attached to the Railcar Visit.
   *
   * @param inNewUnit
   * @param inUfvNew
   * @throws BizViolation
   */
  private void assertNonNullUfv(RailcarVisit inRailcarVisit, String inNewUnit, UnitFacilityVisit inUfvNew) throws BizViolation {
    if (inUfvNew == null) {
      // When no visit is given, the message carries an empty visit id.
      String rcvId = inRailcarVisit == null ? "" : inRailcarVisit.getRcarvId();
      BizViolation bvEx = BizViolation.create(RailPropertyKeys.NO_UNITS_ATTACHED_TO_RAILCARVISIT, null, inNewUnit, rcvId);
      throw bvEx;
    }
  }

  /**
   * Returns the ids of the units on board the platform, tier and slot resolved from the given slot.
   */
  private List<String> getUnitsOnBoardForSlot(@NotNull String inSlot) throws BizViolation {
    RailcarVisit rcarv = RailcarVisit.hydrate(_rcarvGkey);
    Railcar rcar = rcarv.getRcarvRailcar();
    // The slot string resolves to a platform, a tier and a 20-foot slot number.
    Map<String, Object> parseResult = rcar.resolveSlotToPlatform(inSlot);
    RailcarPlatform rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
    Long tier = (Long) parseResult.get("TIER");
    Long slot = (Long) parseResult.get("SLOT_20");
    return rcarv.getUnitsOnBoard(rcarPlatform, tier, slot, false);
  }

  private UnitFinder getUnitFinder() {
    return (UnitFinder) Roastery.getBean("unitFinder");
  }

  private RailManager getRailManager() {
    return (RailManager) Roastery.getBean("railManager");
  }

  private static final Logger LOGGER = Logger.getLogger(RailcarInventoryUpdater.class);

}
