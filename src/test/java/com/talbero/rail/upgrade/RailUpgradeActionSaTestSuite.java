/*
 * Runs the build 350003 upgrade action against the test database and checks how it changes
 * rail_track_priority. The action is fetched as a bean by its BEAN_ID and run in one Hibernate
 * session. A second session then inspects the schema through the database helper, expecting no
 * unique constraint on track_plan_gkey and both track_plan_gkey and track_gkey to be nullable.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.rail.business.entity.BaseFullRailTestCase;

public class RailUpgradeActionSaTestSuite extends BaseFullRailTestCase {
    public RailUpgradeActionSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    public void testRailUpgradeAction350003() {

        startHibernateAtYard1111();
        RailUpgradeAction350003 upgradeAction = (RailUpgradeAction350003)Roastery.getBean(RailUpgradeAction350003.BEAN_ID);
        MessageCollector mc = upgradeAction.upgradeTask();
        assertFalse("There should no error for upgrade action", mc.hasError());

        endHibernate();
        //Verify that unique constraint is dropped and columns are nullable on rail_track_priority table

        startHibernateAtYard1111();
        DatabaseHelper dbHelper = getDatabaseHelper();
        String uniqueConstraint = dbHelper.findUniqueConstraintNameByColumnNames("rail_track_priority", new String[]{"track_plan_gkey"});
        // If the unique-constraint lookup returns the same name as the foreign key on that column,
        // the result is treated as no unique constraint. This matters because the action adds a
        // foreign key back on track_plan_gkey.
        if (uniqueConstraint != null) {
            String fk = dbHelper.findFKConstraintNameByColumnNames("rail_track_priority", new String[]{"track_plan_gkey"});
            if (uniqueConstraint.equals(fk)) {
                uniqueConstraint = null;
            }
        }
        assertEquals("There should no unique constraint on track_plan_gkey any more", null, uniqueConstraint);
        assertTrue("column track_plan_gkey should nullable", dbHelper.isColumnNullable("rail_track_priority", "track_plan_gkey"));
        assertTrue("column track_gkey should nullable", dbHelper.isColumnNullable("rail_track_priority", "track_gkey"));
        endHibernate();
    }


}
