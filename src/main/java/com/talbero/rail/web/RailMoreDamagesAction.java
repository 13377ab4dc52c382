package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

/**
 * The handler when operator toggles between 'damage details' forms and 'more damage details' forms. Each form is independent,
 * and the values entered in a form are remembered when the operator toggles back to it.
 */
public class RailMoreDamagesAction implements IMobileAction {

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageCollector executeAction (WebRequestContext inContext, String inPageId, List inVariformList,
                                     Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

        // What we want: exchanging between "damage details" form and correspondent "more damage details" form. The GUI metafields
        // are all the same, so if it is just direct exchange, the quantity / code from original will be mixed with the counterpart.
        //
        // The proper way is to save new values for the current form, and loading previous value for the counterpart form
        if (null != inSrcButtonId && RailMobileGuiMetafield.MR_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            // Each 'more' button maps to its damage details form. The counterpart id adds "-1", so
            // "MRI003" pairs with "MRI003-1".
            exchangeDamages("MRI003",  inProgramData);
        }
        else if (null != inSrcButtonId && RailMobileGuiMetafield.MR_NEW_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            exchangeDamages("MRI016",  inProgramData);
        }
        else if (null != inSrcButtonId && RailMobileGuiMetafield.MR_GENSET_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            exchangeDamages("MRI024",  inProgramData);
        }

        // Buttons other than the three 'more' buttons leave the program data unchanged.
        return new BizResponse();
    }

    /**
     * Swaps the data of the given damage form with the data saved for its 'more damage details' counterpart.
     */
    private void exchangeDamages(String inVariformId, Map<String, FieldChanges> inProgramData) {
        String copy = getMoreDamagesVariformId(inVariformId);
        FieldChanges previousData = inProgramData.get(copy);
        // On the first toggle no counterpart data is stored yet, so the form opens empty.
        if (previousData == null) {
            previousData = new FieldChanges();
        }

        FieldChanges activeData = inProgramData.get(inVariformId);
        // The two entries are swapped, so toggling twice puts the original values back on the
        // active form.
        inProgramData.put(inVariformId, previousData);
        FieldChanges copyActiveDta = new FieldChanges(activeData);
        // The active values are stored through the FieldChanges copy constructor under the
        // counterpart id.
        inProgramData.put(copy, copyActiveDta);
    }

    /**
     * Get 'more damage details' variform id from 'damage details' variform Id.
     */
    protected static String getMoreDamagesVariformId(String inDamageDetailsFormId){
        return inDamageDetailsFormId + MORE_PAGE_ID_SUFFIX;
    }

    public static final String BEAN_ID = "railMoreDamagesAction";

    private static final String MORE_PAGE_ID_SUFFIX = "-1"; // more-damages variform Ids will be '<some-variform-Id>-1'
}
