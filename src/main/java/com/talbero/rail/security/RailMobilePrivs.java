/*
 * Declares the fixed set of privileges for mobile rail features: inspection and its sub-checks,
 * load and discharge, inventory actions, the jobs list and connector status. Each constant is
 * built once, during class initialisation, by passing PrivilegeFactory.valueOf a string that
 * spells exactly the field's own name, and callers share these static instances.
 */
package com.talbero.rail.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/**
 * Holds only static constants, so callers read the fields directly and never need an instance.
 */
public class RailMobilePrivs {

  /**
   * Private so the class cannot be instantiated from outside.
   */
  private RailMobilePrivs() {
  }

  //INSPECTION
  public static final IPrivilege MOBILE_RAIL_INSPECTION = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION");
  /**
   * Load and discharge sit under the INSPECTION heading but their keys do not carry the
   * INSPECTION_ prefix used by the sub-checks below.
   */
  public static final IPrivilege MOBILE_RAIL_LOAD = PrivilegeFactory.valueOf("MOBILE_RAIL_LOAD");
  public static final IPrivilege MOBILE_RAIL_DISCHARGE = PrivilegeFactory.valueOf("MOBILE_RAIL_DISCHARGE");
  /**
   * Each key below extends MOBILE_RAIL_INSPECTION_ with one sub-check; keep each string identical
   * to its field name, since the string, not the field, is what reaches the factory.
   */
  public static final IPrivilege MOBILE_RAIL_INSPECTION_CTRDAMAGE = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_CTRDAMAGE");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_REEFER = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_REEFER");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_GENSET = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_GENSET");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_OVERSIZE = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_OVERSIZE");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_PLACARDS = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_PLACARDS");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_PLACARDCHECK = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_PLACARDCHECK");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_SEALS = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_SEALS");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_BUNDLES = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_BUNDLES");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_CSC = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_CSC");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_WEIGHTS = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_WEIGHTS");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_GRADES = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_GRADES");
  public static final IPrivilege MOBILE_RAIL_INSPECTION_MANDR = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_MANDR");
  /**
   * This key covers unit flex fields within inspection and is separate from the UFV flex-field key
   * that follows.
   */
  public static final IPrivilege MOBILE_RAIL_INSPECTION_UNIT_FLEX_FIELDS = PrivilegeFactory.valueOf("MOBILE_RAIL_INSPECTION_UNIT_FLEX_FIELDS");

  /**
   * Stands apart from the inspection group and uses its own MOBILE_RAIL_UFV_ prefix.
   */
  public static final IPrivilege MOBILE_RAIL_UFV_FLEX_FIELDS = PrivilegeFactory.valueOf("MOBILE_RAIL_UFV_FLEX_FIELDS");

  /**
   * The base inventory privilege; the next three keys extend its name with a specific inventory
   * action.
   */
  public static final IPrivilege MOBILE_RAIL_INVENTORY = PrivilegeFactory.valueOf("MOBILE_RAIL_INVENTORY");
  public static final IPrivilege MOBILE_RAIL_INVENTORY_CREATE_RAILVISIT = PrivilegeFactory.valueOf("MOBILE_RAIL_INVENTORY_CREATE_RAILVISIT");
  public static final IPrivilege MOBILE_RAIL_INVENTORY_EDIT_RAILCAR = PrivilegeFactory.valueOf("MOBILE_RAIL_INVENTORY_EDIT_RAILCAR");
  public static final IPrivilege MOBILE_RAIL_INVENTORY_CREATE_ORPHAN = PrivilegeFactory.valueOf("MOBILE_RAIL_INVENTORY_CREATE_ORPHAN");

  /**
   * A single privilege with no sub-keys.
   */
  public static final IPrivilege MOBILE_RAIL_JOBS_LIST = PrivilegeFactory.valueOf("MOBILE_RAIL_JOBS_LIST");

  /**
   * Its key uses the MOBILE_RAIL_INVENTORY_ prefix even though it is declared apart from the
   * inventory group above.
   */
  public static final IPrivilege MOBILE_RAIL_INVENTORY_CONNECTOR_STATUS = PrivilegeFactory.valueOf("MOBILE_RAIL_INVENTORY_CONNECTOR_STATUS");

}
