// Stand-in for the platform's entity command: a command on entities selected by their keys.
package com.talbero.framework.presentation.command;

import java.io.Serializable;

/**
 * A command on selected entities.
 */
public interface IEntityCommand {

    void execute(String inEntityName, Serializable[] inPrimaryKeys);
}
