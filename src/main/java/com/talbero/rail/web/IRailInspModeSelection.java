package com.talbero.rail.web;

/**
 * Marks a rail inspection action that picks the operation (load or discharge) from where the unit is found.
 */
public interface IRailInspModeSelection {
}
