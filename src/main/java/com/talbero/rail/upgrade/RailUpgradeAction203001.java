/*
 * Upgrade step for build 203001 that changes the onboardUnits_xml column of rail_ar_car_visits and
 * rail_ar_train_visit_details to nvarchar of size 100000, with begin and end markers logged around
 * the work.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class RailUpgradeAction203001 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
     	LOGGER.info(" :Upgrade " + _buildNumber + " begin: ");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		try
		{		
			/* Sets "onboardUnits_xml" type to nvarchar with a size of 100000. */
			_dbHelper.modifyToNvarchar("rail_ar_car_visits", "onboardUnits_xml", 100000);
		}
		catch (Exception e)
		{
			// Failures are put in the returned collector instead of being thrown, so the caller
			// gets them as messages.
			LOGGER.error(e);
			messageCollector.registerExceptions(e);
		}
		// Each table has its own try block, so a failure on the first table is logged and
		// collected but the second table is still changed.
		try
		{		
			/* Sets "onboardUnits_xml" type to nvarchar with a size of 100000. */
			_dbHelper.modifyToNvarchar("rail_ar_train_visit_details", "onboardUnits_xml", 100000);
		}
		catch (Exception e)
		{
			LOGGER.error(e);
			messageCollector.registerExceptions(e);
		} 

      	LOGGER.info(" :Upgrade " + _buildNumber + " end: ");
        return messageCollector;
    }

	private Integer _buildNumber = new Integer(203001);
	private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction203001.class);
}
