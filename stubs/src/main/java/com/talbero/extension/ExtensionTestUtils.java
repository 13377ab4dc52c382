// Stand-in for the platform's extension test helper: uploads an extension and triggers it on an entity, in the entity store.
package com.talbero.extension;

import com.talbero.extension.business.Extension;
import com.talbero.extension.business.ExtensionInjection;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/**
 * Sets up extension triggers for tests: an extension (its code) triggered on an entity, at a scope.
 */
public class ExtensionTestUtils {

    /**
     * Uploads the code as the extension of the name (Extension) and triggers it on the entity (ExtensionInjection),
     * each made where there is none, else given the code and scopes.
     *
     * @return the trigger's key: the gkey of its ExtensionInjection
     */
    public static Serializable createOrUpdateExtensionTrigger(UserContext inUserContext, String inExtensionName,
                                                              String inCode, String inEntityName,
                                                              ScopeCoordinates inExtensionScope,
                                                              ScopeCoordinates inTriggerScope) {
        Extension extension = Extension.createOrUpdate(inExtensionName, ExtensionLanguageEnum.GROOVY, TRIGGER_TYPE_ID,
                inCode == null ? null : inCode.getBytes(), inExtensionScope);
        return ExtensionInjection.findOrCreate(extension, inEntityName, inTriggerScope).getPrimaryKey();
    }

    /** The extension type this helper gives the code it triggers on an entity. */
    private static final String TRIGGER_TYPE_ID = "ENTITY_TRIGGER";
}
