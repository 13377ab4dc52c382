// Stand-in for the platform's direct submit command: posts a form's fields to an API name and shows the outcome in it.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.controller.form.FormData;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.ulcjava.base.application.ULCHtmlPane;

/**
 * Posts one create operation with the form's fields (those holding a value, or all with setSendAllFormData) to the
 * API name, then lets handleResponse show the outcome; the form stays open unless it closes on success.
 */
public abstract class AbstractDirectSubmitFormDataCommand implements ICreateFormDataCommand {

    protected AbstractDirectSubmitFormDataCommand(String inApiName, IMetafieldFormView inView, boolean inCloseOnSuccess) {
        _apiName = inApiName;
        _view = (MetafieldFormView) inView;
        _closeOnSuccess = inCloseOnSuccess;
    }

    public void setSendAllFormData(boolean inSendAllFormData) {
        _sendAllFormData = inSendAllFormData;
    }

    @Override
    public void execute() {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.addCrudOperation(new CrudOperation(null, CrudOperation.CREATE, _view.getEntityName(),
                FormData.collect(_view.getForm(), false, _sendAllFormData, null), null));
        augmentRequest(request);
        BizResponse response = CrudDelegate.executeBizRequest(request, _apiName);
        _view.setLastResponse(response);
        handleResponse(response);
        if (_closeOnSuccess && !response.hasRequestFailed()) {
            _view.close();
        }
    }

    /**
     * @return the message shown last; null before any
     */
    public String getMessage() {
        return _message;
    }

    protected void augmentRequest(BizRequest inBizRequest) {
    }

    /**
     * @return the pane the messages are shown in; null for none
     */
    protected ULCHtmlPane getMsgPane() {
        return null;
    }

    protected void handleResponse(BizResponse inResponse) {
    }

    protected void setErrorMsg(String inMessage) {
        showMessage(inMessage);
    }

    protected void setSuccessMsg(String inMessage) {
        showMessage(inMessage);
    }

    /**
     * @return the texts of the response's severe messages, one a line
     */
    protected String extractErrorMessage(BizResponse inResponse) {
        StringBuilder text = new StringBuilder();
        for (UserMessage message : inResponse.getMessages(MessageLevel.SEVERE)) {
            text.append(text.length() == 0 ? "" : "\n").append(ViewHelper.getTranslation(message.getMessageKey(), message.getParms()));
        }
        return text.toString();
    }

    /**
     * @return the field of the first severe message about a field; null where none is
     */
    protected MetafieldId extractFailedField(BizResponse inResponse) {
        for (UserMessage message : inResponse.getMessages(MessageLevel.SEVERE)) {
            if (message instanceof MetafieldUserMessage && ((MetafieldUserMessage) message).getMetafieldId() != null) {
                return ((MetafieldUserMessage) message).getMetafieldId();
            }
        }
        return null;
    }

    protected void focusOnField(MetafieldId inFieldId) {
        IFormWidget widget = inFieldId == null ? null : _view.getForm().getFormWidget(inFieldId);
        if (widget != null) {
            widget.getComponent().requestFocus();
        }
    }

    protected void assignField(MetafieldId inFieldId, Object inValue) {
        IFormWidget widget = _view.getForm().getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

    protected IMetafieldFormView getView() {
        return _view;
    }

    private void showMessage(String inMessage) {
        _message = inMessage;
        if (getMsgPane() != null) {
            getMsgPane().setText(inMessage);
        }
    }

    private final String _apiName;
    private final MetafieldFormView _view;
    private final boolean _closeOnSuccess;
    private boolean _sendAllFormData;
    private String _message;
}
