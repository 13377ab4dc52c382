/*
 * Defines seven spotting status values as static instances of an AtomizedEnum subclass. Typed
 * static lookups hand this class to the inherited helpers, so each result covers only these
 * constants, and a mapping class name links the type to its persistence-side class.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpottingStatusEnum extends AtomizedEnum {

    /**
     * Each constant leaves its colours and icon path empty, and its resource keys are built from
     * the field name.
     */
    public static final SpottingStatusEnum NOTSPOTTED = new SpottingStatusEnum("NOTSPOTTED", "atom.SpottingStatusEnum.NOTSPOTTED.description", "atom.SpottingStatusEnum.NOTSPOTTED.code", "", "", "");
    public static final SpottingStatusEnum CALCULATED = new SpottingStatusEnum("CALCULATED", "atom.SpottingStatusEnum.CALCULATED.description", "atom.SpottingStatusEnum.CALCULATED.code", "", "", "");
    public static final SpottingStatusEnum MARK = new SpottingStatusEnum("MARK", "atom.SpottingStatusEnum.MARK.description", "atom.SpottingStatusEnum.MARK.code", "", "", "");
    public static final SpottingStatusEnum GPS = new SpottingStatusEnum("GPS", "atom.SpottingStatusEnum.GPS.description", "atom.SpottingStatusEnum.GPS.code", "", "", "");
    public static final SpottingStatusEnum TP = new SpottingStatusEnum("TP", "atom.SpottingStatusEnum.TP.description", "atom.SpottingStatusEnum.TP.code", "", "", "");
    public static final SpottingStatusEnum ECS = new SpottingStatusEnum("ECS", "atom.SpottingStatusEnum.ECS.description", "atom.SpottingStatusEnum.ECS.code", "", "", "");
    /**
     * Unlike the others, this constant's key is FAILED while its field name and resource keys use
     * FLD, so code that compares the key string sees FAILED, not FLD.
     */
    public static final SpottingStatusEnum FLD = new SpottingStatusEnum("FAILED", "atom.SpottingStatusEnum.FLD.description", "atom.SpottingStatusEnum.FLD.code", "", "", "");


    public static SpottingStatusEnum getEnum(final String inName) {
      return (SpottingStatusEnum) getEnum(SpottingStatusEnum.class, inName);
    }

    public static Map getEnumMap() {
      return getEnumMap(SpottingStatusEnum.class);
    }

    public static List getEnumList() {
      return getEnumList(SpottingStatusEnum.class);
    }

    /**
     * Returns the same result as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
      return getEnumList(SpottingStatusEnum.class);
    }

    public static Iterator iterator() {
      return iterator(SpottingStatusEnum.class);
    }

    protected SpottingStatusEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }


    /**
     * Returns a plain string, so it must match the persistence-side class name exactly.
     */
    public String getMappingClassName() {
      return "com.talbero.rail.persistence.atoms.UserTypeSpottingStatusEnum";
    }
}
