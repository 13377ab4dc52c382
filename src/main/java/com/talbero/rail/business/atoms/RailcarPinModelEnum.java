/*
 * Defines the three railcar pin model values as fixed static instances of an AtomizedEnum
 * subclass. Its typed static lookups each pass this class to the matching inherited helper, so
 * results cover only these constants.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RailcarPinModelEnum extends AtomizedEnum {

    /**
     * Each constant passes empty strings for the background colour, foreground colour and icon
     * path, and its key matches its field name.
     */
    public static final RailcarPinModelEnum NOPINS = new RailcarPinModelEnum("NOPINS", "atom.RailcarPinModelEnum.NOPINS.description", "atom.RailcarPinModelEnum.NOPINS.code", "", "", "");
    public static final RailcarPinModelEnum ADJUSTABLE = new RailcarPinModelEnum("ADJUSTABLE", "atom.RailcarPinModelEnum.ADJUSTABLE.description", "atom.RailcarPinModelEnum.ADJUSTABLE.code", "", "", "");
    public static final RailcarPinModelEnum FIXED = new RailcarPinModelEnum("FIXED", "atom.RailcarPinModelEnum.FIXED.description", "atom.RailcarPinModelEnum.FIXED.code", "", "", "");


    public static RailcarPinModelEnum getEnum(final String inName) {
      return (RailcarPinModelEnum) getEnum(RailcarPinModelEnum.class, inName);
    }

    public static Map getEnumMap() {
      return getEnumMap(RailcarPinModelEnum.class);
    }

    public static List getEnumList() {
      return getEnumList(RailcarPinModelEnum.class);
    }

    /**
     * Makes the same call as getEnumList and returns the result under the wider Collection type.
     */
    public static Collection getList() {
      return getEnumList(RailcarPinModelEnum.class);
    }

    public static Iterator iterator() {
      return iterator(RailcarPinModelEnum.class);
    }

    protected RailcarPinModelEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }


    /**
     * Names the persistence-side class as a plain string, so this name must be updated by hand if
     * that class moves or is renamed.
     */
    public String getMappingClassName() {
      return "com.talbero.rail.persistence.atoms.UserTypeRailcarPinModelEnum";
    }
}
