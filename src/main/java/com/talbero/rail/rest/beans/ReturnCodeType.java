/*
 * Return codes exchanged as XML, with each constant bound to the text written in the XML.
 */
package com.talbero.rail.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ReturnCodeType.
 * 
 */
@XmlType(name = "ReturnCodeType")
@XmlEnum
public enum ReturnCodeType {

	@XmlEnumValue("Success")
	SUCCESS("Success"), @XmlEnumValue("InvalidRequest")
	INVALID_REQUEST("InvalidRequest"),
	
	// Error code for a request without a rail car visit key
	@XmlEnumValue("RailcarVisitKeyNotProvided")
	RAILCAR_VISIT_KEY_NOT_PROVIDED("RailcarVisitKeyNotProvided");
	
	private final String value;

	ReturnCodeType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans all constants for an exact, case-sensitive match. An unmatched or null value, such as
	 * "success", throws IllegalArgumentException carrying that value.
	 */
	public static ReturnCodeType fromValue(String v) {
		for (ReturnCodeType c : ReturnCodeType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
