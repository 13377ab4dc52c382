// Stand-in for the platform's handler contract of the work-instruction API request that plans a rail load of a container.
package com.talbero.inventory.extension.handlers;

/**
 * Runs the request that plans a rail load of a container.
 */
public interface IWiLoadApiHandler {

    /**
     * @return the response: OK with the work instruction planned, or FAILED
     */
    WiApiExtensionResponse invoke(WiLoadApiExtensionContext inContext);
}
