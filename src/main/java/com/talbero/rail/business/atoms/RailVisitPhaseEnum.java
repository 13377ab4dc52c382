/*
 * Defines eleven rail visit phase values as AtomizedEnum constants, from CREATED through arrival,
 * checking, discharge, operations and pre-departure checks to DEPARTED and CLOSED, plus CANCELED.
 * Lookup by id and listing go through the AtomizedEnum static helpers keyed on this class.
 * RailManager.advancePhase takes a CarrierVisitPhaseEnum rather than this type.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RailVisitPhaseEnum extends AtomizedEnum {
  /**
   * The constants are declared in the order CREATED to CLOSED with CANCELED last; whether the
   * listing helpers keep that order depends on AtomizedEnum.
   */
  public static final RailVisitPhaseEnum CREATED = new RailVisitPhaseEnum("CREATED", "atom.RailVisitPhaseEnum.CREATED.description", "atom.RailVisitPhaseEnum.CREATED.code", "", "", "");
  public static final RailVisitPhaseEnum PRE_ARRIVAL = new RailVisitPhaseEnum("PRE_ARRIVAL", "atom.RailVisitPhaseEnum.PRE_ARRIVAL.description", "atom.RailVisitPhaseEnum.PRE_ARRIVAL.code", "", "", "");
  public static final RailVisitPhaseEnum CONSIST_RCVD = new RailVisitPhaseEnum("CONSIST_RCVD", "atom.RailVisitPhaseEnum.CONSIST_RCVD.description", "atom.RailVisitPhaseEnum.CONSIST_RCVD.code", "", "", "");
  public static final RailVisitPhaseEnum TRAIN_ARRIVED = new RailVisitPhaseEnum("TRAIN_ARRIVED", "atom.RailVisitPhaseEnum.TRAIN_ARRIVED.description", "atom.RailVisitPhaseEnum.TRAIN_ARRIVED.code", "", "", "");
  public static final RailVisitPhaseEnum TRAIN_CHECKED = new RailVisitPhaseEnum("TRAIN_CHECKED", "atom.RailVisitPhaseEnum.TRAIN_CHECKED.description", "atom.RailVisitPhaseEnum.TRAIN_CHECKED.code", "", "", "");
  public static final RailVisitPhaseEnum DISCH_OK = new RailVisitPhaseEnum("DISCH_OK", "atom.RailVisitPhaseEnum.DISCH_OK.description", "atom.RailVisitPhaseEnum.DISCH_OK.code", "", "", "");
  public static final RailVisitPhaseEnum OPERATIONS_DONE = new RailVisitPhaseEnum("OPERATIONS_DONE", "atom.RailVisitPhaseEnum.OPERATIONS_DONE.description", "atom.RailVisitPhaseEnum.OPERATIONS_DONE.code", "", "", "");
  public static final RailVisitPhaseEnum PREDEPARTURE_CHECK = new RailVisitPhaseEnum("PREDEPARTURE_CHECK", "atom.RailVisitPhaseEnum.PREDEPARTURE_CHECK.description", "atom.RailVisitPhaseEnum.PREDEPARTURE_CHECK.code", "", "", "");
  public static final RailVisitPhaseEnum DEPARTED = new RailVisitPhaseEnum("DEPARTED", "atom.RailVisitPhaseEnum.DEPARTED.description", "atom.RailVisitPhaseEnum.DEPARTED.code", "", "", "");
  public static final RailVisitPhaseEnum CLOSED = new RailVisitPhaseEnum("CLOSED", "atom.RailVisitPhaseEnum.CLOSED.description", "atom.RailVisitPhaseEnum.CLOSED.code", "", "", "");
  public static final RailVisitPhaseEnum CANCELED = new RailVisitPhaseEnum("CANCELED", "atom.RailVisitPhaseEnum.CANCELED.description", "atom.RailVisitPhaseEnum.CANCELED.code", "", "", "");

  /**
   * Looks a phase up by its id string, such as "DEPARTED", which is the first argument each
   * constant passes.
   */
  public static RailVisitPhaseEnum getEnum(String id) {
    return (RailVisitPhaseEnum) getEnum(RailVisitPhaseEnum.class, id);
  }

  public static Map getEnumMap() {
    return getEnumMap(RailVisitPhaseEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(RailVisitPhaseEnum.class);
  }

  /**
   * Returns the getEnumList result typed as Collection.
   */
  public static Collection getList() {
    return getEnumList(RailVisitPhaseEnum.class);
  }

  public static Iterator iterator() {
    return iterator(RailVisitPhaseEnum.class);
  }

  /**
   * Protected, so phases are created only here, in subclasses or in this package; every declared
   * value passes empty colours and icon.
   */
  protected RailVisitPhaseEnum(String id, String descriptionResourceKey, String codeResourceKey, String backgroundColor, String foregroundColor, String icon) {
    super(id, descriptionResourceKey, codeResourceKey, backgroundColor, foregroundColor, icon);
  }

  /**
   * Full name of the persistence user type that maps these phases.
   */
  public String getMappingClassName() {
    return "com.talbero.rail.persistence.atoms.UserTypeRailVisitPhaseEnum";
  }
}
