/*
 * Form controller whose submit listener, after a successful update, shows any warning messages
 * from the response in one dialog. Subclasses can reuse the protected listener.
 */
package com.talbero.rail.presentation.controller.inspector;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailPropertyKeys;

import java.util.List;

public class BaseRailcarSpottingFormController extends FormController {

    public ISubmitFormListener createSubmitFormListener() {
        return new RailcarSpottingFormListener();
    }

    protected class RailcarSpottingFormListener extends DefaultCreateAndUpdateListener {
        public void updateSuccessful(IFormController inSource, final BizResponse inResponse) {
            // The default create and update handling runs first, and the dialog only adds to it.
            super.updateSuccessful(inSource, inResponse);

            List<UserMessage> warnings = inResponse.getMessages(MessageLevel.WARNING);
            // An empty warning list shows no dialog. Otherwise all warnings go into a single
            // dialog tied to the spotting-failed message key.
            if (!warnings.isEmpty()) {
                MessageDialog.showMessageDialog(inSource.getParentWindow(), warnings.toArray(new UserMessage[warnings.size()]), null, RailPropertyKeys.RAIL_SPOTTING_FAILED);
            }
        }
    }

}
