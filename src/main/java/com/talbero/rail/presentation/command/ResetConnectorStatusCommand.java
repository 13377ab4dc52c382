/*
 * Command whose execute does nothing and returns null for any attributes.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;

import java.util.Map;

public class ResetConnectorStatusCommand extends AbstractBaseCommand {
	@Override
	public Object execute(Map<String, Object> inAttributes) {
		return null;
	}
	
}
