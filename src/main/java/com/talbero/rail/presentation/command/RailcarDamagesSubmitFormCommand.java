/*
 * Runs the standard form submit, then sends a custom query result UI event from this command once
 * the superclass's after-submit handling has finished.
 */
package com.talbero.rail.presentation.command;

import com.talbero.argo.presentation.ui.event.CustomQueryResultUIEvent;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;

import java.io.Serializable;

public class RailcarDamagesSubmitFormCommand extends SubmitFormCommand {


    public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
        // The event is sent only after the superclass call returns, so it follows the framework's
        // own post-submit handling.
        CustomQueryResultUIEvent.sendEvent(this);
    }
}
