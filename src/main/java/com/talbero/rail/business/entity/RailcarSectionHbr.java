package com.talbero.rail.business.entity;

import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

/**
 * Persistent base of the railcar section bin: all its fields are those of the bin.
 */
public abstract class RailcarSectionHbr extends AbstractBin implements Serializable {
}
