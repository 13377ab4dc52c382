// Stand-in for the platform's schema upgrade action: the work of one build number, given the database helper.
package com.talbero.framework.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;

/**
 * An upgrade step of a build number. The upgrade run (UpgradeManager) gives it the database helper before it runs
 * its task.
 */
public abstract class AbstractUpgradeAction {

    public abstract Integer getBuildNumber();

    /**
     * @return the messages of the work, errors among them
     */
    public abstract MessageCollector upgradeTask();

    public DatabaseHelper getDbHelper() {
        return _dbHelper;
    }

    public void setDbHelper(DatabaseHelper inDbHelper) {
        _dbHelper = inDbHelper;
    }

    /**
     * Drops the foreign key on exactly these columns; an error goes to the collector where one is left after it, or
     * where the drop fails.
     */
    protected void assertDropFkConstraint(MessageCollector inOutCollector, String inTableName, String[] inColumnNames) {
        try {
            _dbHelper.dropFKConstraintByColumnNames(inTableName, inColumnNames);
            String left = _dbHelper.findFKConstraintNameByColumnNames(inTableName, inColumnNames);
            if (left != null) {
                inOutCollector.appendMessage(BizFailure.create("foreign key " + left + " of " + inTableName + " was not dropped"));
            }
        } catch (RuntimeException e) {
            inOutCollector.registerExceptions(e);
        }
    }

    protected DatabaseHelper _dbHelper;
}
