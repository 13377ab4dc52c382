// Stand-in for the platform's form view: the form, its laid-out content, its buttons and what it works on.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.FormAction;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form opened for an action on an entity name and keys. Its EXECUTE button submits it. Nothing renders: the view
 * keeps its content, the keys and the last response of its submit.
 */
public class MetafieldFormView implements IMetafieldFormView {

    public MetafieldFormView(MetafieldForm inForm, FormAction inFormAction) {
        _form = inForm;
        _formAction = inFormAction;
        ULCButton execute = new ULCButton();
        execute.setName(FrameworkUserActions.EXECUTE.getId());
        _buttons.put(FrameworkUserActions.EXECUTE, execute);
    }

    @Override
    public MetafieldForm getForm() {
        return _form;
    }

    @Override
    public ULCButton getButton(UserAction inUserAction) {
        return _buttons.get(inUserAction);
    }

    public FormAction getFormAction() {
        return _formAction;
    }

    public ULCComponent getContent() {
        return _content;
    }

    public void setContent(ULCComponent inContent) {
        _content = inContent;
    }

    public String getEntityName() {
        return _entityName;
    }

    public Serializable[] getPrimaryKeys() {
        return _primaryKeys;
    }

    public void setTarget(String inEntityName, Serializable[] inPrimaryKeys) {
        _entityName = inEntityName;
        _primaryKeys = inPrimaryKeys;
    }

    /**
     * @return the response of the last submit; null before any
     */
    public BizResponse getLastResponse() {
        return _lastResponse;
    }

    public void setLastResponse(BizResponse inResponse) {
        _lastResponse = inResponse;
    }

    /**
     * Presses the EXECUTE button.
     */
    public void submit() {
        getButton(FrameworkUserActions.EXECUTE).doClick();
    }

    public void close() {
        Windows.close(this);
    }

    @Override
    public String toString() {
        return "MetafieldFormView[" + _form.getFormDefinition().getFormId() + " " + _formAction + "]";
    }

    private final MetafieldForm _form;
    private final FormAction _formAction;
    private final Map<UserAction, ULCButton> _buttons = new LinkedHashMap<>();
    private ULCComponent _content;
    private String _entityName;
    private Serializable[] _primaryKeys;
    private BizResponse _lastResponse;
}
