package com.talbero.rail.business.entity;

import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

/**
 * Persistent base of the railcar bin model: all its fields are those of the bin.
 */
public abstract class RailcarBinModelHbr extends AbstractBin implements Serializable {
}
