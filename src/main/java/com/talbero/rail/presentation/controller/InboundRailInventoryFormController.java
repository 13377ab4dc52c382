/*
 * Submits inbound rail inventory through the "ralCreateInboundRailCtr" action and resets the form
 * after each success, so the next unit can be entered. handleResponse first lets the parent
 * command handle the response. On success it reads the first result row to build a confirmation
 * message, clears the unit and slot fields, moves focus to the rail car field, disables the
 * execute button and sets the inspect button from the returned unit key.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

public class InboundRailInventoryFormController extends DefaultShowUnitDigitsFormController {

  @Override
  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new DefaultShowUnitDigitSubmitFormCommand(this, "ralCreateInboundRailCtr") {

      @Override
      protected void handleResponse(BizResponse inOutBizResponse) {
        super.handleResponse(inOutBizResponse);
        // A failed request stops after the parent handling, leaving fields and buttons unchanged.
        if (inOutBizResponse.hasRequestFailed()){
          return;
        }
        QueryResult qr = inOutBizResponse.getQueryResult();
        // Kept in the inherited _ufvKey so the inspect button can open the stored unit.
        _ufvKey =(Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
        Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
        Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
        Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_RAIL_CAR);
        // Passed as positional message arguments in this order: unit, slot, rail car.
        Object[] parms = {eqId, slot, visitRef};
        setSuccessMsg(FrameworkPresentationUtils.getTranslation(RailPropertyKeys.UNIT_STOWED_TO_RAIL,parms));
        assignField(InventoryBizMetafield.UNIT_DIGITS, null);
        assignField(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, null);
        focusOnField(RailBizMetafield.UNIT_RAIL_CAR);
        getButton(FrameworkUserActions.EXECUTE).setEnabled(false);
        // Inspection is enabled only when the result row carries a UFV key.
        _inspectButton.setEnabled(_ufvKey != null);
      }
    };
  }
}
