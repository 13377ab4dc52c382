// Stand-in for the platform's handler contract of the work-instruction API request that plans a rail discharge of a container.
package com.talbero.inventory.extension.handlers;

/**
 * Runs the request that plans a rail discharge of a container.
 */
public interface IWiDischargeApiHandler {

    /**
     * @return the response: OK with the work instruction planned, or FAILED
     */
    WiApiExtensionResponse invoke(WiDischargeApiExtensionContext inContext);
}
