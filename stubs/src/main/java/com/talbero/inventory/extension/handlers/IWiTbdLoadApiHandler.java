// Stand-in for the platform's handler contract of the work-instruction API request that plans a rail load of a TBD unit.
package com.talbero.inventory.extension.handlers;

/**
 * Runs the request that plans a rail load of a TBD unit.
 */
public interface IWiTbdLoadApiHandler {

    /**
     * @return the response: OK with the work instruction planned, or FAILED
     */
    WiApiExtensionResponse invoke(WiTbdLoadApiExtensionContext inContext);
}
