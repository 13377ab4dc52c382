/*
 * Builds a rail load (stow) form: the user chooses a rail visit once, then enters unit digits, a
 * stow position and the rail car fields for each unit and submits. createFormCommand returns a
 * form command whose createFormViewFactory hook lays out the fields and message pane. Its
 * createCommand hook supplies the submit handler that interprets the server reply. On failure the
 * handler shows the error and focuses the offending field. On success it reports the unit, stow
 * position and rail visit from the reply, then clears digits and stow position and refocuses
 * digits for the next unit.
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
 * Differs from the discharge form in its rail visit field, its stow position field in place of a
 * yard slot, and the two extra rail car fields.
 */
public class ShowRailLoadCommand extends AbstractShowUnitDigitsCommand {
    public ShowRailLoadCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    @Override
    public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
        return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {
            @Override
            protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
                    // The superclass response handling runs before the form-specific branch, and
                    // both branches end by setting a message.
                    protected void handleResponse(BizResponse inResponse) {
                        super.handleResponse(inResponse);
                        if (inResponse.hasRequestFailed()) {
                            setErrorMsg(extractErrorMessage(inResponse));
                            // No field is cleared on failure, so the user's input remains for
                            // correction at the field the response points to.
                            focusOnField(extractFailedField(inResponse));
                        } else {
                            QueryResult qr = inResponse.getQueryResult();
                            // Values are taken from row 0 of the server's query result, not from
                            // the widgets, so the message reflects what the server recorded.
                            Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                            Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_STOW_POS);
                            Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_LOAD_RAIL);
                            // Positional parameters for the translated text: unit first, stow
                            // position second, rail visit third; reordering the array reorders the
                            // message.
                            Object[] parms = {eqId, slot, visitRef};
                            setSuccessMsg(ViewHelper.getTranslation(RailPropertyKeys.UNIT_STOWED_TO_RAIL, parms));
                            // Only digits and stow position are reset. The rail visit, rail car
                            // and car sequence fields keep their values, so several units can be
                            // stowed to the same car in a row.
                            assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                            assignField(InventoryBizMetafield.UNIT_STOW_POS, null);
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
                                topPanel.setFieldAndLabel(RailBizMetafield.UNIT_LOAD_RAIL);

                                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_STOW_POS);
                                // The rail car and its sequence are laid out after digits and stow
                                // position, inside the same titled unit section.
                                panel.addFieldAndLabel(RailBizMetafield.UNIT_RAIL_CAR);
                                panel.addFieldAndLabel(RailBizMetafield.UNIT_RAIL_CAR_SEQ);

                                TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
                                bottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);

                                // The message pane from createMessagePane goes below the unit
                                // fields in the bottom panel.
                                ULCContainer container = createMessagePane();

                                bottomPanel.setTopPanel(panel);
                                bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));

                                // The outer panel places the rail visit selector above the unit
                                // section, and its component is the form's whole layout.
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
