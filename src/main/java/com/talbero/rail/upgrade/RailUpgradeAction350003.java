package com.talbero.rail.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.IIndexManager;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

/**
 * Upgrade action to make track_gkey and track_plan_gkey of rail_track_priority nullable.
 *
 * Drops the FK, unique constraints and indexes on track_plan_gkey, then re-adds the FK constraint and index
 * and makes both columns nullable.
 */
public class RailUpgradeAction350003 extends AbstractUpgradeAction {
    /**
     * Return the build numbers this performs.
     */
    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Bean id used to look this action up, as the test suite does.
     */
    public static final String BEAN_ID = "railUpgradeAction350003";

    /**
     * drop any FK and unique constraints on the track_plan_gkey column
     * also drop any indexes on that column.
     * add an FK constraint referencing the table spatial_bins.gkey and make track_plan_gkey and track_gkey nullable.
     */
    @Override
    public MessageCollector upgradeTask() {
        final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        final String tableName = "rail_track_priority";
        final String columnName = "track_plan_gkey";
        final String[] columnNames = new String[] {columnName};

        // Drops the FK, unique constraint and index on track_plan_gkey before changing its
        // nullability, then re-adds the FK as rail_trpr_plan_gkey_fki.
        _dbHelper.dropFKConstraintByColumnNames(tableName, columnNames);
        _dbHelper.dropUniqueConstraintByColumnNames(tableName, columnNames);
        _dbHelper.dropIndexIfExists(tableName, columnNames);
        _dbHelper.makeColumnNullable(tableName, columnName);
        _dbHelper.addFKConstraint(tableName, columnNames, "spatial_bins", new String[] {"gkey"},
                                          "rail_trpr_plan_gkey_fki");
        // indexExists returns null when no index covers the column. Only then is
        // rail_trpr_plangkey_fki added, so the column never gets a second index.
        if (_dbHelper.indexExists(tableName, columnNames) == null) {
            IIndexManager indexManager = (IIndexManager)Roastery.getBean("indexManager");
            indexManager.addIndex(tableName, "rail_trpr_plangkey_fki", columnNames);
        }

        _dbHelper.makeColumnNullable(tableName, "track_gkey");
        // Nothing is registered in the collector, so it is always returned empty.
        return messageCollector;
    }

    private Integer _buildNumber = 350003;

}
