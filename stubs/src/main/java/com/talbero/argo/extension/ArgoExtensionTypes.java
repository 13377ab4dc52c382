// Stand-in for the platform's core extension types.
package com.talbero.argo.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

/**
 * Kinds of customer extension the core calls.
 */
public class ArgoExtensionTypes {

    private ArgoExtensionTypes() {
    }

    /** An interceptor of the messages exchanged with the planning system (XPS). */
    public static final IExtensionTypeId XPS_MSG_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("XPS_MSG_INTERCEPTOR");
}
