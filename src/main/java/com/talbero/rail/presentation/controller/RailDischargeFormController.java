/*
 * Discharges a unit from rail to the yard through the "ralDischargeFromRail" action, handling both
 * outcomes itself without calling the parent handler. On failure it shows the extracted error on
 * the form and the status bar and focuses the failed field. On success it reads the first result
 * row for the unit, yard slot and discharge rail visit, shows a confirmation, clears the unit and
 * slot fields, disables the execute button and sets the inspect button from the returned unit key.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

public class RailDischargeFormController extends DefaultShowUnitDigitsFormController {

  @Override
  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new DefaultShowUnitDigitSubmitFormCommand(this, "ralDischargeFromRail") {
      @Override
      protected void handleResponse(BizResponse inResponse) {
        if (inResponse.hasRequestFailed()) {
          final String errMsg = extractErrorMessage(inResponse);
          setErrorMsg(errMsg);
          focusOnField(extractFailedField(inResponse));
          // The same error text is also turned into a property key for the status bar message.
          FrameworkPresentationUtils.setStatusBarMessage(PropertyKeyFactory.valueOf(errMsg));
        } else {
          QueryResult qr = inResponse.getQueryResult();
          // Kept in the inherited _ufvKey so the inspect button can open the discharged unit.
          _ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
          Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
          Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_YARD_SLOT);
          Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_DISCH_RAIL);
          // Passed as positional message arguments in this order: unit, yard slot, discharge rail
          // visit.
          Object[] parms = {eqId, slot, visitRef};
          setSuccessMsg(FrameworkPresentationUtils.getTranslation(RailPropertyKeys.UNIT_DISCHARGED_FROM_RAIL_TO_YARD, parms));
          assignField(InventoryBizMetafield.UNIT_DIGITS, null);
          assignField(InventoryBizMetafield.UNIT_YARD_SLOT, null);
          // Focus returns to the unit field so the next unit can be entered right away.
          focusOnField(InventoryBizMetafield.UNIT_DIGITS);
          getButton(FrameworkUserActions.EXECUTE).setEnabled(false);
          // Inspection is enabled only when the result row carries a UFV key.
          _inspectButton.setEnabled(_ufvKey != null);
        }
      }
    };
  }
}
