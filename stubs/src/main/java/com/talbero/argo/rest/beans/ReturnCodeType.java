// Stand-in for the platform's REST return codes.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The code of a message a REST resource returns.
 */
@XmlType(name = "returnCodeType")
@XmlEnum
public enum ReturnCodeType {

    /** The request lacks a value it needs or holds a wrong one. */
    @XmlEnumValue("InvalidRequest")
    INVALID_REQUEST
}
