// Stand-in for the platform's default mobile value converter.
package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.web.context.WebRequestContext;

/**
 * Shows an enumeration constant as its key, an entity as its key, a number as its text; other values as they are.
 */
public class DefaultMobileValueConvertor implements IMobileValueConvertor {

    @Override
    public Object convertValue(WebRequestContext inContext, MetafieldId inFieldId, Object inValue) {
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getKey();
        }
        if (inValue instanceof Entity) {
            return String.valueOf(((Entity) inValue).getPrimaryKey());
        }
        if (inValue instanceof Number) {
            return inValue.toString();
        }
        return inValue;
    }
}
