// Stand-in for the planning system's yard bin: the location type letters of its position reference ids.
package com.talbero.xpscache.yardmodel.impl;

/**
 * A bin of the planning system's yard model.
 */
public abstract class AbstractXpsYardBin {

    /** The qualifier of a position on a railcar (block: railcar, row: platform, column: slot). */
    public static final Character LOC_TYPE_RAIL = 'R';
}
