// Stand-in for the planning system's position reference id: "<qualifier>.<block>.<row>.<column>", e.g. "R.TTX123.2.1".
package com.talbero.xpscache.util;

/**
 * A position named by a reference id: a one-letter location type qualifier, block, row and column, separated by dots.
 */
public class RefIDPosition {

    private RefIDPosition(Character inQualifier, String inBlock, String inRow, String inColumn) {
        _qualifier = inQualifier;
        _block = inBlock;
        _row = inRow;
        _column = inColumn;
    }

    /**
     * @return the position of the reference id; null where it is null or not of the form
     */
    public static RefIDPosition create(String inRefId) {
        String[] parts = inRefId == null ? new String[0] : inRefId.split("\\.", -1);
        if (parts.length != 4 || parts[0].length() != 1) {
            return null;
        }
        return new RefIDPosition(parts[0].charAt(0), parts[1], parts[2], parts[3]);
    }

    public Character getQualifier() {
        return _qualifier;
    }

    public String getBlock() {
        return _block;
    }

    public String getRow() {
        return _row;
    }

    public String getColumn() {
        return _column;
    }

    private final Character _qualifier;
    private final String _block;
    private final String _row;
    private final String _column;
}
