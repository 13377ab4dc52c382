// Stand-in for the platform's bill of lading contract.
package com.talbero.inventory.business.api;

/**
 * A bill of lading, known by its number.
 */
public interface IBillOfLading {

    String getBlNbr();
}
