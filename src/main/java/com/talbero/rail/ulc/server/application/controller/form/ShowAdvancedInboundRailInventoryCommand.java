/*
 * Opens a create form for stowing a unit onto a railcar of an inbound rail visit, built on the
 * superclass's unit-digits form command. execute asks createFormCommand for a rail-specific
 * command whose submit part defaults POD1 and handles the server reply, and whose view-factory
 * part wires value listeners between widgets and lays out three stacked panels. Most listeners
 * send a named business request through CrudDelegate or call the railBizFacade bean, then write
 * the result into other widgets. Two pieces of state are shared. The equipment-id listener stores
 * a tare weight that the freight-kind listener reads. The fixed list of order-prepopulate fields
 * decides both what is reset when the booking is cleared and what survives a successful submit
 * when the retain box is checked.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractShowUnitDigitsCommand;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.portal.IRailBizFacade;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * show the inbound rail wizard
 */
public class ShowAdvancedInboundRailInventoryCommand extends AbstractShowUnitDigitsCommand {
	/**
	 * Kept alongside _formId so that execute can build the form command again from the same two
	 * values given to the superclass.
	 */
	private final String _postingLogicApiName;
	private final String _formId;

	/**
	 * Both values go to the superclass and are also stored here, because execute rebuilds the
	 * command from them.
	 */
	public ShowAdvancedInboundRailInventoryCommand(String inFormId, String inPostingLogicApiName) {
		super(inFormId, inPostingLogicApiName);
		_formId = inFormId;
		_postingLogicApiName = inPostingLogicApiName;
	}

	@Override
	public void execute() {
		// createFormCommand is overridden below, so the command built here carries the rail
		// listeners, the submit handling and the layout defined in this class.
		ShowCreateFormCommand command = createFormCommand(_formId, _postingLogicApiName);
		command.execute(null);
	}

