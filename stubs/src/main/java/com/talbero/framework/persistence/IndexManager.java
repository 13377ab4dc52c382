// Stand-in for the platform's index manager (bean "indexManager"): creates indexes through the database helper.
package com.talbero.framework.persistence;

/**
 * Creates indexes in the host's database.
 */
public class IndexManager implements IIndexManager {

    @Override
    public void addIndex(String inTableName, String inIndexName, String[] inColumnNames) {
        _databaseHelper.updateForObject("CREATE INDEX " + inIndexName + " ON " + inTableName + " ("
                + String.join(", ", inColumnNames) + ")");
    }

    public void setDatabaseHelper(DatabaseHelper inDatabaseHelper) {
        _databaseHelper = inDatabaseHelper;
    }

    private DatabaseHelper _databaseHelper;
}
