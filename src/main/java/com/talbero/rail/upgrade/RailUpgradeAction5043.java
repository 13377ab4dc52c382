/*
 * Upgrade step for build 5043 that drops the unique constraint on the id column of rail_car_types.
 * Only the MySQL branch issues SQL: it looks up the table's UNIQUE constraints in
 * information_schema and drops, as an index, the one whose name equals the column name. SQL Server
 * and Oracle make no change, and any other database type raises a failure that is caught and
 * collected.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RailUpgradeAction5043 extends AbstractUpgradeAction {

	@Override
	public Integer getBuildNumber() {
		return _buildNumber;
	}
	
	@Override
	public MessageCollector upgradeTask() {
		LOGGER.warn("Upgrade action ArgoUpgradeAction5043 started: changing uniqueness constraint for RailcarType Id");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		
		DatabaseType dbType = _dbHelper.databaseType();
		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
		dropUniqueConstraint(jt, dbType, messageCollector, "rail_car_types", "id");
		
		LOGGER.warn("Upgrade action ArgoUpgradeAction5043 completed");
		return messageCollector;
	}
	
	private void dropUniqueConstraint(JdbcTemplate inJt, DatabaseType inDbType,
			MessageCollector inMessageCollector, String inTableName, String inColumnName) {
		try {
			if(inDbType == DatabaseType.SQLSERVER) {
				//TODO define sql statement to drop old unique constraint for mssql
			} else if (inDbType == DatabaseType.MYSQL) {
				// The database name is the last path segment of the connection url
				String url = _dbHelper.getUrl();
				int paramStart = url.indexOf('?');
				if (paramStart >= 0) {
					url = url.substring(0, paramStart);
				}
				// With no slash, lastIndexOf gives -1, so the whole remaining url is taken as the
				// name.
				int lastSlash = url.lastIndexOf('/');
				String dbName = url.substring(lastSlash + 1);
				String constraintIdSql = "select constraint_name from information_schema.table_constraints where table_schema =  '"
						+ dbName + "' and table_name = '" + inTableName + "' and constraint_type= 'UNIQUE';";
				List constraintList = inJt.queryForList(constraintIdSql, String.class);
				for (Object aConstraintList : constraintList) {
					String resultString = (String) aConstraintList;
					// A constraint is dropped only when its name exactly equals the column name.
					// MySQL names a single-column unique index after its column by default, and
					// such an index is removed with DROP INDEX.
					if (resultString.equals(inColumnName)) {
						String constraintName = inColumnName;
						String dropSql = "ALTER TABLE " + inTableName + " DROP INDEX " + constraintName + ";";
						inJt.update(dropSql);
					}
				}
			} else if (inDbType == DatabaseType.ORACLE) {
				// TODO define sql statement to drop old unique constraint for oracle
			} else {
				throw BizFailure.create("unsupported db type: " + inDbType);
			}
		} catch (BadSqlGrammarException e) {
			LOGGER.error("ArgoUpgradeAction5043: Generated SQL was rejected, could not delete unique constraint of table rail_car_types. exception:" + e);
			inMessageCollector.appendMessage(BizFailure.wrap(e));
		} catch (Exception e) {
			LOGGER.error("ArgoUpgradeAction5043: Generated SQL was rejected, could not delete unique constraint of table ref_equip_damage_types. exception:" + e);
			inMessageCollector.appendMessage(BizFailure.wrap(e));
		}
	}
	
	private Integer _buildNumber = 5043;
	private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction5043.class);
}