	@Nullable
	final Serializable getDefaultRailcarTypeGKey(UserContext inUserContext) {
		BizRequest request = new BizRequest(inUserContext);
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeGKey");
		QueryResult result = response.getQueryResult();
		ValueHolder valueHolder = result.getValueHolder(0);
		return (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
	}

	@Nullable
	final Serializable getRailcarTypeGKeyFromRailcarId(UserContext inUserContext, String inRailcarId) {
		BizRequest request = new BizRequest(inUserContext);
		// The railcar id goes in under the railcar-id field name, and the type key is read back
		// from the first result row, as in getDefaultRailcarTypeGKey.
		request.setParameter(RailField.RCAR_ID.toString(), inRailcarId);
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeGKeyFromRailcarId");
		QueryResult result = response.getQueryResult();
		ValueHolder valueHolder = result.getValueHolder(0);
		return (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
	}

	/**
	 * Returns the first result row for the given equipment id. Callers treat a field count of zero
	 * as "no existing unit data": the equipment-id listener then clears or keeps fields, and the
	 * booking listener then pre-fills from the order.
	 */
	final ValueHolder getExistingEquipmentFields(UserContext inUserContext, Serializable inEquipmentId) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), inEquipmentId);
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetExistingEquipmentFields");
		QueryResult result = response.getQueryResult();
		return result.getValueHolder(0);
	}

	@Override
	public AbstractShowUnitDigitsCommand.UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
		return new AbstractShowUnitDigitsCommand.UnitDigitsCommand(inFormId, inPostingLogicApiName) {
			@Override
			protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) {
				return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
					@Override
					protected void initFormFields(IMetafieldFormView inView) {
						// The cast expects the POD1 widget, when present, to be an LOV widget. The
						// default is the routing point of the user's current facility, looked up
						// on the Facility entity.
						AbstractLovFormWidget pod1Widget = (AbstractLovFormWidget) inView.getForm().getFormWidget(UnitField.UNIT_RTG_POD1);
						Long fcyGkey = (Long) ContextHelper.getFacilityKey(getUserContext());
						//Default POD1 to the facility routing point
						if (pod1Widget != null && fcyGkey != null) {
							pod1Widget.setValue(ViewHelper.getEntityFieldValue("Facility",fcyGkey, ArgoField.FCY_ROUTING_POINT));
						}
					}

					@Override
					protected void handleResponse(BizResponse inResponse) {
						super.handleResponse(inResponse);
						if (inResponse.hasRequestFailed()) {
							setErrorMsg(extractErrorMessage(inResponse));
							MetafieldId failedFieldId = extractFailedField(inResponse);
							focusOnField(failedFieldId);
						} else {
							QueryResult qr = inResponse.getQueryResult();
							// All three message values come from row 0 of the returned query
							// result.
							Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
							Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
							Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_RAIL_CAR);
							// The order eqId, slot, visitRef fills the placeholders of the
							// stowed-to-rail message in that order.
							Object[] parms = new Object[]{eqId, slot, visitRef};
							setSuccessMsg(ViewHelper.getTranslation(RailPropertyKeys.UNIT_STOWED_TO_RAIL, parms));
							IFormWidget[] widgets = inMetafieldFormView.getForm().getFormWidgets();
							IFormWidget keepOrderWidget = inMetafieldFormView.getForm().getFormWidget(RailBizMetafield.RETAIN_FIELD_VALUES);
							// Stays false when the retain widget is absent or its value is
							// anything other than Boolean.TRUE.
							Boolean keepOrder = false;
							if (keepOrderWidget != null) {
								keepOrder = Boolean.TRUE.equals(keepOrderWidget.getValue());
							}
							for (IFormWidget widget : widgets) {
								MetafieldId metafieldId = widget.getMetafieldId();
									// The rail visit, the railcar and the railcar type always stay
									// filled, so the next entry targets the same car.
									// Order-prepopulate fields stay only when retain is checked.
									// For example, with keepOrder true, UNIT_CATEGORY keeps its
									// value while UNIT_DIGITS is cleared; with keepOrder false,
									// both are cleared. Because RETAIN_FIELD_VALUES is itself an
									// order field, the box stays checked only when it was checked.
									if (!RailBizMetafield.UNIT_I_B_RAIL_VISIT.equals(metafieldId) &&
										 !RailBizMetafield.UNIT_RAIL_CAR.equals(metafieldId) &&
										 !RailField.RCAR_RAILCAR_TEMPLATE_TYPE.equals(metafieldId) &&
										 !(isOrderField(metafieldId) && keepOrder)) {
									assignField(widget.getMetafieldId(), null);
								}
							}
							// Focus returns to the digits field so the next unit can be typed
							// straight away.
							focusOnField(InventoryBizMetafield.UNIT_DIGITS);
						}
					}
				};
			}

			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new UnitDigitsFormViewFactory(inForm, inFormAction) {
					// Written by the equipment-id listener from the equipment's tare weight, and
					// read by the freight-kind listener. It stays null until an equipment id has
					// been resolved in this view.
					Object _tareWeight;
					@Override
					protected void configureView(IMetafieldFormView inView) {
						// The superclass configures the view first. Each create method below then
						// looks up its own widgets and registers nothing when its trigger widget
						// is absent.
						super.configureView(inView);
						IMetafieldForm form = inView.getForm();
						//Set EquipmentOrderItemGkey field to be wider to allow for longer text to be seen
						IFormWidget eqoiWidget = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
						if (eqoiWidget != null) {
							// A preferred size of 500 by 50 gives the order-item text more room.
							eqoiWidget.getComponent().setPreferredSize(new Dimension(500, 50));
						}
						createEquipIdListener(form);
						createEquipCategoryListener(form);
						createFreightKindListener(form);
						createRailcarListener(form);
						createCarrierModeListener(form);
						createBkgEroListener(form);
						createPodAndPolListener(form);
						createEqTypeListener(form);
						createEqoiListener(form);
					}

					// A change to POD1 or to POL re-derives the unit category from the current
					// POL, POD1 and inbound rail visit values, so either edit leads to the same
					// request.
					private void createPodAndPolListener(final IMetafieldForm inMetafieldForm) {
						final IFormWidget pol = inMetafieldForm.getFormWidget(UnitField.UNIT_RTG_POL);
						final IFormWidget pod = inMetafieldForm.getFormWidget(UnitField.UNIT_RTG_POD1);
						final IFormWidget railVisitWidget = inMetafieldForm.getFormWidget(RailBizMetafield.UNIT_I_B_RAIL_VISIT);
						if (pod != null) {
							pod.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								public void safeValueChanged(FormValueEvent inEvent) {
									populateCategory(inMetafieldForm, (Long) pol.getValue(), (Long) pod.getValue(), (Long) railVisitWidget.getValue());
								}
							});
						}

						if (pol != null) {
							pol.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								public void safeValueChanged(FormValueEvent inEvent) {
									populateCategory(inMetafieldForm, (Long) pol.getValue(), (Long) pod.getValue(), (Long) railVisitWidget.getValue());
								}
							});
						}
					}

					// Sends POL, POD1 and the rail visit to the named derivation request. The
					// category widget is updated only when the response holds a "Unit" value
					// object, the widget exists and system-derived categories are switched on for
					// the user. Otherwise the category the user chose is left alone.
					final void populateCategory(IMetafieldForm inMetafieldForm, Long inPol, Long inPod, Long inIbcv) {
						IFormWidget unitCategoryWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_CATEGORY);
						//Get unit category based on POD and POL
						BizRequest request = new BizRequest(getUserContext());
						request.setParameter(UnitField.UNIT_RTG_POL.toString(), inPol);
						request.setParameter(UnitField.UNIT_RTG_POD1.toString(), inPod);
						// The inbound rail visit key is sent under the inbound-vessel parameter
						// name.
						request.setParameter(InventoryBizMetafield.UNIT_INBOUND_VESSEL.toString(), inIbcv);
						BizResponse response = CrudDelegate.executeBizRequest(request, "invDeriveUnitCategory");
						ValueObject category = response.getValueObject("Unit");
						if (category != null && unitCategoryWidget != null && InventoryConfig.UNIT_CATEGORY_SYSTEM_DERIVED.isOn(getUserContext())) {
							unitCategoryWidget.setValue(category.getFieldValue(InventoryField.UNIT_CATEGORY));
						}
					}
					private void createBkgEroListener(final IMetafieldForm inMetafieldForm) {
						// Nothing is registered when the form has no booking/ERO widget. All the
						// related widgets are looked up once here and captured by the listener.
						IFormWidget bkgEroWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.BKG_AND_ERO);
						if (bkgEroWidget == null) {
							return;
						}
						final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
						final IFormWidget lineFormWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_LINE_OPERATOR);
						final IFormWidget categoryWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_CATEGORY);
						final IFormWidget frieghtKindWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_FREIGHT_KIND);
						final IFormWidget grWeightWidget = inMetafieldForm.getFormWidget(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
						final IFormWidget spStowWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_SPECIAL_STOW);
						final IFormWidget spStowWidget2 = inMetafieldForm.getFormWidget(UnitField.UNIT_SPECIAL_STOW2);
						final IFormWidget spStowWidget3 = inMetafieldForm.getFormWidget(UnitField.UNIT_SPECIAL_STOW3);
						final IFormWidget polWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_RTG_POL);
						final IFormWidget pod1Widget = inMetafieldForm.getFormWidget(UnitField.UNIT_RTG_POD1);
						final IFormWidget pod2Widget = inMetafieldForm.getFormWidget(UnitField.UNIT_RTG_POD2);
						final IFormWidget carrierModeWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
						final IFormWidget obCarrierWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
						final IFormWidget destinationWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_DESTIN);
						final IFormWidget eqTypeWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
						final IFormWidget cmdyWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_CMDTY);
						final IFormWidget tempReqWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_TEMP_REQUIRED_C);

						bkgEroWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
							@Override
							protected void safeValueChanged(FormValueEvent inEvent) {
								IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
								if (bkgEroWidget != null) {
									// The widget holds the order key as text. A non-null value
									// means an order was chosen, and null means the booking was
									// cleared.
									String gkeyAsString = (String) bkgEroWidget.getValue();
									Long gkey = null;
									if (gkeyAsString != null) {
										// The parsed key is also used at the end to filter the
										// order-item list.
										gkey = new Long(gkeyAsString);
										IFormWidget equipIdWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
										String equipmentId = (String) equipIdWidget.getValue();

										// The line operator below is set whenever order details
										// exist. The rest of the pre-fill only runs when this
										// lookup finds no existing unit data, so values the
										// equipment-id listener copied from an existing unit are
										// not overwritten.
										ValueHolder existingEquipmentFields = getExistingEquipmentFields(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), equipmentId);
										ValueObject orderVao = railBizFacade.getOrderDetails(getUserContext(), gkeyAsString);
										EquipmentOrderSubTypeEnum subType = null;
										if (orderVao != null) {
											Long lineGkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_LINE_GKEY);
											if (lineFormWidget != null) {
												lineFormWidget.setValue(lineGkey);
											}
											// subType stays null when no order details came back.
											// In that case neither the BOOK branch nor the ERO
											// branch runs, and the freight kind is not set either.
											subType = (EquipmentOrderSubTypeEnum) orderVao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
										}
										if (existingEquipmentFields.getFieldCount() == 0) {
											// For a booking, the unit becomes EXPORT and takes its
											// special stows, POL, POD1, POD2, outbound vessel
											// visit and destination from the order.
											if (EquipmentOrderSubTypeEnum.BOOK.equals(subType)) {
												if (categoryWidget != null) {
													categoryWidget.setValue(UnitCategoryEnum.EXPORT);
												}
												if (orderVao != null) {
													Long speStowGkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_SPECIAL_STOW_GKEY);
													if (spStowWidget != null) {
														spStowWidget.setValue(speStowGkey);
													}
													Long speStow2Gkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_SPECIAL_STOW_GKEY2);
													if (spStowWidget2 != null) {
														spStowWidget2.setValue(speStow2Gkey);
													}
													Long speStow3Gkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_SPECIAL_STOW_GKEY3);
													if (spStowWidget3 != null) {
														spStowWidget3.setValue(speStow3Gkey);
													}
													Long polGkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_POL_GKEY);
													if (polWidget != null) {
														polWidget.setValue(polGkey);
													}
													Long pod1Gkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
													if (pod1Widget != null) {
														pod1Widget.setValue(pod1Gkey);
													}
													Long pod2Gkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_POD2_GKEY);
													if (pod2Widget != null) {
														pod2Widget.setValue(pod2Gkey);
													}
													if (carrierModeWidget != null) {
														// The outbound mode is fixed to vessel, to match the
														// vessel visit key copied from the order just below.
														carrierModeWidget.setValue(LocTypeEnum.VESSEL);
													}
													Long obCarrierGkey  =  (Long)orderVao.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);
													if (obCarrierWidget != null) {
														obCarrierWidget.setValue(obCarrierGkey);
													}
													String destination  =  (String)orderVao.getFieldValue(InventoryBizMetafield.EQO_DESTINATION);
													if (destinationWidget != null) {
														destinationWidget.setValue(destination);
													}
												}

											}
											else if (EquipmentOrderSubTypeEnum.ERO.equals(subType)) {
												if (categoryWidget != null) {
													categoryWidget.setValue(UnitCategoryEnum.STORAGE);
												}
												if (polWidget != null) {
													polWidget.setValue(null);
												}
												if (pod1Widget != null) {
													pod1Widget.setValue(null);
												}
												if (pod2Widget != null) {
													pod2Widget.setValue(null);
												}
												if (destinationWidget != null) {
													destinationWidget.setValue(null);
												}
												if (cmdyWidget != null) {
													cmdyWidget.setValue(null);
												}
												if (tempReqWidget != null) {
													tempReqWidget.setValue(null);
												}
											}
											// This runs for every order sub type whose details
											// were found: the freight kind comes from the order's
											// equipment status.
											if (orderVao != null) {
												FreightKindEnum freightKind  =  (FreightKindEnum)orderVao.getFieldValue(InventoryBizMetafield.EQO_EQ_STATUS);
												if (frieghtKindWidget != null) {
													frieghtKindWidget.setValue(freightKind);
												}
											}
										}
									}
									else {
										// The booking was cleared, so the fields an order may have
										// filled are undone, and POD1 goes back to the facility
										// default used in initFormFields.
										Long fcyGkey = (Long) ContextHelper.getFacilityKey(getUserContext());
										// This clears every order-prepopulate widget, including
										// the booking widget itself, the retain box and the
										// equipment type. The order-item widget is given an empty
										// list instead of a null value.
										resetOrderPrepopulates(inMetafieldForm);
										polWidget.setEnabled(Boolean.TRUE);
										pod1Widget.setEnabled(Boolean.TRUE);
										//Default POD1 to the facility routing point
										if (fcyGkey != null) {
											pod1Widget.setValue(ViewHelper.getEntityFieldValue("Facility",fcyGkey, ArgoField.FCY_ROUTING_POINT));
										}
										grWeightWidget.setValue(null);
									}
									// The order-item list is rebuilt on both paths. When the
									// booking was cleared, gkey is null.
									setEqoiLov(eqoiWidget, gkey, (Long)eqTypeWidget.getValue());
								}
							}
						});
					}

					// The visitor acts only when the widget is an LOV widget. It collects the
					// primary keys of the order's items whose quantity is not yet met, and asks
					// the facade for a domain query over those keys that is also limited by
					// equipment type. For example, if items A and B exist and only B is still
					// open, the list is built from [B] and then filtered by type. When no open
					// items are found, the query is not applied and the widget keeps its previous
					// list.
					final void setEqoiLov(final IFormWidget inEqoiwdgt, final Long inEqoGkey, final Long inEqTypeGkey) {
						if (inEqoiwdgt == null) {
							return;
						}
						inEqoiwdgt.accept(new AbstractFormWidgetVisitor() {
							@Override
							public void visit(AbstractLovFormWidget inFormWidget) {
								BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(),inEqoGkey);
								QueryResult rslt = rsp.getQueryResult();
								List<Serializable> eqoigkeys = new ArrayList<Serializable>();
								// A null query result is treated like an empty one.
								if (rslt != null) {
									Iterator itr = rslt.getIterator();
									while (itr.hasNext()) {
										ValueObject eqoivao = (ValueObject) itr.next();
										eqoigkeys.add(eqoivao.getEntityPrimaryKey());
									}
								}
								DomainQuery dq = null;
								//Set DQ to also filter on equipment type.
								IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
								dq = railBizFacade.getEqOrderItemsDqByEqType(getUserContext(), inEqTypeGkey, inEqoGkey, eqoigkeys);

								if (!eqoigkeys.isEmpty()) {
									IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
									inFormWidget.setLovKey(lovKey);
									// The widget is asked to select its single choice once the new
									// list is installed.
									inFormWidget.selectSingleChoiceElement();
								}
							}
						});
					}
					private void createEquipIdListener(final IMetafieldForm inMetaFieldForm) {
						final IFormWidget equipIdWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
						if (equipIdWidget != null) {
							// When an equipment id resolves, the equipment type is set from the
							// equipment record. If a unit already exists for that id, its fields
							// are copied into the form. If none exists, the booking widget is
							// enabled and, unless retain is checked, the unit fields are cleared.
							// The tare weight is stored last on both paths.
							equipIdWidget.addFormValueListener(new EquipmentIdListener(false, false) {
								@Override
								protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
									IFormWidget eqTypeWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
									if (eqTypeWidget != null) {
										eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
									}
									IFormWidget bkgEroWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.BKG_AND_ERO);
									IFormWidget eqoiWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
									IFormWidget slotWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
									IFormWidget lineWidget = inMetaFieldForm.getFormWidget(InventoryField.UNIT_LINE_OPERATOR);
									IFormWidget categoryWidget = inMetaFieldForm.getFormWidget(InventoryField.UNIT_CATEGORY);
									IFormWidget freightkindWidget = inMetaFieldForm.getFormWidget(InventoryField.UNIT_FREIGHT_KIND);
									IFormWidget grossweightWidget = inMetaFieldForm.getFormWidget(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
									IFormWidget specialstowWidget = inMetaFieldForm.getFormWidget(InventoryField.UNIT_SPECIAL_STOW);
									IFormWidget specialstowWidget2 = inMetaFieldForm.getFormWidget(InventoryField.UNIT_SPECIAL_STOW2);
									IFormWidget specialstowWidget3 = inMetaFieldForm.getFormWidget(InventoryField.UNIT_SPECIAL_STOW3);
									IFormWidget polWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_RTG_POL);
									IFormWidget oplWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_RTG_OPL);
									IFormWidget pod1Widget = inMetaFieldForm.getFormWidget(UnitField.UNIT_RTG_POD1);
									IFormWidget pod2Widget = inMetaFieldForm.getFormWidget(UnitField.UNIT_RTG_POD2);
									IFormWidget destinationWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_DESTIN);
									IFormWidget obcarmodeWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
									IFormWidget obcvWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
									IFormWidget cmdyWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_CMDTY);
									IFormWidget tempreqWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
									IFormWidget ibdeclcvWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER);
									IFormWidget keepOrderWidget = inMetaFieldForm.getFormWidget(RailBizMetafield.RETAIN_FIELD_VALUES);
									// Absent or unchecked counts as false, as in handleResponse.
									Boolean keepOrder = keepOrderWidget != null && Boolean.TRUE.equals(keepOrderWidget.getValue());
									String equipmentId = (String) equipIdWidget.getValue();
									ValueHolder existingEquipmentFields = getExistingEquipmentFields(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), equipmentId);
									// A non-zero count means a unit with this id already exists.
									// Line operator, special stows, routing points, the outbound
									// carrier and the commodity are copied only when non-null, so
									// defaults survive. The other fields are copied even when
									// null.
									if(existingEquipmentFields.getFieldCount()!=0){
										//Populate the widgets from the existing unit's fields
										Object value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.BKG_AND_ERO);
										if(bkgEroWidget != null){
											bkgEroWidget.setValue(value);
										}
										if(eqoiWidget != null){
											value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.EQO_ITEM);
											eqoiWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
										if(slotWidget != null){
											slotWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_LINE_OPERATOR);
										if(lineWidget != null && value != null){
											lineWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_CATEGORY);
										if(categoryWidget != null){
											categoryWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_FREIGHT_KIND);
										if(freightkindWidget != null){
											freightkindWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
										if(grossweightWidget != null){
											grossweightWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_SPECIAL_STOW);
										if(specialstowWidget != null && value != null){
											specialstowWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_SPECIAL_STOW2);
										if(specialstowWidget2 != null && value != null){
											specialstowWidget2.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryField.UNIT_SPECIAL_STOW3);
										if(specialstowWidget3 != null && value != null){
											specialstowWidget3.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_POL);
										if(polWidget != null && value != null){
											polWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_OPL);
										if(oplWidget != null && value != null){
											oplWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_POD1);
										if(pod1Widget != null && value != null){
											pod1Widget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(UnitField.UNIT_RTG_POD2);
										if(pod2Widget != null && value != null){
											pod2Widget.setValue(value);
										}
										// The destination widget is filled from the goods
										// destination field, and the commodity widget further
										// below from the goods commodity field.
										value = existingEquipmentFields.getFieldValue(UnitField.GDS_DESTINATION);
										if(destinationWidget != null){
											destinationWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
										if(obcarmodeWidget != null){
											obcarmodeWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
										if(obcvWidget != null && value != null){
											obcvWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(UnitField.GDS_COMMODITY);
										if(cmdyWidget != null && value != null){
											cmdyWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
										if(tempreqWidget != null){
											tempreqWidget.setValue(value);
										}
										value = existingEquipmentFields.getFieldValue(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER);
										if(ibdeclcvWidget != null){
											ibdeclcvWidget.setValue(value);
										}
									}
									else{
										// With no existing unit, the booking becomes editable so
										// an order can be chosen for the new unit.
										if(bkgEroWidget != null){
											bkgEroWidget.setEnabled(true);
										}
										// With retain checked, the previous unit's order values
										// carry over to this new equipment. Otherwise they are
										// cleared, and POD1 returns to the facility routing point
										// when a facility key is set.
										if(!keepOrder){
											Long fcyGkey = (Long) ContextHelper.getFacilityKey(getUserContext());
											bkgEroWidget.setValue(null);
											if(eqoiWidget != null){
												eqoiWidget.setValue(null);
											}
											slotWidget.setValue(null);
											lineWidget.setValue(null);
											categoryWidget.setValue(null);
											freightkindWidget.setValue(null);
											grossweightWidget.setValue(null);
											specialstowWidget.setValue(null);
											polWidget.setValue(null);
											oplWidget.setValue(null);
											//Default POD1 to the facility routing point
											if (fcyGkey != null) {
												pod1Widget.setValue(ViewHelper.getEntityFieldValue("Facility",fcyGkey, ArgoField.FCY_ROUTING_POINT));
											}
											pod2Widget.setValue(null);
											destinationWidget.setValue(null);
											obcarmodeWidget.setValue(null);
											obcvWidget.setValue(null);
											cmdyWidget.setValue(null);
											tempreqWidget.setValue(null);
											ibdeclcvWidget.setValue(null);
										}
									}
									// Stored on both paths so that a later switch of freight kind
									// to MTY can copy it into the gross weight.
									_tareWeight = inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
								}
							});
						}
					}
					private void createEquipCategoryListener(final IMetafieldForm inMetaFieldForm) {
						// A THROUGH category disables both the outbound carrier mode and the
						// outbound carrier. Any other value re-enables only the mode; the outbound
						// carrier is re-enabled by the carrier-mode listener when the mode is
						// vessel or train.
						final IFormWidget equipCategoryWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_CATEGORY);
						final IFormWidget carrierModeWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
						final IFormWidget outboundCarrierWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
						if (equipCategoryWidget != null) {
							equipCategoryWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								public void safeValueChanged(FormValueEvent inEvent) {
									UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum) equipCategoryWidget.getValue();
									if (UnitCategoryEnum.THROUGH.equals(unitCategoryEnum)) {
										carrierModeWidget.setEnabled(false);
										outboundCarrierWidget.setEnabled(false);
									} else {
										carrierModeWidget.setEnabled(true);
									}
								}
							});
						}
					}
					private void createFreightKindListener(final IMetafieldForm inMetaFieldForm) {
						// Only the change to MTY acts: the gross weight becomes the stored tare
						// weight. For example, a tare of 2200 gives a gross weight of 2200. If no
						// equipment has been resolved yet, the gross weight becomes null. Other
						// freight kinds leave the weight unchanged.
						final IFormWidget freightKindWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_FREIGHT_KIND);
						if (freightKindWidget != null) {
							freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								public void safeValueChanged(FormValueEvent inEvent) {
									FreightKindEnum freightKindEnum = (FreightKindEnum) freightKindWidget.getValue();
									if (FreightKindEnum.MTY.equals(freightKindEnum)) {
										IFormWidget grossWtWidget = inMetaFieldForm.getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
										if (grossWtWidget != null) {
											grossWtWidget.setValue(_tareWeight);
										}
									}
								}
							});
						}
					}
					private void createRailcarListener(final IMetafieldForm inMetaFieldForm) {
						// When a railcar is entered, its own type is looked up. A found type is
						// set and the combo is locked. Otherwise the default type is set and the
						// combo stays editable so the user can pick one.
						IFormWidget railcarWidget = inMetaFieldForm.getFormWidget(RailBizMetafield.UNIT_RAIL_CAR);
						if (railcarWidget != null) {
							railcarWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								public void safeValueChanged(FormValueEvent inEvent) {
									String railcarId = (String) railcarWidget.getValue();
									// The railcar id is sent as typed, and a null result selects
									// the default-type path below.
									Serializable railcarTypeGKey = getRailcarTypeGKeyFromRailcarId(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), railcarId);
									//set the railcarTypeGKey
									IFormWidget railcarTypeComboBox = inMetaFieldForm.getFormWidget((RailField.RCAR_RAILCAR_TEMPLATE_TYPE));
									if (railcarTypeComboBox != null) {
										if (railcarTypeGKey != null) {
											railcarTypeComboBox.setValue(railcarTypeGKey);
											railcarTypeComboBox.setEnabled(false);
										} else {
											Serializable defaultRailcarTypeGKey = getDefaultRailcarTypeGKey(UlcRequestContextFactory.currentUlcRequestContext().getUserContext());
											railcarTypeComboBox.setValue(defaultRailcarTypeGKey);
											railcarTypeComboBox.setEnabled(true);
										}

									}
								}
							});
						}
					}
					private void createCarrierModeListener(final IMetafieldForm inMetaFieldForm) {
						// Switches the outbound carrier lookup between the vessel and train visit
						// lists, and locks it for any other mode.
						final IFormWidget carrierModeWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE);
						if (carrierModeWidget != null) {
							carrierModeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								public void safeValueChanged(FormValueEvent inEvent) {
									Object value = carrierModeWidget.getValue();
									IFormWidget outboundCarrierWidget = inMetaFieldForm.getFormWidget(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
									if (outboundCarrierWidget == null) return;
									// The cast requires the outbound carrier widget to be a lookup
									// widget whenever it is present.
									LookupFormWidget lookupFormWidget = (LookupFormWidget) outboundCarrierWidget;
									// The widget value is compared with the enum and with its
									// key. Vessel and train each get their own outbound visit
									// list. Any other mode, including none, gets an empty list and
									// a locked widget.
									if (LocTypeEnum.VESSEL.equals(value) || LocTypeEnum.VESSEL.getKey().equals(value)) {
										lookupFormWidget.setLovKey(ArgoLovFactory.OUTBOUND_VESSEL_VISITS);
										lookupFormWidget.setEnabled(true);
									} else if (LocTypeEnum.TRAIN.equals(value) || LocTypeEnum.TRAIN.getKey().equals(value)) {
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

					private void createEqoiListener(final IMetafieldForm inMetafieldForm) {
						// Registered only when both the order-item and gross-weight widgets exist.
						// A chosen order item can supply the gross weight and, when the type is
						// still empty, the equipment type, each under its own config switch.
						final IFormWidget eqoiwdgt = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
						final IFormWidget grosswtwdgt = inMetafieldForm.getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
						final IFormWidget eqtypwdgt = inMetafieldForm.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
						if (eqoiwdgt != null && grosswtwdgt != null) {
							eqoiwdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								protected void safeValueChanged(FormValueEvent inEvent) {
									if(eqoiwdgt.getValue() != null){
										String gkeyAsString = eqoiwdgt.getValue().toString();
										IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
										// The item key is passed to the facade in its string form.
										ValueObject orderItemVao = railBizFacade.getOrderItemDetails(getUserContext(), gkeyAsString);
										if(InventoryConfig.INBOUND_TRAIN_POPULATE_GROSS_WEIGHT_FROM_BKG_ITEM.isOn(getUserContext())){
											grosswtwdgt.setValue(orderItemVao.getFieldValue(InventoryBizMetafield.EQOI_GROSS_WIGHT));
										}
										if(eqtypwdgt != null && InventoryConfig.INBOUND_TRAIN_POPULATE_ISO_FROM_BKG_ITEM.isOn(getUserContext())){
											//Populate equipment type from the order item when no equipment type is set yet
											Object eqtyp = orderItemVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE);
											//Restore the order item value after setting the equipment type
											if(eqtypwdgt.getValue() == null && eqtyp != null){
												// If setting the type notifies the equipment-type
												// listener, that listener rebuilds this widget's
												// list and may replace the selection. Reading the
												// item first and writing it back afterwards keeps
												// the user's choice.
												Object prevvalue = eqoiwdgt.getValue();
												eqtypwdgt.setValue(eqtyp);
												eqoiwdgt.setValue(prevvalue);
											}
										}

									}
								}
							});
						}
					}
					private void createEqTypeListener(final IMetafieldForm inMetafieldForm) {
						// Whenever the equipment type changes and a booking is set, the order-item
						// list is rebuilt for the new type. The booking value is parsed from text,
						// as in the booking listener.
						final IFormWidget bkgWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.BKG_AND_ERO);
						final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
						final IFormWidget eqtypWidget = inMetafieldForm.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
						if (eqtypWidget != null) {
							eqtypWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
								@Override
								protected void safeValueChanged(FormValueEvent inEvent) {
									if(bkgWidget != null && bkgWidget.getValue() != null){
										setEqoiLov(eqoiWidget, new Long((String) bkgWidget.getValue()), (Long)eqtypWidget.getValue() );
									}
								}
							});
						}
					}
					@Override
					protected ILayoutStrategy createLayout() {
						return new NullSafeLayoutStrategy() {
							@Override
							protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
								MultipleFieldLayoutPanel topPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								topPanel.setTitle(RailPropertyKeys.STOW_RAIL);
								topPanel.addFieldAndLabel(RailBizMetafield.UNIT_I_B_RAIL_VISIT);
								// Each key is removed after being placed because the loop below
								// lays out every key still left in the map.
								inOrderedFormWidgets.remove(RailBizMetafield.UNIT_I_B_RAIL_VISIT);
								topPanel.addFieldAndLabel(RailBizMetafield.UNIT_RAIL_CAR);
								inOrderedFormWidgets.remove(RailBizMetafield.UNIT_RAIL_CAR);
								topPanel.addFieldAndLabel(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
								inOrderedFormWidgets.remove(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
								IFormWidget outboundCarrier = (IFormWidget) inOrderedFormWidgets.get(InventoryBizMetafield.UNIT_INTENDED_OB_CV);
								// The outbound carrier starts disabled; the carrier-mode listener
								// enables it for vessel or train.
								outboundCarrier.setEnabled(false);
								if(!ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext())){
									// Removing the key keeps the loop below from laying out the
									// order-item widget when the config switch is off.
									inOrderedFormWidgets.remove(InventoryBizMetafield.EQO_ITEM);
								}
								MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								for (Object o3 : inOrderedFormWidgets.keySet()) {
									MetafieldId metafieldId = (MetafieldId) o3;
									panel.addFieldAndLabel(metafieldId);
								}
								TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
								bottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);
								// The message pane below the fields is where the success and error
								// messages from handleResponse are shown.
								ULCContainer container = createMessagePane();
								bottomPanel.setTopPanel(panel);
								bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));
								TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
								outerPanel.setTopPanel(topPanel);
								outerPanel.setBottomPanel(bottomPanel);
								return outerPanel.getComponent();
							}
						};
					}
				};
			}
		};
	}

	@Nullable
	final UserContext getUserContext() {
		return UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
	}

	/**
	 * Every form widget whose field is in the order-prepopulate list is reset. The order-item
	 * widget gets an empty list through the LOV visitor and keeps its value. Every other listed
	 * widget is set to null, including the retain box and the equipment type.
	 */
	final void resetOrderPrepopulates(IMetafieldForm inForm) {
		IFormWidget[] widgets = inForm.getFormWidgets();
		for (IFormWidget widget : widgets) {
			MetafieldId metafieldId = widget.getMetafieldId();
			if (isOrderField(metafieldId)) {
				if(InventoryBizMetafield.EQO_ITEM.equals(metafieldId)){
					widget.accept(new AbstractFormWidgetVisitor() {
						@Override
						public void visit(AbstractLovFormWidget inFormWidget) {
							inFormWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
						}
					});
				}
				else{
					widget.setValue(null);
				}
			}
		}
	}

	/**
	 * Builds a fresh list on each call. Used both when resetting after the booking is cleared and
	 * when deciding what to keep after a successful submit.
	 */
	final boolean isOrderField(MetafieldId inMetafieldId) {
		MetafieldIdList ordFields = getOrderPrepopulateFields();
		return ordFields.contains(inMetafieldId);
	}

	private MetafieldIdList getOrderPrepopulateFields(){
		// These nineteen fields are the ones an order can fill. The list also includes the retain
		// box itself, so that box follows the same keep-or-clear rule as the order fields.
		return new MetafieldIdList(new MetafieldId[]{
				RailBizMetafield.RETAIN_FIELD_VALUES,
				InventoryBizMetafield.BKG_AND_ERO,
				UnitField.UNIT_LINE_OPERATOR,
				UnitField.UNIT_CATEGORY,
				UnitField.UNIT_FREIGHT_KIND,
				UnitField.UNIT_SPECIAL_STOW,
				UnitField.UNIT_SPECIAL_STOW2,
				UnitField.UNIT_SPECIAL_STOW3,
				UnitField.UNIT_RTG_POL,
				UnitField.UNIT_RTG_POD1,
				UnitField.UNIT_RTG_POD2,
				InventoryBizMetafield.UNIT_INTENDED_OB_CARRIER_MODE,
				InventoryBizMetafield.UNIT_INTENDED_OB_CV,
				UnitField.UNIT_DESTIN,
				UnitField.UNIT_CMDTY,
				UnitField.UNIT_TEMP_REQUIRED_C,
				InventoryBizMetafield.EQO_ITEM,
				UnitField.UNIT_GOODS_AND_CTR_WT_KG,
				UnitField.UNIT_PRIMARY_EQTYPE
		});
	}
}
