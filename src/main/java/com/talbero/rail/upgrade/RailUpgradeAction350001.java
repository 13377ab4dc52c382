/*
 * Rewrites every INVRAIL001 row in config_settings whose value is 'true', in any letter case, to
 * POPULATE_GROSS_WEIGHT, as the upgrade step for build 350001. upgradeTask gets the database
 * helper, wraps its data source in a JdbcTemplate kept in _jt, and then calls updateConfigSetting.
 * That method reads the rows, builds one UPDATE per matching gkey and runs them together as a
 * single batch. Any failure is logged and registered on the returned collector instead of being
 * thrown.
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

public class RailUpgradeAction350001 extends AbstractUpgradeAction {

    /**
     * return Schema build number of this patch.
     */
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Updates the INVRAIL001 config settings.
     *
     * @see AbstractUpgradeAction#upgradeTask()
     */
    public MessageCollector upgradeTask() {
        _dbHelper = getDbHelper();
        // _jt has to be assigned here, before updateConfigSetting runs, because that method reads
        // it and nothing else in this class sets it.
        _jt = new JdbcTemplate(_dbHelper.getDataSource());
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        updateConfigSetting(messageCollector);
        return messageCollector;
    }

    /**
     * Replaces the value 'true' of the INVRAIL001 config settings with POPULATE_GROSS_WEIGHT.
     *
     * @param inMessageCollector collects any exception raised during the update
     */
    private void updateConfigSetting(MessageCollector inMessageCollector) {
        String configSettingFetchQuery = "SELECT cnfig_gkey, cnfig_value FROM  config_settings WHERE cfg_id ='INVRAIL001'";
        String cfgGkey;
        String cfgValue;
        List<String> queryList = new ArrayList<String>();
        try {
            List<Map<String, Object>> cfgSetList = _jt.queryForList(configSettingFetchQuery);
            if (cfgSetList != null && !cfgSetList.isEmpty()) {
                for (Map<String, Object> cfgSetting : cfgSetList) {
                    cfgGkey = String.valueOf(cfgSetting.get("cnfig_gkey"));
                    cfgValue = (String) cfgSetting.get("cnfig_value");
                    // equalsIgnoreCase returns false for a null value, so rows with no value are
                    // left unchanged. For example, 'TRUE' matches and gets an UPDATE, while
                    // 'false' is skipped.
                    if ("true".equalsIgnoreCase(cfgValue)) {
                        queryList.add("UPDATE config_settings SET cnfig_value = '" + _populateGrossFromOrderItem + "' WHERE cnfig_gkey = " + cfgGkey);
                    }
                }
                // The batch is only sent when at least one row matched, so batchUpdate is never
                // given an empty array.
                if (!queryList.isEmpty()) {
                    _jt.batchUpdate(queryList.toArray(new String[queryList.size()]));
                }
            }
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action RailUpgradeAction350001: failed upgrade - " + upgradeException.getMessage());
            inMessageCollector.registerExceptions(upgradeException);
        }
    }

    //New value for config setting INVRAIL001 entries currently set to true.
    private String _populateGrossFromOrderItem = "POPULATE_GROSS_WEIGHT";
    private JdbcTemplate _jt;
    private Integer _buildNumber = new Integer(350001);
    private static final Logger LOGGER = Logger.getLogger(RailUpgradeAction350001.class);
}
