/*
 * Runs an EOptimalTZSlotFinder extension, located by the class name in the extension context, by
 * asking it to populate the optimal TZ slots. Nothing is read from the context parameters, and
 * this handler stores no value of its own.
 */
package com.talbero.rail.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.rail.external.rail.EOptimalTZSlotFinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler for EOptimalTZSlotFinder
 */
public class OptimalTZSlotFinderHandler extends AbstractExtensionHandler<ArgoExtensionContext, EOptimalTZSlotFinder, ArgoExtensionResponse> implements IOptimalTZSlotFinderHandler {
	@Override
	protected void safeInvoke(ArgoExtensionContext inContext, EOptimalTZSlotFinder inInterceptor, ArgoExtensionResponse inResponse) {
		// The populate call returns nothing, so any slots it finds stay with the extension. No
		// response status is set here.
		inInterceptor.populateOptimalTZSlots();
	}

	@Nullable
	@Override
	protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
		 String extensionName = inContext.getClassName();
		 // Marked @Nullable, so callers must allow for no extension being found under this class
		 // name.
		 return findExtensionByName(inContext, extensionName, inResponse);
	}

	@NotNull
	@Override
	protected ArgoExtensionResponse createExtensionResponse() {
		return new ArgoExtensionResponse();
	}
}
