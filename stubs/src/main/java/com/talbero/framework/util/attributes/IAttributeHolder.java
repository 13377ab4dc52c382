// Stand-in for the platform's attribute holder: named values a command or screen carries.
package com.talbero.framework.util.attributes;

/**
 * Holds named attributes.
 */
public interface IAttributeHolder {

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    /**
     * @return the attributes by name
     */
    java.util.Map<String, Object> getAttributes();
}
