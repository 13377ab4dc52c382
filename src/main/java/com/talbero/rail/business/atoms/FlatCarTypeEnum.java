/*
 * Defines three flat car type values, TOFC, COFC and CONV, as AtomizedEnum constants whose
 * description and code come from resource keys; lookups and lists go through the AtomizedEnum
 * helpers keyed on this class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FlatCarTypeEnum extends AtomizedEnum {
  /**
   * Colours and icon are empty strings for every value.
   */
  public static final FlatCarTypeEnum TOFC = new FlatCarTypeEnum("TOFC", "atom.FlatCarTypeEnum.TOFC.description", "atom.FlatCarTypeEnum.TOFC.code", "", "", "");
  public static final FlatCarTypeEnum COFC = new FlatCarTypeEnum("COFC", "atom.FlatCarTypeEnum.COFC.description", "atom.FlatCarTypeEnum.COFC.code", "", "", "");
  public static final FlatCarTypeEnum CONV = new FlatCarTypeEnum("CONV", "atom.FlatCarTypeEnum.CONV.description", "atom.FlatCarTypeEnum.CONV.code", "", "", "");

  public static FlatCarTypeEnum getEnum(String id) {
    return (FlatCarTypeEnum) getEnum(FlatCarTypeEnum.class, id);
  }

  public static Map getEnumMap() {
    return getEnumMap(FlatCarTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FlatCarTypeEnum.class);
  }

  /**
   * Returns the getEnumList result under the Collection type.
   */
  public static Collection getList() {
    return getEnumList(FlatCarTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FlatCarTypeEnum.class);
  }

  /**
   * Protected, so further values can come only from this class, its package or subclasses.
   */
  protected FlatCarTypeEnum(String id, String descriptionResourceKey, String codeResourceKey, String backgroundColor, String foregroundColor, String icon) {
    super(id, descriptionResourceKey, codeResourceKey, backgroundColor, foregroundColor, icon);
  }

  /**
   * Points persistence at the UserTypeFlatCarTypeEnum class by its full name.
   */
  public String getMappingClassName() {
    return "com.talbero.rail.persistence.atoms.UserTypeFlatCarTypeEnum";
  }
}
