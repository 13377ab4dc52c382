// Stand-in for the platform's mobile bundle damages action: the damage forms of the slaves bundled with a unit.
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A bundle damage button names its slave by its trailing digit(s): the bundle id field of the same digits. A slave's
 * damages are kept in the program data under a form id of their own (the damage form's id, "_" and the slave id, and
 * that + "-1" for its more damages); the bundle damage map gives that form id for each slave id.
 */
public abstract class AbstractMobileBundleDamagesAction implements IMobileAction {

    /**
     * @param inBundleFieldPrefix the id of the bundle id fields without their digits
     * @return an error where the button's bundle id field is blank; else null, with the slave id kept
     */
    protected MessageCollector validateBundleId(Map<String, FieldChanges> inProgramData, String inBundleFieldPrefix,
                                                String inButtonId, String inBundleFormId) {
        MetafieldId bundleField = MetafieldId.valueOf(inBundleFieldPrefix + inButtonId.replaceAll("^.*?([0-9]+)$", "$1"));
        Object slave = N4MobileUtil.getNewValueFromVarifom(inProgramData, inBundleFormId, bundleField);
        if (slave == null || slave.toString().trim().isEmpty()) {
            MessageCollector errors = new BizResponse();
            errors.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, bundleField));
            return errors;
        }
        _bundleIdValue = slave.toString().trim();
        return null;
    }

    /**
     * Names the slave's own damage forms and shows the damage form on the optional page.
     */
    protected void createNewVariformForBundleDamages(String inDamageFormId, String inButtonId) {
        _newDmgVariformId = inDamageFormId + "_" + _bundleIdValue;
        _newMoreDmgVariformId = _newDmgVariformId + MORE;
        setVariformsOnPage(OPTIONAL, inDamageFormId);
    }

    /**
     * Keeps the damages entered on the damage form (and its more damages form) as the slave's, and maps the slave to them.
     */
    protected void createBundleDamageVariformData(String inDamageFormId, Map<String, FieldChanges> inProgramData) {
        FieldChanges damages = inProgramData.get(inDamageFormId);
        FieldChanges more = inProgramData.get(inDamageFormId + MORE);
        inProgramData.put(_newDmgVariformId, damages == null ? new FieldChanges() : new FieldChanges(damages));
        inProgramData.put(_newMoreDmgVariformId, more == null ? new FieldChanges() : new FieldChanges(more));
        _bundleDamageMap.put(_bundleIdValue, _newDmgVariformId);
    }

    /**
     * Fills the damage form with the slave's damages; a subclass knows where they are.
     */
    protected void populateBundleDamageValues(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                              String inDamageFormId) {
    }

    /**
     * Shows the forms (comma-separated ids) on the page.
     */
    public void setVariformsOnPage(String inPageId, String inVariformIds) {
        N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, inVariformIds);
    }

    protected Map _bundleDamageMap = new HashMap();
    protected String _newDmgVariformId;
    protected String _newMoreDmgVariformId;
    protected String _bundleIdValue;
    private static final String MORE = "-1";
    private static final String OPTIONAL = "optional";
}
