/*
 * Recalls the selected train visits through RailDelegate without opening a form of its own. If the
 * response holds any SEVERE messages, they are copied into a new collector and shown in a dialog.
 * Both the dialog's title and its heading use the recall-failed key. execute returns null in every
 * case.
 */
package com.talbero.rail.presentation.command;

import com.talbero.argo.presentation.controller.ICloseListenerEnableController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.presentation.RailDelegate;

import java.util.Map;

public class RecallTrainVisitCommand extends AbstractNoUiCommand implements ICloseListenerEnableController {
	/**
	 * Public static identifier string for this command, so other code can refer to it by this
	 * value.
	 */
	public static String BEAN_ID = "recallTrainVisitCommand";
	
	@Override
	public Object execute(Map<String, Object> inAttributes) {
		BizResponse response = RailDelegate.recallTrain(getSourceAsArray());
        // Only severe messages open the dialog; lower-level messages in the response are not shown
        // here.
        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            // Appends the response's messages at SEVERE level to the fresh collector that the
            // dialog displays.
            MessageCollectorUtils.appendMessages(mc, response, MessageLevel.SEVERE);
            MessageDialog.showMessageDialog(
            		mc, 
            		RailPropertyKeys.RECALL_TRAIN_FAILED,
            		RailPropertyKeys.RECALL_TRAIN_FAILED);
        }
        return null;
	}

}
