/*
 * Defines four connector status values as AtomizedEnum constants, each carrying resource keys for
 * its description and code plus a background colour; lookup and listing go through the
 * AtomizedEnum static helpers keyed on this class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConnectorStatusEnum extends AtomizedEnum {
  /**
   * Each status has its own background colour name and empty foreground colour and icon strings.
   */
  public static final ConnectorStatusEnum NONE = new ConnectorStatusEnum("NONE", "atom.ConnectorStatusEnum.NONE.description", "atom.ConnectorStatusEnum.NONE.code", "orangered", "", "");
  public static final ConnectorStatusEnum AFTER = new ConnectorStatusEnum("AFTER", "atom.ConnectorStatusEnum.AFTER.description", "atom.ConnectorStatusEnum.AFTER.code", "whitesmoke", "", "");
  public static final ConnectorStatusEnum BEFORE = new ConnectorStatusEnum("BEFORE", "atom.ConnectorStatusEnum.BEFORE.description", "atom.ConnectorStatusEnum.BEFORE.code", "brown", "", "");
  public static final ConnectorStatusEnum BOTH = new ConnectorStatusEnum("BOTH", "atom.ConnectorStatusEnum.BOTH.description", "atom.ConnectorStatusEnum.BOTH.code", "darkslateblue", "", "");

  public static ConnectorStatusEnum getEnum(String id) {
    return (ConnectorStatusEnum) getEnum(ConnectorStatusEnum.class, id);
  }

  public static Map getEnumMap() {
    return getEnumMap(ConnectorStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(ConnectorStatusEnum.class);
  }

  /**
   * Same result as getEnumList, typed as Collection.
   */
  public static Collection getList() {
    return getEnumList(ConnectorStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(ConnectorStatusEnum.class);
  }

  /**
   * Protected, so values are made only here, in subclasses or in this package.
   */
  protected ConnectorStatusEnum(String id, String descriptionResourceKey, String codeResourceKey, String backgroundColor, String foregroundColor, String icon) {
    super(id, descriptionResourceKey, codeResourceKey, backgroundColor, foregroundColor, icon);
  }

  /**
   * Names, as a string, the class in the persistence atoms package that maps this enum.
   */
  public String getMappingClassName() {
    return "com.talbero.rail.persistence.atoms.UserTypeConnectorStatusEnum";
  }
}
