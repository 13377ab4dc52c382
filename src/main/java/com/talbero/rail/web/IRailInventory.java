package com.talbero.rail.web;

/**
 * Rail inventory mobile program: the texts that its forms and user session hold for a yes/no railcar flag (flipped,
 * damaged, inspected, disconnected at low).
 */
public interface IRailInventory {

    String TRUE_STR = "Y";
    String FALSE_STR = "N";
}
