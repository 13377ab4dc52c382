// Stand-in for the platform's entity command base: a command on selected entities, with the number of keys it takes.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.command.IEntityCommand;

/**
 * A command on selected entities.
 */
public abstract class AbstractEntityCommand implements IEntityCommand {

    /**
     * @return which selections the command takes (one key, several keys)
     */
    public int getPrimaryKeySupport() {
        return SINGLE_OR_MULTIPLE_KEYS;
    }

    /** The command takes one key or several. */
    public static final int SINGLE_OR_MULTIPLE_KEYS = 6;
}
