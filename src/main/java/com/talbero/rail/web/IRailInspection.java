package com.talbero.rail.web;

/**
 * Marks the classes of the rail inspection mobile program (load, discharge, inspection and job list).
 */
public interface IRailInspection {
}
