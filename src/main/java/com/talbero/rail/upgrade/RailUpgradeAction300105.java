/*
 * Upgrade step for build 300105 that drops the pin_model column from rail_cars, rail_car_types and
 * rail_ar_cars, but only on SQL Server, MySQL and Oracle. Each table is checked before its drop,
 * so a column that is already gone is skipped and the step can be run again.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RailUpgradeAction300105 extends AbstractUpgradeAction
   
{

    public Integer getBuildNumber() {
        return _buildNumber;
    }
    
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // On any other database type, or with no helper, nothing runs and the collector is
        // returned unchanged.
        if (_dbHelper != null && (_dbHelper.databaseType() == DatabaseType.SQLSERVER || _dbHelper.databaseType() == DatabaseType.MYSQL || _dbHelper.databaseType() == DatabaseType.ORACLE)) {
            LOGGER.info("UpgradeTask300105, drop the column pin_model");
            try {
            	String tableName = "rail_cars";
            	String columnName = "pin_model"; 
            	// The existence check guards the ALTER TABLE, because dropping a column that does
            	// not exist would fail on these databases.
            	if (_dbHelper.columnExists(tableName, columnName)) {
	        		// The statement is built by joining the fixed names above, for example ALTER
	        		// TABLE rail_cars DROP COLUMN pin_model.
	        		String dropString = "ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
		            LOGGER.info("dropColumn: dropString = " + dropString);
		            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
			        jt.update(dropString);
		            LOGGER.info("UpgradeTask300105, dropped the column pin_model from table rail_cars");
	            }

            	// The same two variables are reused for the next table, so the three blocks differ
            	// only in the table name.
            	tableName = "rail_car_types";
            	columnName = "pin_model"; 
            	if (_dbHelper.columnExists(tableName, columnName)) {
	        		String dropString = "ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
		            LOGGER.info("dropColumn: dropString = " + dropString);

		            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
			        jt.update(dropString);
		            LOGGER.info("UpgradeTask300105, dropped the column pin_model from table rail_car_types");
	            }

            	tableName = "rail_ar_cars";
            	columnName = "pin_model"; 
            	if (_dbHelper.columnExists(tableName, columnName)) {
	        		String dropString = "ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
		            LOGGER.info("dropColumn: dropString = " + dropString);

		            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
			        jt.update(dropString);
		            LOGGER.info("UpgradeTask300105, dropped the column pin_model from table rail_ar_cars");
	            	
            	}
            }
            catch (BizFailure e)
            {
                messageCollector.registerExceptions(e);
            }
            
        }
        return messageCollector;
    }
    
    private Integer _buildNumber = new Integer(300105);
	private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction300105.class);
}
