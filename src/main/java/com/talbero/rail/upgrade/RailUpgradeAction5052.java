/*
 * Upgrade step for build 5052 that sets the varchar length of ref_equipment.license_state to 3
 * through the database helper.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class RailUpgradeAction5052 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {

        return this._buildNumber;
    }

    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            this._dbHelper.alterVarcharColumnLength("ref_equipment", "license_state", 3);
        }
        catch (Throwable e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        }
        return messageCollector;
    }

    private Integer _buildNumber = 5052;

    private static final Logger LOGGER = Logger.getLogger(RailUpgradeAction5052.class);
}
