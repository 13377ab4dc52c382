/*
 * Replaces the table's delete action with a confirm-then-delete flow that refuses to delete when
 * any selected railcar type is flagged as default. The returned command's show opens a yes/no
 * question. Its option callback then does one of three things: it posts a cancel message to the
 * status bar, shows an error, or runs the delete command for all selected keys on the form's
 * entity.
 */
package com.talbero.rail.presentation.view;

import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;
import java.util.Map;

/**
 * This class will not allow to delete default RailcarType
 */
public class RailcarTypeUiTableManager extends DefaultSharedUiTableManager {

    @Override
    protected IEntityCommand getEntityDeleteCommand(final String inFormId, Map inArgs) {
		return new ShowDeleteFormCommand(inFormId) {
			@Override
			protected void show(final Form inForm, final Serializable[] inPrimaryKeys) {
				OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO,
						new AbstractCarinaOptionCommand() {
							protected void safeExecute(ButtonType inOption) {
								// Any answer other than YES cancels, and the only effect is the
								// status bar message.
								if (!ButtonType.YES.equals(inOption)) {
									PropertyKey message = getCancelMessage();
									getDeleteUiProcessor().setStatusBarMessage(message);
									return;
								}
								// Every selected key is checked for the default flag, because
								// the delete below runs on every selected key.
								Boolean isDefault = null;
								// The loop stops at the first key whose flag is TRUE, and a null
								// or FALSE flag counts as not default. For example, with keys A
								// (false) and B (true), isDefault becomes TRUE and nothing is
								// deleted, not even A.
								for (Serializable key : inPrimaryKeys) {
									Boolean keyIsDefault = (Boolean) FrameworkPresentationUtils.getEntityFieldValue("RailcarType", key, RailField.RCARTYP_IS_DEFAULT);
									if (Boolean.TRUE.equals(keyIsDefault)) {
										isDefault = keyIsDefault;
										break;
									}
								}
								if (Boolean.TRUE.equals(isDefault)) {
									OptionDialog.showError(RailPropertyKeys.DELETE_DEFAULT_RAILCAR_TYPE, FrameworkLabelPropertyKeys.LABEL_MESSAGES_INTRO);
								} else {
									// The entity name comes from the form, so the delete targets
									// whatever entity that form shows.
									String entityName = inForm.getEntityId().getEntityName();
									getDeleteCommand().execute(entityName, inPrimaryKeys);
								}
							}
						});
			}
		};
	}
}
