/*
 * Builds a rail discharge form: the user picks a rail visit once, then enters unit digits and a
 * yard slot for each unit and submits. createFormCommand returns a form command with two hooks
 * that work together. createFormViewFactory arranges the fields and a message pane, and
 * createCommand supplies the submit handler that reacts to the server reply. On success the
 * handler reports the unit, slot and rail visit that the server returned. It then empties the
 * digits and slot fields and moves focus back to digits, so the next unit can be keyed in while
 * the rail visit stays filled in.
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

public class ShowRailDischargeCommand extends AbstractShowUnitDigitsCommand {
	public ShowRailDischargeCommand(String inFormId, String inPostingLogicApiName) {
		super(inFormId, inPostingLogicApiName);
	}

	@Override
	public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
		return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {
			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
					// Superclass handling runs first, then this form adds its own message and
					// focus changes. Each branch writes a message, so every submit ends with
					// either an error line or a success line.
					protected void handleResponse(BizResponse inResponse) {
						super.handleResponse(inResponse);
						if (inResponse.hasRequestFailed()) {
							setErrorMsg(extractErrorMessage(inResponse));
							// This branch clears no field, so the entered values stay and the user
							// can correct the field named by the response and resubmit.
							focusOnField(extractFailedField(inResponse));
						} else {
							QueryResult qr = inResponse.getQueryResult();
							// Only row 0 of the query result is read. The three values shown come
							// from the server reply, not from the form widgets.
							Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
							Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_YARD_SLOT);
							Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_DISCH_RAIL);
							// The array fills the translated message's parameters by position:
							// unit, then slot, then rail visit.
							Object[] parms = {eqId, slot, visitRef};
							setSuccessMsg(ViewHelper.getTranslation(RailPropertyKeys.UNIT_DISCHARGED_FROM_RAIL_TO_YARD, parms));
							// Only digits and slot are emptied. The rail visit field keeps its
							// value for the next unit.
							assignField(InventoryBizMetafield.UNIT_DIGITS, null);
							assignField(InventoryBizMetafield.UNIT_YARD_SLOT, null);
							focusOnField(InventoryBizMetafield.UNIT_DIGITS);
						}
					}
				};
			}

			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new UnitDigitsFormViewFactory(inForm, inFormAction) {
					@Override
					protected ILayoutStrategy createLayout() {
						return new NullSafeLayoutStrategy() {
							@Override
							protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
								SingleFieldLayoutPanel topPanel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
								topPanel.setTitle(RailPropertyKeys.STOW_RAIL);
								topPanel.setFieldAndLabel(RailBizMetafield.UNIT_DISCH_RAIL);

								MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_YARD_SLOT);

								// The titled unit section stacks the digit and slot fields above
								// the message pane wrapped by createMessagePane.
								TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
								bottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);

								ULCContainer container = createMessagePane();

								bottomPanel.setTopPanel(panel);
								bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));

								// Final stacking puts the rail visit selector on top and the unit
								// section with its message pane below it.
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
}
