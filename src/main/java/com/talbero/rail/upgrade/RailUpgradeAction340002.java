/*
 * Upgrade step for build 340002 that reads each config_settings row with cfg_id INVRAIL001 and
 * replaces a value of true, in any letter case, with POPULATE_GROSS_WEIGHT. It builds one UPDATE
 * statement for each matching row and runs them together as a single JDBC batch.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RailUpgradeAction340002 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {

        // The helper and the template are set here, before updateConfigSetting reads them through
        // the fields.
        _dbHelper = getDbHelper();
        _jt = new JdbcTemplate(_dbHelper.getDataSource());
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        updateConfigSetting(messageCollector);
        return messageCollector;
    }

    private void updateConfigSetting(MessageCollector inMessageCollector) {
        String configSettingFetchQuery = "SELECT cnfig_gkey, cnfig_value FROM  config_settings WHERE cfg_id ='INVRAIL001'";
        List<String> queryList = new ArrayList<>();
        try {
            List<Map<String, Object>> cfgSetList = _jt.queryForList(configSettingFetchQuery);
            if (cfgSetList != null && !cfgSetList.isEmpty()) {
                for (Map<String, Object> cfgSetting : cfgSetList) {
                    // String.valueOf turns the key, whatever numeric type the driver returns, into
                    // text for the WHERE clause.
                    String cfgGkey = String.valueOf(cfgSetting.get("cnfig_gkey"));
                    String cfgValue = (String) cfgSetting.get("cnfig_value");
                    // A null value is skipped, because equalsIgnoreCase returns false for null.
                    // Values such as TRUE or True match, and false or any other text does not.
                    if ("true".equalsIgnoreCase(cfgValue)) {
                        queryList.add("UPDATE config_settings SET cnfig_value = '"+_populateGrossFromOrderItem + "' WHERE cnfig_gkey = " + cfgGkey);
                    }
                }
                // When no row matched, no batch is sent.
                if (!queryList.isEmpty()) {
                    _jt.batchUpdate(queryList.toArray(new String[queryList.size()]));
                }
            }
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action RailUpgradeAction350001: failed upgrade - " +
                    upgradeException.getMessage());
            inMessageCollector.registerExceptions(upgradeException);
        }
    }

    private String _populateGrossFromOrderItem = "POPULATE_GROSS_WEIGHT";
    private JdbcTemplate _jt;
    private Integer _buildNumber = new Integer(340002);
    private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction340002.class);


}
