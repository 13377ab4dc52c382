package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps MR_SEAL1 in step between forms MRI008 and MRI002, which both carry it.
 */
public class RailSealFieldBinderAction implements IMobileAction {

    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

        // Two different page contains the MR_SEAL1, if the first page primes for the send button, propagate data to the second page,
        // if the second page primes for the send button propagate the data to the first page
        if(inVariformList.contains("MRI008")) {
            N4MobileUtil.copyFormField(inProgramData,"MRI008",RailMobileGuiMetafield.MR_SEAL1, "MRI002", RailMobileGuiMetafield.MR_SEAL1);
        }else {
            N4MobileUtil.copyFormField(inProgramData,"MRI002",RailMobileGuiMetafield.MR_SEAL1, "MRI008", RailMobileGuiMetafield.MR_SEAL1);
        }

        // This always returns null, so it adds no messages.
        return null;
    }

    public static final String BEAN_ID = "railSealFieldBinderAction";
}
