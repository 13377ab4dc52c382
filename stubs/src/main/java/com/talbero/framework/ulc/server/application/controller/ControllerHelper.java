// Stand-in for the platform's controller helper: security checks of user actions and the status bar.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the screens' controllers.
 */
public class ControllerHelper {

    private ControllerHelper() {
    }

    /**
     * @return true unless security denies the action on this entity or view
     */
    public static boolean isGrantedBySecurity(UserAction inUserAction, String inEntityOrViewId) {
        return !DENIED.contains(inUserAction + "/" + inEntityOrViewId);
    }

    /**
     * Denies the action on the entity or view, or grants it again, as the security administration would.
     */
    public static void setGrantedBySecurity(UserAction inUserAction, String inEntityOrViewId, boolean inGranted) {
        if (inGranted) {
            DENIED.remove(inUserAction + "/" + inEntityOrViewId);
        } else {
            DENIED.add(inUserAction + "/" + inEntityOrViewId);
        }
    }

    public static void setStatusBarMessage(PropertyKey inMessage) {
        _statusBarMessage = inMessage;
    }

    /**
     * @return the message the status bar shows; null where none was set
     */
    public static PropertyKey getStatusBarMessage() {
        return _statusBarMessage;
    }

    private static final Set<String> DENIED = ConcurrentHashMap.newKeySet();
    private static volatile PropertyKey _statusBarMessage;
}
