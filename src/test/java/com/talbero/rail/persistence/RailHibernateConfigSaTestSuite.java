/*
 * Narrows the inherited Hibernate mapping test suite to the rail module by overriding its two skip
 * hooks.
 */
package com.talbero.rail.persistence;

import com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RailHibernateConfigSaTestSuite extends HibernateMappingSaCommonTestSuite {

    public RailHibernateConfigSaTestSuite(final String inName) {
        super(inName);
    }

    public static Test suite() {
        return new TestSuite(RailHibernateConfigSaTestSuite.class);
    }

    @Override
    protected boolean isClassHasToBeSkipped(final String inClassName) {
        // For example, com.talbero.rail.business.entity.RailcarVisit is kept, while
        // com.talbero.inventory.business.units.UnitFacilityVisit is skipped.
        return !inClassName.contains(".rail.");
    }

    @Override
    protected boolean isTableHasToBeSkipped(final String inTableName) {
        // The prefix match is case-sensitive, so a table named "RAIL_X" is skipped.
        return !inTableName.startsWith("rail_");
    }

}
