// Stand-in for the platform's user action: the id of something a user can do on a screen.
package com.talbero.framework.presentation.util;

/**
 * A user action, known by its id.
 */
public class UserAction {

    public UserAction(String inId) {
        _id = inId;
    }

    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof UserAction && _id.equals(((UserAction) inOther)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }

    private final String _id;
}
