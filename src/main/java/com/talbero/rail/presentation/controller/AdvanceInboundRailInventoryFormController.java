/*
 * Runs a form that stows one piece of equipment at a time onto an inbound rail visit and railcar,
 * filling in routing, category and weight from existing equipment data or from a chosen booking or
 * ERO. initForm defaults POD1 to the facility's routing point. configure attaches value listeners
 * that chain updates: equipment id, then booking/ERO, then order item LOV, then order item, then
 * equipment type and gross weight; POL and POD changes re-derive the category. Two fields carry
 * state between listeners: the equipment id listener stores the tare weight that the freight kind
 * listener reads, and the booking listener stores the order freight kind that the order item
 * listener reads. A successful submit clears the form for the next unit but keeps the rail visit
 * and railcar.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Form controller that adds rail-specific listeners and submit handling on top of the unit-digits
 * form controller it extends.
 */
public class AdvanceInboundRailInventoryFormController extends DefaultShowUnitDigitsFormController {

    /**
     * Tare weight in kg of the equipment last resolved by the equipment id listener. The freight
     * kind listener copies it into gross weight when freight kind becomes MTY; it is null until
     * the first equipment lookup.
     */
    private Object _tareWeight;
    /**
     * Freight kind of the booking or ERO last chosen while the equipment had no existing fields.
     * It is set only when the freight kind widget exists, and it keeps that value until another
     * order is chosen. The order item listener reads it in the tare-weight-if-overweight mode.
     */
    private FreightKindEnum _bkgFreightKind;

    @Override
    public boolean initForm() {
        // The parent setup runs before any widget is read.
        super.initForm();
        // POD1 defaults to the routing point of the user's current facility; if the widget or the
        // facility key is missing, POD1 is left alone.
        ICarinaLovWidget pod1Widget = (ICarinaLovWidget) getFormWidget(UnitField.UNIT_RTG_POD1);
        Long fcyGkey = (Long) ContextHelper.getFacilityKey(getUserContext());

        if(pod1Widget!=null && fcyGkey!=null)   {
            pod1Widget.setValue(FrameworkPresentationUtils.getEntityFieldValue(
                    "Facility", fcyGkey, ArgoField.FCY_ROUTING_POINT));
        }

        // Returns true whatever the parent's initForm returned.
        return true;
    }

    /**
     * The command submits to the "ralAdvancedCreateInboundRailCtr" request. Its response handler
     * runs the parent's handling first and then, only on success, prepares the form for the next
     * unit on the same railcar.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new DefaultShowUnitDigitSubmitFormCommand(this, "ralAdvancedCreateInboundRailCtr") {
            @Override
            protected void handleResponse(BizResponse inResponse) {
                super.handleResponse(inResponse);
                if (!inResponse.hasRequestFailed()) {
                    //Once stow is complete, reset all the fields except rail visit, railcar and railcar template type.
                    //Order related fields are kept as well when "Retain Field Values" is checked.
                    QueryResult qr = inResponse.getQueryResult();
                    // The saved unit's facility visit key comes from the first result row. The
                    // inspect image widget is enabled only when a key came back.
                    _ufvKey = (Serializable)qr.getValue(0, InventoryField.UFV_GKEY);
                    ICarinaWidget inspectWidget = getFormWidget(InventoryGuiMetafield.INSPECT_UNIT_IMAGE);
                    if (inspectWidget != null) {
                        inspectWidget.setEnabled(_ufvKey != null);
                    }
                    Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                    Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
                    Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_RAIL_CAR);
                    // The order of these three values must match the placeholders of the
                    // UNIT_STOWED_TO_RAIL message: equipment id, slot, railcar.
                    Object[] parms = {eqId, slot, visitRef};
                    ICarinaWidget[] widgets = getFormWidgets();
                    ICarinaWidget keepOrderWidget=getFormWidget(RailBizMetafield.RETAIN_FIELD_VALUES);
                    // Stays false when the retain checkbox is absent. A null checkbox value is
                    // also treated as false, because the check below uses Boolean.TRUE.equals.
                    Boolean keepOrder = false;
                    if (keepOrderWidget != null) {
                        keepOrder = (Boolean) keepOrderWidget.getValue();
                    }
                    for (ICarinaWidget widget : widgets) {
                        MetafieldId metafieldId = widget.getMetafieldId();
                        if (!RailBizMetafield.UNIT_I_B_RAIL_VISIT.equals(metafieldId) &&
                                !RailBizMetafield.UNIT_RAIL_CAR.equals(metafieldId) &&
                                !RailField.RCAR_RAILCAR_TEMPLATE_TYPE.equals(metafieldId)) {
                            // RETAIN_FIELD_VALUES is itself an order field, so the checkbox stays
                            // ticked while retaining and is only cleared when it is already
                            // unticked. Slot, OPL and declared inbound carrier are not order
                            // fields, so they are cleared even when retaining.
                            if (isOrderField(metafieldId) && Boolean.TRUE.equals(keepOrder)) {
                                continue;
                            }
                            // The value is cleared through assignField by metafield id, not on the
                            // widget directly.
                            assignField(widget.getMetafieldId(), null);
                        }
                    }
                    setSuccessMsg(FrameworkPresentationUtils.getTranslation(RailPropertyKeys.UNIT_STOWED_TO_RAIL, parms));
                    // Focus goes back to the equipment id so the next unit can be typed straight
                    // away.
                    focusOnField(InventoryBizMetafield.UNIT_DIGITS);
                    // Disable the save button until an equipment id is entered.
                    getButton(FrameworkUserActions.EXECUTE).setEnabled(false);
                    // The inspect button is enabled unconditionally here, unlike the inspect image
                    // widget, which depends on the returned key.
                    _inspectButton.setEnabled(true);
                }
            }
        };
    }

    /**
     * Each create method looks up its widgets once, here, after the parent's configuration. A
     * widget absent at this point means its listener is never registered. Every listener is
     * attached to a different widget.
     */
    @Override
    protected void configure() {
        super.configure();
        createEquipIdListener();
        createEquipCategoryListener();
        createFreightKindListener();
        createRailcarListener();
        createCarrierModeListener();
        createBkgEroListener();
        createPodAndPolListener();
        createEqTypeListener();
        createEqoiListener();
    }

