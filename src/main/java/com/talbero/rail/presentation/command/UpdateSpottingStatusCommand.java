/*
 * Asks the user to confirm a spotting-status update for the railcar visits selected as this
 * command's source, and performs the update only on a Yes answer. The facade first turns the
 * selected keys into segment ids, which are listed in the question text. The dialog's callback
 * then calls the facade's update with the same keys and either reports severe messages or
 * refreshes the table.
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

public class UpdateSpottingStatusCommand extends AbstractBaseCommand{

    public Object execute(Map<String, Object> inAttributes) {
        final IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        // Captured as a final local so the dialog callback, which runs after execute has returned,
        // can pass the same keys to the update.
        final Serializable[] railcarvisitGkeys = getSourceAsArray();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        List<String> segmentIdSet = railBizFacade.extractSegmentIds(FrameworkPresentationUtils.getUserContext(), mc, railcarvisitGkeys);
        MessageTranslator mt = PresentationContextUtils.getRequestContext().getMessageTranslator();
        // Spring joins the ids with a bare comma and no space, so ids "S1" and "S2" appear in the
        // prompt as "S1,S2".
        String title = MessageTranslatorUtils.getMessage(mt, RailPropertyKeys.PROMPT_SPOTTING_STATUS_RESET, StringUtils.collectionToCommaDelimitedString(segmentIdSet));
        // The title has already been translated here, so PropertyKeyFactory.valueOf wraps the
        // finished text rather than naming a key.
        OptionDialog.showQuestion(PropertyKeyFactory.valueOf(title),
                RailPropertyKeys.UPDATE_SPOTTING_STATUS, ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {
                    protected void safeExecute(ButtonType inOption) {
                        // Any answer other than YES, including No, leaves the data unchanged.
                        if (ButtonType.YES.equals(inOption)) {
                            // A new collector is used so that only messages produced by the update
                            // decide between showing messages and refreshing.
                            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                            railBizFacade.updateSpottingStatus(FrameworkPresentationUtils.getUserContext(), mc, railcarvisitGkeys);
                            if(!FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RailPropertyKeys.UPDATE_SPOTTING_STATUS_FAILED, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
                                // The refresh runs only when displayMessagesIfNeeded returns false
                                // for severe messages.
                                TableControllerHelper.refreshTableFromCommand(getFormCommand());
                            }
                        }
                    }
                });
        // Returns at once; the update happens later, inside the dialog callback.
        return null;
    }

    /**
     * Inside the anonymous callback `this` refers to the callback itself, so this helper supplies
     * the enclosing command that the table refresh needs.
     */
    private IBaseCommand getFormCommand() {
        return this;
    }
}
