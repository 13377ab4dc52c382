/*
 * Upgrade step for build 5044 whose log lines describe changing the uniqueness constraint of the
 * rail_car_types id column. upgradeTask builds a JdbcTemplate over the helper's data source and
 * passes it, with the database type and a new collector, to dropUniqueConstraint. That method
 * records failures in the collector instead of throwing them, so upgradeTask ends by returning the
 * collector.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RailUpgradeAction5044 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {

		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.warn("Upgrade action ArgoUpgradeAction5044 started: changing uniqueness constraint for RailcarType Id");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		DatabaseType dbType = _dbHelper.databaseType();
		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

		dropUniqueConstraint(jt, dbType, messageCollector, "rail_car_types", "id");
		LOGGER.warn("Upgrade action ArgoUpgradeAction5044 completed");
		return messageCollector;
	}

	// Only checks that the database type is supported; no statement is executed.
	private void dropUniqueConstraint(JdbcTemplate inJt, DatabaseType inDbType, MessageCollector inMessageCollector, String inTableName,String inColumnName) {

		try {
			// SQL Server, MySQL and Oracle fall through to a break that does nothing; any other
			// type throws a BizFailure that names the type.
			switch (inDbType) {
			case SQLSERVER:
			case MYSQL:
			case ORACLE:
				break;
			default:
				throw BizFailure.create("unsupported db type: " + inDbType);
			}
		} catch (BadSqlGrammarException e) {
			LOGGER.error("ArgoUpgradeAction5044: Generated SQL was rejected, could not delete unique constraint of table rail_car_types. exception:"+e);
			inMessageCollector.appendMessage(BizFailure.wrap(e));
		} catch (Exception e) {
			LOGGER.error("ArgoUpgradeAction5044: Generated SQL was rejected, could not delete unique constraint of table ref_equip_damage_types. exception:"+e);
			inMessageCollector.appendMessage(BizFailure.wrap(e));
		}

	}

	private Integer _buildNumber = 5044;
	private static final Logger LOGGER = Logger.getLogger(RailUpgradeAction5044.class);

}
