// Stand-in for the platform's handler contract of the custom inventory correction validator extension.
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

/**
 * Runs the customer's validation of an inventory correction (the extension named in the context).
 */
public interface ICustomInventoryCorrectionValidatorHandler {

    /**
     * @return the response, whose status tells whether an extension ran
     */
    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);

    /**
     * @return the validation's answer of the last invoke: whether the rail position is valid; false where no extension
     * ran
     */
    boolean isRailPositionValid();
}
