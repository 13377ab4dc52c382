package com.talbero.rail.business.entity;

import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

/**
 * Persistent base of the railcar stack bin: the bin's fields and the stack's column index.
 */
public abstract class RailcarStackHbr extends AbstractBin implements Serializable {

    public Long getAstColIndex() {
        return astColIndex;
    }

    public void setAstColIndex(Long inV) {
        astColIndex = inV;
    }

    private Long astColIndex;
}
