// Stand-in for the platform's inspector controller of the core screens: an inspector with privilege checks.
package com.talbero.argo.presentation.ui.inspector;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.inspector.CarinaInspectorController;

import java.io.Serializable;

/**
 * An inspector of the core screens.
 */
public class DefaultArgoInspectorController extends CarinaInspectorController {

    /**
     * @return true where the user holds the privilege
     */
    protected boolean isAllowed(ArgoPrivs.ArgoPrivilege inPrivilege, String inEntityName, Serializable[] inPrimaryKeys) {
        return inPrivilege.isAllowed(FrameworkPresentationUtils.getUserContext());
    }
}
