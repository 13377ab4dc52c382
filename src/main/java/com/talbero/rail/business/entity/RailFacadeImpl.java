/*
 * Turns rail requests from the UI or other clients into changes to units, railcars, train visits
 * and routing. Each public method reads its inputs from a BizRequest, either from the first
 * CrudOperation's field changes and primary keys or from named parameters. It loads or finds the
 * entities it needs through HibernateApi and static finders, then hands the real work to managers
 * looked up from Roastery by bean name, such as "railManager", "unitManager" and "carrierManager".
 * Results go back in the BizResponse as a ValueObject of fields, a CrudResult holding the new key,
 * user messages, or a query result that carries a background job name. The class has no instance
 * state: the thread's facility, complex and user context come from ContextHelper, and the only
 * shared values are static constants.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.CarrierVisitPhaseRules;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.IRailcarVisitLocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.PointCall;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.model.RailFacade;
import com.talbero.rail.business.util.RailBizUtil;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facade class for the Rail module.  This is meant to be the only entry point into the rail module.
 *
 */
public class RailFacadeImpl implements RailFacade {

  /**
   * Implementation of the createOutboundRailCtr query.  Takes the BizRequest and fields off of it so they
   * don't have to be pulled off elsewhere, and passes them to the RailManager.  Responsible for returning
   * BizViolations.
   */
  public void createOutboundRailCtr(BizRequest inRequest,
                                    BizResponse inOutResponse) throws BizViolation {
    // Only the first CrudOperation is read, so the request must carry at least one; any later
    // operations are ignored.
    Iterator inputIter = inRequest.getCrudOperationIterator();
    CrudOperation crud = (CrudOperation) inputIter.next();
    FieldChanges fields = crud.getFieldChanges();
    // When the caller picked an existing unit by key, that unit's primary equipment full id is
    // written into the field changes. It overrides any equipment id typed into the form, so the
    // manager below always sees a single source for the id.
    Serializable[] pKeys = (Serializable[]) crud.getPrimaryKeys();
    if (pKeys != null && pKeys.length > 0) {
      Unit unit = Unit.hydrate(pKeys[0]);
      fields.setFieldChange(new FieldChange(RailCompoundField.UNIT_UE_EQ_ID,
                                            unit.getUnitPrimaryUe().getUeEquipment().getEqIdFull()));
    }
    // By this point the equipment id must come either from the selected unit or from the form. If
    // it is absent, a SEVERE message is added and the method returns without a CrudResult, so the
    // caller gets no new key.
    FieldChange fieldEq = fields.getFieldChange(RailCompoundField.UNIT_UE_EQ_ID);
    if (fieldEq == null) {
      RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.FULL_ID_FOUND_NONE,
                                                      null, null);
      return;
    }
    //Pass the task off to the RailManager to do the heavy lifting.
    RailManager rManager = (RailManager) Roastery.getBean("railManager");
    // Holds the unit gkey that assignToOBTrain returns; it becomes the "new instance" key reported
    // to the caller.
    Long unitGkey;
    try {
      unitGkey = rManager.assignToOBTrain(fields);
    } catch (BizViolation bizViolation) {
      // Violations are not rethrown. They are turned into messages through appendExceptionChain,
      // and the early return skips the CrudResult, so a failed assignment shows as messages with
      // no key.
      RailBizUtil.appendExceptionChain(bizViolation);
      return;
    }
    //This is weird.  Basically, if you want the airlock to return the new object's key, you
    //need a crud result.
    CrudResult cr = new CrudResult();
    // Registering the unit gkey as a new instance key is how the caller receives the created or
    // assigned unit's key.
    cr.registerNewInstanceKey(unitGkey);
    inOutResponse.addCrudResult(cr);
  }

  /**
   * Creates a rail ctr via creating a new preadvised unit. The response key in the results will contain the new
   * ufv gkey.
   */
  public void createAdvancedInboundRailCtr(BizRequest inBizRequest, BizResponse inOutResponse) throws BizViolation {
    // The empty result ValueObject is attached before any work starts. Its fields (digits,
    // railcar, slot, UFV gkey) are filled only near the end, once a UFV exists.
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    // Fields argument contains values from the New Advanced Inbound Rail Ctr Rqst: Inbound Rail Ctr form. All fields in
    // this input form are opational, we just retrieve and set them.
    Iterator inputIter = inBizRequest.getCrudOperationIterator();
    CrudOperation crud = (CrudOperation) inputIter.next();
    FieldChanges fields = crud.getFieldChanges();

    // The thread's complex supplies the generic carrier visit used as the outbound carrier, and
    // the thread's facility is where the unit is preadvised.
    Complex complex = ContextHelper.getThreadComplex();
    Facility facility = ContextHelper.getThreadFacility();

    String equipmentId = null;
    MetafieldId metafield = InventoryField.UNIT_EQUIPMENT;
    // Compound metafield from unit equipment to its full id. The value is turned into a String
    // with toString, so any non-null value type is accepted.
    metafield = MetafieldIdFactory.getCompoundMetafieldId(metafield, ArgoRefField.EQ_ID_FULL);
    if (fields.getFieldChange(metafield) != null) {
      equipmentId = fields.getFieldChange(metafield).getNewValue().toString();
    }

    metafield = InventoryField.UNIT_EQUIPMENT;
    metafield = MetafieldIdFactory.getCompoundMetafieldId(metafield, ArgoRefField.EQ_EQUIP_TYPE);
    Long equipmentTypeGKey = null;
    if (fields.getFieldChange(metafield) != null) {
      equipmentTypeGKey = (Long) fields.getFieldChange(metafield).getNewValue();
    }
    // Resolves the equipment type entity from the gkey picked on the form, to pass to the
    // preadvise call.
    EquipType equipmentType = (EquipType) HibernateApi.getInstance().load(EquipType.class, equipmentTypeGKey);

    Long ibRailVisitGKey = null;
    if (fields.getFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT) != null) {
      ibRailVisitGKey = (Long) fields.getFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT).getNewValue();
    }
    // The inbound rail visit gkey names TrainVisitDetails. Its CarrierVisit becomes the unit's
    // inbound carrier, and its railroad owns any railcar created below.
    TrainVisitDetails ibTrainVisitDetails = TrainVisitDetails.hydrate(ibRailVisitGKey);
    CarrierVisit carrierVisit = ibTrainVisitDetails.getCvdCv();

    UnitCategoryEnum category = null;
    if (fields.getFieldChange(InventoryField.UNIT_CATEGORY) != null) {
      category = (UnitCategoryEnum) fields.getFieldChange(InventoryField.UNIT_CATEGORY).getNewValue();
    }

    FreightKindEnum freightKind = null;
    if (fields.getFieldChange(InventoryField.UNIT_FREIGHT_KIND) != null) {
      freightKind = (FreightKindEnum) fields.getFieldChange(InventoryField.UNIT_FREIGHT_KIND).getNewValue();
    }
    String railcarId = null;
    if (fields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR) != null) {
      railcarId = (String) fields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR).getNewValue();
    }
    Long railcarTypeGKey = null;
    if (fields.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE) != null) {
      railcarTypeGKey = (Long) fields.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue();
    }
    // The railcar type is used only when a new railcar has to be created for the given railcar id.
    RailcarType railcarType = (RailcarType) HibernateApi.getInstance().load(RailcarType.class, railcarTypeGKey);

    RailcarVisit railcarVisit = null;
    // With no railcar id, railcarVisit stays null and the arrival position built later refers to
    // no railcar visit.
    if (railcarId != null) {
      // The railcar is found by id or created with the given type under the inbound train's
      // railroad. Then an active railcar visit on that inbound train is found or created, and the
      // container will sit on that visit.
      Railcar railcar = Railcar.findOrCreateRailcar(railcarId, railcarType, ibTrainVisitDetails.getRvdtlsRR());
      RailManager rm = (RailManager) Roastery.getBean("railManager");
      railcarVisit = rm.findOrCreateActiveRailcarVisit(ibTrainVisitDetails, null, railcar, null, null, null, null);
    }

    Long lineOperatorGKey = null;
    if (fields.getFieldChange(InventoryField.UNIT_LINE_OPERATOR) != null) {
      lineOperatorGKey = (Long) fields.getFieldChange(InventoryField.UNIT_LINE_OPERATOR).getNewValue();
    }
    // The line operator is loaded from the gkey on the form and passed to the preadvise call.
    ScopedBizUnit lineOperator = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, lineOperatorGKey);

    // POD1 is resolved here so it can be handed to findOrCreatePreadvisedUnit. The same gkey is
    // applied again through setPod further down, which also checks it against the itinerary.
    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING, InventoryField.RTG_P_O_D1);
    RoutingPoint pod = null;
    if (fields.getFieldChange(metafield) != null) {
      Long portOfDischarge1GKey = (Long) fields.getFieldChange(metafield).getNewValue();
      pod = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, portOfDischarge1GKey);
    }

    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
    // Finds or creates the preadvised unit's facility visit at this facility. The inbound carrier
    // is the train visit, the outbound carrier is the complex's generic carrier visit, the data
    // source is USER_LCL, and an empty string is passed as one argument. Everything after this
    // edits that UFV and its unit.
    UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(
            facility, equipmentId, equipmentType, category, freightKind, lineOperator,
            carrierVisit, CarrierVisit.getGenericCarrierVisit(complex), DataSourceEnum.USER_LCL, "", pod);

    Unit unit = ufv.getUfvUnit();
    // Tracking must start before any unit update below. endTrackingFieldChanges then returns every
    // change made in this method, and the routing subset is taken from that to decide whether a
    // reroute event is recorded.
    unit.startTrackingFieldChanges();

    //Preadvise Unit initially gets gross weight in UFV.  We want it in UFV.Unit via GrossWeightSourceEnum.USER
    unit.updateGrossWeightSource(GrossWeightSourceEnum.USER);

    String slotId = null;
    if (fields.getFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT) != null){
      slotId = (String) fields.getFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT).getNewValue();
    }
    // A missing slot becomes the empty string, so a railcar position is still created and applied
    // even when the user gave no slot.
    if (slotId == null) {
      slotId = "";
    }
    // Builds a railcar position on the railcar visit and sets it as the UFV's arrival position.
    // The UFV's last known position is read later for the returned slot and for rail cone status.
    LocPosition pos = LocPosition.createRailcarPosition(railcarVisit, slotId,"");
    ufv.updatePositionForArrivingUnit(pos);

    // Both the actual and the advised gross weight come from one entered value. The advised weight
    // is read back from the unit after the first update, so it equals whatever the unit stored.
    if (fields.getFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG) != null) {
      Double grossWeight = (Double) fields.getFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG).getNewValue();
      if (grossWeight != null) {
        unit.updateGoodsAndCtrWtKg(grossWeight);
        unit.updateGoodsAndCtrWtKgAdvised(unit.getUnitGoodsAndCtrWtKg());
      }
    }

    // The visit details of the inbound carrier give the itinerary used to check POL and POD1. When
    // there is no carrier visit this is null, and setPol and setPod then leave routing unchanged.
    VisitDetails cvd = (carrierVisit == null) ? null : carrierVisit.getCvCvd();

    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING, InventoryField.RTG_P_O_L);
    if (fields.getFieldChange(metafield) != null) {
      Long portOfLoadGKey = (Long) fields.getFieldChange(metafield).getNewValue();
      // setPol loads the routing point and sets it as POL only when the visit has an itinerary. It
      // throws a BizFailure for a non-export unit whose POL is not in that itinerary.
      setPol(cvd, portOfLoadGKey, unit);
    }

    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING, InventoryField.RTG_P_O_D1);
    if (fields.getFieldChange(metafield) != null) {
      Long portOfDischarge1GKey = (Long) fields.getFieldChange(metafield).getNewValue();
      // Same rule as POL, applied to the first port of discharge.
      setPod(cvd, portOfDischarge1GKey, unit);
    }

    // The three special stow fields are handled the same way. A null gkey or an entity that cannot
    // be loaded leaves that stow slot as it was.
    if (fields.getFieldChange(InventoryField.UNIT_SPECIAL_STOW) != null) {
      Long specialStowGKey = (Long) fields.getFieldChange(InventoryField.UNIT_SPECIAL_STOW).getNewValue();
      if (specialStowGKey != null) {
        SpecialStow specialStow = (SpecialStow) HibernateApi.getInstance().load(SpecialStow.class,
                                                                                        specialStowGKey);
        if (specialStow != null) {
          unit.updateSpecialStow(specialStow);
        }
      }
    }

    if (fields.getFieldChange(InventoryField.UNIT_SPECIAL_STOW2) != null) {
      Long specialStow2GKey = (Long) fields.getFieldChange(InventoryField.UNIT_SPECIAL_STOW2).getNewValue();
      if (specialStow2GKey != null) {
        SpecialStow specialStow = (SpecialStow) HibernateApi.getInstance().load(SpecialStow.class,
                                                                                        specialStow2GKey);
        if (specialStow != null) {
          unit.updateSpecialStow2(specialStow);
        }
      }
    }

    if (fields.getFieldChange(InventoryField.UNIT_SPECIAL_STOW3) != null) {
      Long specialStow3GKey = (Long) fields.getFieldChange(InventoryField.UNIT_SPECIAL_STOW3).getNewValue();
      if (specialStow3GKey != null) {
        SpecialStow specialStow = (SpecialStow) HibernateApi.getInstance().load(SpecialStow.class,
                                                                                        specialStow3GKey);
        if (specialStow != null) {
          unit.updateSpecialStow3(specialStow);
        }
      }
    }

    // The original port of loading goes straight onto the routing, with no itinerary check, and
    // only when the unit already has a routing.
    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING, InventoryField.RTG_O_P_L);
    if (fields.getFieldChange(metafield) != null) {
      Long originalPortOfLoadingGKey = (Long) fields.getFieldChange(metafield).getNewValue();
      if (originalPortOfLoadingGKey != null) {
        RoutingPoint originalPortOfLoading = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class,
                                                                                                    originalPortOfLoadingGKey);
        if (originalPortOfLoading != null) {
          Routing routing = unit.getUnitRouting();
          if (routing != null) {
            routing.setRtgOPL(originalPortOfLoading);
          }
        }
      }
    }

    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING, InventoryField.RTG_P_O_D2);
    if (fields.getFieldChange(metafield) != null) {
      Long secondPortOfDischargeGKey = (Long) fields.getFieldChange(metafield).getNewValue();
      if (secondPortOfDischargeGKey != null) {
        RoutingPoint secondPortOfDischarge = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class,
                                                                                                    secondPortOfDischargeGKey);
        if (secondPortOfDischarge != null) {
          Routing routing = unit.getUnitRouting();
          if (routing != null) {
            routing.setRtgPOD2(secondPortOfDischarge);
          }
        }
      }
    }

    // The goods destination is set only when the unit has goods; a null value leaves the current
    // destination alone.
    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_GOODS, InventoryField.GDS_DESTINATION);
    if (fields.getFieldChange(metafield) != null) {
      String goodsDestination = (String) fields.getFieldChange(metafield).getNewValue();
      if (goodsDestination != null) {
        Goods goods = unit.getGoods();
        if (goods != null) {
          goods.setDestination(goodsDestination);
        }
      }
    }

    // The intended outbound carrier is stored on the UFV, not the unit, as a raw gkey.
    // getExistingEquipmentFields reads it back through getUfvObCv.
    if (fields.getFieldChange(InventoryBizMetafield.UNIT_INTENDED_OB_CV) != null){
      // Set the CV in the UFV
      Long intendedOutboundCarrierGKey = (Long) fields.getFieldChange(InventoryBizMetafield.UNIT_INTENDED_OB_CV).getNewValue();
      if (intendedOutboundCarrierGKey != null) {
       ufv.setUfvObCv(intendedOutboundCarrierGKey);
      }
    }
    //Declared Inbound Carrier
    if (fields.hasFieldChange(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER)) {
      // The declared inbound carrier key names VisitDetails, not CarrierVisit, so the carrier
      // visit is reached through getCvdCv.
      Serializable declaredIbCvGkey = (Serializable) fields.getFieldChange(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER).getNewValue();
      if (declaredIbCvGkey != null) {
        VisitDetails vd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, declaredIbCvGkey);
        CarrierVisit cv = vd.getCvdCv();
        // A generic carrier visit cannot be the declared inbound carrier. This throws a
        // BizViolation instead of adding a message, so processing stops at this point.
        if (cv != null && cv.isGenericCv()) {
          throw BizViolation.create(RailPropertyKeys.DECL_IB_CARRIER_GENERIC_CV_NOT_PERMITTED, null);
        }
        unit.updateDeclaredIbCv(cv);
      }
    }

    // The commodity is applied only when the key loads an entity and the unit has goods.
    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_GOODS, InventoryField.GDS_COMMODITY );
    if (fields.getFieldChange(metafield) != null) {
      Long goodsCommodityGKey = (Long) fields.getFieldChange(metafield).getNewValue();
      if (goodsCommodityGKey != null) {
        Commodity goodsCommodity = (Commodity) HibernateApi.getInstance().load(Commodity.class,
                                                                                        goodsCommodityGKey);
        if (goodsCommodity != null) {
          Goods goods = unit.getGoods();
          if (goods != null) {
            goods.setCommodity(goodsCommodity);
          }
        }
      }
    }

    // A nested compound field: goods, then reefer requirements, then required temperature in
    // Celsius.
    metafield = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_GOODS, InventoryField.GDS_REEFER_RQMNTS );
    metafield = MetafieldIdFactory.getCompoundMetafieldId(metafield, InventoryField.RFREQ_TEMP_REQUIRED_C);
    if (fields.getFieldChange(metafield) != null) {
      Double rFreqTempRequiredC = (Double) fields.getFieldChange(metafield).getNewValue();
      if (rFreqTempRequiredC != null) {
        GoodsBase goods = (GoodsBase) unit.getGoods();
        if (goods != null) {
          ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
          // Existing reefer requirements only get their temperature changed, and the
          // requires-power flag is left as it is.
          if (reeferRqmnts != null) {
            reeferRqmnts.setRfreqTempRequiredC(rFreqTempRequiredC);
          }
          else {
            // With no reefer requirements yet, new ones are created and attached. Because the
            // temperature just set is non-null, the expression below always sets
            // UNIT_REQUIRES_POWER to true.
            reeferRqmnts = new ReeferRqmnts();
            reeferRqmnts.setRfreqTempRequiredC(rFreqTempRequiredC);
            goods.setGdsReeferRqmnts(reeferRqmnts);
            //Temp is entered, set the unit requires power flag
            unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, reeferRqmnts.getRfreqTempRequiredC() != null);
          }
        }
      }
    }


    // BKG_AND_ERO holds the key of either a booking or an equipment receive order. EQO_ITEM, which
    // is optional, picks a line within that order.
    if (fields.hasFieldChange(InventoryBizMetafield.BKG_AND_ERO)) {
      Serializable bkgEro = (Serializable) fields.getFieldChange(InventoryBizMetafield.BKG_AND_ERO).getNewValue();

      if (bkgEro != null) {
        Long eqoiGkey = null;
        if (fields.hasFieldChange(InventoryBizMetafield.EQO_ITEM)) {
          eqoiGkey = (Long) fields.getFieldChange(InventoryBizMetafield.EQO_ITEM).getNewValue();
        }

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager)
                Roastery.getBean("equipmentOrderManager");

        // The order sub type decides the path. A booking goes through preadviseExportFromBarge,
        // and any other sub type goes through preadviseEquipment.
        EquipmentOrderSubTypeEnum orderSubType = equipOrdMgr.getEquipmentOrderSubType(bkgEro);
        if (EquipmentOrderSubTypeEnum.BOOK.equals(orderSubType)) {
          //need to create a booking EBO and preadvise/associate the unit with the booking

          BizResponse orderResp = equipOrdMgr.preadviseExportFromBarge(ufv.getUfvGkey(),
                                                                       new Long((String) bkgEro),
                                                                       eqoiGkey,
                                                                       fields.getFieldChange(UnitField.UNIT_CATEGORY) == null
                                                                               ? unit.getUnitCategory()
                                                                               : (UnitCategoryEnum) fields.getFieldChange(UnitField.UNIT_CATEGORY).getNewValue());
          // Messages from the booking preadvise are copied into this request's response so the
          // user sees them.
          List orderMsgs = orderResp.getMessages();
          for (Object error : orderMsgs) {
            inOutResponse.appendMessage((MetafieldUserMessage) error);
          }

          // After the booking preadvise, the railcar position is built again with the same railcar
          // visit and slot and applied to the UFV. This time null, rather than the empty string,
          // is the third argument.
          pos = LocPosition.createRailcarPosition(railcarVisit, slotId, null);
          ufv.updatePositionForArrivingUnit(pos);
        } else {
          // For a non-booking order the equipment is preadvised against the order. A
          // UNIT_PREADVISE event is then recorded on the UFV's unit, which the booking path does
          // not do here.
          equipOrdMgr.preadviseEquipment(bkgEro, ufv, eqoiGkey);
          ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
          Unit preAdvisedUnit = ufv.getUfvUnit();
          srvcMgr.recordEvent(EventEnum.UNIT_PREADVISE, null, null, null, preAdvisedUnit);
        }
      }
    }

    // The seals are written only when at least one seal field is present. Seals not supplied are
    // passed as null: if only SEAL_NBR2 is given as "S2", updateSeals(null, "S2", null, null) is
    // called.
    boolean isSealEntered = false;

    String sealnbr1 = null;
    if (fields.hasFieldChange(UnitField.UNIT_SEAL_NBR1) && fields.getFieldChange(UnitField.UNIT_SEAL_NBR1) != null) {
      sealnbr1 = (String) fields.getFieldChange(UnitField.UNIT_SEAL_NBR1).getNewValue();
      isSealEntered = true;
    }
    String sealnbr2 = null;
    if (fields.hasFieldChange(UnitField.UNIT_SEAL_NBR2) && fields.getFieldChange(UnitField.UNIT_SEAL_NBR2) != null) {
      sealnbr2 = (String) fields.getFieldChange(UnitField.UNIT_SEAL_NBR2).getNewValue();
      isSealEntered = true;
    }
    String sealnbr3 = null;
    if (fields.hasFieldChange(UnitField.UNIT_SEAL_NBR3) && fields.getFieldChange(UnitField.UNIT_SEAL_NBR3) != null) {
      sealnbr3 = (String) fields.getFieldChange(UnitField.UNIT_SEAL_NBR3).getNewValue();
      isSealEntered = true;
    }
    String sealnbr4 = null;
    if (fields.hasFieldChange(UnitField.UNIT_SEAL_NBR4) && fields.getFieldChange(UnitField.UNIT_SEAL_NBR4) != null) {
      sealnbr4 = (String) fields.getFieldChange(UnitField.UNIT_SEAL_NBR4).getNewValue();
      isSealEntered = true;
    }

    if (isSealEntered) {
      unit.updateSeals(sealnbr1, sealnbr2, sealnbr3, sealnbr4);
    }

    //Updates VGM Data
    if (fields.hasFieldChange(UnitField.UNIT_VGM_ENTITY) && fields.getFieldChange(UnitField.UNIT_VGM_ENTITY) != null) {
      // The VGM entity is applied whenever the field change is present, even if its value is null.
      String vgmEntity = (String) fields.getFieldChange(UnitField.UNIT_VGM_ENTITY).getNewValue();
      unit.updateVerifiedEntity(vgmEntity);
    }
    if (fields.hasFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) &&
            fields.getFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) != null) {
      Double vgmWt = (Double) fields.getFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS).getNewValue();
      // The verified gross mass is likewise applied whenever present. It is separate from the
      // gross weight set earlier from UNIT_GOODS_AND_CTR_WT_KG.
      unit.updateVerifiedGrossMassWtKg(vgmWt);
    }

    // Must end tracking field changes on unit, and not on UFV, or the return field will be unit/rqrd.
    FieldChanges fc = unit.endTrackingFieldChanges();
    // Keeps only the routing-related changes, as listed in ROUTING_FIELDS, from everything tracked
    // on the unit since startTrackingFieldChanges.
    FieldChanges routingChanges = accumulateRoutingChanges(fc);
    if (ufv != null) {
      HibernateApi.getInstance().save(ufv);
      // Must record reroute event before we return the return fields off the unit
      if (!ufv.isNewlyCreated() && routingChanges.getFieldChangeCount() > 0) {
          // Only a UFV that already existed gets a reroute event. For example, a new preadvise
          // that set POD1 gets no event, while a reused UFV whose POD1 changed gets UNIT_REROUTE
          // with just the routing changes.
          unit.recordUnitEvent(EventEnum.UNIT_REROUTE, routingChanges, "Advanced IB Rail Inventory Routing Change.");
      }
      // Return digits, railcar id, and slot. Then return UFV and key.

      //This specified //argosCtr are Return values used by the RailForm: AIR: Assign to iB,
      //used for batch parm setting and drill down from the RailForm: Inbound Rail Ctr.
      resultVao.setFieldValue(InventoryBizMetafield.UNIT_DIGITS,
                                                   ufv.getUfvUnit().getHumanReadableKey());
      resultVao.setFieldValue(RailBizMetafield.UNIT_RAIL_CAR,
                                                   ufv.getUfvUnit().getUnitRailCar());
      // The slot comes from the UFV's last known position, which is the railcar position applied
      // earlier.
      resultVao.setFieldValue(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT,
                                                   ufv.getUfvLastKnownPosition().getPosSlot());
      // The UFV gkey goes into the result ValueObject, while the CrudResult below carries the unit
      // gkey.
      resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
    }

    if (ufv != null) {
      // Saving and flushing writes the UFV and its position to the database before the rail cone
      // status is worked out from that position.
      HibernateApi.getInstance().save(ufv);
      HibernateApi.getInstance().flush();
      //when the advance rail RV occurred, the StorageRailcarVisit wasn't created yet. We need to call this again, but now
      //that we have a LocPosition we can use it to find the rail Visit and increment the numImports.
      LocPosition posOnRailcar = ufv.getUfvLastKnownPosition();
      //Grab the Rail Cars.
      if (posOnRailcar != null && LocTypeEnum.RAILCAR.equals(posOnRailcar.getPosLocType())) {
        // Cone status is worked out only when the last known position really is on a railcar. A
        // unit with no railcar visit, or a non-railcar position, skips it.
        determineRailconeStatusForCtr(ufv);
      }
    }

    CrudResult cr = new CrudResult();
    // The registered new-instance key is the unit gkey, not the UFV gkey returned in the
    // ValueObject.
    cr.registerNewInstanceKey(unit.getUnitGkey());
    inOutResponse.addCrudResult(cr);

  }

  /**
   * Scans inFieldChanges for routing field change and return routing fields. If no match,
   * returns empty set.
   *
   * @param inFieldChanges The FC batch the caller changed
   * @return either empty FC or FC batch with just routing fields
   */

  private FieldChanges accumulateRoutingChanges(@NotNull FieldChanges inFieldChanges) {
    // Builds a new batch and copies in only the changes whose metafield is in ROUTING_FIELDS. If
    // the input has UNIT_CATEGORY and UNIT_SEAL_NBR1, only UNIT_CATEGORY is kept; if nothing
    // matches, an empty batch is returned.
    FieldChanges routingChanges = new FieldChanges();
    for (int ii = 0; ii < inFieldChanges.getFieldChangeCount(); ii++) {
      FieldChange fc = inFieldChanges.getFieldChange(ii);
      if (ROUTING_FIELDS.contains(fc.getMetafieldId())) {
        routingChanges.setFieldChange(fc);
      }
    }
    return routingChanges;
  }

  /**
   * Query which gets the railcarType gkey from the unitId.
   */
  public void getRailcarTypeGKeyFromRailcarId(BizRequest inRequest,
                                              BizResponse inOutResponse) throws BizViolation {
    // The result stays empty when the railcar id is missing, no railcar has that id, or the
    // railcar has no template type.
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    // The railcar id is read as a plain parameter keyed by RCAR_ID's string form, not from a
    // CrudOperation.
    String railcarId = (String) inRequest.getParameterValue(RailField.RCAR_ID.toString());
    if (railcarId != null) {
      Railcar railcar = Railcar.findRailcar(railcarId);
      if (railcar != null) {
        RailcarType railcarType = railcar.getRcarRailcarTemplateType();
        if (railcarType != null) {
          resultVao.setFieldValue(RailField.RCARTYP_GKEY,
                                                       railcarType.getRcartypGkey());
        }
      }
    }
  }


  /**
   * Query which returns some key fields given a primary eq id
   */
  public void getExistingEquipmentFields(BizRequest inRequest,
                                         BizResponse inOutResponse) throws BizViolation {
    // Every field set below is meant to prefill the advanced inbound form. The keys are the same
    // metafields that createAdvancedInboundRailCtr reads back.
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    Facility facility = ContextHelper.getThreadFacility();

    String equipmentId = (String) inRequest.getParameterValue(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString());
    // An unknown equipment id leaves the result empty.
    Equipment equipment = Equipment.findEquipment(equipmentId);
    if (equipment != null) {
      // Looks for an ACTIVE or ADVISED unit with this primary equipment anywhere in the thread's
      // complex.
      Unit unit = findUnitByPrimaryEq(ContextHelper.getThreadComplex(), equipment);
      if (unit != null) {
        // Takes the newest UFV of that unit at the thread facility. It may be null, in which case
        // only the intended outbound carrier is skipped.
        UnitFacilityVisit unitFacilityVisit = unit.getUfvForFacilityNewest(facility);
        EqBaseOrderItem orderItem = unit.getUnitPrimaryUe().getUeArrivalOrderItem();
        // The arrival order item, such as an equipment receive order, wins. Only when there is
        // none is the departure order item, such as a booking, used, and both fill the same
        // BKG_AND_ERO and EQO_ITEM fields.
        if (orderItem != null) {
          EqBaseOrder ero = orderItem.getEqboiOrder();

          resultVao.setFieldValue(InventoryBizMetafield.BKG_AND_ERO, ero.getEqboGkey());
          resultVao.setFieldValue(InventoryBizMetafield.EQO_ITEM, orderItem.getEqboiGkey());

        } else {
          orderItem = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
          if (orderItem != null) {
            EqBaseOrder bkg = orderItem.getEqboiOrder();
            resultVao.setFieldValue(InventoryBizMetafield.BKG_AND_ERO, bkg.getEqboGkey());
            resultVao.setFieldValue(InventoryBizMetafield.EQO_ITEM, orderItem.getEqboiGkey());
          }
        }

        // Slot, category, freight kind and weight are set even when null. The optional references
        // below are set only when present.
        String position = unit.getUnitArrivePositionSlot();
        resultVao.setFieldValue(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT,
                                                     position);

        ScopedBizUnit lineOperator = unit.getUnitLineOperator();
        if (lineOperator != null) {
          resultVao.setFieldValue(InventoryField.UNIT_LINE_OPERATOR,
                                                       lineOperator.getPrimaryKey());
        }

        UnitCategoryEnum category = unit.getUnitCategory();
        resultVao.setFieldValue(InventoryField.UNIT_CATEGORY, category);

        FreightKindEnum freightKind = unit.getUnitFreightKind();
        resultVao.setFieldValue(InventoryField.UNIT_FREIGHT_KIND, freightKind);

        Double weight = unit.getUnitGoodsAndCtrWtKg();
        resultVao.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, weight);

        SpecialStow specialStow = unit.getUnitSpecialStow();
        if (specialStow != null) {
          resultVao.setFieldValue(InventoryField.UNIT_SPECIAL_STOW,
                                                       specialStow.getPrimaryKey());
        }

        SpecialStow specialStow2 = unit.getUnitSpecialStow2();
        if (specialStow2 != null) {
          resultVao.setFieldValue(InventoryField.UNIT_SPECIAL_STOW2,
                                                       specialStow2.getPrimaryKey());
        }

        SpecialStow specialStow3 = unit.getUnitSpecialStow3();
        if (specialStow3 != null) {
          resultVao.setFieldValue(InventoryField.UNIT_SPECIAL_STOW3,
                                                       specialStow3.getPrimaryKey());
        }

        // Routing points are returned as gkeys under UnitField routing keys, so the form's pickers
        // can select them.
        Routing routing = unit.getUnitRouting();
        if (routing != null) {
          RoutingPoint portOfLoad = routing.getRtgPOL();
          if (portOfLoad != null) {
            resultVao.setFieldValue(UnitField.UNIT_RTG_POL,
                                                         portOfLoad.getPointGkey());
          }

          RoutingPoint originalPortOfLoad = routing.getRtgOPL();
          if (originalPortOfLoad != null) {
            resultVao.setFieldValue(UnitField.UNIT_RTG_OPL,
                                                         originalPortOfLoad.getPointGkey());
          }

          RoutingPoint portOfDischarge = routing.getRtgPOD1();
          if (portOfDischarge != null) {
            resultVao.setFieldValue(UnitField.UNIT_RTG_POD1,
                                                         portOfDischarge.getPointGkey());
          }

          RoutingPoint secondPortOfDischarge = routing.getRtgPOD2();
          if (secondPortOfDischarge != null) {
            resultVao.setFieldValue(UnitField.UNIT_RTG_POD2,
                                                         secondPortOfDischarge.getPointGkey());
          }
        }

        GoodsBase goods = unit.getUnitGoods();
        if (goods != null) {
          String destination = goods.getGdsDestination();
          resultVao.setFieldValue(UnitField.GDS_DESTINATION, destination);

          Commodity commodity = goods.getGdsCommodity();
          if (commodity != null) {
            resultVao.setFieldValue(UnitField.GDS_COMMODITY, commodity.getCmdyGkey());
          }

          // The required reefer temperature is returned under the set point field, and only when
          // reefer requirements exist.
          ReeferRqmnts reeferRequirements = goods.getGdsReeferRqmnts();
          if (reeferRequirements != null) {
            Double requiredTempC = reeferRequirements.getRfreqTempRequiredC();
            resultVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C,
                                                         requiredTempC);
          }
        }

        //Renders intended outboundCarrierMode and carrierVisit which was entered on the GUI and persisted
        //as the UFv.ObCv
        if (unitFacilityVisit != null) {
          // Returns both the carrier mode and the key of the UFV's intended outbound carrier
          // visit, so the form can show the mode and the visit.
          CarrierVisit carrierVisit =  unitFacilityVisit.getUfvObCv();
          if (carrierVisit != null) {
            LocTypeEnum outboundCarrierMode = carrierVisit.getCvCarrierMode();
            resultVao.setFieldValue(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE, outboundCarrierMode);
            resultVao.setFieldValue(InventoryBizMetafield.UNIT_INTENDED_OB_CV, carrierVisit.getPrimaryKey());
          }
        }

        //Prepopulating with UNIT_DECL_INBOUND_CARRIER, this gets set on the facade either here on preadvise, or
        //on the train specific inbound/truck advise forms.
        CarrierVisit carrierVisit = unit.getUnitDeclaredIbCv();
        // The declared inbound carrier is returned as the CarrierVisit's primary key.
        if(carrierVisit != null) {
          resultVao.setFieldValue(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER, carrierVisit.getPrimaryKey());
        }
      }
    }
  }


  /**
   * Query to add ungiven rail cars to visits for the AddEmptyRailcars Rqst.
   */
  public void addEmptyRailcars(BizRequest inRequest,
                               BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    // The visit is passed as the plain parameter "TrainVisitDetails" holding a TrainVisitDetails
    // gkey.
    Serializable trainVisitDetailsGKey = inRequest.getParameterValue("TrainVisitDetailsGKey");

    TrainVisitDetails trainVisitDetails = null;
    if (trainVisitDetailsGKey != null) {
      trainVisitDetails = TrainVisitDetails.hydrate(trainVisitDetailsGKey);
    }
    // A missing parameter and a key that hydrates to nothing both end in the same violation.
    if (trainVisitDetails == null) {
      throw BizViolation.create(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_MISSING_VISIT, null);
    }
    // Empty railcars may be added only while the train visit is CREATED, INBOUND or ARRIVED; any
    // other phase throws.
    if (!trainVisitDetails.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.CREATED) &&
        !trainVisitDetails.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.INBOUND) &&
        !trainVisitDetails.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.ARRIVED)) {
      throw BizViolation.create(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_TO_WRONG_VISIT_PHASE, null);
    }

    Iterator inputIter = inRequest.getCrudOperationIterator();
    CrudOperation crud = (CrudOperation) inputIter.next();
    FieldChanges fields = crud.getFieldChanges();

    String railcarId = null;
    FieldChange railcarID = null;
    // Once railcarId is non-null, fields is known to be non-null, so the later reads of fields
    // need no further null check.
    if (fields != null){
      railcarID = fields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR);
      if (railcarID != null) {
        railcarId = (String) fields.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR).getNewValue();
      }
    }
    if (railcarId == null)  {
      throw BizViolation.create(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR, null);
    }

    Long railcarTypeGKey = null;
    FieldChange railcarType = fields.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
    if (railcarType != null) {
      railcarTypeGKey = (Long) fields.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE).getNewValue();
    }
    // A railcar type is required because a railcar with this id may have to be created. Both a
    // missing gkey and one that does not load give the same violation.
    if (railcarTypeGKey == null) {
      throw BizViolation.create(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR_TYPE, null);
    }
    RailcarType railcarTypeObj = (RailcarType)HibernateApi.getInstance().load(RailcarType.class, railcarTypeGKey);
    if (railcarTypeObj == null) {
      throw BizViolation.create(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR_TYPE, null);
    }

    // The railcar is found by id or created under the train visit's railroad.
    Railcar railcar = Railcar.findOrCreateRailcar(railcarId, railcarTypeObj, trainVisitDetails.getRvdtlsRR());
    if (railcar == null) {
      throw BizViolation.create(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_NO_RAILCAR, null);
    }

    RailcarVisit rcv = null;
    RailManager rm = (RailManager) Roastery.getBean("railManager");

    // A visit that is not inbound and has a direction set gets the railcar as an outbound railcar
    // visit, passed in the second slot. Inbound visits and visits with no direction get it as an
    // inbound one, passed in the first slot.
    if (!trainVisitDetails.isInbound() && trainVisitDetails.getRvdtlsdDirection() != null) {
      rcv = rm.findOrCreateActiveRailcarVisit(null, trainVisitDetails, railcar, null, null, null, null);
    } else {
      rcv = rm.findOrCreateActiveRailcarVisit(trainVisitDetails, null, railcar, null, null, null, null);
    }

    // Under the config flag, the railcar visit also gets a default track position from the rail
    // manager.
    if (RailConfig.RAIL_POPULATE_DEFAULT_TRACK_POSITION_AND_SLOT.isOn(ContextHelper.getThreadUserContext())) {
      getRailManager().assignTrackPosForRailcar(rcv);
    }

    // The visit id and railcar id are returned so the form can show what was added.
    resultVao.setFieldValue(RailBizMetafield.UNIT_I_B_RAIL_VISIT,
                                                 trainVisitDetails.getRvdtlsId());
    resultVao.setFieldValue(RailBizMetafield.UNIT_RAIL_CAR,
                            railcarId);
}


  /**
   *  Remove rail cars from a visit
   */
  public void removeRailcars(BizRequest inRequest, BizResponse inOutResponse)
                                                                  throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    // Takes an array of railcar visit gkeys and the CVD gkey of the train they are removed from.
    // The rail manager does all the work, and the result ValueObject stays empty.
    Serializable[] rcarvGkeys = (Serializable[]) inRequest.getParameterValue(RailField.RCARV_GKEY.toString());
    Long rvdtlsGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.toString());

    RailManager railmgr = (RailManager)Roastery.getBean("railManager");
    railmgr.removeRailcarsFromTrain(rvdtlsGkey, rcarvGkeys);
  }

  /**
   * Returns the railcar type id given the gkey.
   */
  public void getRailcarTypeIdFromRailcarGKey(BizRequest inRequest,
                                              BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    // Despite the method's name, the key read and matched is the railcar type gkey, under the
    // RCARTYP_GKEY parameter.
    Serializable railcarGKey = inRequest.getParameterValue(RailField.RCARTYP_GKEY.toString());

    DomainQuery dq = QueryUtils.createDomainQuery("RailcarType").
            addDqPredicate(PredicateFactory.eq(RailField.RCARTYP_GKEY, railcarGKey));
    RailcarType railcarType = (RailcarType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    if (railcarType != null) {
      resultVao.setFieldValue(RailField.RCARTYP_ID, railcarType.getRcartypId());
    } else {
      // A key that matches no railcar type is only logged, and the caller gets an empty result.
      LOGGER.error("getRailcarTypeIdFromRailcarGKey failed to find a Railcar Type for " + railcarGKey);
    }
  }

  /**
   * Returns the default railcar type gkey.
   */
  public void getDefaultRailcarTypeGKey(BizRequest inRequest,
                                              BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    // Shares getDefaultRailcarType with getDefaultRailcarTypeId; this one returns the gkey and
    // that one returns the id.
    RailcarType railcarType = getDefaultRailcarType();
    if (railcarType != null) {
      resultVao.setFieldValue(RailField.RCARTYP_GKEY, railcarType.getRcartypGkey());
    }
  }

  /**
   * Returns the default railcar type id.
   */
  public void getDefaultRailcarTypeId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    RailcarType railcarType = getDefaultRailcarType();
    if (railcarType != null) {
      resultVao.setFieldValue(RailField.RCARTYP_ID, railcarType.getRcartypId());
    }
  }

  /**
   * Queries for the railcar type whose is-default flag is true. If none is flagged, null is
   * returned and the miss is logged at info level.
   */
  @Nullable
  private RailcarType getDefaultRailcarType() {
    DomainQuery dq = QueryUtils.createDomainQuery("RailcarType")
            .addDqPredicate(PredicateFactory.eq(RailField.RCARTYP_IS_DEFAULT, Boolean.TRUE));
    RailcarType rcarType = (RailcarType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    if (rcarType == null) {
      LOGGER.info("getDefaultRailcarType failed to find a default railcar type");
    }
    return rcarType;
  }

  /**
   * Sets the default railcar type given the id.
   */
  public void setDefaultRailcarTypeById(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    // The id comes from the RCARTYP_ID parameter; the response is not touched.
    String defaultId = (String) inRequest.getParameterValue(RailField.RCARTYP_ID.toString());
    setDefaultRailcarType(defaultId);
  }

  /**
   * Loads every railcar type and sets the default flag on each: true for the one whose id equals
   * the argument, false for the rest. With types A, B and C and "B" passed, only B ends up
   * default; an id that matches none clears the flag on all of them.
   */
  private void setDefaultRailcarType(final String inDefaultRailcarTypeId) {
    DomainQuery dq = QueryUtils.createDomainQuery("RailcarType");
    List defaultRailcarTypes =  HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

    for (Object defaultRailcarType : defaultRailcarTypes) {
      RailcarType railcarType = (RailcarType)defaultRailcarType;
      if (railcarType.getRcartypId().equals(inDefaultRailcarTypeId)) {
        railcarType.setRcartypIsDefault(true);
        HibernateApi.getInstance().update(railcarType);
      } else {
        railcarType.setRcartypIsDefault(false);
        HibernateApi.getInstance().update(railcarType);
      }
    }
  }

  /**
   * Get all the routing point gkeys(that are in the carrier service) for the given service gkey.
   */
  public void getRoutingPointGKeysFromServiceGKey(BizRequest inRequest,
                                                  BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    // The service gkey comes from the "CarrierService" parameter and leads through the service's
    // itinerary to its ordered point calls.
    Serializable carrierServiceGKey = inRequest.getParameterValue("CarrierService");
    CarrierService carrierService = (CarrierService) HibernateApi.getInstance().load(CarrierService.class, carrierServiceGKey);
    CarrierItinerary carrierItinerary = carrierService.getSrvcItinerary();
    List points = carrierItinerary.getItinPoints();

    // The array keeps the itinerary's order and size, one routing point gkey per point call. A
    // service calling at three points gives a three-element array, and repeated points appear
    // twice.
    Serializable[] routingPointGKeys = new Serializable[points.size()];
    for (int i = 0; i < points.size(); i++) {
      PointCall pointCall = (PointCall) points.get(i);
      routingPointGKeys[i] = pointCall.getCallPoint().getPointGkey();
    }
    resultVao.setFieldValue(ArgoRefField.POINT_GKEY, routingPointGKeys);
  }

  /**
   * Returns the gkey of the routing point for this facility.
   */
  public void getOurRoutingPointGKey(BizRequest inRequest,
                                     BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    // With no thread facility, or a facility with no routing point, the result stays empty.
    Facility facility = ContextHelper.getThreadFacility();
    if (facility != null) {
       RoutingPoint routingPoint = facility.getFcyRoutingPoint();
       if (routingPoint != null) {
          resultVao.setFieldValue(ArgoRefField.POINT_GKEY, routingPoint.getPointGkey());
       }
    }
  }

  /**
   * Find a unit at the current facility with the given primary eq.
   *
   * @param inComplex  The complex to search for the primary eq
   * @param inPrimaryEq The primary eq to search for
   * @return The unit if found else null.
   */
  @Nullable
  private Unit findUnitByPrimaryEq(Complex inComplex, Equipment inPrimaryEq) {
    // The search is scoped by complex, not facility, and only units in the ACTIVE or ADVISED visit
    // state count. The caller expects at most one match because a unique-entity query is used.
    DomainQuery dq = QueryUtils.createDomainQuery("Unit").
            addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey())).
            addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inPrimaryEq.getPrimaryKey())).
            addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE,
                                               new UnitVisitStateEnum[]{UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED}));
    return (Unit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }


  /**
   * Implementation of the createInboundRailCtr logic.  Calls assignToIBTrain in the rail
   * manager and sets IB train info as well.
   */
  public void createInboundRailCtr(BizRequest inRequest,
                                   BizResponse inOutResponse) throws BizViolation {
    ValueObject resultVao = new ValueObject(null);
    // The result ValueObject is filled only when assignToIBTrain returns a unit that has a usable
    // UFV.
    inOutResponse.setResult(resultVao);

    Iterator inputIter = inRequest.getCrudOperationIterator();
    CrudOperation crud = (CrudOperation) inputIter.next();
    FieldChanges fields = crud.getFieldChanges();

    //Pass the task off to the RailManager to do the heavy lifting.
    RailManager rManager = (RailManager) Roastery.getBean("railManager");
    Serializable unitGkey;
    try {
      // The rail manager assigns the unit to the inbound train and returns its gkey. A null gkey
      // returns at once, with no fields and no CrudResult.
      unitGkey = rManager.assignToIBTrain(fields);
      if (unitGkey != null) {
        Unit unit = Unit.hydrate(unitGkey);
        // Prefers the unit's currently active UFV. A unit only advised to this facility has none,
        // so the first future UFV at the thread facility is used instead.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        if (ufv == null) {
          //No active ufv, but the unit was associated to a train, so we'll check for an advised ufv
          ufv = getFutureUfvForFacility(unit);
        }
        if (ufv != null) {
          // The UFV is saved before its last known position is read for the returned slot and for
          // cone status.
          HibernateApi.getInstance().save(ufv);
          // Set the return fields for the argosSet on batch form for the inbound. Since the
          // allow case is successfull. This will return the containerId, AriveOn train, slot, and railcarId
          // after a successfull Assignment. Then return the UFV and key.

          //This specified //argosCtr are Return values used by the RailForm: Inbound Rail Ctr
          //from the argosSet line action, drill down from the GUI, and validation.
          resultVao.setFieldValue(InventoryBizMetafield.UNIT_DIGITS,
                                                       ufv.getUfvUnit().getHumanReadableKey());
          resultVao.setFieldValue(RailBizMetafield.UNIT_RAIL_CAR,
                                                       ufv.getUfvUnit().getUnitRailCar());
          resultVao.setFieldValue(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT,
                                                       ufv.getUfvLastKnownPosition().getPosSlot());
          resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());

          LocPosition posOnRailcar = ufv.getUfvLastKnownPosition();
          //Grab the Rail Cars.
          if (posOnRailcar != null && LocTypeEnum.RAILCAR.equals(posOnRailcar.getPosLocType())) {
            // Rail cone status is worked out only for a container that ended up on a railcar
            // position.
            determineRailconeStatusForCtr(ufv);
          }
        }
      }
      else{
        return;
      }
    } catch (BizViolation bizViolation) {
      // As in createOutboundRailCtr, violations become response messages and the CrudResult is
      // skipped.
      RailBizUtil.appendExceptionChain(bizViolation);
      return;
    }
    //This is weird.  Basically, if you want the airlock to return the new object's key, you
    //need a crud result.
    CrudResult cr = new CrudResult();
    // The unit gkey is registered so the caller gets the key of the assigned unit.
    cr.registerNewInstanceKey(unitGkey);
    inOutResponse.addCrudResult(cr);
  }

  /**
   * This method takes a UFV and discovers the position we just set on the UFV.  It hydrates the
   * RailcarVisit to which the container is associated.   It finds any cones currently occupied by
   * other containers in the same storage position on the railcar.  It finds all cones that would be
   * pinched to the right of this occupied cone.  It then sets the RCV.whichCones equal to the value returned from
   * "determineConeStatusForInboundCtr()".
   *
   * @param inUfv Unit Facility Visit
   * @throws BizViolation is thrown if the last known position can't be resolved.
   */
  private void determineRailconeStatusForCtr(UnitFacilityVisit inUfv) throws BizViolation {
    // Callers run this only after checking that the last known position is a railcar position, so
    // resolving it as a railcar visit location is expected to succeed.
    LocPosition posOnRailcar = inUfv.getUfvLastKnownPosition();
    IRailcarVisitLocation railcarVisit = (IRailcarVisitLocation) posOnRailcar.resolveLocation();
    // The railcar visit returns a map from UFV gkey to new rail cone status. It can cover this
    // container and others on the same railcar whose status changes because this one arrived.
    Map<Serializable, AtomizedEnum> statusMap = railcarVisit.determineConeStatusForInboundCtr(posOnRailcar,
                                                                                              inUfv.getUfvGkey());
    //What hasn't been persisted yet?  What was visited by the cones pinched due to this ctr
    //arriving?
    if (!statusMap.isEmpty()) {
      for (Map.Entry<Serializable, AtomizedEnum> serializableAtomizedEnumEntry : statusMap.entrySet()) {
        // The entry for this UFV updates the instance already in hand, while every other key is
        // hydrated separately. Each is saved after its status is updated.
        if (serializableAtomizedEnumEntry.getKey().equals(inUfv.getUfvGkey())) {
          inUfv.updateRailConeStatus((RailConeStatusEnum) serializableAtomizedEnumEntry.getValue());
          HibernateApi.getInstance().save(inUfv);
        } else {
          //This get's dereferenced here anyway.
          UnitFacilityVisit hydrate = UnitFacilityVisit.hydrate(serializableAtomizedEnumEntry.getKey());
          hydrate.updateRailConeStatus((RailConeStatusEnum) serializableAtomizedEnumEntry.getValue());
          HibernateApi.getInstance().save(hydrate);
        }
      }
    }
  }

  /**
   * Returns the first UFV, in the order the unit's UFV set iterates, that is for the thread
   * facility and is in the future. It returns null when the set is null or nothing matches.
   */
  @Nullable
  private UnitFacilityVisit getFutureUfvForFacility(Unit inUnit) {
    Set ufvSet = inUnit.getUnitUfvSet();
    if (ufvSet != null) {
      for (Object anUfvSet : ufvSet) {
        UnitFacilityVisit ufv = (UnitFacilityVisit) anUfvSet;
        if (ufv.isForFacility(ContextHelper.getThreadFacility()) && ufv.isFuture()) {
          return ufv;
        }
      }
    }
    return null;
  }

  /**
   * Implements the recallTrain Op.  Just calls recallTrain in the
   * rail manager.
   */
  public void recallTrain(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    // The "TrainVisitDetails" parameter here is an array of keys, so several visits can be
    // recalled in one call.
    Serializable[] pKeys =
            (Serializable[]) inRequest.getParameterValue("TrainVisitDetails");
    RailManager rManager = (RailManager) Roastery.getBean("railManager");
    rManager.recallTrain(pKeys);
  }

  /**
   * Implements the flipTrain Op: reverses the railcars of the train visit in parameter "TrainVisitDetails".
   */
  public void flipTrain(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    // Unlike recallTrain, the same parameter name here carries a single TrainVisitDetails key.
    Serializable tvdGkey = inRequest.getParameterValue("TrainVisitDetails");
    RailManager rManager = (RailManager) Roastery.getBean("railManager");
    rManager.flipTrain(tvdGkey);
  }

  /**
   * Moves a train visit to a new phase, or saves other edits when no phase is given. It checks the
   * relay next-facility visit, checks the phase transition against the rules, applies and flushes
   * the other field changes, then checks the timestamps the target phase needs. Finally it runs
   * the matching carrier transition, records a PHASE_RV event if the phase really changed, and
   * returns any background job name to the caller.
   */
  public void advanceRailVisit(BizRequest inBizRequest, BizResponse inOutResponse) throws BizViolation {
    // Collects field violations as a chain. Each new violation links to the one before, and the
    // whole chain is thrown at once.
    BizViolation violations = null;

    CrudOperation crudOperation = (CrudOperation) inBizRequest.getCrudOperationIterator().next();
    Object[] primaryKeys = crudOperation.getPrimaryKeys();
    FieldChanges changes = crudOperation.getFieldChanges();
    // The CrudResult is added to the response before any checks, so it is there even when a
    // violation is thrown later.
    CrudResult result = new CrudResult(crudOperation.getKey());
    inOutResponse.addCrudResult(result);

    //Construct the CV to advance
    //
    Serializable primaryKey = (Serializable) primaryKeys[0];
    // The first primary key names the train visit details being advanced; any further keys are
    // ignored.
    TrainVisitDetails rvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, primaryKey);
    CarrierVisit carrierVisit = rvdtls.getCvdCv();
    //Get current visit phase
    //
    CarrierVisitPhaseEnum currentPhase = rvdtls.getCvdCv().getCvVisitPhase();
    //See if its being changed
    //
    FieldChange fc = changes.getFieldChange(RailCompoundField.CVD_CV_PHASE);
    // A null new phase means the request does not change the phase. The transition check then
    // passes, and only the other field changes and timestamp rules apply.
    CarrierVisitPhaseEnum newPhase = (fc == null) ? null : (CarrierVisitPhaseEnum) fc.getNewValue();

    //UniversalNav makes sure the change isn't made here. However, it's possible to make this change via daisy, EDI, etc.
    //if the current past facility has created another inbound train visit.
    // If the current visit is not outbound, then we must have a visit to the next facility.
    TrainVisitDetails nextFcyTrainVisit = null;
    if (changes.hasFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT)) {
      FieldChange fieldChange = changes.getFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
      Object obj = fieldChange.getNewValue();
      // A value that is not a Long leaves the key at 0 and is rejected. A String "123", for
      // example, throws TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED just like a missing
      // visit.
      Long nextFcyTvGkey = 0L;
      if (obj instanceof Long) {
        nextFcyTvGkey = (Long) obj;
      }
      if (nextFcyTvGkey == 0) {
        throw BizViolation.create(RailPropertyKeys.TRAIN__VISIT__DETAILS_FOR_NEXT_FACILITY_NOT_CREATED, violations);
      }
      nextFcyTrainVisit = TrainVisitDetails.loadByGkey(nextFcyTvGkey);
    }

    //If we're going to the Departed phase, and there is a next facility, then we must verify that the train that visits the next facility can handle both INBOUND
    //and OUTBOUND
    if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase) && carrierVisit.getCvNextFacility() != null) {
      // Departing a train that has a next facility needs a train visit at that facility to carry
      // its railcars on.
      if (nextFcyTrainVisit == null) {
        throw BizViolation.create(RailPropertyKeys.NO_NEXT_RAIL_VISIT,
                violations, carrierVisit.getCvId(), null);
      }
      // That next train visit must not be outbound-only, because the railcars arrive at it as well
      // as leave on it.
      if (TrainDirectionEnum.OUTBOUND.equals(nextFcyTrainVisit.getRvdtlsdDirection())) {
        throw BizViolation.create(RailPropertyKeys.RAIL__RELAY_FACILITY_TRAIN_VISIT_CANNOT_BE_OUTBOUND_ONLY_TRAIN,
                violations, nextFcyTrainVisit.getCvdCv().getCvId());
      }
    }
    // Determine timestamps required for this phase
    boolean requiresETA = false;
    // Each flag marks a timestamp the target phase needs; the checks themselves run after the
    // transition is validated.
    boolean requiresETD = false;
    boolean requiresATA = false;
    boolean requiresATD = false;
    boolean requiresStartWork = false;
    boolean requiresEndWork = false;
    CarrierVisitPhaseEnum[] allowed;

    //If ArgoPrivs.ALLOW_VESSEL_TRAIN_RECALL is set, user can recall previous phases else it goes to else part
    if (ArgoPrivs.ALLOW_VESSEL_TRAIN_RECALL.isAllowed(ContextHelper.getThreadUserContext())) {
      // With the recall privilege, earlier phases are allowed targets too; without it, only the
      // rules' normal forward transitions are.
      allowed = CarrierVisitPhaseRules.getValidPhaseTransitionsIncludingPrevPhase(currentPhase);
    } else {
      allowed = CarrierVisitPhaseRules.getValidPhaseTransitions(currentPhase);
    }

    // Starts true so a request with no phase change passes; with a new phase it must be found in
    // the allowed list.
    boolean validTransition = true;

    if (newPhase != null) {
      validTransition = false;
      for (int i = 0; !validTransition && (i < allowed.length); i++) {
        if (allowed[i].equals(newPhase)) {
          validTransition = true;
        }
      }
    }
    // Next fcy rail visit removed from the fields because it is not yet
    // committed to the database and shouldn't be flushed until this function
    // decides if the phase advancement is legal.
    if (changes != null && changes.hasFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT)) {
      // The next-facility visit is a GUI-only field. It is removed so that applyFieldChanges and
      // the flush below do not try to store it on the train visit.
      changes.removeFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
    }

    // save changes
    //
    rvdtls.applyFieldChanges(changes);
    // The other field changes, such as timestamps entered in the same request, are flushed before
    // the timestamp checks, so those checks see the new values.
    Roastery.getHibernateApi().flush();

    // applyFieldChanges may have written the requested phase onto the carrier visit. Putting the
    // current phase back means the phase changes only through the transition branches below, and
    // lets the final comparison detect a real change.
    carrierVisit.setCvVisitPhase(currentPhase); // In case we don't break

    if (!validTransition) {
      // An illegal transition is reported with both the current and the requested phase.
      throw BizViolation.create(RailPropertyKeys.ADVANCE_ILLEGAL, violations, currentPhase, newPhase);
    }

    // The checks below for requiresETA starting with created are not
    // required.
    //
    if (CarrierVisitPhaseEnum.CREATED.equals(newPhase)) {
      // The requirements build up as the phase moves on. For WORKING, for example, ETA, ATA and
      // start of work must all be set.
      requiresETA = true;
    } else if (CarrierVisitPhaseEnum.INBOUND.equals(newPhase)) {
      requiresETA = true;
    } else if (CarrierVisitPhaseEnum.ARRIVED.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
    } else if (CarrierVisitPhaseEnum.WORKING.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
      requiresStartWork = true;
    } else if (CarrierVisitPhaseEnum.COMPLETE.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
      requiresStartWork = true;
      requiresEndWork = true;
    } else if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
      requiresETA = true;
      requiresATA = true;
      requiresATD = true;
      requiresStartWork = true;
      requiresEndWork = true;
    } else if (CarrierVisitPhaseEnum.CLOSED.equals(newPhase)) {
      requiresETA = true;
      // CLOSED is the only phase in this ladder that requires ETD for every train direction.
      requiresETD = true;
      requiresATA = true;
      requiresATD = true;
      requiresStartWork = true;
      requiresEndWork = true;
    }

    TrainDirectionEnum tvDirection = rvdtls.getRvdtlsdDirection();
    // Outbound and through trains also leave the facility, so they carry the extra ETD rule below.
    boolean isOutboundOrThroughTrain = TrainDirectionEnum.OUTBOUND.equals(tvDirection) || TrainDirectionEnum.THROUGH.equals(tvDirection);
    // Outbound and through trains need ETD for any target other than CREATED or CANCELED, and this
    // includes a null phase. Editing such a train without changing its phase still fails when ETD
    // is empty.
    if (isOutboundOrThroughTrain && !CarrierVisitPhaseEnum.CREATED.equals(newPhase) &&
            !CarrierVisitPhaseEnum.CANCELED.equals(newPhase)) {
      requiresETD = true;
    }

    // Above we set logical values for requiresETA, etc. Here we actually
    // check them.
    //
    if (requiresETA) {
      // Each check adds to the chain only when its date is null, so several missing timestamps are
      // reported together.
      violations = ensureTimestamp(rvdtls.getCvdETA(), ArgoField.CVD_E_T_A, violations);
    }

    if (requiresETD) {
      violations = ensureTimestamp(rvdtls.getCvdETD(), ArgoField.CVD_E_T_D, violations);
    }

    if (requiresATA) {
      violations = ensureTimestamp(carrierVisit.getCvATA(), ArgoField.CV_A_T_A, violations);
    }

    if (requiresATD) {
      violations = ensureTimestamp(carrierVisit.getCvATD(), ArgoField.CV_A_T_D, violations);
    }

    if (requiresStartWork) {
      violations = ensureTimestamp(rvdtls.getRvdtlsTimeStartWork(), RailField.RVDTLS_TIME_START_WORK, violations);
    }

    if (requiresEndWork) {
      violations = ensureTimestamp(rvdtls.getRvdtlsTimeEndWork(), RailField.RVDTLS_TIME_END_WORK, violations);
    }

    if (violations != null) {
      // All missing timestamps are thrown as one chained violation before any transition work is
      // done.
      throw violations;
    }

    fc = changes.getFieldChange(RailCompoundField.RVDTLS_A_T_D);
    // Reads the ATD from the request's changes rather than from the entity.
    Date rvdtlsATD = (fc == null) ? null : (Date) fc.getNewValue();

    // Disembarking if ATD set and we're not changing the phase
    if (newPhase == null && rvdtlsATD != null) {
      // When only the ATD is set and the phase is not changing, every UFV still on board gets that
      // ATD as its time out.
      verifyUnitsOnBoard(carrierVisit, rvdtlsATD);
    }

    // Compares whether the units count as active before and after. For CREATED to INBOUND,
    // wasActive is false and nowActive is true, so the first branch runs with the carrier's ATA.
    boolean wasActive = areUnitsActive(currentPhase);
    boolean nowActive = areUnitsActive(newPhase);

    String backgroundJobName = null;
    // The carrier manager runs each phase transition and may return the name of a background job
    // doing the unit work.
    CarrierManager cm =
            (CarrierManager) Roastery.getBean("carrierManager");

    if (!wasActive && nowActive) {
      // Setting the newPhase here ensures there'll be three fieldChanges for that field
      //                                   -- A,A / A,I / I,B
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase,
              carrierVisit,
              carrierVisit.getCvATA(),
              false);
    } else if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
      // Before an inbound train departs, the units on board are checked and the train must pass
      // the departure rules. Any violations are thrown before anything moves.
      if (TrainDirectionEnum.INBOUND.equals(tvDirection)) {
        rvdtls.verifyUnitsOnBoard();
        violations = rvdtls.validateInboundTrainAllowedToDepart(violations);
      }

      if (violations != null) {
        throw violations;
      }


      //When we depart, and there is a train this facility's trains go to, we need to disconnect it from this train,
      //and connect it to the train that goes from this facility to the next.
      CarrierVisit nextCv = null;
      // Without a next-facility train visit, nextCv stays null and the transition below gets a
      // null next carrier.
      if (nextFcyTrainVisit != null) {
        nextCv = nextFcyTrainVisit.getCvdCv();
      }

      RailcarVisit rcv = null;
      if (nextCv != null) {
        // Each outbound railcar visit whose railcar still has an active railcar visit gets one on
        // the next facility's train. The discharge point and outbound sequence are carried over,
        // and this runs before the carrier transition is called.
        Set rcarvisits = rvdtls.getRvdtlsOutboundRailcarVisits();
        for (Object rcarvisit : rcarvisits) {
          rcv = (RailcarVisit) rcarvisit;
          RailcarVisit railcarVisit = RailcarVisit.findActiveRailCarVisit(rcv.getRcarvRailcar());
          if (railcarVisit != null) {
            RailManager rm = (RailManager) Roastery.getBean("railManager");
            rm.findOrCreateActiveRailcarVisit(nextFcyTrainVisit, null, rcv.getRcarvRailcar(), rcv.getRcarvDischargePoint(),
                    null, rcv.getRcarvOutSeq(), null);
          }
        }
      }
      // Because the branches are checked in order, this departure branch runs only when the train
      // was already active. CREATED to DEPARTED counts as becoming active and takes the first
      // branch instead, skipping the departure handling here.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase,
              carrierVisit,
              carrierVisit.getCvATD(),
              false,
              nextCv);
      // Departure cleanup for all trains, plus an extra step for inbound trains.
      rvdtls.handleTrainDeparture();
      if (TrainDirectionEnum.INBOUND.equals(tvDirection)) {
        rvdtls.handleInboundTrainDeparture();
      }
    } else if (CarrierVisitPhaseEnum.CLOSED.equals(newPhase) && isOutboundOrThroughTrain) {
      // Closing an outbound or through train runs the transition with no timestamp.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit,
              null, false);
    } else if (carrierVisit.isNewPhaseRecallingVisit(newPhase)) {
      // A phase that recalls the visit runs the transition and then the train's own recall
      // handling.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit,
              null, false);
      rvdtls.handleTrainRecall();
    } else if (!wasActive && CarrierVisitPhaseEnum.CANCELED.equals(newPhase)) {
      // Cancelling goes through the carrier manager only for a visit whose units were not yet
      // active.
      backgroundJobName = cm.transitionCarrierAndUnitsOnboard(newPhase, carrierVisit,
              null, false);
    } else {
      // It was changed previously by the transitionCarrier...

      // If newPhase is null, that means we should not change the
      // phase. setting the phase to null causes it to fail.
      // Only set if phase changed.
      if (newPhase != null) {
        // Any other change of phase is applied directly. A null phase is skipped so the restored
        // current phase stays.
        carrierVisit.setCvVisitPhase(newPhase);
      }
    }

    ArgoRailManager rm = (ArgoRailManager) Roastery.getBean("argoRailManager");
    // Railcar visibility is updated for the visit's phase when the bean is present; a missing bean
    // skips this.
    if(rm != null){
       rm.updateRailcarVisibilityInSPARCSOnVisitPhaseChange(carrierVisit);
    }

    // Because the phase was put back earlier, this is true only when a branch above really changed
    // the phase. Only then is PHASE_RV recorded, with the request's field changes.
    if (!currentPhase.equals(carrierVisit.getCvVisitPhase())) {
      ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
      srvcMgr.recordEvent(EventEnum.PHASE_RV, null, null, null, rvdtls, changes);
    }
    // The job name goes back as the only value of the query result, as completeReroute does, for the progress dialog.
    if (backgroundJobName != null) {
      ValueObject vao = new ValueObject(null);
      // The job name is the only field of the ValueObject, stored under a null metafield id, which
      // is how completeReroute also returns it.
      vao.setFieldValue((MetafieldId) null, backgroundJobName);
      inOutResponse.setQueryResult(new QueryResultImpl(Collections.singletonList(vao)));
    }
  }

  /**
   * Loads a unit onto a railcar of the given rail visit.
   */
  public void loadToRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    // The result echoes the train visit id, slot, unit digits and UFV gkey of the loaded unit.
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
    FieldChanges changes = crudOperation.getFieldChanges();
    // The train visit key is required and loaded as VisitDetails, then cast to TrainVisitDetails,
    // so it must name a train visit.
    TrainVisitDetails rvd = (TrainVisitDetails) HibernateApi.getInstance().get(VisitDetails.class,
            (Serializable) getRequiredField(RailBizMetafield.UNIT_LOAD_RAIL, changes));
    String unitDigits = (String) getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
    // The stow slot and railcar sequence are optional and stay null when not supplied.
    String railSlot = changes.getFieldChange(InventoryBizMetafield.UNIT_STOW_POS) != null
            ? (String) changes.getFieldChange(InventoryBizMetafield.UNIT_STOW_POS).getNewValue() : null;
    String rCarId = (String) getRequiredField(RailBizMetafield.UNIT_RAIL_CAR, changes);
    Long rCarSeq = null;
    if (changes.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ) != null) {
      rCarSeq = (Long) changes.getFieldChange(RailBizMetafield.UNIT_RAIL_CAR_SEQ).getNewValue();
    }

    RailManager rm = (RailManager) Roastery.getBean("railManager");
    // The rail manager places the unit on the railcar and returns its UFV, which supplies the
    // returned digits and gkey.
    UnitFacilityVisit ufv = rm.loadUnitToRailcar(rvd, unitDigits, rCarId, null, rCarSeq, railSlot);

    // The visit is returned by its carrier visit id, not by its gkey.
    resultVao.setFieldValue(RailBizMetafield.UNIT_LOAD_RAIL, rvd.getCvdCv().getCvId());
    resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, railSlot);
    resultVao.setFieldValue(InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getHumanReadableKey());
    resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
  }


  /**
   * For each of the unit facility visits  in the carrier visit set their timeout
   *
   * @param inCarrierVisit - carrier visit
   * @param inCvATD        - The actual time date
   */
  private void verifyUnitsOnBoard(CarrierVisit inCarrierVisit, final Date inCvATD) {
    // Add the expectation for UNIT_VISIT_STATE
    // also note that at Departure_Vessel transition, the state must be changing from
    // active to inactive.
    // We have to run the same disembark verification for the vessel and truck. Hence the need for a switch.

    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqField(UnitField.UFV_GKEY);
    //At the facade level, make sure to find a carrier subtype in the if clause.
    //Then, you just need three extra predicates here, similar to what we find in
    //isShiftVessel in CarrierVisit.java, except with the carrier visit key passed in
    //to this method instead of this.pkey.
    LocTypeEnum carrierMode = inCarrierVisit.getCvCarrierMode();
    // Train visits match UFVs positioned either on a railcar or on the train itself. The junction
    // from ArgoRailManager, when there is one, narrows them to this visit.
    if (LocTypeEnum.TRAIN.equals(carrierMode)) {
      dq.addDqPredicate(
              PredicateFactory.disjunction().add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                      .add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN))
      );
      // Method regarding the Cone Problem on disconnect and reconnect
      ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
      Junction junction = argoRailManager.getUnitsOnBoardTvQueryJunction(inCarrierVisit.getCvGkey());
      if (junction != null) {
        dq.addDqPredicate(junction);
      }
    } else {
      // For other carrier modes, the UFV position's location type must equal the mode and its
      // location gkey must equal the carrier visit gkey.
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, carrierMode));
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));
    }

    // Only primary keys are queried, then each UFV is hydrated and gets the visit's ATD as its
    // time out.
    Serializable[] unitFacilityVisits = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    for (int row = 0; row < unitFacilityVisits.length; row++) {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unitFacilityVisits[row]);
      ufv.setFieldValue(InventoryField.UFV_TIME_OUT, inCvATD);
    }
  }

  /**
   * Ensure that the date is provided.
   */
  private BizViolation ensureTimestamp(Date inDateValue, MetafieldId inFieldId,
                                       BizViolation inBvs) {
    // Returns the incoming chain unchanged when the date is present. Otherwise it returns a new
    // field violation linked to that chain, so with ETA and ATA both missing the caller ends up
    // with two chained violations.
    BizViolation bv = inBvs;
    if (inDateValue == null) {
      bv = BizViolation.createFieldViolation(RailPropertyKeys.ADVANCE_REQUIRES_FIELD_RAIL,
              inBvs, inFieldId);
    }
    return bv;
  }

  /**
   * Same bean lookup used inline elsewhere in this class.
   */
  private static RailManager getRailManager() {
    return (RailManager) Roastery.getBean("railManager");
  }


  /**
   *
   * @param inCvd - visit
   * @param inPolGkey Port of Load
   */
  private void setPol(VisitDetails inCvd, Serializable inPolGkey, @NotNull Unit inUnit) {
    // A null key leaves the routing untouched.
    if (inPolGkey == null) {
      return;
    }
    UnitCategoryEnum category = inUnit.getUnitCategory();

    // Without visit details there is no itinerary, and then the POL is neither checked nor set.
    CarrierItinerary itin = (inCvd == null) ? null : inCvd.getCvdItinerary();

    RoutingPoint portOfLoad = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, inPolGkey);
    if (portOfLoad != null && itin != null) {
      // Export units skip the itinerary check; any other category needs the POL to be a point in
      // the train visit's itinerary.
      if (!UnitCategoryEnum.EXPORT.equals(category)
              && !itin.isPointInItinerary(portOfLoad)) {
        BizViolation bv
                = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY,
                null, UnitField.RTG_P_O_L, portOfLoad, inCvd.getCvdCv());
        // The field violation, which names the point and the carrier visit, is wrapped in a
        // BizFailure.
        throw BizFailure.create(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY, bv);
      }
      Routing routing = inUnit.getUnitRouting();
      if (routing != null) {
        routing.setRtgPOL(portOfLoad);
      }
    }
  }

  /**
   * @param inRequest  bizRequest
   * @param inOutResponse bizResponse
   */
  public void findSubsequentRailcarVisists(final BizRequest inRequest, final BizResponse inOutResponse) {
    // Reads the railcar visit gkey from the finder query's parameters.
    FinderQuery query = (FinderQuery) inRequest.getDataQuery();
    Serializable rcarVisitGkey = (Serializable) query.getQueryParameter(RailField.RCARV_GKEY.getFieldId());
    RailcarVisit rcarVisit = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, rcarVisitGkey);
    String trackSlot = rcarVisit.getRcarvTrack();
    // The result is every railcar visit that findRailcarsOnTrack returns for this visit's track,
    // copied into a list for the query result.
    Collection rcvCollection = RailcarVisit.findRailcarsOnTrack(trackSlot);
    List<RailcarVisit> lst = new ArrayList<RailcarVisit>(rcvCollection.size());
    lst.addAll(rcvCollection);
    inOutResponse.setQueryResult(new QueryResultImpl(lst));
  }

  /**
   * @param inCvd - visit
   * @param inPodGkey Port of Discharge
   */
  private void setPod(VisitDetails inCvd, Serializable inPodGkey, @NotNull Unit inUnit) {
    // Same rules as setPol: a null key does nothing, no itinerary means no change, and a
    // non-export unit's POD1 must be on the itinerary.
    if (inPodGkey == null) {
      return;
    }
    CarrierItinerary itin = (inCvd == null) ? null : inCvd.getCvdItinerary();
    RoutingPoint portOfDischarge1 = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, inPodGkey);
    if (portOfDischarge1 != null && itin != null) {
      if ((!UnitCategoryEnum.EXPORT.equals(inUnit.getUnitCategory()) &&
              !itin.isPointInItinerary(portOfDischarge1))) {
        BizViolation bv
                = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY,
                null, UnitField.RTG_P_O_D1, portOfDischarge1, inCvd.getCvdCv());
        throw BizFailure.create(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY, bv);
      }
      Routing routing = inUnit.getUnitRouting();
      if (routing != null) {
        routing.setRtgPOD1(portOfDischarge1);
      }
    }
  }

  /**
   * Changes where a departed or closed train is headed. It first checks the facility and phase,
   * then asks the rail manager for the train visit that continues this train at the old next
   * facility, and acts on that answer: it applies the change directly, refuses, asks the user
   * about a cancelled visit, or completes the reroute.
   */
  public void rerouteTrainVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    RailManager rm = (RailManager) Roastery.getBean("railManager");
    CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
    Object[] primaryKeys = crudOperation.getPrimaryKeys();
    FieldChanges changes = crudOperation.getFieldChanges();
    CrudResult result = new CrudResult(crudOperation.getKey());
    // The CrudResult is added before any check, so early returns still carry it.
    inOutResponse.addCrudResult(result);

    //Construct the CV to advance
    //
    Serializable primaryKey = (Serializable) primaryKeys[0];
    TrainVisitDetails rvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, primaryKey);
    Facility trainFcy = rvdtls.getCvdCv().getCvFacility();
    // Only a user logged into the train's own facility may reroute it; otherwise a SEVERE message
    // is added and the method returns.
    if (trainFcy != null && !ContextHelper.getThreadFacility().equals(trainFcy)) {
       RailBizUtil.getMessageCollector().
                   appendMessage(MessageLevel.SEVERE, RailPropertyKeys.REROUTE_TRAIN_INCORRECT_LOGIN_FACILITY,
                                 null, new Object[]{trainFcy.getFcyId()});
       return;
    }

    // Rerouting applies only to trains in the DEPARTED or CLOSED phase.
    if (!rvdtls.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED) &&
            !rvdtls.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.CLOSED))   {
       RailBizUtil.getMessageCollector().
               appendMessage(MessageLevel.SEVERE, RailPropertyKeys.REROUTE_TRAIN_INCORRECT_PHASE,
                             null, null);
       return;
    }

    Facility priorNextFcy = null;
    Facility newNextFcy = null;

    if (changes.hasFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY)) {
       // The old and new next facilities come from the prior and new values of the same field
       // change.
       Long priorNextValue = (Long) changes.getFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY).getPriorValue();
       Long newNextValue = (Long) changes.getFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY).getNewValue();
       if (priorNextValue != null) {
          priorNextFcy = Facility.hydrate(priorNextValue);
       }
       if (newNextValue != null) {
          newNextFcy = Facility.hydrate(newNextValue);
       }
     }

     // These defaults are used when no new next facility is given: the id appears in the event
     // notes, and the zero gkey is passed to completeReroute.
     String newNextFcyID = "unknown facility";
     Long newNextFcyGkey = (long) 0;
     if (newNextFcy != null) {
         newNextFcyID = newNextFcy.getFcyId();
         newNextFcyGkey = newNextFcy.getFcyGkey();
     }

    // Without a prior next facility there is no continuing train to find, so a SEVERE message is
    // added and the method returns.
    if (priorNextFcy == null) {
       RailBizUtil.getMessageCollector().
               appendMessage(MessageLevel.SEVERE, RailPropertyKeys.REROUTE_TRAIN_NEXT_FACILTY_NOT_DEFINED,
                             null, new Object[]{rvdtls.getCvdCv().getCvId()});
       return;
    }

    // A fresh BizResponse serves as a private message collector. The manager's reasons are
    // inspected here and are not shown to the user directly.
    MessageCollector msgCollector = new BizResponse();
    CarrierVisit trainB = rm.getNextFacilityVisitAfterDepart(rvdtls, priorNextFcy, msgCollector);

    // When no railcars are on board, no units need moving. The user is informed, the change is
    // applied and flushed directly, and a REROUTE_RV event records it.
    if (trainB == null && msgCollector.containsMessage(RailPropertyKeys.REROUTE_NO_RAILCARS_ONBOARD)) {
       OptionDialog.showInformation(RailPropertyKeys.REROUTE_NO_RAILCARS_ONBOARD,
                                    new Object[]{rvdtls.getCvdCv().getCvId(), priorNextFcy.getId()},
                                    RailPropertyKeys.REROUTE_TRAIN);
       //Make the changes
       rvdtls.applyFieldChanges(changes);
       Roastery.getHibernateApi().flush();
       String notes = "Train " + rvdtls.getCvdCv().getCvId() +
                        " has been rerouted to go to facility " + newNextFcyID
                        + " instead of facility " + priorNextFcy.getFcyId();
       ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
       try {
          // A failure to record the event is only logged, so the reroute already applied stands.
          srvcMgr.recordEvent(EventEnum.REROUTE_RV, notes, null, null, rvdtls);
       } catch (BizViolation inBizViolation) {
          // Should not get a biz violation here.
          LOGGER.error("Unable to record carrier visit update event", inBizViolation);
       }

    } else if (trainB == null &&
               msgCollector.containsMessage(RailPropertyKeys.REROUTE_TOO_LATE_DEPARTED)) {
       // Too late because the train has already left, as the manager reported; a SEVERE message
       // names the train and the old next facility.
       RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                       RailPropertyKeys.REROUTE_TOO_LATE_DEPARTED, null,
                                                       new Object[]{rvdtls.getCvdCv().getCvId(), priorNextFcy.getFcyId()});
    }   else if (trainB != null) {
          // A continuing train visit exists. What happens depends on its phase, and if that visit
          // has already arrived or started work the reroute is refused.
          TrainVisitDetails trainBDtls = (TrainVisitDetails)trainB.getCvCvd();
          if (trainBDtls.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.ARRIVED) ||
              trainBDtls.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.WORKING) ||
              trainBDtls.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.COMPLETE)) {
             RailBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                     RailPropertyKeys.REROUTE_TOO_LATE_ARRIVED, null,
                                                     new Object[]{rvdtls.getCvdCv().getCvId(),
                                                     trainBDtls.getCvdCv().getCvId(), priorNextFcy.getFcyId()});

          } else if (trainBDtls.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.CANCELED)) {
              // Final copies of the facility gkeys so the dialog callback below can use them.
              final Long priorNextValue = (Long) changes.getFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY).getPriorValue();
              final Long newNextValue = (Long) changes.getFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY).getNewValue();

              OptionDialog.showMessage(RailPropertyKeys.REROUTE_TRAIN_CANCELLED,
                                       new Object[]{trainBDtls.getCvdCv().getCvId(), trainBDtls.getCvdCv().getCvId(),newNextFcyID},
                                       RailPropertyKeys.REROUTE_TRAIN,
                                       MessageType.QUESTION_MESSAGE,
                                       ButtonTypes.YES_NO,
                                       new AbstractCarinaOptionCommand() {
                                           // Runs when the user answers the cancelled-train
                                           // question. Only YES acts, by sending the revert
                                           // request; NO leaves everything as it is.
                                           protected void safeExecute(ButtonType inOption) {
                                                    // Revert train back to inbound and reroute
                                                    if (ButtonType.YES.equals(inOption)) {
                                                       // The four parameter names must match what
                                                       // revertCancelledTrainVisitPreReroute reads.
                                                       BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                                                       request.setParameter("TrainADGkey", rvdtls.getCvdGkey());
                                                       request.setParameter("TrainBDGkey", trainBDtls.getCvdGkey());
                                                       request.setParameter("priorFacilityGkey",priorNextValue);
                                                       request.setParameter("newFacilityGkey",newNextValue);
                                                       CrudDelegate.executeBizRequest(request, "ralRevertCancelledTrainVisit");
                                                     }
                                                  }
                                              });
      } else {
           // Any other phase of the continuing train allows the reroute to complete at once.
           completeReroute(rvdtls.getCvdGkey(), trainBDtls.getCvdGkey(), priorNextFcy.getFcyGkey(), newNextFcyGkey, inOutResponse);
         }
   }
 }

  /**
   * Reached through the "ralRevertCancelledTrainVisit" request built by the reroute dialog. Train
   * B is set back to INBOUND, a PHASE_RV event records the change from CANCELED to INBOUND, and
   * the reroute is then completed with the same four keys.
   */
  @Override
  public void revertCancelledTrainVisitPreReroute(final BizRequest inBizRequest, final BizResponse inOutResponse) throws BizViolation {
    ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
    final Long trainADGkeyGkey = (Long) inBizRequest.getParameterValue("TrainADGkey");
    final Long trainBDGkey =(Long) inBizRequest.getParameterValue("TrainBDGkey");
    final Long priorFacilityGkeyGkey = (Long) inBizRequest.getParameterValue("priorFacilityGkey");
    final Long newFacilityGkey = (Long) inBizRequest.getParameterValue("newFacilityGkey");

    Serializable bdKey = trainBDGkey;
    // Loads the continuing train visit B so its cancelled phase can be set back.
    TrainVisitDetails trainBDtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, bdKey);
    // Set phase to inbound
    trainBDtls.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
    // Train B's INBOUND phase is saved before the event is recorded and before completeReroute
    // loads it again.
    Roastery.getHibernateApi().saveOrUpdate(trainBDtls);

    // Add revert to inbound event
    FieldChanges changes = new FieldChanges();
    // The field change is built by hand, since the phase was set directly and not through
    // applyFieldChanges.
    changes.setFieldChange(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.INBOUND);
    String notes = "Reverted Cancellation.  Train " + trainBDtls.getCvdCv().getCvId() +
                   " has been rerouted.";
    srvcMgr.recordEvent(EventEnum.PHASE_RV, notes, null, null, trainBDtls, changes);

    // Completes the reroute with the four keys passed in the request.
    completeReroute(trainADGkeyGkey,trainBDGkey,priorFacilityGkeyGkey,newFacilityGkey,inOutResponse);


  }

  /**
   * Applies the edits to the train visit first, then passes the same change set on so its railcar
   * visits can be updated to match.
   */
  public void editTrainVisitDetails(BizRequest inBRequest, BizResponse inBResponse) throws BizViolation {

    CrudOperation crudOperation = (CrudOperation) inBRequest.getCrudOperationIterator().next();
    FieldChanges changes = crudOperation.getFieldChanges();
    Serializable trainVisitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];
    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(trainVisitGkey);
    tvdtls.applyFieldChanges(changes);
    tvdtls.propagateRailcarVisits(changes);
  }

  /**
   * Does the reroute work for train A and its continuing train B. Train B's units are rerouted to
   * the new facility, possibly as a background job. Its railcars follow, and its facility is
   * changed to the new one. Train A's next facility is then changed from the prior to the new
   * value, and a REROUTE_RV event is recorded for each train.
   */
  private void completeReroute(Long inTrainAGKey, Long inTrainBGKey,
                               Long inPriorFacilityGkey, Long inNewFacilityGkey,
                               BizResponse inOutResponse) throws BizViolation {

    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
    RailManager rm = (RailManager) Roastery.getBean("railManager");
    Facility priorNextFcy = Facility.hydrate(inPriorFacilityGkey);
    Facility newNextFcy = Facility.hydrate(inNewFacilityGkey);
    TrainVisitDetails rvdtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, inTrainAGKey);
    TrainVisitDetails trainBDtls = (TrainVisitDetails) HibernateApi.getInstance().get(TrainVisitDetails.class, inTrainBGKey);
    CarrierVisit trainB = trainBDtls.getCvdCv();
    // Returns the name of the background job when the carrier manager queues the unit reroute; it
    // is passed back to the caller at the end.
    String backgroundJobName = cm.rerouteUnitsOnboard(trainB, newNextFcy,true);
    rm.rerouteRailcarsOnTrain(trainBDtls, newNextFcy);

    // Train B now belongs to the new facility, and it is saved before train A is changed.
    trainB.updateCvFacility(newNextFcy);
    Roastery.getHibernateApi().saveOrUpdate(trainB);

    // Make the changes to the originating train
    FieldChanges changes = new FieldChanges();
    // A field change from the prior to the new facility is built by hand, so train A's next
    // facility goes through applyFieldChanges and is flushed.
    changes.setFieldChange(RailCompoundField.RVDTLS_NEXT_FACILITY, inPriorFacilityGkey, inNewFacilityGkey);
    rvdtls.applyFieldChanges(changes);
    Roastery.getHibernateApi().flush();

    // Events
    String notes = "Train " + rvdtls.getCvdCv().getCvId() +
                           " has been rerouted to go to facility " + newNextFcy.getFcyId()
                            + " instead of facility " + priorNextFcy.getFcyId();
    ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
    try {
      // Event failures are only logged. The reroute is already applied and flushed by this point,
      // so it is not undone.
      srvcMgr.recordEvent(EventEnum.REROUTE_RV, notes, null, null, rvdtls);
    } catch (BizViolation inBizViolation) {
      // Should not get a biz violation here.
      LOGGER.error("Unable to record carrier visit update event", inBizViolation);
    }
    notes = "Train " + trainB.getCvId() +
                           " has been rerouted to go to facility " + newNextFcy.getFcyId()
                            + " instead of facility " + priorNextFcy.getFcyId();
    try {
      srvcMgr.recordEvent(EventEnum.REROUTE_RV, notes, null, null, (TrainVisitDetails)trainB.getCvCvd());
    } catch (BizViolation inBizViolation) {
      // Should not get a biz violation here.
      LOGGER.error("Unable to record carrier visit update event", inBizViolation);
     }

    if (backgroundJobName != null) {
       ValueObject vao = new ValueObject(null);
       vao.setFieldValue((MetafieldId) null, backgroundJobName);
       List<ValueObject> vaoList = new ArrayList<ValueObject>();
       vaoList.add(vao);
       // Returns the job name as the only row of the query result, so the caller can follow the
       // background job.
       inOutResponse.setQueryResult(new QueryResultImpl(vaoList));
    }
  }

  /**
   * FinderQuery to find or create an orphan container
   */
  public void findOrCreateRailUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
     FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
     // Every input comes from finder query parameters: container digits, railcar visit gkey, slot
     // and equipment type code.
     String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
     Serializable inRailcarVisitGkey = (Serializable) finderQuery.getQueryParameter(RailField.RCARV_GKEY.getFieldId());
     String slotPos = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_SLOT.getFieldId());
     String isoCode = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_EQUIP_TYPE.getFieldId());
     Facility currFacility = ContextHelper.getThreadFacility();
     Complex currComplex = ContextHelper.getThreadComplex();

     RailcarVisit rcarVisit = (RailcarVisit) HibernateApi.getInstance().
             load(RailcarVisit.class, inRailcarVisitGkey);
     // The railcar visit's inbound carrier supplies the train's location id, which is used to find
     // the train visit at this facility.
     CarrierVisit inTrainVisit = rcarVisit.getInboundCv();
     // Each railcar visit must have an inbound train
     if (inTrainVisit == null) {
       throw BizViolation.create(RailPropertyKeys.FAIL_CREATE_ORPHAN_RAILCAR_HAS_NO_INBOUND_TRAIN,
                                 null, rcarVisit.getRcarvId());
     }
     String trainVisitRef = inTrainVisit.getLocId();
     // The train visit is looked up again by that id within the thread's complex and facility; if
     // none is found there, a violation is thrown.
     CarrierVisit cv = CarrierVisit.findTrainVisit(currComplex, currFacility, trainVisitRef);
     if (cv == null) {
       throw BizViolation.create(RailPropertyKeys.TRAIN_VISIT_NOT_FOUND, null, trainVisitRef);
     }

     // The container is found or created from digits and type code, with data source UNKNOWN.
     Container orphanContainer = Container.findOrCreateContainer(digits, isoCode, DataSourceEnum.UNKNOWN);

     // Now create/update the UFV
     UnitManager um = (UnitManager) Roastery.getBean("unitManager");
     // A stowplan unit is found or created on that train visit with the unknown line operator.
     UnitFacilityVisit ufv = um.findOrCreateStowplanUnit(orphanContainer,
                                                         cv,
                                                         LineOperator.getUnknownLineOperator(),
                                                         null);
     if (ufv != null) {
       // The unit is received straight into the facility at the given slot on the railcar visit,
       // with a fixed "1" as the third position argument, and is then marked as a full export.
       LocPosition stowPosition = LocPosition.createRailcarPosition(rcarVisit, slotPos, "1");
       ufv.receiveIntoFacility(stowPosition);
       ufv.getUfvUnit().updateCategory(UnitCategoryEnum.EXPORT);
       ufv.getUfvUnit().updateFreightKind(FreightKindEnum.FCL);
     }
     ValueObject resultVao = new ValueObject(null);
     // The UFV gkey is returned only when a UFV was found or created; otherwise the result is an
     // empty ValueObject.
     if (ufv != null) {
        resultVao.setFieldValue(UnitField.UFV_GKEY, ufv.getUfvGkey());
     }
     inOutResponse.setResult(resultVao);
  }

  public void locateByTransferPoint(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
     CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
     // The first primary key is the railcar visit to relocate.
     Serializable rcvgkey = (Serializable) crudOperation.getPrimaryKeys()[0];
     FieldChanges changes = crudOperation.getFieldChanges();
     Integer platformId = null;
     if (changes.hasFieldChange(RailBizMetafield.RCARV_PLATFORM_ID)) {
        platformId = (Integer) (changes.getFieldChange(RailBizMetafield.RCARV_PLATFORM_ID).getNewValue());
     }
     String transferPoint = null;
     if (changes.hasFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT)) {
        transferPoint = (String) changes.getFieldChange(RailBizMetafield.RCARV_TRANSFER_POINT).getNewValue();
     }
     String track = null;
     if (changes.hasFieldChange(RailBizMetafield.RCARV_TRACK)) {
        track = (String) changes.getFieldChange(RailBizMetafield.RCARV_TRACK).getNewValue();
     }
     RailcarVisit rcv = RailcarVisit.hydrate(rcvgkey);
     // Missing values fall back to the railcar visit's current ones. The track fallback joins
     // track and slot with a dash, so track "T4" and slot "07" give "T4-07".
     if (track == null) {
        track = rcv.getRcarvTrack() + "-" + rcv.getRcarvTrackSlot();
     }
     if (platformId == null) {
        platformId = rcv.getRcarvPlatformId();
     }
     if (transferPoint == null) {
        transferPoint = rcv.getRcarvTransferPoint();
     }
     RailManager rm = (RailManager) Roastery.getBean("railManager");
     // The rail manager does the move using the resolved track, platform and transfer point.
     rm.locateByTransferPoint(rcvgkey, track, platformId, transferPoint);

  }

  public void locateByMeterMark(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
     CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
     // Same fallback pattern as locateByTransferPoint, with a meter mark in place of a transfer
     // point.
     Serializable rcvgkey = (Serializable) crudOperation.getPrimaryKeys()[0];
     FieldChanges changes = crudOperation.getFieldChanges();
     Integer platformId = null;
     if (changes.hasFieldChange(RailBizMetafield.RCARV_PLATFORM_ID)) {
        platformId = (Integer) (changes.getFieldChange(RailBizMetafield.RCARV_PLATFORM_ID).getNewValue());
     }
     Integer meterMark = null;
     if (changes.hasFieldChange(RailBizMetafield.RCARV_METER_MARK)) {
        meterMark = (Integer) changes.getFieldChange(RailBizMetafield.RCARV_METER_MARK).getNewValue();
     }
     String track = null;
     if (changes.hasFieldChange(RailBizMetafield.RCARV_TRACK)) {
        track = (String) changes.getFieldChange(RailBizMetafield.RCARV_TRACK).getNewValue();
     }
     RailcarVisit rcv = RailcarVisit.hydrate(rcvgkey);
     // As before, the fallback track joins the current track and track slot with a dash.
     if (track == null) {
        track = rcv.getRcarvTrack() + "-" + rcv.getRcarvTrackSlot();
     }
     if (platformId == null) {
        platformId = rcv.getRcarvPlatformId();
     }
     if (meterMark == null) {
        meterMark = rcv.getRcarvMeterMark();
     }
     RailManager rm = (RailManager) Roastery.getBean("railManager");
     // The rail manager does the move using the resolved track, platform and meter mark.
     rm.locateByMeterMark(rcvgkey, track, platformId, meterMark);
  }


  /**
   * Gets a required field off an op.  Throws a BizViolation if not present.
   */
  private Object getRequiredField(MetafieldId inFieldId,
                                  FieldChanges inChanges) throws BizViolation {
    // Only a missing field change counts as missing. A change that is present with a null new
    // value returns null without a violation.
    FieldChange fieldChange = inChanges.getFieldChange(inFieldId);
    if (fieldChange == null) {
      throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM,
                                              null, inFieldId);
    }
    return fieldChange.getNewValue();
  }

  /**
   * Builds a UFV array given a CrudOperation.  Throws a fail message
   * if none present.
   */
  private UnitFacilityVisit[] extractUfvList(
          CrudOperation inCrudOperation) {
    Serializable[] primaryKeys =
            (Serializable[]) inCrudOperation.getPrimaryKeys();
    // Each primary key is loaded as a UFV, in the same order as the keys.
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[primaryKeys.length];
    for (int i = 0; i < primaryKeys.length; i++) {
      Object o = HibernateApi.getInstance().get(UnitFacilityVisit.class,
                                                         primaryKeys[i]);
      ufvs[i] = (UnitFacilityVisit) o;
    }
    // An empty key list fails with FAILURE__FIND_BY_PK naming UnitFacilityVisit.
    if (ufvs.length == 0) {
      throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK,
                              null, "UnitFacilityVisit", primaryKeys);
    }
    return ufvs;
  }



  /**
   * When the phase is in one of these, the CV is "active"
   */
  private boolean areUnitsActive(CarrierVisitPhaseEnum inPhase) {
    // Phases in which the visit's units count as active. Any other phase, including CREATED,
    // CLOSED, CANCELED and null, returns false, which advanceRailVisit uses to pick its transition
    // branch.
    return CarrierVisitPhaseEnum.INBOUND.equals(inPhase) ||
            CarrierVisitPhaseEnum.ARRIVED.equals(inPhase) ||
            CarrierVisitPhaseEnum.WORKING.equals(inPhase) ||
            CarrierVisitPhaseEnum.DEPARTED.equals(inPhase) ||
            CarrierVisitPhaseEnum.COMPLETE.equals(inPhase);
  }

  /**
   * Checks the required fields, fills the result with the unit, train visit, yard slot and the
   * unit's live UFV gkey, then has the rail manager discharge the unit to the yard slot.
   */
  public void dischargeFromRail(BizRequest inBizRequest, BizResponse inOutResponse) throws BizViolation{

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);

    CrudOperation crudOperation = (CrudOperation) inBizRequest.getCrudOperationIterator().next();
    FieldChanges changes = crudOperation.getFieldChanges();
    TrainVisitDetails trainVisitDetails = (TrainVisitDetails)HibernateApi.getInstance().get(TrainVisitDetails.class,
            (Serializable)getRequiredField(RailBizMetafield.UNIT_DISCH_RAIL, changes));
    // Unit digits and yard slot are both required, along with the train visit key.
    String unitDigits = (String)getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);

    // Import instruction has nothing to do with rail. But user accustom to key yard slot below in the pick field.
    String yardSlot = (String)getRequiredField(InventoryBizMetafield.UNIT_YARD_SLOT, changes);

    UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
    // The live UFV at this facility is looked up only for the returned gkey. An unknown equipment
    // id or an inactive unit leaves the gkey null, and the discharge is still attempted.
    Equipment eq = Equipment.findEquipment(unitDigits);
    Unit unit = null;
    if (eq != null) {
      unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
    }

    UnitFacilityVisit ufv = null;
    if (unit != null) {
      ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
    }

    Serializable ufvGkey = null;
    if (ufv != null) {
      ufvGkey = ufv.getUfvGkey();
    }

    resultVao.setFieldValue(InventoryBizMetafield.UNIT_DIGITS, unitDigits);
    resultVao.setFieldValue(RailBizMetafield.UNIT_DISCH_RAIL, trainVisitDetails.getCvdCv().getCvId());
    resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, yardSlot);
    resultVao.setFieldValue(InventoryField.UFV_GKEY,ufvGkey );

    RailManager rm = (RailManager) Roastery.getBean("railManager");
    // The discharge runs after the result fields are filled, using the digits, not the UFV found
    // above.
    rm.dischargeUnitFromRailcar(unitDigits, trainVisitDetails, yardSlot);
  }



  /**
   * Responsible for associating a unit with an inbound train.
   */
  public void bulkAssignToIbTrain(BizRequest inBizRequest, BizResponse inOutResponse) throws BizViolation {

    //Additionally, we need the train, Cv and the CvVisitD.
    CrudOperation crudOperation = (CrudOperation)inBizRequest.getCrudOperationIterator().next();
    // Every primary key must name a UFV; an empty key list fails before any assignment.
    UnitFacilityVisit[] ufvs = extractUfvList(crudOperation);

    FieldChanges changes = crudOperation.getFieldChanges();
    Serializable gkey = (Serializable)getRequiredField(RailBizMetafield.UFV_INBOUND_TRAIN, changes);
    TrainVisitDetails trainVisit = TrainVisitDetails.hydrate(gkey);
    for (UnitFacilityVisit ufv : ufvs) {
      RailManager rm = (RailManager)Roastery.getBean("railManager");
      // Each unit gets a train position with no slot details on the chosen inbound train, and the
      // rail manager corrects its inbound train to that one.
      LocPosition pos = LocPosition.createTrainPosition(trainVisit.getCvdCv(), null, null, null);
      rm.correctIbTrainForUnit(trainVisit, ufv.getUfvUnit(), pos);
    }

    CrudResult result = new CrudResult(crudOperation.getKey());
    inOutResponse.addCrudResult(result);
    // The success message reports how many UFVs were processed; five UFVs give the long value 5.
    Object[] parms = {(long)ufvs.length};
    inOutResponse.appendMessage(MessageLevel.INFO,
            InventoryPropertyKeys.UNIT_ACTIVATE_SUCCESS, "", parms);

  }

  public void createServiceOrderThroughRv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

    // The train visit details key comes from the plain "rVGkey" parameter, while the order fields
    // come from an optional CrudOperation.
    Serializable rVGKey = (Serializable)inRequest.getParameterValue("rVGkey");
    Iterator crudIterator = inRequest.getCrudOperationIterator();
    CrudOperation crud = null;
    if(crudIterator.hasNext()){
      crud = (CrudOperation)crudIterator.next();
    }
    FieldChanges fields = null;
    if(crud != null){
      fields = crud.getFieldChanges();
    }

    String srvoNbr = null;
    Long srvoBpGkey = null;
    Long srvoLineGkey = null;
    Date srvoCompletionDate = null;
    String srvoNotes = null;
    Serializable[] srvoEvntTypes = null;
    if (fields != null) {
      if (fields.getFieldChange(RailBizMetafield.CVSO_NBR) != null) {
        srvoNbr = (String) fields.getFieldChange(RailBizMetafield.CVSO_NBR).getNewValue();
      }

      if (fields.getFieldChange(RailBizMetafield.CVSO_LINE) != null && fields.getFieldChange(RailBizMetafield.CVSO_LINE).getNewValue() != null) {
        // Line and billing party gkeys are parsed from the trimmed string form of the value. " 42
        // " gives 42, and non-numeric text makes Long.parseLong throw NumberFormatException.
        srvoLineGkey = Long.parseLong(fields.getFieldChange(RailBizMetafield.CVSO_LINE).getNewValue().toString().trim());
      }

      if (fields.getFieldChange(RailBizMetafield.CVSO_BILLING_PARTY) != null && fields.getFieldChange(RailBizMetafield.CVSO_BILLING_PARTY).getNewValue() != null) {
        srvoBpGkey = Long.parseLong(fields.getFieldChange(RailBizMetafield.CVSO_BILLING_PARTY).getNewValue().toString().trim());
      }

      if ((fields.getFieldChange(RailBizMetafield.CVSO_COMPLETION_DATE) != null)) {
        srvoCompletionDate = (Date) fields.getFieldChange(RailBizMetafield.CVSO_COMPLETION_DATE).getNewValue();
      }

      if (fields.getFieldChange(RailBizMetafield.CVSO_NOTES) != null) {
        srvoNotes = (String) fields.getFieldChange(RailBizMetafield.CVSO_NOTES).getNewValue();
      }

      if (fields.getFieldChange(RailBizMetafield.CVSO_EVNT_TYPE_ARRAY) != null) {
        srvoEvntTypes = (Serializable[]) fields.getFieldChange(RailBizMetafield.CVSO_EVNT_TYPE_ARRAY).getNewValue();
      }
    }

    // The order number and at least one event type are required; each missing one throws a
    // required-field violation.
    if(srvoNbr == null){
      throw BizViolation.create(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, RailBizMetafield.CVSO_NBR.getFieldId());
    }
    if(srvoEvntTypes == null || srvoEvntTypes.length == 0 ){
      throw BizViolation.create(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, RailBizMetafield.CVSO_EVNT_TYPE_ARRAY);
    }
    ScopedBizUnit srvoLine = null;
    // A billing party is required and the line is optional. Without a billing party, the violation
    // thrown names no field.
    if(srvoBpGkey != null){
      ScopedBizUnit srvoBillingParty = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, srvoBpGkey);
      if (srvoLineGkey != null) {
        srvoLine = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, srvoLineGkey);
      }
      TrainVisitDetails tvd = (TrainVisitDetails) HibernateApi.getInstance().load(TrainVisitDetails.class, rVGKey);
      IArgoServiceOrderManager manager = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");
      // The service order is created against the train visit's carrier visit with all the
      // collected values.
      manager.createServiceOrderThroughCarrierVisit(tvd.getCvdCv(), srvoNbr, srvoBillingParty, srvoLine, srvoCompletionDate, srvoNotes, srvoEvntTypes);
    }else{
      throw BizViolation.create(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null);
    }
  }

  private static final String HIPHEN = "-";
  /**
   * One shared logger, used for lookup misses and for event-recording failures that are swallowed.
   */
  private static final Logger LOGGER = Logger.getLogger(RailFacadeImpl.class);

  /**
   * All changes to P@R String fields.
   */
  private static final MetafieldIdList ROUTING_FIELDS = new MetafieldIdList(
          new MetafieldId[] {
                  UnitField.UFV_ROUTING, UnitField.UNIT_RTG_DECLARED_OB_CV,
                  UnitField.UNIT_LINE_OPERATOR, UnitField.UNIT_CATEGORY,
                  UnitField.UFV_CATEGORY,
                  UnitField.UNIT_RTG_POL,
                  UnitField.UFV_POD, UnitField.UNIT_RTG_POD1,
                  UnitField.UNIT_RTG_POD2, UnitField.UFV_POD2,
                  InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UNIT_INTENDED_OB_CV,
                  UnitField.UFV_GROUP,
                  UnitField.UNIT_DESTIN, UnitField.UFV_DESTIN,
                  InventoryField.UFV_INTENDED_OB_CV,
                  UnitField.UFV_DRAY_STATUS, InventoryField.UNIT_DRAY_STATUS });


}
