/*
 * Upgrade step for build 260003 that fills null connector_status, spotting_status and
 * plat_transfer_points values in rail_car_visits with defaults: the NONE connector key, the
 * NOTSPOTTED spotting key and an empty string. Logging runs at INFO during the task, and the
 * earlier level is set back both on the early return and in the finally block.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RailUpgradeAction260003 extends AbstractUpgradeAction
{
	
	private static final Integer BUILD_NUMBER = new Integer(260003);
	
	private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction260003.class);

	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}
	
	public MessageCollector upgradeTask() {
		final Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Upgrade RailUpgradeAction260003 begin");
		if (null == _dbHelper)
		{
			LOGGER.error("RailUpgradeAction260003 upgradeTask: Unable to do upgrade. dbHelper not available.");
			LOGGER.setLevel(previousLevel);
			// A missing helper gives null instead of a collector.
			return null;
		}

		// These existence checks run outside the try block, and their results are used only to
		// decide whether an error line is logged.
		boolean columnContSExists = _dbHelper.columnExists("rail_car_visits", "connector_status");
		boolean columnSpotSExists = _dbHelper.columnExists("rail_car_visits", "spotting_status");
		boolean columnTransferPointExists = _dbHelper.columnExists("rail_car_visits", "plat_transfer_points");
		
		try
		{
			//set default values where the columns are null.
			if(!columnContSExists || !columnSpotSExists || !columnTransferPointExists){
				LOGGER.error("...unable to set the default value, column connector_status, spotting_status, or transfer_point doesn't exist");
			}
			// All three updates use one JdbcTemplate on the helper's data source. Each one
			// rewrites only the rows that are null in its own column, so running the step again
			// leaves values that are already set as they are.
			JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
			jt.update("UPDATE rail_car_visits SET connector_status = '"
				+ ConnectorStatusEnum.NONE.getKey()
				+ "' WHERE connector_status IS NULL");
			LOGGER.info("...successfully updated connector_status");

			jt.update("UPDATE rail_car_visits SET spotting_status = '"
				+ SpottingStatusEnum.NOTSPOTTED.getKey()
				+ "' WHERE spotting_status IS NULL");
			LOGGER.info("...successfully updated spotting_status");
			
			jt.update("UPDATE rail_car_visits SET plat_transfer_points = '' WHERE plat_transfer_points IS NULL");
			LOGGER.info("...successfully updated plat_transfer_points");
						
			LOGGER.info("Upgrade RailUpgradeAction260003 end");
		} catch (Exception upgradeException) {
			LOGGER.error("upgradeTask for action RailUpgradeAction260003: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
		} finally {
			LOGGER.setLevel(previousLevel);
		}
		return messageCollector;
	}

}
