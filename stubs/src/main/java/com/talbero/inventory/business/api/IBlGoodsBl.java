// Stand-in for the platform's bill-of-lading goods link contract: a unit's goods listed on a bill of lading.
package com.talbero.inventory.business.api;

/**
 * The tie of a unit's goods to a bill of lading.
 */
public interface IBlGoodsBl {

    IBillOfLading getBlgdsblBl();
}
