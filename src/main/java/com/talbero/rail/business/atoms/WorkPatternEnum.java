/*
 * Defines seven work pattern values for rail work as AtomizedEnum instances: UNKNOWN, TIER, STACK,
 * NSBT, SNBT and two combined patterns. Each is built from a key, description and code resource
 * keys, and empty strings for colors and icon path. The static lookup and listing methods pass
 * WorkPatternEnum.class to the inherited static helpers. getMappingClassName gives the persistence
 * type name used to store a value.
 */
package com.talbero.rail.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkPatternEnum extends AtomizedEnum {

	protected WorkPatternEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath){
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	public static final WorkPatternEnum UNKNOWN = new WorkPatternEnum(
                "UNKNOWN",
                "atom.WorkPatternEnum.UNKNOWN.description",
				"atom.WorkPatternEnum.UNKNOWN.code", "", "", "");
	public static final WorkPatternEnum TIER = new WorkPatternEnum(
                "TIER",
                "atom.WorkPatternEnum.TIER.description",
				"atom.WorkPatternEnum.TIER.code", "", "", "");
	public static final WorkPatternEnum STACK = new WorkPatternEnum(
                "STACK",
                "atom.WorkPatternEnum.STACK.description",
				"atom.WorkPatternEnum.STACK.code", "", "", "");
	public static final WorkPatternEnum NSBT = new WorkPatternEnum(
                "NSBT",
                "atom.WorkPatternEnum.NSBT.description",
				"atom.WorkPatternEnum.NSBT.code", "", "", "");
	public static final WorkPatternEnum SNBT = new WorkPatternEnum(
                "SNBT",
                "atom.WorkPatternEnum.SNBT.description",
				"atom.WorkPatternEnum.SNBT.code", "", "", "");

    /**
     * The key here is "NSB/SNT", which differs from the field name NSBSNT, while the resource keys
     * use NSBSNT; code matching on the key must use the slashed form.
     */
    public static final WorkPatternEnum NSBSNT = new WorkPatternEnum(
                "NSB/SNT",
                "atom.WorkPatternEnum.NSBSNT.description",
				"atom.WorkPatternEnum.NSBSNT.code", "", "", "");

    /**
     * Same split as NSBSNT: the key is "SNB/NST", but the resource keys are under SNBNST.
     */
    public static final WorkPatternEnum SNBNST = new WorkPatternEnum(
                "SNB/NST",
                "atom.WorkPatternEnum.SNBNST.description",
				"atom.WorkPatternEnum.SNBNST.code", "", "", "");

	/**
	 * Delegates to the inherited lookup with this class and casts the result back to
	 * WorkPatternEnum.
	 */
	public static WorkPatternEnum getEnum(String inName)
	{
		return(WorkPatternEnum) getEnum(WorkPatternEnum.class, inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(WorkPatternEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(WorkPatternEnum.class);
	}

	/**
	 * Returns the same result as getEnumList, just typed as a Collection.
	 */
	public static Collection getList() {
		return getEnumList(WorkPatternEnum.class);
	}

	public static Iterator iterator() {
		return iterator(WorkPatternEnum.class);
	}

	//hibernate bridge
	public String getMappingClassName() {
		return "com.talbero.rail.persistence.atoms.UserTypeWorkPatternEnum";
	}
}
