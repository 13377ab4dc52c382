// Stand-in for the platform's unit and unit-visit test suite: a site test on units that other tests make by name.
package com.talbero.inventory.business.units;

/**
 * The platform's test of units and their facility visits.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    public UnitUfvSaTestSuite(String inName) {
        super(inName);
    }
}
