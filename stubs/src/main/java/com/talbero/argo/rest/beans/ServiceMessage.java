// Stand-in for the platform's REST service message bean: the key and text a posting resource answers with.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer of a posting REST resource: a key (what kind of message) and its text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"key", "value"})
@XmlRootElement(name = "serviceMessage")
public class ServiceMessage {

    public String getKey() {
        return key;
    }

    public void setKey(String inKey) {
        key = inKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String inValue) {
        value = inValue;
    }

    private String key;
    private String value;
}
