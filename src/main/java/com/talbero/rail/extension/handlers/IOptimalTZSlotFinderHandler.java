package com.talbero.rail.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

/**
 * Handler of the optimal transfer-zone slot finder extension.
 */
public interface IOptimalTZSlotFinderHandler {

    /**
     * Runs the extension named in the context.
     *
     * @return the response, whose status tells whether an extension ran
     */
    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);
}
