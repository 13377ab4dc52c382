/*
 * Upgrade step for build 203007 that asks the spatial upgrade base to create geometry metadata,
 * where needed, for the anchor column of rail_car_visits and rail_ar_car_visits.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RailUpgradeAction203007 extends SpatialUpgradeActionBase {
	private static final Integer BUILD_NUMBER = 203007;
	private static final Logger LOGGER = Logger.getLogger(RailUpgradeAction203007.class);	

	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	public MessageCollector upgradeTask() {
		// The level is raised to INFO so the begin and end lines appear whatever is configured.
		// The finally block restores it, as does the early return below.
		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Upgrade RailUpgradeAction203007 begin");
		if (null == _dbHelper)
		{
            LOGGER.error("RailUpgradeAction203007 upgradeTask: Unable to do upgrade. dbHelper not available.");
			LOGGER.setLevel(previousLevel);
			// When no helper is set, the result is null instead of a collector, so callers must
			// handle a null return.
			return null;
		}

		// Both tables share one try block: if the first call throws, the second is skipped and the
		// end line is not logged, and the exception goes into the collector.
		try
		{
			//rail_car_visits
			createGeometryMetadataIfNeeded("rail_car_visits", "anchor");
			
			
			//rail_ar_car_visits
			createGeometryMetadataIfNeeded("rail_ar_car_visits", "anchor");
					
			LOGGER.info("Upgrade RailUpgradeAction203007 end");
		}
		catch (Exception upgradeException)
		{
			LOGGER.error("upgradeTask for action RailUpgradeAction203007: failed upgrade - " + upgradeException.getMessage());
			messageCollector.registerExceptions(upgradeException);
		}
		finally
		{
			LOGGER.setLevel(previousLevel);
		}
		return messageCollector;
	}
}
