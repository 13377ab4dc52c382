// Stand-in for the platform's database helper of the upgrade actions: MySQL DDL and metadata on the host's MariaDB.
package com.talbero.framework.persistence;

import com.talbero.framework.util.BizFailure;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runs SQL and schema changes on the database of the upgrade actions (a MariaDB, so MySQL DDL) and reads its
 * constraints, indexes and columns from information_schema. Constraints and indexes are found by their columns, in
 * order; names are compared without regard to case.
 */
public class DatabaseHelper {

    public DatabaseHelper(String inHost, String inPort, String inDatabase, String inUser, String inPassword) {
        _url = "jdbc:mariadb://" + inHost + ":" + inPort + "/" + inDatabase;
        DriverManagerDataSource dataSource = new DriverManagerDataSource(_url, inUser, inPassword);
        dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
        Properties properties = new Properties();
        properties.setProperty("connectTimeout", "3000");
        dataSource.setConnectionProperties(properties);
        _dataSource = dataSource;
        _jdbc = new JdbcTemplate(_dataSource);
    }

    public DataSource getDataSource() {
        return _dataSource;
    }

    public DatabaseType databaseType() {
        return DatabaseType.MYSQL;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * @return true where a connection can be opened
     */
    public boolean isReachable() {
        try (Connection connection = _dataSource.getConnection()) {
            return connection.isValid(3);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Runs the statements of an SQL script on the class path (separated by ';', '--' comments) on one connection.
     */
    public void runScript(String inResource) {
        try (Connection connection = _dataSource.getConnection()) {
            ScriptUtils.executeSqlScript(connection, new ClassPathResource(inResource));
        } catch (SQLException e) {
            throw BizFailure.create("cannot run " + inResource + ": " + e);
        }
    }

    /**
     * Runs one update or DDL statement.
     */
    public void updateForObject(String inSql) {
        _jdbc.update(inSql);
    }

    public boolean columnExists(String inTableName, String inColumnName) {
        return column(inTableName, inColumnName) != null;
    }

    public boolean isColumnNullable(String inTableName, String inColumnName) {
        Map<String, Object> column = requiredColumn(inTableName, inColumnName);
        return "YES".equals(column.get("IS_NULLABLE"));
    }

    public void makeColumnNullable(String inTableName, String inColumnName) {
        Map<String, Object> column = requiredColumn(inTableName, inColumnName);
        updateForObject("ALTER TABLE " + inTableName + " MODIFY " + inColumnName + " " + column.get("COLUMN_TYPE") + " NULL");
    }

    /**
     * Makes the column a national character column of the size: NVARCHAR up to 4000 characters, a national text
     * column (MEDIUMTEXT, LONGTEXT) beyond, as MySQL holds no longer VARCHAR; the column keeps its nullability.
     */
    public void modifyToNvarchar(String inTableName, String inColumnName, int inSize) {
        Map<String, Object> column = requiredColumn(inTableName, inColumnName);
        String type = inSize <= MAX_NVARCHAR ? "NVARCHAR(" + inSize + ")"
                : (inSize * 3L <= MAX_MEDIUMTEXT_BYTES ? "MEDIUMTEXT" : "LONGTEXT") + " CHARACTER SET utf8mb3";
        updateForObject("ALTER TABLE " + inTableName + " MODIFY " + inColumnName + " " + type + nullability(column));
    }

    /**
     * Gives the VARCHAR column the length; it keeps its character set and nullability.
     */
    public void alterVarcharColumnLength(String inTableName, String inColumnName, int inLength) {
        Map<String, Object> column = requiredColumn(inTableName, inColumnName);
        Object charset = column.get("CHARACTER_SET_NAME");
        updateForObject("ALTER TABLE " + inTableName + " MODIFY " + inColumnName + " VARCHAR(" + inLength + ")"
                + (charset == null ? "" : " CHARACTER SET " + charset) + nullability(column));
    }

    /**
     * Drops the foreign keys and unique constraints on exactly these columns.
     */
    public void dropConstraintByColumnNames(String inTableName, String[] inColumnNames) {
        dropFKConstraintByColumnNames(inTableName, inColumnNames);
        dropUniqueConstraintByColumnNames(inTableName, inColumnNames);
    }

    public void dropFKConstraintByColumnNames(String inTableName, String[] inColumnNames) {
        for (String name : namesOn(foreignKeys(inTableName), inColumnNames)) {
            updateForObject("ALTER TABLE " + inTableName + " DROP FOREIGN KEY " + name);
        }
    }

    /**
     * Drops the unique constraints on exactly these columns (in MySQL, their unique indexes).
     */
    public void dropUniqueConstraintByColumnNames(String inTableName, String[] inColumnNames) {
        for (String name : namesOn(uniqueConstraints(inTableName), inColumnNames)) {
            updateForObject("ALTER TABLE " + inTableName + " DROP INDEX " + name);
        }
    }

    /**
     * Drops the indexes (not the primary key) on exactly these columns.
     */
    public void dropIndexIfExists(String inTableName, String[] inColumnNames) {
        for (String name : namesOn(indexes(inTableName), inColumnNames)) {
            updateForObject("ALTER TABLE " + inTableName + " DROP INDEX " + name);
        }
    }

    public void addFKConstraint(String inTableName, String[] inColumnNames, String inReferencedTable,
                                String[] inReferencedColumns, String inConstraintName) {
        updateForObject("ALTER TABLE " + inTableName + " ADD CONSTRAINT " + inConstraintName + " FOREIGN KEY ("
                + String.join(", ", inColumnNames) + ") REFERENCES " + inReferencedTable + " ("
                + String.join(", ", inReferencedColumns) + ")");
    }

    /**
     * @return the name of an index (not the primary key) on exactly these columns, null where there is none
     */
    public String indexExists(String inTableName, String[] inColumnNames) {
        return first(namesOn(indexes(inTableName), inColumnNames));
    }

    public String findUniqueConstraintNameByColumnNames(String inTableName, String[] inColumnNames) {
        return first(namesOn(uniqueConstraints(inTableName), inColumnNames));
    }

    public String findFKConstraintNameByColumnNames(String inTableName, String[] inColumnNames) {
        return first(namesOn(foreignKeys(inTableName), inColumnNames));
    }

    private Map<String, List<String>> foreignKeys(String inTableName) {
        return columnsByName("SELECT CONSTRAINT_NAME NAME, COLUMN_NAME COL FROM information_schema.KEY_COLUMN_USAGE"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND REFERENCED_TABLE_NAME IS NOT NULL"
                + " ORDER BY CONSTRAINT_NAME, ORDINAL_POSITION", inTableName);
    }

    private Map<String, List<String>> uniqueConstraints(String inTableName) {
        return columnsByName("SELECT c.CONSTRAINT_NAME NAME, k.COLUMN_NAME COL FROM information_schema.TABLE_CONSTRAINTS c"
                + " JOIN information_schema.KEY_COLUMN_USAGE k ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA"
                + " AND k.TABLE_NAME = c.TABLE_NAME AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
                + " WHERE c.TABLE_SCHEMA = DATABASE() AND c.TABLE_NAME = ? AND c.CONSTRAINT_TYPE = 'UNIQUE'"
                + " ORDER BY c.CONSTRAINT_NAME, k.ORDINAL_POSITION", inTableName);
    }

    private Map<String, List<String>> indexes(String inTableName) {
        return columnsByName("SELECT INDEX_NAME NAME, COLUMN_NAME COL FROM information_schema.STATISTICS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND INDEX_NAME <> 'PRIMARY'"
                + " ORDER BY INDEX_NAME, SEQ_IN_INDEX", inTableName);
    }

    /**
     * @return the columns, in order, of each name in the rows (NAME, COL)
     */
    private Map<String, List<String>> columnsByName(String inSql, String inTableName) {
        Map<String, List<String>> columns = new LinkedHashMap<>();
        for (Map<String, Object> row : _jdbc.queryForList(inSql, inTableName)) {
            columns.computeIfAbsent((String) row.get("NAME"), k -> new ArrayList<>())
                    .add(((String) row.get("COL")).toLowerCase());
        }
        return columns;
    }

    private static List<String> namesOn(Map<String, List<String>> inColumnsByName, String[] inColumnNames) {
        List<String> wanted = new ArrayList<>();
        for (String column : inColumnNames) {
            wanted.add(column.toLowerCase());
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : inColumnsByName.entrySet()) {
            if (entry.getValue().equals(wanted)) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    private static String first(List<String> inNames) {
        return inNames.isEmpty() ? null : inNames.get(0);
    }

    private Map<String, Object> column(String inTableName, String inColumnName) {
        List<Map<String, Object>> rows = _jdbc.queryForList("SELECT COLUMN_TYPE, IS_NULLABLE, CHARACTER_SET_NAME"
                + " FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?",
                inTableName, inColumnName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Map<String, Object> requiredColumn(String inTableName, String inColumnName) {
        Map<String, Object> column = column(inTableName, inColumnName);
        if (column == null) {
            throw BizFailure.create("no column " + inColumnName + " in table " + inTableName);
        }
        return column;
    }

    private static String nullability(Map<String, Object> inColumn) {
        return "YES".equals(inColumn.get("IS_NULLABLE")) ? " NULL" : " NOT NULL";
    }

    @Override
    public String toString() {
        return "DatabaseHelper[" + _url + "]";
    }

    private final String _url;
    private final DataSource _dataSource;
    private final JdbcTemplate _jdbc;
    private static final int MAX_NVARCHAR = 4000;
    private static final long MAX_MEDIUMTEXT_BYTES = 16777215L;
}
