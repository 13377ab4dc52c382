/*
 * Defines the two fixed priority values, TRACK and TRAIN_VISIT, as AtomizedEnum instances, each
 * built from a key, description and code resource keys, and empty strings for colors and icon
 * path. The static lookup and listing methods pass RailPriorityEnum.class to the inherited static
 * helpers so they work on this type. getMappingClassName gives the persistence type name used to
 * store a value.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enum to indicate the priority of a Train Visit or Unit on Track.
 *
 */
public class RailPriorityEnum extends AtomizedEnum {

	protected RailPriorityEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath){
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	public static final RailPriorityEnum TRACK = new RailPriorityEnum(
                "TRACK",
                "atom.RailPriorityEnum.TRACK.description",
				"atom.RailPriorityEnum.TRACK.code", "", "", "");
	public static final RailPriorityEnum TRAIN_VISIT = new RailPriorityEnum(
                "TRAIN_VISIT",
                "atom.RailPriorityEnum.TRAIN_VISIT.description",
				"atom.RailPriorityEnum.TRAIN_VISIT.code", "", "", "");

	public static RailPriorityEnum getEnum(String inName)
	{
		return(RailPriorityEnum) getEnum(RailPriorityEnum.class, inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(RailPriorityEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(RailPriorityEnum.class);
	}

	/**
	 * Returns the same result as getEnumList, just typed as a Collection.
	 */
	public static Collection getList() {
		return getEnumList(RailPriorityEnum.class);
	}

	public static Iterator iterator() {
		return iterator(RailPriorityEnum.class);
	}

	//hibernate bridge
	public String getMappingClassName() {
		return "com.talbero.rail.persistence.atoms.UserTypeRailPriorityEnum";
	}
}
