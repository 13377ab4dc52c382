package com.talbero.rail.business.entity;

/**
 * The physical attributes of a railcar or railcar type.
 */
public class RailcarDetails extends RailcarDetailsHbr {

    public RailcarDetails() {
    }
}
