/*
 * Upgrade step for build 302501 that runs one SQL update on rail_car_visits, between start and
 * finish lines that are logged at WARN with the class's simple name.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class RailUpgradeAction302501 extends AbstractUpgradeAction {
    private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction302501.class);
    private static final Integer BUILD_NUMBER = 302501;
    
    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.warn("Starting " + this.getClass().getSimpleName());
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        
        // Rows that are already NOTSPOTTED, or that have any status other than NONE, are not
        // touched, so the update can be repeated.
        try {
            // Spotting status NONE is rewritten to NOTSPOTTED. An error is logged and returned in the collector.
            _dbHelper.updateForObject("update rail_car_visits set spotting_status = 'NOTSPOTTED' where spotting_status ='NONE'");
        }
        catch (Exception e)
        {
            LOGGER.error(e);
            mc.registerExceptions(e);
        }
        // The finish line is logged whether or not the update failed.
        LOGGER.warn(this.getClass().getSimpleName() + " finished");
        return mc;
    }
}
