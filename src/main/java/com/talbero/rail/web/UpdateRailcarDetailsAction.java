/*
 * Drives a mobile railcar-details page in one of two modes, chosen by the pressed button. The edit
 * button loads the stored railcar visit's type, flip, damaged and inspected values into the
 * "MRIV006" edit form. The send button writes the edited values through the rail business facade,
 * copies them to the "MRIV003" display form and rebuilds the platform label. The visit key comes
 * from the user session under "RAIL_CAR_GKEY". On a send, updateRailcarAttributes must run first,
 * because it sets the instance fields that the later display steps read.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpdateRailcarDetailsAction implements IMobileAction {

  private IRailBizFacade _railBizFacade;
	/**
	 * Fields read for a railcar visit by both the load and the update paths; the railcar type gkey
	 * is only needed to build a list-of-values entry when loading.
	 */
	private static final MetafieldIdList METAFIELDID_LIST;
	static {
		METAFIELDID_LIST = new MetafieldIdList();
		METAFIELDID_LIST.add(RailCompoundField.RCARV_RAILCAR_TYPE);
    METAFIELDID_LIST.add(RailCompoundField.RCARV_RAILCARTYP_GKEY);
		METAFIELDID_LIST.add(RailBizMetafield.RCARV_TRACK);
		METAFIELDID_LIST.add(RailBizMetafield.RCARV_TRACK_SLOT);
		METAFIELDID_LIST.add(RailField.RCARV_IS_DIR_FLIPPED);
		METAFIELDID_LIST.add(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
		METAFIELDID_LIST.add(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED);
	}
  
  /**
   * Hold "TRUE_STR"/"FALSE_STR" values from the latest send; showUpdatedRailcarAttributes and
   * showUpdatedRailcarGeometry read them after updateRailcarAttributes sets them.
   */
  private String _isFlip;
  private String _isDamagedStr;
  private String _isInspectedStr;
  /**
   * A fresh collector is made on each send, and executeAction checks it before any display field
   * is touched.
   */
  private MessageCollector _updateMsgCollector;

  @Override
  public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData,
                                        String inSrcButtonId) {

    Serializable railcarVisitGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_GKEY");
    if((inSrcButtonId != null) && (inSrcButtonId.equals(RailMobileGuiMetafield.MRIV_RAILCAR_EDIT_BUTTON.getFieldId()))) {
      populateRailcarDataFromDB(inContext, railcarVisitGkey, inProgramData);
    }
    else if((inSrcButtonId != null) && (inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()))) {
      // The facade is fetched into the field before updateRailcarAttributes is called, since that
      // method uses the field.
      _railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
      updateRailcarAttributes(inContext, inProgramData, railcarVisitGkey);
      // On an error the display steps are skipped, so "MRIV003" keeps its earlier values.
      if (_updateMsgCollector.hasError()) {
        return _updateMsgCollector;
      }
      showUpdatedRailcarAttributes(inProgramData);
      showUpdatedRailcarGeometry(inContext, inProgramData, railcarVisitGkey);
    }
    // Returns null unless the update reports an error.
    return null;
  }

  /**
   * Clears any earlier "MRIV006" entry, then fills the edit form's four fields with the values
   * stored for the visit.
   */
  private void populateRailcarDataFromDB(WebRequestContext inContext, Serializable inRailcarVisitGkey, Map<String, FieldChanges> inProgramData) {
    inProgramData.remove("MRIV006");
		ValueHolder rcarVisitValues = QueryUtils.retrieveValueObjectForEntity(inContext, "RailcarVisit",
                                                                          inRailcarVisitGkey, METAFIELDID_LIST);

    Object rcarType = rcarVisitValues.getFieldValue(RailCompoundField.RCARV_RAILCAR_TYPE);
    // Clients whose user agent lacks "tek_html" get the type as a list-of-values key built from
    // the type gkey and label; "tek_html" clients get the plain type string; a null type is passed
    // on as null.
    if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html") && rcarType != null) {
        Long raicarTypeGkey = (Long) rcarVisitValues.getFieldValue(RailCompoundField.RCARV_RAILCARTYP_GKEY);
        rcarType = new MobileLov(raicarTypeGkey.toString(), (String) rcarType).getGkey();
    }
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_TYPE, rcarType);
    Object flip = rcarVisitValues.getFieldValue(RailField.RCARV_IS_DIR_FLIPPED);
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_IS_FLIP, flip);
    Object isDamaged = rcarVisitValues.getFieldValue(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_IS_DAMAGED, isDamaged);
    Object isInspected = rcarVisitValues.getFieldValue(RailBizMetafield.RCARV_HAS_BEEN_INSPECTED);
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_IS_INSPECTED, isInspected);
  }

  /**
   * Re-reads the stored values so the form's type can be compared with the current one, then sends
   * the type, flip, damaged and inspected values to the facade, which reports problems into the
   * collector shared with executeAction.
   */
  private void updateRailcarAttributes(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, Serializable inRailcarVisitGkey) {
    MessageCollector msgCollector = new BizResponse();
    _updateMsgCollector = msgCollector;
    FieldChanges fieldChanges = new FieldChanges();
 		ValueHolder rcarVisitValues = QueryUtils.retrieveValueObjectForEntity(inContext, "RailcarVisit",
                                                                          inRailcarVisitGkey, METAFIELDID_LIST);
    String currentRcarType = (String) rcarVisitValues.getFieldValue(RailCompoundField.RCARV_RAILCAR_TYPE);
    Object rcarType = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_TYPE);
    // A list picker yields a MobileLov, so its trimmed label is taken to compare against the
    // stored type string.
    if (rcarType instanceof MobileLov) {
        rcarType = ((MobileLov) rcarType).getTrimmedLabel();
    }

    String newRcarType = (String) rcarType;
    // Case is ignored: with "BOXCAR" stored and "boxcar" entered, compareToIgnoreCase gives 0 and
    // the type is passed to applyField as null.
    if(currentRcarType != null && newRcarType != null && currentRcarType.compareToIgnoreCase(newRcarType) == 0) {
      rcarType = null;
    }

    Object rcarIsFlip = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_IS_FLIP);
    // A null form value counts as false; a non-null value is cast to Boolean, so true gives
    // TRUE_STR. The damaged and inspected flags below follow the same rule.
    _isFlip = IRailInventory.FALSE_STR;
    if(rcarIsFlip != null) {
      _isFlip = (Boolean) rcarIsFlip ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
    }

    Object isDamaged = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_IS_DAMAGED);
    _isDamagedStr = IRailInventory.FALSE_STR;
    if(isDamaged != null) {
      _isDamagedStr = (Boolean) isDamaged ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
      
    }
    Object isInspected = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_IS_INSPECTED);
    _isInspectedStr = IRailInventory.FALSE_STR;
    if(isInspected != null) {
      _isInspectedStr = (Boolean) isInspected ? IRailInventory.TRUE_STR : IRailInventory.FALSE_STR;
    }

    // The raw form objects go to applyField, not the TRUE_STR/FALSE_STR strings; the type is
    // applied to the template-type field of the railcar.
    N4MobileUtil.applyField(fieldChanges, RailField.RCAR_RAILCAR_TEMPLATE_TYPE, rcarType, String.class);
    N4MobileUtil.applyField(fieldChanges, RailField.RCARV_IS_DIR_FLIPPED, rcarIsFlip, String.class);
    N4MobileUtil.applyField(fieldChanges, RailCompoundField.RCARV_RAILCAR_IS_DAMAGED, isDamaged, String.class);
    N4MobileUtil.applyField(fieldChanges, RailBizMetafield.RCARV_HAS_BEEN_INSPECTED, isInspected, String.class);
    
    // The facade receives the changes wrapped under the "CHANGED_RAIL_CAR_ATTRIBUTES" key.
    Map newAttribs = new HashMap();
    newAttribs.put("CHANGED_RAIL_CAR_ATTRIBUTES", fieldChanges);
    
    _railBizFacade.updateRailCarAtttributes(inContext.getUserContext(), msgCollector, inRailcarVisitGkey, newAttribs);
  }

  /**
   * The type is read again from the edit form rather than using the possibly nulled value, so the
   * display shows the entered type even when it matched the stored one. The flip string is also
   * saved in the session under "RAIL_CAR_IS_FLIPPED".
   */
  private void showUpdatedRailcarAttributes(Map<String, FieldChanges> inProgramData) {
    Object rcarType = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRIV006", RailMobileGuiMetafield.MRIV_EDIT_RAILCAR_TYPE);
    if (rcarType instanceof MobileLov) {
        rcarType = ((MobileLov) rcarType).getTrimmedLabel();
    }
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_TYPE, rcarType);
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_IS_DAMAGED, _isDamagedStr);
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_IS_INSPECTED, _isInspectedStr);
    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_IS_FLIP, _isFlip);
    N4MobileUtil.setLocalMapInUserSession("RAIL_CAR_IS_FLIPPED", _isFlip);
  }

  /**
   * Builds the label "<railcar id> <platform>/<unit count>" from the units on board. For example,
   * with 3 units the label is "1/3" when the car is not flipped and "3/3" when it is flipped. With
   * no units it is "1/0" unflipped and "0/0" flipped.
   */
  private void showUpdatedRailcarGeometry(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, Serializable inRailcarVisitGkey) {
    IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    // Messages from this lookup go into a throwaway BizResponse and are not returned.
    Map unitsOnBoard = railBizFacade.obtainUnitsOnRailCar(inContext.getUserContext(), new BizResponse(), inRailcarVisitGkey);
		// The session's current platform is reset to null before the new label is shown.
		N4MobileUtil.setLocalMapInUserSession("CURRENT_PLATFORM", null);

    // first platform, or the last one when the railcar is flipped
    Long currentPlatform;
    if(_isFlip.equals(IRailInventory.FALSE_STR)) {
      currentPlatform = 1L;
    }
    else {
      Number num =  unitsOnBoard.size();
      currentPlatform = num.longValue();
    }

    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIV003", RailMobileGuiMetafield.MRIV_RAILCAR_I_D_LABEL,
                                           N4MobileUtil.getLocalMapInUserSession("RAIL_CAR_ID") +
                                           " " + currentPlatform.toString() + "/" + unitsOnBoard.size());

    // Puts a null entry under "MRIV0041" in the program data.
    inProgramData.put("MRIV0041", null);
		// The units map is kept in the session for use by later steps.
		N4MobileUtil.setLocalMapInUserSession("UNITS_ON_BOARD", unitsOnBoard);
  }

  private static final Logger LOGGER = Logger.getLogger(UpdateRailcarDetailsAction.class);

}
