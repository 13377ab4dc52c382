package com.talbero.rail.business.entity;

import com.talbero.argo.business.reference.ScopedBizUnit;

import java.io.Serializable;

/**
 * Persistent base of the railroad: a business unit in the railroad role, with no fields of its own.
 */
public abstract class RailroadHbr extends ScopedBizUnit implements Serializable {
}
