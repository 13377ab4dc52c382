/*
 * Bridges a railcar spotting request to a custom extension: the context's parameter map is
 * unpacked into typed values, handed to the interceptor's processRailSpotting, and the outcome is
 * recorded as an OK or FAILED status on the response. The extension to run is found by the class
 * name carried in the context, and each response starts as a new ArgoExtensionResponse.
 */
package com.talbero.rail.extension.handlers;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.external.rail.ECustomRailcarSpottingHandler;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CustomRailcarSpottingInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, ECustomRailcarSpottingHandler, ArgoExtensionResponse> implements ICustomRailcarSpottingHandler {

	@Override
	protected void safeInvoke(final ArgoExtensionContext inContext, final ECustomRailcarSpottingHandler inInterceptor, final ArgoExtensionResponse inResponse) {
		// Missing keys yield null, which is passed through unchanged; a value of the wrong type
		// fails its cast here, before the try block, so it is not turned into a FAILED status.
		Map map = inContext.getParameters();
		Serializable railCarVisitGkey = (Serializable)map.get("RAIL_CAR_VISIT_GKEY");
		RailcarVisit railCarVisit = (RailcarVisit)map.get("RAIL_CAR_VISIT");
		String railTrack = (String)map.get("RAIL_TRACK");
		String railSpot = (String)map.get("RAIL_SPOT");
		LocPosition railCarVisitPosition = (LocPosition)map.get("RAIL_CAR_VISIT_POSITION");
		SpottingStatusEnum railSpottingStatus = (SpottingStatusEnum)map.get("RAIL_SPOTTING_STATUS");
		try {
			inInterceptor.processRailSpotting(railCarVisitGkey, railCarVisit, railTrack, railSpot, railCarVisitPosition, railSpottingStatus);
			inResponse.setStatus(ExtensionResponseStatus.OK);
		} catch (BizViolation bvEx) {
			LOGGER.error(String.format("BizViolation error during custom railcar spotting: %s", bvEx.getMessage()));
			inResponse.setStatus(ExtensionResponseStatus.FAILED);
		} catch (Exception ex) {
			LOGGER.error(String.format("General error during custom railcar spotting: %s", ex.getMessage()));
			inResponse.setStatus(ExtensionResponseStatus.FAILED);
		}
	}

	@Override
	protected IExtension getCodeExtension(final ArgoExtensionContext inContext, final ArgoExtensionResponse inResponse) {
		String extensionName = inContext.getClassName();
		// The lookup result goes straight back to the caller.
		return findExtensionByName(inContext, extensionName, inResponse);
	}

	@Override
	@NotNull
	protected ArgoExtensionResponse createExtensionResponse() {
		return new ArgoExtensionResponse();
	}

	/**
	 * Being static, the logger is ready before safeInvoke runs, even though it is declared last.
	 */
	public static final Logger LOGGER = Logger.getLogger(CustomRailcarSpottingInterceptionHandler.class);
}
