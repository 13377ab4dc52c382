// Stand-in for the platform's upgrade run (bean "upgradeManager"): runs the upgrade action of a build number on the
// host's MariaDB, which it starts with the start script when nothing answers, and whose tables it makes where none are.
package com.talbero.framework.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Finds the upgrade action of a build number among the beans of the context, gives it the database helper and runs its
 * task. The database is started once per run of the host (by the start script) when it cannot be reached; the schema
 * scripts (the platform's tables, then the modules') make the tables, as they are before the upgrades, in an empty
 * database or on reset.
 */
public class UpgradeManager implements ApplicationContextAware {

    /**
     * @return the messages of the action's task
     * @throws IllegalArgumentException where no action has the build number
     * @throws IllegalStateException where the database cannot be reached
     */
    public MessageCollector runUpgradeAction(int inBuildNumber) {
        // matching by type without eager initialisation: beans of other types are not made (nor their classes required)
        for (String name : _context.getBeanNamesForType(AbstractUpgradeAction.class, true, false)) {
            AbstractUpgradeAction action = (AbstractUpgradeAction) _context.getBean(name);
            if (action.getBuildNumber() != null && action.getBuildNumber() == inBuildNumber) {
                action.setDbHelper(requireDatabaseHelper());
                LOGGER.info("running upgrade action " + inBuildNumber + ": " + action.getClass().getSimpleName());
                return action.upgradeTask();
            }
        }
        throw new IllegalArgumentException("no upgrade action for build " + inBuildNumber);
    }

    /**
     * @return the database helper of a reachable database that has its tables; null where the database cannot be
     * reached, even after the start script ran
     */
    public DatabaseHelper getDatabaseHelper() {
        if (!_databaseHelper.isReachable()) {
            runStartScript();
            if (!_databaseHelper.isReachable()) {
                return null;
            }
        }
        Integer tables = new JdbcTemplate(_databaseHelper.getDataSource()).queryForObject(
                "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()", Integer.class);
        if (tables == null || tables == 0) {
            runSchemaScripts(_databaseHelper);
        }
        return _databaseHelper;
    }

    /**
     * Makes the tables anew from the schema scripts, in their state before the upgrades.
     */
    public void resetSchema() {
        runSchemaScripts(requireDatabaseHelper());
    }

    private void runSchemaScripts(DatabaseHelper inHelper) {
        for (String script : _schemaScripts) {
            inHelper.runScript(script);
        }
    }

    public void setDatabaseHelper(DatabaseHelper inDatabaseHelper) {
        _databaseHelper = inDatabaseHelper;
    }

    public void setStartScript(String inStartScript) {
        _startScript = inStartScript;
    }

    public void setSchemaScripts(String[] inSchemaScripts) {
        _schemaScripts = inSchemaScripts;
    }

    @Override
    public void setApplicationContext(ApplicationContext inContext) throws BeansException {
        _context = inContext;
    }

    private DatabaseHelper requireDatabaseHelper() {
        DatabaseHelper helper = getDatabaseHelper();
        if (helper == null) {
            throw new IllegalStateException("the upgrade database cannot be reached: " + _databaseHelper.getUrl());
        }
        return helper;
    }

    /**
     * Runs the start script (relative to the working directory) once per run of the host; its output is logged.
     */
    private synchronized void runStartScript() {
        File script = new File(_startScript);
        if (_startTried || !script.isFile()) {
            return;
        }
        _startTried = true;
        try {
            File output = File.createTempFile("mariadb-start", ".log");
            Process process = new ProcessBuilder("bash", script.getPath()).redirectErrorStream(true)
                    .redirectOutput(output).start();
            if (!process.waitFor(START_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
            }
            LOGGER.info(_startScript + ": " + new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).trim());
            Files.delete(output.toPath());
        } catch (IOException e) {
            LOGGER.warn("cannot run " + _startScript + ": " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private ApplicationContext _context;
    private DatabaseHelper _databaseHelper;
    private String _startScript;
    private String[] _schemaScripts = new String[0];
    private boolean _startTried;
    private static final long START_TIMEOUT_SECONDS = 60;
    private static final Logger LOGGER = Logger.getLogger(UpgradeManager.class);
}
