package com.talbero.rail.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

/**
 * Handler of the custom railcar spotting extension.
 */
public interface ICustomRailcarSpottingHandler {

    /**
     * Runs the extension named in the context.
     *
     * @return the response, whose status tells whether an extension ran
     */
    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);
}
