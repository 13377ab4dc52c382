package com.talbero.rail.business.schedule;

import com.talbero.framework.persistence.HibernatingComponent;

import java.io.Serializable;

/**
 * Estimated move counts of a train visit: loads and discharges, and their break-bulk parts.
 */
public class MoveCount extends HibernatingComponent implements Serializable {

    public Long getMcLoad() {
        return mcLoad;
    }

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

    private Long mcLoad;
    private Long mcDischarge;
    private Long mcBbkLoad;
    private Long mcBbkDischarge;
}
