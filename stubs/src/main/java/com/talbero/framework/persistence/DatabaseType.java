// Stand-in for the platform's kinds of database; the host's database (a MariaDB) is MYSQL.
package com.talbero.framework.persistence;

/**
 * The kind of database behind the entity store.
 */
public enum DatabaseType {
    SQLSERVER, MYSQL, ORACLE
}
