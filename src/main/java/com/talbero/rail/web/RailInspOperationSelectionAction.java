package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.business.atoms.RailInspectionOperationsEnum;
import com.talbero.rail.security.RailMobilePrivs;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A mobile action for calling the business methods corresponding to the selected
 * operation defined in selection criteria screen.
 */
public class RailInspOperationSelectionAction implements IMobileAction {

    /*======================================================= 
     * IMobileAction implementation
     =======================================================*/  
    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable 
    public MessageCollector executeAction(final WebRequestContext inContext,
        final String inPageId, 
        final List inVariformList, 
        final Map<String,  FieldChanges> inProgramData, 
        final String inSrcButtonId) {

        // The context comes from the N4Mobile singleton rather than inContext. It is used for the
        // privilege check and the bean lookup.
        WebRequestContext context = N4Mobile.getInstance().getRequestContext();
        String operationType = null;
        MessageCollector msgCollector = new BizResponse();

        // Only the Next button does anything. Every other button returns null, so processing is
        // not stopped.
        if (RailMobileGuiMetafield.MR_OPR_NEXT_BUTTON.getFieldId().equals(inSrcButtonId)) {
            // If the operation has been selected, launch the relevant filter
            // based on it.
            Object operation = N4MobileUtil.getNewValueFromVarifom(
                inProgramData, "MRI017", 
                RailMobileGuiMetafield.MR_OPERATION);
            if (operation != null) { 
                // This happens when a user is selecting the specific operation 
                // from the drop down.
                if (operation instanceof MobileLov) {
                    // A drop-down selection arrives as a MobileLov whose gkey holds the operation
                    // key.
                    operationType = ((MobileLov)operation).getGkey();
                } else { //This happens when the drop down has only one item.
                    // A single-item drop-down delivers a plain value, and its toString is used as
                    // the key.
                    operationType = operation.toString();
                }
            }

            // Based on the selected operation, we take further action.
            // Here we have to get the variformType based on the selected operation.
            RailInspectionOperationsEnum railInspOprEnum =  RailInspectionOperationsEnum.getEnum(operationType);

            if (railInspOprEnum == null) {
                // An unrecognised key is reported as not in the list, together with the field and
                // the offending value.
                msgCollector.registerExceptions(
                    BizViolation.create(AllOtherFrameworkPropertyKeys.VALIDATION__NOT_IN_LOV, 
                    null, 
                    RailMobileGuiMetafield.MR_OPERATION, 
                    operationType));
                return msgCollector;
            }
            // check whether user have permission to initiate the operation.
            boolean isOperationAllowed = isOperationAllowed(context, railInspOprEnum);
            // Only LOAD, DISCHARGE, INSPECTION and JOBLIST can ever pass this check, each with its
            // own privilege.
            if (!isOperationAllowed) {
                msgCollector.registerExceptions(
                    BizViolation.create(AllOtherFrameworkPropertyKeys.SECURITY_PAGE_ACCESS_VIOLATION, 
                    null));
                return msgCollector;
            }
            RailInspMobileUtil railInspMobileUtil = (RailInspMobileUtil) context
                .getBean("railInspMobileUtil");
            // This replaces the collector with the crane-id validation result, which may be null.
            msgCollector = railInspMobileUtil.validateCraneIdField(context.getUserContext(), 
                inProgramData, railInspOprEnum);
            if (msgCollector != null && msgCollector.hasError()) {
                return msgCollector;
            }
            
            // The page is configured before the new collector is built, so JOBLIST still changes
            // the page despite its SEVERE message.
            setPageBasedOnOperationType(railInspOprEnum, inProgramData);
            // A fresh collector drops any non-error messages from the crane validation.
            msgCollector = new BizResponse();
            if (RailInspectionOperationsEnum.JOBLIST.equals(railInspOprEnum)) {
                // JOBLIST always ends with a SEVERE duplicate message that has no arguments.
                msgCollector.appendMessage(MessageLevel.SEVERE,
                        FrameworkPropertyKeys.VALIDATION__DUPLICATE, 
                        null, 
                        null);
            }
        } else {
            // If program reaches here, then we either have not selected anything
            // or clicked cancel. So we really don't do anything here. don't
            // stop the program!!
            return null;
        }

        return msgCollector;
    }

    /**
     * Check whether the rail operation is permitted for the user.
     * 
     * @param inContext
     *          Database web request context
     * @param inRailInspectionOperationsEnum
     *          the selected operation
     * @return boolean flag
     */
    private boolean isOperationAllowed(WebRequestContext inContext, RailInspectionOperationsEnum inRailInspectionOperationsEnum) {
        // This defaults to false, so any operation not listed below is denied.
        boolean isOperationAllowed = false;

        if (RailInspectionOperationsEnum.LOAD.equals(inRailInspectionOperationsEnum)) {
            if (RailMobilePrivs.MOBILE_RAIL_LOAD.isAllowed(inContext.getUserContext())) {
                isOperationAllowed = true;
            }
        } else if (RailInspectionOperationsEnum.DISCHARGE.equals(inRailInspectionOperationsEnum)) {
            if (RailMobilePrivs.MOBILE_RAIL_DISCHARGE.isAllowed(inContext.getUserContext())) {
                isOperationAllowed = true;
            }
        } else if (RailInspectionOperationsEnum.INSPECTION.equals(inRailInspectionOperationsEnum)) {
            if (RailMobilePrivs.MOBILE_RAIL_INSPECTION.isAllowed(inContext.getUserContext())) {
                isOperationAllowed = true;
            }
        } else if (RailInspectionOperationsEnum.JOBLIST.equals(inRailInspectionOperationsEnum)) {
            if (RailMobilePrivs.MOBILE_RAIL_JOBS_LIST.isAllowed(inContext.getUserContext())) {
                isOperationAllowed = true;
            }
        }

        return isOperationAllowed;
    }

    /**
     * Based on the operation type, this method will configure page.
     * @param inOperationType
     *              the selected operation
     * @param inProgramData
     *              program data
     */
    private void setPageBasedOnOperationType(RailInspectionOperationsEnum inOperationType, Map<String, FieldChanges> inProgramData) {
        // Load and discharge share the MRI019 form on page "one".
        if (RailInspectionOperationsEnum.LOAD.equals(inOperationType)
            || RailInspectionOperationsEnum.DISCHARGE.equals(inOperationType)) {     
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(
                "one", "MRI019");
        } else if (RailInspectionOperationsEnum.INSPECTION.equals(inOperationType)) {
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(
                "one", "MRI001");
        } else if (RailInspectionOperationsEnum.JOBLIST.equals(inOperationType)) {
            // An MRJobList entry is put with a null value before the job list page is shown.
            inProgramData.put("MRJobList", null);
            // The job list page shows three forms together on "duplicates".
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(
                "duplicates", 
                "MRSelection,MRJobList,MRNavigation");
        }
    }

    /**
     * Log for all the log messages.
     */
    private static final Logger LOGGER = Logger.getLogger(RailInspOperationSelectionAction.class);
    
    //Bean id for spring configuration
    public static final String BEAN_ID = "railInspOperationSelectionAction";
    
    
}
