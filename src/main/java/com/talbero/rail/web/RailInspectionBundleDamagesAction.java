/*
 * Drives the bundle-damage screens of a rail inspection. The damage button checks the bundle id
 * entered on MRI009. It then opens a damage variform, MRI021 when damage codes are configured and
 * MRI025 otherwise, and fills it. The two "more" buttons exchange damages on their forms. Send
 * turns the entered damages into _bundleDamageMap, saves it in the user session under
 * "RI_BUNDLE_DAMAGE_MAP" and returns the page to MRI009. populateBundleDamageValues first reuses
 * edits already in the program data, and only when there are none loads the stored damages for the
 * bundle in _bundleIdValue from the session's "unitSlaveValues".
 */
package com.talbero.rail.web;

import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.web.AbstractMobileBundleDamagesAction;
import com.talbero.inventory.web.InventoryMobileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RailInspectionBundleDamagesAction extends AbstractMobileBundleDamagesAction {

	public MessageCollector executeAction(final WebRequestContext inContext,
		final String inPageId, final List inVariformList,
		final Map<String, FieldChanges> inProgramData,
		final String inSrcButtonId) {
		// contains, not equals, so any source id that includes the damage button id matches, and
		// the full id is passed on.
		if (inSrcButtonId != null && inSrcButtonId.contains(RailMobileGuiMetafield.MR_D_M_G_BUTTON.getFieldId())) {
			MessageCollector msg = validateBundleId(inProgramData, _bundleStr, inSrcButtonId, "MRI009");
			// A null result from validateBundleId means the bundle id passed; otherwise its
			// messages go back unchanged.
			if (msg == null) {
                if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
	                createNewVariformForBundleDamages("MRI021", inSrcButtonId);
	                populateBundleDamageValues(inContext, inProgramData, "MRI021");
                } else {
                    createNewVariformForBundleDamages("MRI025", inSrcButtonId);
                    populateBundleDamageValues(inContext, inProgramData, "MRI025");
                }
                msg = new BizResponse();
            }
			return msg;
		} else if (inSrcButtonId != null && 
            RailMobileGuiMetafield.MR_BUNDLE_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            InventoryMobileUtil.exchangeDamages("MRI025", inProgramData);
            return new BizResponse();
		} else if (inSrcButtonId != null && 
				RailMobileGuiMetafield.MR_BNDL_DMG_CODE_MORE.getFieldId().equals(inSrcButtonId)) {
			InventoryMobileUtil.exchangeDamages("MRI021", inProgramData);
			return new BizResponse();
		} else if (FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {
			// The two checks are independent, so if both forms are listed, both are processed into
			// the same map and session key.
			if (inVariformList.contains("MRI021")) {
				createBundleDamageVariformData("MRI021", inProgramData);
				N4MobileUtil.setLocalMapInUserSession(
						"RI_BUNDLE_DAMAGE_MAP", _bundleDamageMap);
				this.setVariformsOnPage(
					"optional", "MRI009");
			}
			if (inVariformList.contains("MRI025")) {
				createBundleDamageVariformData("MRI025", inProgramData);
				N4MobileUtil.setLocalMapInUserSession(
					"RI_BUNDLE_DAMAGE_MAP", _bundleDamageMap);
				this.setVariformsOnPage(
					"optional", "MRI009");
			}
			return new BizResponse();
		}
		// Null for any other button.
		return null;
	}

    protected void populateBundleDamageValues(final WebRequestContext inContext,
            final Map<String, FieldChanges> inProgramData, final String inBundleDmgVariformId) {
        FieldChanges dmgFieldChanges = inProgramData.get(_newDmgVariformId);
        FieldChanges moreDmgFieldChanges = inProgramData.get(_newMoreDmgVariformId);
        // Session data is loaded only when neither form has edits yet. If either one has edits,
        // both are copied in the else branch, even a null one.
        if (dmgFieldChanges == null && moreDmgFieldChanges == null) {
            ValueHolder unitSlaveValues =
                (ValueHolder) N4MobileUtil.getLocalMapInUserSession("unitSlaveValues");
            Map map = (HashMap) unitSlaveValues.getFieldValue
                (InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES);
            ValueObject dupUnitValues = new ValueObject(null);
            Set<String> bundleIds = null;
            if (map != null) {
                bundleIds = map.keySet();
            }
            if (bundleIds != null) {
                // Only the key equal to _bundleIdValue is used; if no key matches, the forms are
                // left as they are.
                for (String bundleId : bundleIds) {
                    if (bundleId.equals(_bundleIdValue)) {
                        ValueHolder[] bundleDmags = (ValueHolder[]) map.get(bundleId);
                        dupUnitValues.setFieldValue(UnitField.UNIT_DAMAGE_VAO,
                                bundleDmags);

                        // The main form is filled from the full damage array first.
                        InventoryMobileUtil.populateFormFields(inContext, inBundleDmgVariformId,
                                inProgramData, dupUnitValues,
                                RailMobileInspectionFormPopulator.MOBILE_FIELDS_MAP);

                        // Damages beyond the first five go to the "more damages" form
                        if (bundleDmags != null && bundleDmags.length > 5) {
                            // For example, 8 damages give len 3, and indices 5 to 7 are copied.
                            // The value object then holds only the overflow. With 5 or fewer
                            // damages it keeps the full array.
                            int len = bundleDmags.length - 5;
                            ValueHolder[] newValHolder = new ValueHolder[len];
                                System.arraycopy(bundleDmags, 5, newValHolder, 0, len);
                            dupUnitValues.setFieldValue(UnitField.UNIT_DAMAGE_VAO, newValHolder);

                        }

                        // This call receives both the possibly trimmed value object and the
                        // untrimmed array.
                        InventoryMobileUtil.setMoreDamagesFormFields(
                                inContext,
                                inProgramData,
                                inBundleDmgVariformId,
                                dupUnitValues,
                                bundleDmags,
                                RailMobileInspectionFormPopulator.MOBILE_FIELDS_MAP
                                    );
                    }
                }
            }
        } else {
            inProgramData.put(inBundleDmgVariformId, dmgFieldChanges);
            // The "-1" suffix stores the "more damages" edits under the id of the form's second
            // copy.
            inProgramData.put(inBundleDmgVariformId + "-1", moreDmgFieldChanges);
        }
    }

	/**
	 * The bundle id field name given to validateBundleId.
	 */
	private String _bundleStr = "mrBundleID";

}
