/*
 * Loads a unit onto rail with a plain SubmitFormCommand and splits the response work between two
 * hooks. doAfterSubmit runs the parent step and, for a successful response, reads the first result
 * row to build a confirmation message, clears the unit and stow position fields and focuses the
 * unit field. handleApplicationError records any UFV key in the response to set the inspect
 * button, and shows the extracted error only when the request failed. Neither hook changes the
 * execute button.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

public class RailLoadFormController extends DefaultShowUnitDigitsFormController {

  @Override
  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new SubmitFormCommand(this) {

      @Override
      public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
        // Failed responses do nothing here; handleApplicationError shows their errors.
        if (!inOutBizResponse.hasRequestFailed()) {
          QueryResult qr = inOutBizResponse.getQueryResult();
          _ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
          Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
          // The stow position fills the slot argument of the confirmation message.
          Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_STOW_POS);
          Object visitRef = qr.getValue(0, RailBizMetafield.UNIT_LOAD_RAIL);
          Object[] parms = {eqId, slot, visitRef};
          // Uses the same message key as the inbound form, with the load rail visit as the
          // reference.
          setSuccessMsg(FrameworkPresentationUtils.getTranslation(RailPropertyKeys.UNIT_STOWED_TO_RAIL, parms));
          assignField(InventoryBizMetafield.UNIT_DIGITS, null);
          assignField(InventoryBizMetafield.UNIT_STOW_POS, null);
          focusOnField(InventoryBizMetafield.UNIT_DIGITS);
          // Reads the inspect button through its getter; inspection is enabled only when the
          // result row carries a UFV key.
          getInspectButton().setEnabled(_ufvKey != null);
        }
      }

      @Override
      protected void handleApplicationError(BizResponse inResponse) {
        // The UFV_GKEY may be returned with the response; enable inspection when it is present.
        QueryResult qr = inResponse.getQueryResult();
        // Read before the failure check, so inspection can be enabled even when the load failed.
        _ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
        getInspectButton().setEnabled(_ufvKey != null);
        // The error message and the focus change apply only when the response reports a failure.
        if (inResponse.hasRequestFailed()) {
          setErrorMsg(extractErrorMessage(inResponse));
          focusOnField(extractFailedField(inResponse));
        }
      }
    };
  }

}
