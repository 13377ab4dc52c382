/*
 * Whenever the action runs, whatever the page, forms or button, it passes the container number
 * field of form MRI002 and the bundle master field of form MRI009 to N4MobileUtil.copyFormField.
 * It adds no messages and always returns null.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RailBundleValidatorAction implements IMobileAction {

    public static final String BEAN_ID = "railBundleValidatorAction";

    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        N4MobileUtil.copyFormField(inProgramData, "MRI002", RailMobileGuiMetafield.MR_CONTAINER_NUMBER,
                "MRI009", RailMobileGuiMetafield.MR_BUNDLE_MASTER);
        return null;
    }
}
