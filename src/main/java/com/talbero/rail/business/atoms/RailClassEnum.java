/*
 * Defines a rail class enum with a single value, NOT_IN_USE, looked up and listed through the
 * AtomizedEnum static helpers keyed on this class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RailClassEnum extends AtomizedEnum {
  /**
   * The only value this class declares; it sets no colours or icon.
   */
  public static final RailClassEnum NOT_IN_USE = new RailClassEnum("NOT_IN_USE", "atom.RailClassEnum.NOT_IN_USE.description", "atom.RailClassEnum.NOT_IN_USE.code", "", "", "");

  public static RailClassEnum getEnum(String id) {
    return (RailClassEnum) getEnum(RailClassEnum.class, id);
  }

  public static Map getEnumMap() {
    return getEnumMap(RailClassEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(RailClassEnum.class);
  }

  /**
   * Gives the getEnumList result as a Collection.
   */
  public static Collection getList() {
    return getEnumList(RailClassEnum.class);
  }

  public static Iterator iterator() {
    return iterator(RailClassEnum.class);
  }

  /**
   * Protected, so further values can come only from this class, its subclasses or its package.
   */
  protected RailClassEnum(String id, String descriptionResourceKey, String codeResourceKey, String backgroundColor, String foregroundColor, String icon) {
    super(id, descriptionResourceKey, codeResourceKey, backgroundColor, foregroundColor, icon);
  }

  /**
   * Persistence user type class, by full name.
   */
  public String getMappingClassName() {
    return "com.talbero.rail.persistence.atoms.UserTypeRailClassEnum";
  }
}
