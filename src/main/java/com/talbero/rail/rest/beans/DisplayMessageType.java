package com.talbero.rail.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for displayMessageType complex type: a message text with its return code.
 * 
 * <pre>
 * &lt;complexType name="displayMessageType">
 *   &lt;simpleContent>
 *     &lt;extension base="{http://www.w3.org/2001/XMLSchema}string">
 *       &lt;attribute name="msgID" type="ReturnCodeType" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "displayMessageType", propOrder = { "value" })
public class DisplayMessageType {

	@XmlValue
	protected String value;
	@XmlAttribute
	protected ReturnCodeType msgID;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ReturnCodeType getMsgID() {
		return msgID;
	}

	public void setMsgID(ReturnCodeType value) {
		this.msgID = value;
	}

}
