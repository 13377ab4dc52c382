// Stand-in for the platform's property groups: groups of unit fields an EDI posting updates together.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * A group of unit fields that an EDI posting updates as one.
 */
public class PropertyGroupEnum extends AtomizedEnum {

    public static final PropertyGroupEnum ROUTING = new PropertyGroupEnum("ROUTING");

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypePropertyGroupEnum";
    }

    private PropertyGroupEnum(String inKey) {
        super(inKey, "atom.PropertyGroupEnum." + inKey + ".description", "atom.PropertyGroupEnum." + inKey + ".code", "", "", "");
    }
}
