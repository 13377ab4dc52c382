// Stand-in for the platform's UI command interface: a command run with attributes.
package com.talbero.framework.presentation.command;

import java.util.Map;

/**
 * A UI command.
 */
public interface IBaseCommand {

    Object getAttribute(String inName);

    Object execute(Map<String, Object> inAttributes);
}
