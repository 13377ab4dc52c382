/*
 * Asks the user a yes/no question and, on yes, sends a "ralFlipTrain" business request for the
 * first selected train visit. The question is shown with a callback, and the request is built
 * inside that callback. A failed response is shown in a message dialog.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for confirmation and then flips the selected train visit.
 */
public class FlipTrainCommand extends AbstractNoUiCommand {

  /**
   * {@inheritDoc}
   */

  @Override
  public Object execute(Map<String, Object> inAttributes) {

    PropertyKey title = RailPropertyKeys.RAIL_FLIP_TRAIN;
    PropertyKey prompt = RailPropertyKeys.PROMPT_FLIP_TRAIN;
    OptionDialog.showQuestion(prompt, title, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
      protected void safeExecute(ButtonType inOption) {
        // Any answer other than YES does nothing.
        if (ButtonType.YES.equals(inOption)) {

          // Only the first selected gkey is sent. An empty selection would make gkeys[0] throw
          // ArrayIndexOutOfBoundsException.
          Serializable[] gkeys = FlipTrainCommand.this.getSourceAsArray();
          BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
          Map<String, Serializable> parameters = new HashMap<String, Serializable>();

          parameters.put("TrainVisitDetails", gkeys[0]);

          request.addParameters(parameters);

          BizResponse response = CrudDelegate.executeBizRequest(request, "ralFlipTrain");
          if (response.hasError()) {
            // Success shows nothing. Only an error response opens a dialog, which uses the same
            // key for title and message.
            MessageDialog.showMessageDialog(response, RailPropertyKeys.FLIP_TRAIN_FAILED, RailPropertyKeys.FLIP_TRAIN_FAILED);
          }
        }

      }
    });

    // Nothing is returned here; the outcome is reported only through the dialogs in the callback.
    return null;

  }


}
