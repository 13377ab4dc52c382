// Stand-in for the platform's kinds of digital asset.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Kinds of digital asset.
 */
public class DigitalAssetTypeEnum extends AtomizedEnum {

    public static final DigitalAssetTypeEnum GROOVY = new DigitalAssetTypeEnum("GROOVY");

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeDigitalAssetTypeEnum";
    }

    private DigitalAssetTypeEnum(String inKey) {
        super(inKey, "atom.DigitalAssetTypeEnum." + inKey + ".description", "atom.DigitalAssetTypeEnum." + inKey + ".code", "", "", "");
    }
}
