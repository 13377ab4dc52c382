/*
 * Upgrade step for build 380004 that widens the varchar column loc_id to length 20 in both
 * rail_car_visits and rail_ar_car_visits. upgradeTask raises its logger to INFO so the start and
 * success lines are written, and runs both changes through the inherited database helper. It
 * restores the earlier level in the finally block. SQL grammar errors and any other exception are
 * logged and registered on the returned collector instead of being passed to the caller.
 */
package com.talbero.rail.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class RailUpgradeAction380004 extends AbstractUpgradeAction {


    @Override
    public Integer getBuildNumber() {

        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        //temporarily set the LOGGER level to INFO so the progress lines are logged; restored in finally
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            LOGGER.info("Starting RailUpgradeAction380004");
            _dbHelper.alterVarcharColumnLength("rail_car_visits", "loc_id", 20);
            // If the first change throws, this second change is skipped and no success line is
            // logged.
            _dbHelper.alterVarcharColumnLength("rail_ar_car_visits", "loc_id", 20);
            LOGGER.info("RailUpgradeAction380004 executed Successfully!");
        } catch (BadSqlGrammarException e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        } catch (Exception e) {
            LOGGER.error("Problem in increasing length of loc_id columns in the tables of Rail module: " + e);
            messageCollector.registerExceptions(e);
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }

    private static final Integer BUILD_NUMBER = 380004;
    private static final Logger LOGGER = Logger.getLogger(RailUpgradeAction380004.class);

}
