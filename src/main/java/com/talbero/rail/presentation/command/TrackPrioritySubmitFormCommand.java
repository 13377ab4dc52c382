/*
 * Submits the track priority form under its own create and update rules. The MESSAGE_FIELD change
 * is dropped first, and an empty response is returned when no changes remain. Any action other
 * than CREATE updates the existing TrackPriority. A create is refused when an entity key is
 * already present or the track plan was not changed. Otherwise the user's yard is added to the
 * changes and the entity is created, with a unique-constraint failure turned into the
 * already-exists message.
 */
package com.talbero.rail.presentation.command;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class TrackPrioritySubmitFormCommand extends SubmitFormCommand {
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // Removed so it is neither counted in the check below nor sent with the update or create.
        if(inOutFieldChanges.hasFieldChange(ArgoGuiMetafield.MESSAGE_FIELD)){
            inOutFieldChanges.removeFieldChange(ArgoGuiMetafield.MESSAGE_FIELD);
        }
        BizResponse response = new BizResponse();
        // Example: if the form changed only the message field, the count is now 0 and nothing is
        // sent to the server.
        if(inOutFieldChanges.getFieldChangeCount() == 0){
            return response;
        }
        if(!getFormAction().equals(FormAction.CREATE)){
                return CrudDelegate.requestUpdate(FrameworkPresentationUtils.getUserContext(), "TrackPriority", inEntityGkey, inOutFieldChanges);
        }
        else if(inEntityGkey != null || !inOutFieldChanges.hasFieldChange(RailField.RTRACKPRTY_TRACK_PLAN)){
            response.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.TRACK_PRIORITY_ALREADY_EXISTS, null, null);
            return response;
        }
        else{
            final UserContext userContext = FrameworkPresentationUtils.getUserContext();
            Serializable yardGkey = ContextHelper.getYardKey(userContext);
            // The yard comes from the user context and is recorded as a change from null to that
            // yard key.
            inOutFieldChanges.setFieldChange(RailField.RTRACKPRTY_YARD,null , yardGkey);
            BizResponse createResponse = CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), "TrackPriority", null, inOutFieldChanges);
            // Only a unique-constraint violation is replaced by the rail message; any other
            // outcome, errors included, is returned as the create response.
            if(createResponse.containsMessage(FrameworkPropertyKeys.UNIQUE_CONSTRAINT_VIOLATION)){
                response.appendMessage(MessageLevel.SEVERE, RailPropertyKeys.TRACK_PRIORITY_ALREADY_EXISTS, null, null);
            }
            else {
                response = createResponse;
            }
            return response;
        }
    }
}
