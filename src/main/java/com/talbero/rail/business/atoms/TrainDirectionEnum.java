/*
 * Defines the inbound, outbound and through train directions as static instances of an
 * AtomizedEnum subclass. Typed static lookups pass this class to the inherited helpers, and a
 * string names the persistence-side mapping class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrainDirectionEnum extends AtomizedEnum {

    /**
     * The keys are short forms (IN, OUT and THRU) that differ from the field names, while the
     * resource keys use the full field names.
     */
    public static final TrainDirectionEnum INBOUND = new TrainDirectionEnum("IN", "atom.TrainDirectionEnum.INBOUND.description", "atom.TrainDirectionEnum.INBOUND.code", "", "", "");
    public static final TrainDirectionEnum OUTBOUND = new TrainDirectionEnum("OUT", "atom.TrainDirectionEnum.OUTBOUND.description", "atom.TrainDirectionEnum.OUTBOUND.code", "", "", "");
    public static final TrainDirectionEnum THROUGH = new TrainDirectionEnum("THRU", "atom.TrainDirectionEnum.THROUGH.description", "atom.TrainDirectionEnum.THROUGH.code", "", "", "");


    public static TrainDirectionEnum getEnum(final String inName) {
      return (TrainDirectionEnum) getEnum(TrainDirectionEnum.class, inName);
    }

    public static Map getEnumMap() {
      return getEnumMap(TrainDirectionEnum.class);
    }

    public static List getEnumList() {
      return getEnumList(TrainDirectionEnum.class);
    }

    /**
     * Identical to getEnumList except for the declared Collection return type.
     */
    public static Collection getList() {
      return getEnumList(TrainDirectionEnum.class);
    }

    public static Iterator iterator() {
      return iterator(TrainDirectionEnum.class);
    }

    protected TrainDirectionEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }


    /**
     * Returns a plain string, so renaming that class means updating this by hand.
     */
    public String getMappingClassName() {
      return "com.talbero.rail.persistence.atoms.UserTypeTrainDirectionEnum";
    }
}
