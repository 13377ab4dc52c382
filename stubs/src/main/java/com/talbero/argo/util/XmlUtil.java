// Stand-in for the platform's XML utilities on JDOM elements.
package com.talbero.argo.util;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads attributes and writes elements.
 */
public class XmlUtil {

    private XmlUtil() {
    }

    /**
     * @return the attribute's number; null where the element has no such attribute
     * @throws NumberFormatException where the attribute is no whole number
     */
    public static Long getAttributeLongValue(Element inElement, String inAttributeName, Namespace inNamespace) {
        String text = inElement.getAttributeValue(inAttributeName, inNamespace);
        return text == null || text.trim().isEmpty() ? null : Long.valueOf(text.trim());
    }

    /**
     * @return the element as XML text, indented where asked
     */
    public static String toString(Element inElement, boolean inPretty) {
        return new XMLOutputter(inPretty ? Format.getPrettyFormat() : Format.getCompactFormat()).outputString(inElement);
    }
}
