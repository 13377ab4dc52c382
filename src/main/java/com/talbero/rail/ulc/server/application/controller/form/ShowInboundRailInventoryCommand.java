/*
 * Shows the unit-digits form variant used to stow a unit into a railcar slot of a train visit.
 * createFormCommand returns a UnitDigitsCommand with two changes. Its view factory puts the
 * inbound rail visit field at the top, with the unit digits, railcar and arrival slot fields and
 * the message pane below. Its data command adds its own response handling after the inherited
 * handling. After a successful submit the three unit fields are cleared and focus returns to the
 * digits field, while this code leaves the train visit field alone.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractShowUnitDigitsCommand;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

/**
 * Only the form command is overridden; the constructor passes both of its arguments straight to
 * the superclass.
 */
public class ShowInboundRailInventoryCommand extends AbstractShowUnitDigitsCommand {

	
	/**
	 * @param inFormId form id
	 * @param inPostingLogicApiName posting logic api name
	 */
	public ShowInboundRailInventoryCommand(String inFormId,
			String inPostingLogicApiName) {
		super(inFormId, inPostingLogicApiName);
	}

	/**
	 * @see AbstractShowUnitDigitsCommand#createFormCommand(java.lang.String, java.lang.String)
	 */
	@Override
	public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName){
		return new UnitDigitsCommand(inFormId, inPostingLogicApiName){
			
			/**
			 * @see com.talbero.inventory.ulc.server.application.controller.form.AbstractShowUnitDigitsCommand.UnitDigitsCommand#createCommand(com.ulcjava.base.application.ULCRootPane, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView)
			 */
			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView){

					/**
					 * @see com.talbero.inventory.ulc.server.application.controller.form.AbstractShowUnitDigitsCommand.UnitDigitsCommand.AbstractDigitsSubmitFormDataCommand#handleResponse(com.talbero.framework.portal.BizResponse)
					 */
					@Override
					@SuppressWarnings("unchecked")
					protected void handleResponse(BizResponse inResponse) {
						// The inherited handling runs first, so the messages, field resets and
						// focus set below come after whatever it does.
						super.handleResponse(inResponse);
						if (inResponse.hasRequestFailed()) {
							setErrorMsg(extractErrorMessage(inResponse));
							focusOnField(extractFailedField(inResponse));

						} else {
							QueryResult qr = inResponse.getQueryResult();
							// All three values come from the first result row and fill the message
							// parameters in order: unit digits, slot, then railcar.
							Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
							Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
							Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_RAIL_CAR);
							Object[] parms = new Object[3];
							parms[0] = eqId;
							parms[1] = slot;
							parms[2] = visitRef;
							setSuccessMsg(ViewHelper.getTranslation(RailPropertyKeys.UNIT_STOWED_TO_RAIL, parms));
							
							// This method clears the digits, slot and railcar and does not clear
							// the train visit field, so the next unit can be entered against the
							// same visit.
							assignField(InventoryBizMetafield.UNIT_DIGITS, null);
							assignField(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, null);
							assignField(RailBizMetafield.UNIT_RAIL_CAR, null);
							focusOnField(InventoryBizMetafield.UNIT_DIGITS);
						}
					}
				};
			}
			/**
			 * @see com.talbero.inventory.ulc.server.application.controller.form.AbstractShowUnitDigitsCommand.UnitDigitsCommand#createFormViewFactory(com.talbero.framework.presentation.variforms.Form, com.talbero.framework.presentation.variforms.FormAction)
			 */
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new UnitDigitsFormViewFactory(inForm, inFormAction){

					/**
					 * @see com.talbero.inventory.ulc.server.application.controller.form.AbstractShowUnitDigitsCommand.UnitDigitsCommand.UnitDigitsFormViewFactory#createLayout()
					 */
					@Override
					@SuppressWarnings("unchecked")
					protected ILayoutStrategy createLayout() {
						return new NullSafeLayoutStrategy() {

							/**
							 * @see com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy#safeLayout(java.util.Map)
							 */
							@Override
							protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
								
								// display the train first
								SingleFieldLayoutPanel topPanel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
								// The train visit sits alone in a panel titled STOW_RAIL, above
								// the unit fields.
								topPanel.setTitle(RailPropertyKeys.STOW_RAIL);
								topPanel.setFieldAndLabel(RailBizMetafield.UNIT_I_B_RAIL_VISIT);
								
								// remaining fields into TopBottomLayoutPanel
								MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								// Both panels read from the same ordered widget map, and each
								// picks its fields by metafield in the display order listed here.
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
								panel.addFieldAndLabel(RailBizMetafield.UNIT_RAIL_CAR); 
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
							
								TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
								bottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);
								// createMessagePane comes from the inherited view factory, and its
								// container goes under the unit fields inside the titled bottom
								// panel.
								final ULCContainer container = createMessagePane();
								bottomPanel.setTopPanel(panel);
								bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));
								
								// build the Underlying containing title and top (multiple) / bottom(msgPane) panels
								final TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
								// The outer panel stacks the train visit panel above the titled
								// unit panel, which holds its own message pane.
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

}
