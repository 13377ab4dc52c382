/*
 * Defines five phase comment values as AtomizedEnum constants: NONE, a request for arrival or
 * departure, and arrival or departure allowed; lookup by id and listing go through the
 * AtomizedEnum static helpers keyed on this class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RailVisitPhaseCommentEnum extends AtomizedEnum {
  /**
   * NONE is a declared value of its own, distinct from a null reference; all five values leave
   * colours and icon empty.
   */
  public static final RailVisitPhaseCommentEnum NONE = new RailVisitPhaseCommentEnum("NONE", "atom.RailVisitPhaseCommentEnum.NONE.description", "atom.RailVisitPhaseCommentEnum.NONE.code", "", "", "");
  /**
   * Request and allowed values come in arrival and departure pairs: REQUEST_FOR_ARRIVAL with
   * ARRIVAL_ALLOWED, REQUEST_FOR_DEPARTURE with DEPARTURE_ALLOWED.
   */
  public static final RailVisitPhaseCommentEnum REQUEST_FOR_ARRIVAL = new RailVisitPhaseCommentEnum("REQUEST_FOR_ARRIVAL", "atom.RailVisitPhaseCommentEnum.REQUEST_FOR_ARRIVAL.description", "atom.RailVisitPhaseCommentEnum.REQUEST_FOR_ARRIVAL.code", "", "", "");
  public static final RailVisitPhaseCommentEnum REQUEST_FOR_DEPARTURE = new RailVisitPhaseCommentEnum("REQUEST_FOR_DEPARTURE", "atom.RailVisitPhaseCommentEnum.REQUEST_FOR_DEPARTURE.description", "atom.RailVisitPhaseCommentEnum.REQUEST_FOR_DEPARTURE.code", "", "", "");
  public static final RailVisitPhaseCommentEnum ARRIVAL_ALLOWED = new RailVisitPhaseCommentEnum("ARRIVAL_ALLOWED", "atom.RailVisitPhaseCommentEnum.ARRIVAL_ALLOWED.description", "atom.RailVisitPhaseCommentEnum.ARRIVAL_ALLOWED.code", "", "", "");
  public static final RailVisitPhaseCommentEnum DEPARTURE_ALLOWED = new RailVisitPhaseCommentEnum("DEPARTURE_ALLOWED", "atom.RailVisitPhaseCommentEnum.DEPARTURE_ALLOWED.description", "atom.RailVisitPhaseCommentEnum.DEPARTURE_ALLOWED.code", "", "", "");

  public static RailVisitPhaseCommentEnum getEnum(String id) {
    return (RailVisitPhaseCommentEnum) getEnum(RailVisitPhaseCommentEnum.class, id);
  }

  public static Map getEnumMap() {
    return getEnumMap(RailVisitPhaseCommentEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(RailVisitPhaseCommentEnum.class);
  }

  /**
   * Same list as getEnumList, typed as Collection.
   */
  public static Collection getList() {
    return getEnumList(RailVisitPhaseCommentEnum.class);
  }

  public static Iterator iterator() {
    return iterator(RailVisitPhaseCommentEnum.class);
  }

  /**
   * Protected, so values are declared only here, in subclasses or in this package.
   */
  protected RailVisitPhaseCommentEnum(String id, String descriptionResourceKey, String codeResourceKey, String backgroundColor, String foregroundColor, String icon) {
    super(id, descriptionResourceKey, codeResourceKey, backgroundColor, foregroundColor, icon);
  }

  /**
   * Names the persistence user type class for this enum by its full name.
   */
  public String getMappingClassName() {
    return "com.talbero.rail.persistence.atoms.UserTypeRailVisitPhaseCommentEnum";
  }
}
