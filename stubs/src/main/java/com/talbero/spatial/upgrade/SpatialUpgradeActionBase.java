// Stand-in for the platform's base of upgrade actions on spatial (geometry) columns.
package com.talbero.spatial.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Arrays;
import java.util.List;

/**
 * An upgrade action on geometry columns.
 */
public abstract class SpatialUpgradeActionBase extends AbstractUpgradeAction {

    /**
     * Makes sure the database knows the column as a geometry column. MySQL keeps a geometry column's metadata in its
     * own type, so nothing is added there; a column that is missing or of no geometry type is a failure.
     */
    protected void createGeometryMetadataIfNeeded(String inTableName, String inColumnName) {
        List<String> types = new JdbcTemplate(_dbHelper.getDataSource()).queryForList("SELECT DATA_TYPE FROM"
                + " information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?",
                String.class, inTableName, inColumnName);
        if (types.isEmpty() || !GEOMETRY_TYPES.contains(types.get(0).toLowerCase())) {
            throw BizFailure.create("no geometry column " + inColumnName + " in table " + inTableName);
        }
    }

    private static final List<String> GEOMETRY_TYPES = Arrays.asList("geometry", "point", "linestring", "polygon",
            "multipoint", "multilinestring", "multipolygon", "geometrycollection");
}
