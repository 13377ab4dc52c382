/*
 * Resets the position of the selected railcar visits after asking the user. It first asks the rail
 * facade for the segment ids of those visits and builds a translated prompt that lists them. A
 * yes/no question is then shown; on YES the facade resets the positions with a fresh message
 * collector. The table is refreshed only when the message display call returns false. execute
 * returns null at once, before the user answers, because the work happens in the callback.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class ResetRailcarPositionCommand extends AbstractBaseCommand{
	@Override
	public Object execute(Map<String, Object> inAttributes) {
		// Final so the anonymous option callback can call the facade after execute has returned.
		final IRailBizFacade railBizFacade = (IRailBizFacade)PortalApplicationContext.getBean("railBizFacade");
		// Never reassigned, so the callback can capture it and reset exactly the visits selected
		// when the prompt was built.
		Serializable[] railcarvisitGkeys = getSourceAsArray();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		List<String> segmentIdSet = railBizFacade.extractSegmentIds(
				FrameworkPresentationUtils.getUserContext(),
				mc, 
				railcarvisitGkeys);
		MessageTranslator mt = 
				PresentationContextUtils.getRequestContext().getMessageTranslator();
		// Spring's collectionToCommaDelimitedString joins with a bare comma, so segments A and B
		// appear in the prompt as "A,B".
		final String title = MessageTranslatorUtils.getMessage(
				mt,
				RailPropertyKeys.PROMPT_RESET_RAILCAR_POSITION,	
				StringUtils.collectionToCommaDelimitedString(segmentIdSet));
		
		// The already translated text is turned back into a property key so the dialog can take it
		// as its message.
		OptionDialog.showQuestion(
				PropertyKeyFactory.valueOf(title),
				RailPropertyKeys.RESET_RAILCAR_POSITION,
				ButtonTypes.YES_NO, 
				new AbstractCarinaOptionCommand() {
					protected void safeExecute(final ButtonType inOption) {
						if (ButtonType.YES.equals(inOption)) {
							// This new collector shadows the outer mc, so only messages from the
							// reset itself are checked below.
							final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
							railBizFacade.resetRailcarPosition(
									FrameworkPresentationUtils.getUserContext(),
									mc,
									railcarvisitGkeys);
							// The table is refreshed only when this call returns false.
							if (FrameworkPresentationUtils.displayMessagesIfNeeded(
									mc, 
									MessageLevel.SEVERE, 
									RailPropertyKeys.RESET_RAILCAR_POSITION_FAILED,
									FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR) == false) {
								TableControllerHelper.refreshTableFromCommand(ResetRailcarPositionCommand.this.getFormCommand());
							}
						}
					}
		});
		return null;
	}
	/**
	 * Returns this command; the callback calls it through the outer class, because a plain this
	 * there would be the callback.
	 */
	private IBaseCommand getFormCommand() {
		return this;
	}

}
