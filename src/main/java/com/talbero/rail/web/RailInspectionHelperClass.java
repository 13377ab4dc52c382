/*
 * A test-case subclass whose constructor only passes its string argument to
 * AbstractInventoryTestCase.
 */
package com.talbero.rail.web;

import com.talbero.inventory.business.units.AbstractInventoryTestCase;

class RailInspectionHelperClass extends AbstractInventoryTestCase {

	RailInspectionHelperClass(final String inS) {
		super(inS);
	}
}
