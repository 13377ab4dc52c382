// Stand-in for the platform's languages of code extensions.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * The language an extension's code is written in.
 */
public class ExtensionLanguageEnum extends AtomizedEnum {

    public static final ExtensionLanguageEnum GROOVY = new ExtensionLanguageEnum("GROOVY");

    private ExtensionLanguageEnum(String inKey) {
        super(inKey, "atom.ExtensionLanguageEnum." + inKey + ".description", "atom.ExtensionLanguageEnum." + inKey + ".code",
                "", "", "");
    }

    @Override
    public String getMappingClassName() {
        return ExtensionLanguageEnum.class.getName();
    }
}
