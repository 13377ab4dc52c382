// Stand-in for the platform's form action: what a form is opened for.
package com.talbero.framework.presentation.variforms;

/**
 * The action a form serves.
 */
public final class FormAction {

    private FormAction(String inName) {
        _name = inName;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static final FormAction CREATE = new FormAction("CREATE");
    public static final FormAction UPDATE = new FormAction("UPDATE");
    private final String _name;
}
