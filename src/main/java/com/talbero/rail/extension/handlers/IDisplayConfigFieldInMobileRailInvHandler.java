package com.talbero.rail.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

/**
 * Handler of the extension that gives the value of a configurable field on the mobile rail inventory page.
 */
public interface IDisplayConfigFieldInMobileRailInvHandler {

    /**
     * Runs the extension named in the context.
     *
     * @return the response, whose status tells whether an extension ran
     */
    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);

    /**
     * @return the value the extension gave in the last invoke
     */
    String getConfigValue();
}
