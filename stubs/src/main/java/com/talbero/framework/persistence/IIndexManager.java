// Stand-in for the platform's index manager contract (bean "indexManager").
package com.talbero.framework.persistence;

/**
 * Adds database indexes.
 */
public interface IIndexManager {

    /**
     * Adds an index of the name on the columns of the table.
     */
    void addIndex(String inTableName, String inIndexName, String[] inColumnNames);
}
