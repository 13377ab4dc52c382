/*
 * Holds the four estimated move counts of a train visit as nullable Longs: loads, discharges, and
 * the break-bulk part of each. The class is a HibernatingComponent. Equality compares all four
 * figures null-safely, so two nulls match but a null never matches a number. hashCode hashes the
 * same four fields, so two counts that are equal always give the same hash.
 */
package com.talbero.rail.business.schedule;

import com.talbero.framework.persistence.HibernatingComponent;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.Objects;

/**
 * Estimated move counts of a train visit: loads and discharges, and their break-bulk parts.
 */
public class MoveCount extends HibernatingComponent implements Serializable {

    public Long getMcLoad() {
        return mcLoad;
    }

    /**
     * Nothing is checked here, so null or negative values are stored as given.
     */
    public void setMcLoad(Long inV) {
        mcLoad = inV;
    }

    public Long getMcDischarge() {
        return mcDischarge;
    }

    public void setMcDischarge(Long inV) {
        mcDischarge = inV;
    }

    public Long getMcBbkLoad() {
        return mcBbkLoad;
    }

    public void setMcBbkLoad(Long inV) {
        mcBbkLoad = inV;
    }

    public Long getMcBbkDischarge() {
        return mcBbkDischarge;
    }

    public void setMcBbkDischarge(Long inV) {
        mcBbkDischarge = inV;
    }

    /**
     * @return true where the other count holds the same four figures
     */
    public boolean isSameMoveCount(@Nullable MoveCount inOther) {
        // A null other gives false. Each figure goes through Objects.equals. For example, a null
        // load on both sides matches, but a null load against 0 does not.
        return inOther != null && Objects.equals(mcLoad, inOther.mcLoad) && Objects.equals(mcDischarge, inOther.mcDischarge)
                && Objects.equals(mcBbkLoad, inOther.mcBbkLoad) && Objects.equals(mcBbkDischarge, inOther.mcBbkDischarge);
    }

    @Override
    public boolean equals(Object inOther) {
        // instanceof is false for null and for other classes, so isSameMoveCount only ever
        // receives a MoveCount here.
        return inOther instanceof MoveCount && isSameMoveCount((MoveCount) inOther);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, which keeps equal counts in the same hash
        // bucket.
        return Objects.hash(mcLoad, mcDischarge, mcBbkLoad, mcBbkDischarge);
    }

    private Long mcLoad;
    private Long mcDischarge;
    private Long mcBbkLoad;
    private Long mcBbkDischarge;
}
