// Stand-in for the platform's delete command: asks the user, then deletes the selected entities of a variform.
package com.talbero.framework.presentation.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;

/**
 * Deletes the selected entities of a variform's entity once the user answers YES; the generic delete runs and a
 * failure shows its messages.
 */
public class ShowDeleteFormCommand implements IEntityCommand {

    public ShowDeleteFormCommand(String inFormId) {
        _formId = inFormId;
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        show(VariformDefinitions.get().findForm(_formId), inPrimaryKeys);
    }

    /**
     * Asks the user to confirm the delete.
     */
    protected void show(final Form inForm, final Serializable[] inPrimaryKeys) {
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {
                    @Override
                    protected void safeExecute(ButtonType inOption) {
                        if (ButtonType.YES.equals(inOption)) {
                            getDeleteCommand().execute(inForm.getEntityId().getEntityName(), inPrimaryKeys);
                        } else {
                            ControllerHelper.setStatusBarMessage(getCancelMessage());
                        }
                    }
                });
    }

    protected PropertyKey getPromptMessage(Serializable[] inPrimaryKeys) {
        return FrameworkPropertyKeys.DELETE_PROMPT;
    }

    protected PropertyKey getTitleMessage() {
        return FrameworkPropertyKeys.DELETE_TITLE;
    }

    protected PropertyKey getCancelMessage() {
        return FrameworkPropertyKeys.DELETE_CANCELLED;
    }

    /**
     * @return what tells the user how the delete went (the status bar)
     */
    protected DeleteUiProcessor getDeleteUiProcessor() {
        return new DeleteUiProcessor();
    }

    /**
     * Tells the user how a delete went.
     */
    protected static class DeleteUiProcessor {

        public void setStatusBarMessage(PropertyKey inMessage) {
            ControllerHelper.setStatusBarMessage(inMessage);
        }
    }

    /**
     * @return the command that deletes the entities through the generic CRUD
     */
    protected IEntityCommand getDeleteCommand() {
        return (inEntityName, inPrimaryKeys) -> {
            BizResponse response = CrudDelegate.requestDelete(FrameworkPresentationUtils.getUserContext(), inEntityName,
                    inPrimaryKeys);
            if (response.hasRequestFailed()) {
                MessageDialog.showMessageDialog(response, null, null);
            }
        };
    }

    private final String _formId;
}
