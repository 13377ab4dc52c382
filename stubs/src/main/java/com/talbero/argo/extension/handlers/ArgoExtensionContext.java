// Stand-in for the platform's core extension context: what a core extension handler is asked to run.
package com.talbero.argo.extension.handlers;

import com.talbero.extension.handler.ExtensionContext;
import com.talbero.framework.portal.UserContext;

/**
 * The context of a run of a core extension handler: the user, the extension's name and entry, and named parameters.
 */
public class ArgoExtensionContext extends ExtensionContext {

    public ArgoExtensionContext(UserContext inUserContext, String inClassName, String inMethodName) {
        super(inUserContext, inClassName, inMethodName);
    }

    /**
     * @return a context to run the entry of the extension of the name for the user (entry null: the handler decides)
     */
    public static ArgoExtensionContext createExtensionContext(UserContext inUserContext, String inClassName,
                                                              String inMethodName) {
        return new ArgoExtensionContext(inUserContext, inClassName, inMethodName);
    }
}
