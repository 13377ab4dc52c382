// Stand-in for the platform's SNX value resolver: turns an attribute's text into a value of one type.
package com.talbero.argo.business.snx;

import com.talbero.framework.util.BizViolation;

/**
 * Resolves the text of a property into its value.
 */
public interface IPropertyResolver {

    /**
     * @throws BizViolation where the text names no value of the type
     */
    Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation;
}
