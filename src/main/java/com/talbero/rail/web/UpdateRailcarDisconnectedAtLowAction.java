/*
 * Edits a railcar visit's disconnected-at-low flag from a mobile page. The segment-break edit
 * button loads the visit id and current flag into the "MRIV_EDIT_SEG_BREAK" form. The send button
 * passes the form's flag to the facade and copies it as a TRUE_STR/FALSE_STR string into
 * "MRIV003". The visit is looked up from the session's "RAIL_CAR_GKEY" on every call, before the
 * button is checked, and null is returned on every path.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.rail.RailField;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class UpdateRailcarDisconnectedAtLowAction implements IMobileAction {

  /**
   * Set on each send, then read by showUpdatedRailcarAttributes.
   */
  private String _isDisconnectedAtLow;

  @Override
  @Nullable
  public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData,
                                        String inSrcButtonId) {
    MessageCollector msgCollector = null;

    Serializable railcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
    IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    RailcarVisit rcv = railBizFacade.findRailCarVisitByGKey(inContext.getUserContext(), railcarVisitGkey);
    if ((inSrcButtonId != null) && (inSrcButtonId.equals(RailMobileGuiMetafield.MRIV_EDIT_SEG_BREAK_BUTTON.getFieldId()))) {
      N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV_EDIT_SEG_BREAK", RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL, rcv.getRcarvId());
      Object obj = rcv.getFieldValue(RailField.RCARV_DISCONNECTED_AT_LOW);
      // A missing stored value is shown as false; otherwise the stored Boolean is shown as it is.
      Boolean disconnectedAtLow = (obj != null) ? Boolean.TRUE.equals((Boolean) obj) : Boolean.FALSE;
      N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV_EDIT_SEG_BREAK", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_DISCONNECTED_AT_LOW, disconnectedAtLow);
    }
    else if ((inSrcButtonId != null) && (inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()))) {
      Object rcarIsDisconnectedAtLow = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV_EDIT_SEG_BREAK", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_DISCONNECTED_AT_LOW);
      // A null form value is shown as FALSE_STR, yet the raw object, null included, is still what
      // goes to updateDisconnectedAtLow.
      _isDisconnectedAtLow = IRailInventory.FALSE_STR;
      if (rcarIsDisconnectedAtLow != null) {
        _isDisconnectedAtLow = (Boolean) rcarIsDisconnectedAtLow ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
      }
      railBizFacade.updateDisconnectedAtLow(inContext.getUserContext(), msgCollector, railcarVisitGkey, (Boolean) rcarIsDisconnectedAtLow);
      showUpdatedRailcarAttributes(inProgramData);
    }
    return msgCollector;
  }

  /**
   * Writes the flag string into the "MRIV003" display form.
   */
  private void showUpdatedRailcarAttributes(Map<String, FieldChanges> inProgramData) {
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_DISCONNECTED_AT_LOW, _isDisconnectedAtLow);
  }

  private static final Logger LOGGER = Logger.getLogger(UpdateRailcarDisconnectedAtLowAction.class);

}
