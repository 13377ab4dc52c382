/*
 * Runs an EDisplayConfigFieldInMobileRailInv extension, found by the class name carried in the
 * extension context, and keeps the config value it returns for one unit facility visit and
 * metafield. getCodeExtension, createExtensionResponse and safeInvoke override hooks of
 * AbstractExtensionHandler. getConfigValue returns whatever the latest safeInvoke stored in the
 * instance field.
 */
package com.talbero.rail.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.rail.external.rail.EDisplayConfigFieldInMobileRailInv;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DisplayConfigFieldInMobileRailInvInterceptionHandler  extends AbstractExtensionHandler<ArgoExtensionContext, EDisplayConfigFieldInMobileRailInv, ArgoExtensionResponse> implements IDisplayConfigFieldInMobileRailInvHandler {
    /**
     * Written by each safeInvoke and read by getConfigValue. It is null before the first invoke
     * and is overwritten by each later one.
     */
    private String _configValue;

	@Override
	protected void safeInvoke(ArgoExtensionContext inContext, EDisplayConfigFieldInMobileRailInv inInterceptor, ArgoExtensionResponse inResponse) {
		 // The parameters map is raw, so both lookups below are cast. An entry of another type
		 // throws ClassCastException, and a missing key passes null on to the interceptor.
		 Map parameters = inContext.getParameters();
		 Serializable ufvGkey = (Serializable) parameters.get("UFV_GKEY");
		 MetafieldId metafieldId = (MetafieldId) parameters.get(MetafieldId.PRIMARY_KEY);
		// The value is stored before the status is set, so if the interceptor throws, neither the
		// field nor the OK status is updated.
		_configValue = inInterceptor.getConfigValue(ufvGkey, metafieldId);
		inResponse.setStatus(ExtensionResponseStatus.OK);
	}

	@Override
	protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
		 // The extension is looked up by the class name from the context, not by a fixed name.
		 String extensionName = inContext.getClassName();
		 return findExtensionByName(inContext, extensionName, inResponse);
	}

	@NotNull
	@Override
	protected ArgoExtensionResponse createExtensionResponse() {
		return new ArgoExtensionResponse();
	}
	
	
	@Override
	public String getConfigValue() {
		return _configValue;
	}
	public static final Logger LOGGER = Logger.getLogger(DisplayConfigFieldInMobileRailInvInterceptionHandler.class);
}
