/*
 * Builds load, discharge and TBD-load work-instruction plan requests for one container at a
 * railcar position and hands each to a handler bean. Each method wraps its five string arguments
 * and the calling thread's user context in a request context of its own type. It then looks up the
 * matching handler by bean name in the portal application context and returns the handler's result
 * as a WiApiExtensionResponse.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.extension.handlers.IWiDischargeApiHandler;
import com.talbero.inventory.extension.handlers.IWiLoadApiHandler;
import com.talbero.inventory.extension.handlers.IWiTbdLoadApiHandler;
import com.talbero.inventory.extension.handlers.WiApiExtensionResponse;
import com.talbero.inventory.extension.handlers.WiDischargeApiExtensionContext;
import com.talbero.inventory.extension.handlers.WiLoadApiExtensionContext;
import com.talbero.inventory.extension.handlers.WiTbdLoadApiExtensionContext;
import com.talbero.rail.external.rail.BaseWorkInstructionApi;

public class WorkInstructionApi extends BaseWorkInstructionApi {

    public static WiApiExtensionResponse createLoadPlan(String inRailcarId, String inPosOnCar, String inDoorDirection,
                                                        String inCtrId, String inWqName) {

        // The user context is read from the current thread when the method is called, so the
        // handler works under the caller's user.
        WiLoadApiExtensionContext context = new WiLoadApiExtensionContext(
                ContextHelper.getThreadUserContext(),
                inRailcarId, inPosOnCar, inDoorDirection, inCtrId, inWqName);
        // The bean is looked up by name on every call. If the registered bean does not implement
        // IWiLoadApiHandler, the cast throws ClassCastException.
        IWiLoadApiHandler wiLoadApiHandler = (IWiLoadApiHandler) PortalApplicationContext.getBean("wiLoadApiHandler");
        // A null result from invoke passes the cast and is returned as null.
        return (WiApiExtensionResponse) wiLoadApiHandler.invoke(context);
    }

    public static WiApiExtensionResponse createDischargePlan(String inRailcarId, String inPosOnCar, String inDoorDirection,
                                                             String inCtrId, String inWqName) {

        WiDischargeApiExtensionContext context = new WiDischargeApiExtensionContext(
                ContextHelper.getThreadUserContext(),
                inRailcarId, inPosOnCar, inDoorDirection, inCtrId, inWqName);
        // Uses the same steps as createLoadPlan, but with the discharge context type and bean
        // name.
        IWiDischargeApiHandler wiDischargeApiHandler = (IWiDischargeApiHandler) PortalApplicationContext.getBean("wiDischargeApiHandler");
        return (WiApiExtensionResponse) wiDischargeApiHandler.invoke(context);
    }

    public static WiApiExtensionResponse createTbdLoadPlan(String inRailcarId, String inPosOnCar, String inDoorDirection,
                                                           String inCtrId, String inWqName) {

        WiTbdLoadApiExtensionContext context = new WiTbdLoadApiExtensionContext(
                ContextHelper.getThreadUserContext(),
                inRailcarId, inPosOnCar, inDoorDirection, inCtrId, inWqName);
        // Uses the same steps again, with the TBD-load context type and bean name.
        IWiTbdLoadApiHandler wiTbdLoadApiHandler = (IWiTbdLoadApiHandler) PortalApplicationContext.getBean("wiTbdLoadApiHandler");
        return (WiApiExtensionResponse) wiTbdLoadApiHandler.invoke(context);
    }
}
