// Stand-in for the platform's framework user actions: the actions every form and table has.
package com.talbero.framework.presentation.util;

/**
 * The framework's own user actions.
 */
public class FrameworkUserActions {

    private FrameworkUserActions() {
    }

    public static final UserAction CREATE = new UserAction("CREATE");
    public static final UserAction UPDATE = new UserAction("UPDATE");
    public static final UserAction DELETE = new UserAction("DELETE");
    public static final UserAction VIEW = new UserAction("VIEW");
    public static final UserAction EXECUTE = new UserAction("EXECUTE");
    public static final UserAction SELECT_ACTION = new UserAction("SELECT_ACTION");
    public static final UserAction HELP = new UserAction("HELP");
}
