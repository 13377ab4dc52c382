/*
 * Upgrade step for build 109001 that removes the constraints involving rr_gkey on rail_ar_cars and
 * pod_gkey on rail_ar_car_visits, then makes rr_gkey nullable.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

public class RailUpgradeAction109001 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        // With no database helper, every step is skipped and the new collector is returned
        // unchanged.
        if (_dbHelper != null) {
            _dbHelper.dropConstraintByColumnNames("rail_ar_cars", new String[]{"rr_gkey"});
            _dbHelper.dropConstraintByColumnNames("rail_ar_car_visits", new String[]{"pod_gkey"});
            _dbHelper.makeColumnNullable("rail_ar_cars", "rr_gkey");
        }

        return messageCollector;
    }

    private Integer _buildNumber = 109001;
}
