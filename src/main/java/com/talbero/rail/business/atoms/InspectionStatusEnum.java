/*
 * Defines the inspection status values NOT_INSPECTED, OK and BAD as AtomizedEnum constants,
 * resolved by id and listed through the AtomizedEnum static helpers that take this class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InspectionStatusEnum extends AtomizedEnum {
  /**
   * None of the values sets a colour or icon; only the id and the two resource keys differ.
   */
  public static final InspectionStatusEnum NOT_INSPECTED = new InspectionStatusEnum("NOT_INSPECTED", "atom.InspectionStatusEnum.NOT_INSPECTED.description", "atom.InspectionStatusEnum.NOT_INSPECTED.code", "", "", "");
  public static final InspectionStatusEnum OK = new InspectionStatusEnum("OK", "atom.InspectionStatusEnum.OK.description", "atom.InspectionStatusEnum.OK.code", "", "", "");
  public static final InspectionStatusEnum BAD = new InspectionStatusEnum("BAD", "atom.InspectionStatusEnum.BAD.description", "atom.InspectionStatusEnum.BAD.code", "", "", "");

  public static InspectionStatusEnum getEnum(String id) {
    return (InspectionStatusEnum) getEnum(InspectionStatusEnum.class, id);
  }

  public static Map getEnumMap() {
    return getEnumMap(InspectionStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(InspectionStatusEnum.class);
  }

  /**
   * Alias of getEnumList, returned as a Collection.
   */
  public static Collection getList() {
    return getEnumList(InspectionStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(InspectionStatusEnum.class);
  }

  /**
   * Protected, limiting new values to this class, its subclasses and its package.
   */
  protected InspectionStatusEnum(String id, String descriptionResourceKey, String codeResourceKey, String backgroundColor, String foregroundColor, String icon) {
    super(id, descriptionResourceKey, codeResourceKey, backgroundColor, foregroundColor, icon);
  }

  /**
   * Full name of the persistence user type for this enum.
   */
  public String getMappingClassName() {
    return "com.talbero.rail.persistence.atoms.UserTypeInspectionStatusEnum";
  }
}