    /**
     * Both listeners are registered only when both POL and POD1 exist. Whichever one changes, the
     * category is derived from the current POL, POD1 and inbound rail visit values together.
     */
    private void createPodAndPolListener() {
        final ICarinaWidget pol = getFormWidget(UnitField.UNIT_RTG_POL);
        final ICarinaWidget pod = getFormWidget(UnitField.UNIT_RTG_POD1);
        final ICarinaWidget railVisitWidget = getFormWidget(RailBizMetafield.UNIT_I_B_RAIL_VISIT);
        if(pod != null && pol != null) {
            pod.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    populateCategory((Long)pol.getValue(),(Long)pod.getValue(), (Long)railVisitWidget.getValue());
                }
            });
        }

        if (pol != null && pod != null)   {
            pol.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    populateCategory((Long)pol.getValue(),(Long)pod.getValue(), (Long)railVisitWidget.getValue());
                }
            });
        }

    }


    /**
     * Sends POL, POD1 and the inbound rail visit key (under the inbound-vessel parameter name) to
     * "invDeriveUnitCategory" and reads the category from the returned "Unit" value object. The
     * request is made even when system-derived category is off. That setting only decides whether
     * the result is written to the category widget, and a null result leaves the widget untouched.
     */
    private void populateCategory( Long inPol, Long inPod, Long inIbcv){
        ICarinaWidget unitCategoryWidget = getFormWidget(UnitField.UNIT_CATEGORY);
        BizRequest request = new BizRequest(getUserContext());
        request.setParameter(UnitField.UNIT_RTG_POL.toString(), inPol);
        request.setParameter(UnitField.UNIT_RTG_POD1.toString(), inPod);
        request.setParameter(InventoryBizMetafield.UNIT_INBOUND_VESSEL.toString(), inIbcv);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invDeriveUnitCategory");

        ValueObject category = response.getValueObject("Unit");
        if (category != null && unitCategoryWidget != null && InventoryConfig.UNIT_CATEGORY_SYSTEM_DERIVED.isOn(getUserContext())) {
            unitCategoryWidget.setValue(category.getFieldValue(InventoryField.UNIT_CATEGORY));
        }
    }

    /**
     * Fills order-driven fields when a booking or ERO is chosen, and clears them when it is
     * emptied. Every widget is resolved once at configure time and captured by the listener, so
     * the listener sees only widgets that existed then.
     */
    private void createBkgEroListener() {

        final ICarinaWidget bkgEroWidget = getFormWidget(InventoryBizMetafield.BKG_AND_ERO);
        // Without a booking/ERO widget there is nothing to listen to.
        if (bkgEroWidget == null) return;
        final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget)getFormWidget(InventoryBizMetafield.EQO_ITEM);
        final ICarinaWidget lineFormWidget = getFormWidget(UnitField.UNIT_LINE_OPERATOR);
        final ICarinaWidget categoryWidget = getFormWidget(UnitField.UNIT_CATEGORY);
        final ICarinaWidget frieghtKindWidget = getFormWidget(UnitField.UNIT_FREIGHT_KIND);
        final ICarinaWidget grWeightWidget = getFormWidget(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);

        final ICarinaWidget spStowWidget = getFormWidget(UnitField.UNIT_SPECIAL_STOW);
        final ICarinaWidget spStowWidget2 = getFormWidget(UnitField.UNIT_SPECIAL_STOW2);
        final ICarinaWidget spStowWidget3 = getFormWidget(UnitField.UNIT_SPECIAL_STOW3);
        final ICarinaWidget polWidget = getFormWidget(UnitField.UNIT_RTG_POL);
        final ICarinaWidget pod1Widget = getFormWidget(UnitField.UNIT_RTG_POD1);
        final ICarinaWidget pod2Widget = getFormWidget(UnitField.UNIT_RTG_POD2);
        final ICarinaWidget carrierModeWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
        final ICarinaWidget obCarrierWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
        final ICarinaWidget destinationWidget = getFormWidget(UnitField.UNIT_DESTIN);
        final ICarinaWidget eqTypeWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
        final ICarinaWidget cmdyWidget = getFormWidget(UnitField.UNIT_CMDTY);
        final ICarinaWidget tempReqWidget = getFormWidget(UnitField.UNIT_TEMP_REQUIRED_C);

        bkgEroWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
            protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                // The rail facade is fetched from the application context on each change, not
                // cached.
                IRailBizFacade railBizFacade = (IRailBizFacade)PortalApplicationContext.getBean("railBizFacade");

                if(bkgEroWidget != null)    {
                    String gkeyAsString = (String)bkgEroWidget.getValue();
                    Long gkey = null;
                    if(gkeyAsString != null)    {
                        // The widget holds the order key as a string. A non-numeric string makes
                        // the Long constructor throw NumberFormatException.
                        gkey = new Long(gkeyAsString);
                        ICarinaWidget equipIdWidget= getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
                        String equipmentId = (String) equipIdWidget.getValue();
                        // Looks up whether the equipment already has fields recorded on the
                        // server. If it does, the order only sets the line operator, and the
                        // existing data drives everything else.
                        ValueHolder existingEquipmentFields =  getExistingEquipmentFields(FrameworkPresentationUtils.getUserContext(),equipmentId);
                        ValueObject orderVao = railBizFacade.getOrderDetails(FrameworkPresentationUtils.getUserContext(),gkeyAsString);
                        EquipmentOrderSubTypeEnum subType = null;
                        if(orderVao != null)    {
                            // The line operator is copied from the order whether or not the
                            // equipment has existing fields.
                            Long lineGkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_LINE_GKEY);

                            if (lineFormWidget != null){
                                lineFormWidget.setValue(lineGkey);
                            }
                            subType = (EquipmentOrderSubTypeEnum) orderVao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
                        }
                        // An empty holder means the equipment is new to the server, so the order
                        // is allowed to prefill category, routing and freight kind.
                        if (existingEquipmentFields.getFieldCount() == 0) {
                            // A booking makes the unit an export and copies special stows, POL,
                            // POD1, POD2, outbound vessel visit and destination from the order.
                            // Null order values overwrite whatever the widgets held, and the
                            // carrier mode is always forced to VESSEL.
                            if(EquipmentOrderSubTypeEnum.BOOK.equals(subType))  {
                                if (categoryWidget != null){
                                    categoryWidget.setValue(UnitCategoryEnum.EXPORT);
                                }
                                if(orderVao != null)    {
                                    Long speStowGkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_SPECIAL_STOW_GKEY);
                                    if (spStowWidget != null){
                                        spStowWidget.setValue(speStowGkey);
                                    }

                                    Long speStow2Gkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_SPECIAL_STOW_GKEY2);
                                    if (spStowWidget2 != null){
                                        spStowWidget2.setValue(speStow2Gkey);
                                    }

                                    Long speStow3Gkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_SPECIAL_STOW_GKEY3);
                                    if (spStowWidget3 != null){
                                        spStowWidget3.setValue(speStow3Gkey);
                                    }

                                    Long polGkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_POL_GKEY);
                                    if (polWidget != null){
                                        polWidget.setValue(polGkey);
                                    }

                                    Long pod1Gkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
                                    if (pod1Widget != null){
                                        pod1Widget.setValue(pod1Gkey);
                                    }

                                    Long pod2Gkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_POD2_GKEY);
                                    if (pod2Widget != null){
                                        pod2Widget.setValue(pod2Gkey);
                                    }

                                    if (carrierModeWidget != null){
                                        carrierModeWidget.setValue(LocTypeEnum.VESSEL);
                                    }

                                    Long obCarrierGkey = (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);
                                    if (obCarrierWidget != null){
                                        obCarrierWidget.setValue(obCarrierGkey);
                                    }

                                    String destination = (String)orderVao.getFieldValue(InventoryBizMetafield.EQO_DESTINATION);
                                    if (destinationWidget != null){
                                        destinationWidget.setValue(destination);
                                    }
                                }
                            } else if(EquipmentOrderSubTypeEnum.ERO.equals(subType))    {
                                if (categoryWidget != null){
                                    categoryWidget.setValue(UnitCategoryEnum.STORAGE);
                                }

                                if (polWidget != null){
                                    polWidget.setValue(null);
                                }
                                if (pod1Widget != null){
                                    pod1Widget.setValue(null);
                                }
                                if (pod2Widget != null){
                                    pod2Widget.setValue(null);
                                }
                                if (destinationWidget != null){
                                    destinationWidget.setValue(null);
                                }
                                if (cmdyWidget != null){
                                    cmdyWidget.setValue(null);
                                }
                                if (tempReqWidget != null){
                                    tempReqWidget.setValue(null);
                                }
                            }
                            // Freight kind is taken from the order's equipment status for either
                            // subtype, and remembered for the order item listener's weight rule.
                            if(orderVao != null)    {
                                FreightKindEnum freightKind = (FreightKindEnum)orderVao.getFieldValue(InventoryBizMetafield.EQO_EQ_STATUS);
                                if (frieghtKindWidget != null){
                                    frieghtKindWidget.setValue(freightKind);
                                    _bkgFreightKind = freightKind;
                                }
                            }
                        }

                    } else {
                        // Booking was cleared. Non-order fields other than the rail visit,
                        // railcar, railcar template type and equipment id are nulled, and the
                        // order item LOV is emptied. POL and POD1 are re-enabled and POD1 is set
                        // back to the facility routing point when a facility key exists.
                        Long fcyGkey = (Long) ContextHelper.getFacilityKey(getUserContext());

                        resetOrderPrepopulates();

                        polWidget.setEnabled(Boolean.TRUE);
                        pod1Widget.setEnabled(Boolean.TRUE);

                        if(fcyGkey!=null)   {
                            pod1Widget.setValue(FrameworkPresentationUtils.getEntityFieldValue(
                                    "Facility", fcyGkey, ArgoField.FCY_ROUTING_POINT));
                        }

                        // Gross weight is an order field, which resetOrderPrepopulates leaves
                        // untouched, so it is cleared explicitly here.
                        grWeightWidget.setValue(null);
                    }
                    // The order item LOV is rebuilt in both branches; when the booking was cleared
                    // the order key passed is null.
                    setEqoiLov(eqoiWidget,gkey, (Long) eqTypeWidget.getValue());
                } 
            }
        });
    }

    /**
     * Finds the order's items whose quantity is not yet met and collects their primary keys. It
     * then has the rail facade build a domain query from the equipment type, the order key and
     * those keys. The widget's LOV is replaced only when at least one key was found; otherwise the
     * previous LOV stays in place. Does nothing when no order item widget exists.
     */
    private void setEqoiLov(ICarinaLovWidget inEqoiwdgt, Long inEqoGkey, Long inEqTypeGkey){

        if(inEqoiwdgt == null) return;
        BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
        QueryResult rslt =  rsp.getQueryResult();
        List<Serializable> eqoigkeys = new ArrayList<Serializable>();
        // A null query result leaves the key list empty, which skips the LOV change below.
        if (rslt != null) {
            Iterator itr = rslt.getIterator();
            while(itr.hasNext()) {
                ValueObject eqoivao = (ValueObject)itr.next();
                eqoigkeys.add(eqoivao.getEntityPrimaryKey());
            }
        }

        // The query is built even when the key list is empty, but it is then not used.
        IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        DomainQuery dq = railBizFacade.getEqOrderItemsDqByEqType(getUserContext(),inEqTypeGkey, inEqoGkey,  eqoigkeys);
        if(!eqoigkeys.isEmpty()) {
            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
            inEqoiwdgt.setLovKey(lovKey);
            inEqoiwdgt.selectSingleChoiceElement();
        }
    }

    /**
     * Reacts to a newly entered equipment id. The listener's callback receives the equipment's
     * reference values: it sets the equipment type and then either loads the unit fields already
     * stored for this equipment or resets the order fields. Either way it re-enables save and
     * records the tare weight.
     */
    private void createEquipIdListener() {
        ICarinaWidget equipIdWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
        if (equipIdWidget != null) {
            equipIdWidget.addFormValueListener(new EquipmentIdListener(false, false) {
                public void populateAdditionalFields(ValueHolder inEquipmentValues) {
                    ICarinaWidget eqTypeWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
                    if (eqTypeWidget != null) {
                        eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
                    }


                    final ICarinaWidget bkgEroWidget = getFormWidget(InventoryBizMetafield.BKG_AND_ERO);
                    ICarinaWidget eqoiWidget = getFormWidget(InventoryBizMetafield.EQO_ITEM);
                    ICarinaWidget slotWidget = getFormWidget(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
                    final ICarinaWidget lineWidget = getFormWidget(InventoryField.UNIT_LINE_OPERATOR);
                    final ICarinaWidget categoryWidget = getFormWidget(InventoryField.UNIT_CATEGORY);
                    final ICarinaWidget freightkindWidget = getFormWidget(InventoryField.UNIT_FREIGHT_KIND);
                    final ICarinaWidget grossweightWidget = getFormWidget(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);

                    final ICarinaWidget specialstowWidget = getFormWidget(InventoryField.UNIT_SPECIAL_STOW);
                    final ICarinaWidget specialstowWidget2 = getFormWidget(InventoryField.UNIT_SPECIAL_STOW2);
                    final ICarinaWidget specialstowWidget3 = getFormWidget(InventoryField.UNIT_SPECIAL_STOW3);
                    final ICarinaWidget polWidget = getFormWidget(UnitField.UNIT_RTG_POL);
                    final ICarinaWidget oplWidget = getFormWidget(UnitField.UNIT_RTG_OPL);
                    final ICarinaWidget pod1Widget = getFormWidget(UnitField.UNIT_RTG_POD1);
                    final ICarinaWidget pod2Widget = getFormWidget(UnitField.UNIT_RTG_POD2);
                    final ICarinaWidget destinationWidget = getFormWidget(UnitField.UNIT_DESTIN);
                    final ICarinaWidget obcarmodeWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
                    final ICarinaWidget obcvWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
                    final ICarinaWidget cmdyWidget = getFormWidget(UnitField.UNIT_CMDTY);
                    final ICarinaWidget tempreqWidget = getFormWidget(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
                    final ICarinaWidget ibdeclcvWidget = getFormWidget(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER);
                    ICarinaWidget keepOrderWidget=getFormWidget(RailBizMetafield.RETAIN_FIELD_VALUES);
                    // Treated as false when the retain checkbox is missing or unticked.
                    Boolean keepOrder = keepOrderWidget != null && Boolean.TRUE.equals(keepOrderWidget.getValue());

                    Object value;

                    // The id is read back from the widget rather than from the callback values,
                    // and is used for the server lookup of existing fields.
                    String equipmentId = (String)equipIdWidget.getValue();
                    ValueHolder existingEquipmentFields =  getExistingEquipmentFields(getUserContext(),equipmentId);
                    // Existing data found. Booking, order item, slot, category, freight kind,
                    // gross weight, destination, carrier mode, temperature set point and declared
                    // inbound carrier are copied even when null. Line operator, special stows,
                    // POL, OPL, POD1, POD2, outbound carrier and commodity are copied only when
                    // non-null, so a null there keeps the form's current value.
                    if (existingEquipmentFields.getFieldCount() != 0) {
                        value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.BKG_AND_ERO);
                        if(bkgEroWidget != null)    {
                            bkgEroWidget.setValue(value);
                        }

                        if (eqoiWidget != null){
                            value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.EQO_ITEM);
                            eqoiWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
                        if (slotWidget != null) {
                            slotWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_LINE_OPERATOR);
                        if (lineWidget != null && value != null) {
                            lineWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_CATEGORY);
                        if (categoryWidget != null) {
                            categoryWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_FREIGHT_KIND);
                        if (freightkindWidget != null) {
                            freightkindWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
                        if (grossweightWidget != null) {
                            grossweightWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_SPECIAL_STOW);
                        if (specialstowWidget != null && value != null) {
                            specialstowWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_SPECIAL_STOW2);
                        if (specialstowWidget2 != null && value != null) {
                            specialstowWidget2.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_SPECIAL_STOW3);
                        if (specialstowWidget3 != null && value != null) {
                            specialstowWidget3.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_POL);
                        if (polWidget != null && value != null) {
                            polWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_OPL);
                        if (oplWidget != null && value != null) {
                            oplWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_POD1);
                        if (pod1Widget != null && value != null) {
                            pod1Widget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_POD2);
                        if (pod2Widget != null && value != null) {
                            pod2Widget.setValue(value);
                        }

                        // Destination and commodity are read from the goods keys but written to
                        // the unit destination and commodity widgets.
                        value = existingEquipmentFields.getFieldValue(UnitField.GDS_DESTINATION);
                        if (destinationWidget != null) {
                            destinationWidget.setValue(value);
                        }


                        value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
                        if (obcarmodeWidget != null) {
                            obcarmodeWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
                        if (obcvWidget != null && value != null) {
                            obcvWidget.setValue(value);
                        }

                        value = existingEquipmentFields.getFieldValue(UnitField.GDS_COMMODITY);
                        if (cmdyWidget != null && value != null) {
                            cmdyWidget.setValue(value);
                        }
                        value = existingEquipmentFields.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
                        if (tempreqWidget != null) {
                            tempreqWidget.setValue(value);
                        }
                        value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER);
                        if (ibdeclcvWidget != null) {
                            ibdeclcvWidget.setValue(value);
                        }

                    } else {
                        // The booking field is made editable so an order can be picked for the new
                        // equipment.
                        if(bkgEroWidget != null)    {
                            bkgEroWidget.setEnabled(true);
                        }
                        // Without retain, every order-related field is cleared. POD1 instead gets
                        // the facility routing point, and keeps its current value when there is no
                        // facility key. With retain, all these fields keep what the previous unit
                        // had.
                        if(!keepOrder){
                        Long fcyGkey = (Long) ContextHelper.getFacilityKey(getUserContext());

                        if (bkgEroWidget != null) {
                            bkgEroWidget.setValue(null);
                        }

                        if (eqoiWidget != null)   {
                            eqoiWidget.setValue(null);
                        }
                        if (slotWidget != null) {
                            slotWidget.setValue(null);
                        }
                        if (lineWidget != null) {
                            lineWidget.setValue(null);
                        }
                        if (categoryWidget != null) {
                            categoryWidget.setValue(null);
                        }
                        if (freightkindWidget != null) {
                            freightkindWidget.setValue(null);
                        }
                        if (grossweightWidget != null) {
                            grossweightWidget.setValue(null);
                        }
                        if (specialstowWidget != null) {
                            specialstowWidget.setValue(null);
                        }
                        if (specialstowWidget2 != null) {
                            specialstowWidget2.setValue(null);
                        }
                        if (specialstowWidget3 != null) {
                            specialstowWidget3.setValue(null);
                        }
                        if (polWidget != null) {
                            polWidget.setValue(null);
                        }
                        if (oplWidget != null) {
                            oplWidget.setValue(null);
                        }
                        if (fcyGkey != null && pod1Widget != null) {
                                pod1Widget.setValue(FrameworkPresentationUtils.getEntityFieldValue(
                                        "Facility", fcyGkey, ArgoField.FCY_ROUTING_POINT));
                        }
                        if (pod2Widget != null){
                            pod2Widget.setValue(null);
                        }
                        if (destinationWidget != null) {
                            destinationWidget.setValue(null);
                        }
                        if (obcarmodeWidget != null) {
                            obcarmodeWidget.setValue(null);
                        }
                        if (obcvWidget != null) {
                            obcvWidget.setValue(null);
                        }
                        if (cmdyWidget != null) {
                            cmdyWidget.setValue(null);
                        }
                        if (tempreqWidget != null) {
                            tempreqWidget.setValue(null);
                        }
                        if (ibdeclcvWidget != null) {
                            ibdeclcvWidget.setValue(null);
                        }
                    }}
                    // Turns save back on after it was disabled by a successful stow; it is enabled
                    // whichever branch ran.
                    CarinaButton saveButton = getButton(FrameworkUserActions.EXECUTE);
                    if(saveButton != null){
                        saveButton.setEnabled(true);
                    }
                    // The stored tare weight is what the freight kind listener copies into gross
                    // weight for an empty unit.
                    _tareWeight = inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
                }
            });
        }
    }

    /**
     * Registered only when both the carrier mode and category widgets exist. A THROUGH unit has
     * its carrier mode and outbound carrier disabled. Any other category re-enables only the
     * carrier mode, so the outbound carrier stays as it is until the carrier mode listener enables
     * it again.
     */
    private void createEquipCategoryListener() {
        ICarinaWidget carrierModeWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
        if (carrierModeWidget != null) {
            final ICarinaWidget equipCategoryWidget = getFormWidget(UnitField.UNIT_CATEGORY);
            if (equipCategoryWidget != null) {
                final ICarinaWidget finalCarrierModeWidget = carrierModeWidget;
                equipCategoryWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(CarinaFormValueEvent inEvent) {
                        UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum)equipCategoryWidget.getValue();
                        if (UnitCategoryEnum.THROUGH.equals(unitCategoryEnum)) {
                            finalCarrierModeWidget.setEnabled(false);
                            ICarinaWidget outboundCarrierWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
                            if (outboundCarrierWidget != null) {
                                outboundCarrierWidget.setEnabled(false);
                            }
                        }
                        else {
                            finalCarrierModeWidget.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * When freight kind becomes MTY, gross weight is set to the remembered tare weight, which is
     * null if no equipment has been looked up. Other freight kinds leave gross weight unchanged.
     */
    private void createFreightKindListener() {
        ICarinaWidget freightKindWidget = getFormWidget(UnitField.UNIT_FREIGHT_KIND);
        if (freightKindWidget != null) {
            final ICarinaWidget finalFreightKindWidget = freightKindWidget;
            freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    FreightKindEnum freightKindEnum = (FreightKindEnum)finalFreightKindWidget.getValue();
                    if (FreightKindEnum.MTY.equals(freightKindEnum)) {
                        ICarinaWidget grossWtWidget = getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
                        if (grossWtWidget != null) {
                            grossWtWidget.setValue(_tareWeight);
                        }
                    }
                }
            });

        }
    }

    /**
     * Looks up the railcar type for the entered railcar id. A known railcar fixes the type and
     * locks the combo. An unknown railcar, for which the lookup gives null, gets the default type
     * with the combo left editable so the user can change it.
     */
    private void createRailcarListener() {
        ICarinaWidget railcarWidget = getFormWidget(RailBizMetafield.UNIT_RAIL_CAR);
        if(railcarWidget != null)   {
            final ICarinaWidget finalRailcarWidget = railcarWidget;
            railcarWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String railcarId = (String) finalRailcarWidget.getValue();

                    Serializable railcarTypeGKey = getRailcarTypeGKeyFromRailcarId(getUserContext(), railcarId);
                    ICarinaWidget railcarTypeComboBox = getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
                    if (railcarTypeComboBox != null) {
                        if (railcarTypeGKey != null) {
                            railcarTypeComboBox.setValue(railcarTypeGKey);
                            railcarTypeComboBox.setEnabled(false);
                        } else {
                            Serializable defaultRailcarTypeGKey = getDefaultRailcarTypeGKey(getUserContext());
                            railcarTypeComboBox.setValue(defaultRailcarTypeGKey);
                            railcarTypeComboBox.setEnabled(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches the outbound carrier LOV by carrier mode. The mode value is compared both as an
     * enum and as its key, because the widget may hold either. VESSEL and TRAIN get their outbound
     * visit LOVs and an enabled field; any other value, null included, gets the empty LOV and a
     * disabled field. The cast assumes the outbound carrier widget is an LOV widget.
     */
    private void createCarrierModeListener() {
        ICarinaWidget carrierModeWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
        if (carrierModeWidget != null) {
            final ICarinaWidget finalCarrierModeWidget = carrierModeWidget;
            carrierModeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Object value = finalCarrierModeWidget.getValue();
                    ICarinaWidget outboundCarrierWidget = getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
                    if (outboundCarrierWidget == null) return;
                    ICarinaLovWidget lookupFormWidget = (ICarinaLovWidget)outboundCarrierWidget;

                    if (LocTypeEnum.VESSEL.equals(value) || LocTypeEnum.VESSEL.getKey().equals(value)) {
                        lookupFormWidget.setLovKey(ArgoLovFactory.OUTBOUND_VESSEL_VISITS);
                        lookupFormWidget.setEnabled(true);
                    }                    else if (LocTypeEnum.TRAIN.equals(value) || LocTypeEnum.TRAIN.getKey().equals(value)) {
                        lookupFormWidget.setLovKey(ArgoLovFactory.OUTBOUND_TRAIN_VISITS);
                        lookupFormWidget.setEnabled(true);
                    } else {
                        lookupFormWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
                        lookupFormWidget.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Registered only when both the order item and gross weight widgets exist. A selected order
     * item may fill the equipment type when it is empty and the ISO setting is on, then sets gross
     * weight according to the gross weight setting. Setting values other than the two handled
     * below leave gross weight alone.
     */
    private void createEqoiListener() {

        final ICarinaWidget eqoiwdgt = getFormWidget(InventoryBizMetafield.EQO_ITEM);
        final ICarinaWidget grosswtwdgt = getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        final ICarinaWidget eqtypwdgt = getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);

        if(eqoiwdgt != null && grosswtwdgt != null)   {
            eqoiwdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // Clearing the order item does nothing; fields set earlier stay as they are.
                    if ((eqoiwdgt.getValue()) != null){
                    String gkeyAsString = eqoiwdgt.getValue().toString();
                    IRailBizFacade railBizFacade = (IRailBizFacade)PortalApplicationContext.getBean("railBizFacade");
                    ValueObject orderItemVao = railBizFacade.getOrderItemDetails(getUserContext(), gkeyAsString);
                    if (orderItemVao != null && eqtypwdgt != null && InventoryConfig.INBOUND_TRAIN_POPULATE_ISO_FROM_BKG_ITEM.isOn(getUserContext())) {
                        Object eqtyp = orderItemVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE);
                        if (eqtypwdgt.getValue() == null && eqtyp != null) {
                            // Setting the equipment type reloads the order item list, so keep the current selection
                            Object prevvalue = eqoiwdgt.getValue();
                            eqtypwdgt.setValue(eqtyp);
                            eqoiwdgt.setValue(prevvalue);
                        }
                    }
                    if (orderItemVao != null) {
                        Double grossWeight = (Double) orderItemVao.getFieldValue(InventoryBizMetafield.EQOI_GROSS_WIGHT);
                        // POPULATE_GROSS_WEIGHT copies the item's gross weight as is, null
                        // included.
                        if(InventoryConfig.INBOUND_TRAIN_POPULATE_GROSS_WEIGHT_FROM_BKG_ITEM.isSetTo("POPULATE_GROSS_WEIGHT", getUserContext())){
                            grosswtwdgt.setValue(grossWeight);
                        }
                        else if (InventoryConfig.INBOUND_TRAIN_POPULATE_GROSS_WEIGHT_FROM_BKG_ITEM.isSetTo("POPULATE_EQTYPE_TARE_WEIGHT_IF_OVERWEIGHT", getUserContext())) {
                            // The tare cap applies only when the last chosen order was empty (MTY)
                            // and an equipment type is set. Example: item gross 3000 kg against
                            // type tare 2200 kg writes 2200; gross 2000 kg writes 2000. A null
                            // tare or null gross also writes the item's gross weight.
                            if (_bkgFreightKind != null && FreightKindEnum.MTY.equals(_bkgFreightKind)) {
                                Object eqTypeValue = eqtypwdgt != null ? eqtypwdgt.getValue() : null;
                                if (eqTypeValue != null) {
                                    MetafieldIdList mfdlist = new MetafieldIdList();
                                    mfdlist.add(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                                    // The variable is reused for the equipment type's values, so
                                    // after this line it no longer holds the order item.
                                    orderItemVao = FrameworkPresentationUtils.getEntityFieldValues("EquipType", (Serializable) eqTypeValue, mfdlist, false);
                                    Double eqTypeTareWgt = (Double) orderItemVao.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                                    if (eqTypeTareWgt != null && grossWeight != null && grossWeight > eqTypeTareWgt) {
                                        grosswtwdgt.setValue(eqTypeTareWgt);
                                    } else {
                                        grosswtwdgt.setValue(grossWeight);
                                    }
                                }
                            }
                        }
                    }
                }
                }
            });
        }
    }

    @Nullable
    private UserContext getUserContext() {
        // Read from the current request context on every call, so listeners firing later use the
        // user context of the request they run in.
        return getRequestContext().getUserContext();
    }

    /**
     * When the equipment type changes while a booking is set, the order item LOV is rebuilt for
     * that type. This is the reload the order item listener guards against. A missing order item
     * widget is tolerated, because setEqoiLov returns early on null.
     */
    private void createEqTypeListener() {
        final ICarinaWidget bkgWidget = getFormWidget(InventoryBizMetafield.BKG_AND_ERO);
        final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget)getFormWidget(InventoryBizMetafield.EQO_ITEM);
        final ICarinaWidget eqtypWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);


        if(eqtypWidget != null && bkgWidget != null)   {
            eqtypWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    if((bkgWidget.getValue()) != null) {
                        // The booking widget stores the order key as a string, so it is parsed
                        // here the same way the booking listener does.
                        setEqoiLov(eqoiWidget,new Long((String)bkgWidget.getValue()), (Long) eqtypWidget.getValue());
                    }
                }
            });
        }
    }

    /**
     * Walks every form widget. Order fields keep their values, and only the order item gets its
     * LOV emptied. All other fields are nulled, except the rail visit, railcar, railcar template
     * type and equipment id, which identify the current stow position and unit.
     */
    private void resetOrderPrepopulates() {
        ICarinaWidget[] widgets = getFormWidgets();
        for (ICarinaWidget widget : widgets) {
            MetafieldId metafieldId = widget.getMetafieldId();
            if (isOrderField(metafieldId)) {
                if(InventoryBizMetafield.EQO_ITEM.equals(metafieldId))  {
                    ICarinaLovWidget lov = (ICarinaLovWidget) widget;
                    lov.setLovKey(ArgoLovFactory.EMPTY_LOV);
                }
            } else if (!RailGuiMetafield.UNIT_I_B_RAIL_VISIT.equals(metafieldId) &&
                    !RailGuiMetafield.UNIT_RAIL_CAR.equals(metafieldId) &&
                    !RailGuiMetafield.RCAR_RAILCAR_TEMPLATE_TYPE.equals(metafieldId) &&
                    !InventoryField.UNIT_PRIMARY_EQ_ID_FULL.equals(metafieldId)){
                widget.setValue(null);
            }
        }
    }

    /**
     * Builds a fresh list on each call and checks membership by metafield id equality.
     */
    private static boolean isOrderField(MetafieldId inMetafieldId) {
        MetafieldIdList ordFields = getOrderPrepopulateFields();
        return ordFields.contains(inMetafieldId);
    }

    /**
     * The 19 fields a booking or ERO can prefill, plus the retain checkbox itself. These survive a
     * successful stow when retaining and are left in place by resetOrderPrepopulates.
     */
    private static MetafieldIdList getOrderPrepopulateFields() {
        return new MetafieldIdList(new MetafieldId[]{RailBizMetafield.RETAIN_FIELD_VALUES,InventoryBizMetafield.BKG_AND_ERO,
                UnitField.UNIT_LINE_OPERATOR, UnitField.UNIT_CATEGORY, UnitField.UNIT_FREIGHT_KIND,UnitField.UNIT_SPECIAL_STOW,
                UnitField.UNIT_SPECIAL_STOW2, UnitField.UNIT_SPECIAL_STOW3, UnitField.UNIT_RTG_POL,UnitField.UNIT_RTG_POD1,
                UnitField.UNIT_RTG_POD2, InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE,InventoryBizMetafield.UNIT_INTENDED_OB_CV,
                UnitField.UNIT_DESTIN, UnitField.UNIT_CMDTY, UnitField.UNIT_TEMP_REQUIRED_C, InventoryBizMetafield.EQO_ITEM,
                UnitField.UNIT_GOODS_AND_CTR_WT_KG, UnitField.UNIT_PRIMARY_EQTYPE});
    }
    @Nullable
    private static Serializable getDefaultRailcarTypeGKey(UserContext inUserContext) {
        // Sends a request with no parameters and reads the railcar type key from the first result
        // row.
        BizRequest request = new BizRequest(inUserContext);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeGKey");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        return (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
    }

    @Nullable
    private static Serializable getRailcarTypeGKeyFromRailcarId(UserContext inUserContext, String inRailcarId) {
        // Returns the railcar type key from the first result row for this railcar id. The railcar
        // listener treats null as "no type known" and falls back to the default type.
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RailField.RCAR_ID.toString(), inRailcarId);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeGKeyFromRailcarId");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        return (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
    }

    private static ValueHolder getExistingEquipmentFields(UserContext inUserContext, Serializable inEquipmentId) {
        // Returns the first result row of the existing-field lookup for this equipment id. Callers
        // treat a holder with zero fields as equipment with no recorded unit data.
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), inEquipmentId);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetExistingEquipmentFields");
        QueryResult result = response.getQueryResult();
        return result.getValueHolder(0);
    }


}
