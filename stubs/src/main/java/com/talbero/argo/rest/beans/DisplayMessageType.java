// Stand-in for the platform's REST display message bean: a message text with its return code.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A message for the caller of a REST resource: its text and its return code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "displayMessageType")
public class DisplayMessageType {

    public String getValue() {
        return value;
    }

    public void setValue(String inValue) {
        value = inValue;
    }

    public ReturnCodeType getMsgID() {
        return msgID;
    }

    public void setMsgID(ReturnCodeType inMsgID) {
        msgID = inMsgID;
    }

    @XmlValue
    private String value;
    @XmlAttribute
    private ReturnCodeType msgID;
}
