// Stand-in for the platform's list of business-unit fields of a securable entity.
package com.talbero.argo.business.security;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.metafields.MetafieldId;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields that hold a business unit, each with the role the unit plays.
 */
public class BizFieldList {

    public void add(MetafieldId inField, BizRoleEnum inRole) {
        _fields.put(inField, inRole);
    }

    @Override
    public String toString() {
        return _fields.toString();
    }

    private final Map<MetafieldId, BizRoleEnum> _fields = new LinkedHashMap<>();
}
