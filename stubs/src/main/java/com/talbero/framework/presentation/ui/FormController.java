// Stand-in for the platform's form controller: a form of a variform definition, its widgets, values, buttons and submit.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.PresentationHelper;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form. The platform opens it (open): its definition gives the entity, the fields and their widgets; the attributes
 * of the command that opened it (source keys, parent ...) are its attributes. initForm then runs configure (the widgets
 * are made in configure), assigns the values (the stored values of the entity for an update; the widgets' own for a
 * create) through setWidgetValue, and runs afterValuesAssigned. Assigning a changed value is heard by the value
 * listeners. The EXECUTE button submits the form through getCreateUpdateDataCommand.
 */
public class FormController implements IFormController, IAttributeHolder {

    public FormController() {
        this(null, null);
    }

    public FormController(RequestContext inRequestContext, IPresentationHelper inPresentationHelper) {
        _requestContext = inRequestContext;
        _presentationHelper = inPresentationHelper;
        _buttons.put(FrameworkUserActions.EXECUTE, new CarinaButton(FrameworkUserActions.EXECUTE,
                () -> getCreateUpdateDataCommand().execute(_attributes)));
    }

    /**
     * Opens the form of the variform id with the attributes of the command that opens it, as the platform does.
     *
     * @return false where initForm refused to open
     */
    public boolean open(String inFormId, Map<String, Object> inAttributes) {
        VariformDefinitions definitions = VariformDefinitions.get();
        _formId = inFormId;
        _entityName = definitions.getProperty(inFormId, "entity");
        _attributes.putAll(inAttributes);
        for (FieldUsageImp usage : definitions.getFieldUsages(inFormId)) {
            _model.addFieldUsage(usage);
        }
        List source = (List) _attributes.get(SOURCE);
        Object action = _attributes.get("formAction");
        if (action != null) {
            _formAction = action instanceof FormAction ? (FormAction) action
                    : "CREATE".equals(String.valueOf(action)) ? FormAction.CREATE : FormAction.UPDATE;
        } else {
            _formAction = source != null && !source.isEmpty() && isOfFormEntity((String) _attributes.get(ENTITY_NAME))
                    ? FormAction.UPDATE : FormAction.CREATE;
        }
        if (_formAction != FormAction.CREATE && source != null && !source.isEmpty()) {
            _entityGkey = (Serializable) source.get(0);
        }
        if (!initForm()) {
            return false;
        }
        Windows.open(this);
        return true;
    }

    /**
     * Configures the form, assigns its values and runs afterValuesAssigned.
     *
     * @return true where the form may open
     */
    public boolean initForm() {
        configure();
        createWidgets();
        assignValues();
        afterValuesAssigned();
        return true;
    }

    /**
     * Makes the widgets of the form's fields.
     */
    protected void configure() {
        createWidgets();
    }

    protected void afterValuesAssigned() {
    }

    /**
     * @return the field usage as the form uses it
     */
    protected FieldUsage configureField(FieldUsage inFieldUsage) {
        return inFieldUsage;
    }

    /**
     * Fails with the required fields that have no value.
     */
    public void validate() throws BizViolation {
        BizViolation violation = null;
        for (CarinaWidget widget : _widgets.values()) {
            if (widget.getFieldUsage().isRequired() && widget.getValue() == null) {
                violation = BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, violation,
                        widget.getMetafieldId());
            }
        }
        if (violation != null) {
            throw violation;
        }
    }

    public ICarinaWidget getFormWidget(MetafieldId inFieldId) {
        return _widgets.get(inFieldId);
    }

    public ICarinaWidget[] getFormWidgets() {
        return _widgets.values().toArray(new ICarinaWidget[0]);
    }

    public FormModel getModel() {
        return _model;
    }

    /**
     * @return the fields whose values the form reads from its entity
     */
    public MetafieldIdList getMetafieldsToFetch() {
        MetafieldIdList fields = new MetafieldIdList();
        for (FieldUsage usage : _model.getFieldUsages()) {
            if (!isTable(usage)) {
                fields.add(usage.getMetafieldId());
            }
        }
        return fields;
    }

    /**
     * Assigns a value to a widget.
     */
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        inWidget.setValue(inValue);
    }

    /**
     * @return the values the form was given: the stored values of its entity, or those set by setValues
     */
    public ValueHolder getValues() {
        return _values == null ? new ValueObject(_entityName, _entityGkey) : _values;
    }

    /**
     * Takes the values as the form's values and assigns each to its widget.
     */
    public void setValues(ValueObject inValues) {
        _values = inValues;
        for (MetafieldId field : inValues.getFieldIds()) {
            CarinaWidget widget = _widgets.get(field);
            if (widget != null) {
                setWidgetValue(widget, inValues.getFieldValue(field));
            }
        }
    }

    /**
     * @return the current values of the form's entity
     */
    public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
        ValueObject values = QueryUtils.retrieveValueObjectForEntity(getRequestContext(), _entityName, inEntityGkey,
                getMetafieldsToFetch());
        if (values == null) {
            throw BizViolation.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, _entityName, inEntityGkey);
        }
        return values;
    }

    /**
     * Shows the entity of the key in the form.
     */
    public void populateData(Serializable inEntityGkey) throws BizViolation {
        _entityGkey = inEntityGkey;
        setValues((ValueObject) fetchCurrentValues(inEntityGkey));
    }

    public void setFieldsToIgnore(MetafieldIdList inFields) {
        _fieldsToIgnore = inFields;
    }

    public ISubmitFormListener createSubmitFormListener() {
        return new DefaultCreateAndUpdateListener();
    }

    /**
     * @return the command that submits the form: the submit command its definition names, else the plain one
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        String submitClass = VariformDefinitions.get().getProperty(_formId, "submit");
        if (submitClass == null) {
            return new SubmitFormCommand(this, createSubmitFormListener());
        }
        try {
            SubmitFormCommand command = (SubmitFormCommand) Class.forName(submitClass).getConstructor().newInstance();
            command.setFormController(this);
            command.setSubmitFormListener(createSubmitFormListener());
            return command;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make the submit command of " + _formId, e);
        }
    }

    public CarinaButton getButton(UserAction inUserAction) {
        return _buttons.get(inUserAction);
    }

    /**
     * Adds a button for the user action.
     */
    protected CarinaButton addButton(UserAction inUserAction, Runnable inAction) {
        CarinaButton button = new CarinaButton(inUserAction, inAction);
        _buttons.put(inUserAction, button);
        return button;
    }

    protected void removeButton(UserAction inUserAction) {
        _buttons.remove(inUserAction);
    }

    /**
     * @return the keys the form works on: its source, else its entity's key
     */
    public Serializable[] getPrimaryKeys() {
        List source = (List) _attributes.get(SOURCE);
        if (source != null && !source.isEmpty()) {
            return (Serializable[]) source.toArray(new Serializable[0]);
        }
        return _entityGkey == null ? new Serializable[0] : new Serializable[]{_entityGkey};
    }

    /**
     * @return the changes the user made: each field whose widget value differs from the form's value (on a create, each
     * field with a value), except read-only fields and those to ignore
     */
    public FieldChanges getFieldChanges() {
        FieldChanges changes = new FieldChanges();
        for (CarinaWidget widget : _widgets.values()) {
            MetafieldId field = widget.getMetafieldId();
            if (isReadOnly(widget.getFieldUsage()) || isTable(widget.getFieldUsage())
                    || (_fieldsToIgnore != null && _fieldsToIgnore.contains(field))) {
                continue;
            }
            Object prior = _formAction == FormAction.CREATE ? null : getValues().getFieldValue(field);
            Object value = widget.getValue();
            if (value == null ? prior != null : !value.equals(prior)) {
                changes.setFieldChange(field, prior, value);
            }
        }
        return changes;
    }

    /**
     * The user presses EXECUTE.
     *
     * @return the response of the submit; null where the button is disabled or nothing was sent
     */
    public BizResponse submit() {
        _lastResponse = null;
        getButton(FrameworkUserActions.EXECUTE).press();
        return _lastResponse;
    }

    public void setLastResponse(BizResponse inResponse) {
        _lastResponse = inResponse;
    }

    public BizResponse getLastResponse() {
        return _lastResponse;
    }

    /**
     * Shows a message in the form's message area.
     */
    public void showFormMessage(String inMessage) {
        _formMessage = inMessage;
    }

    /**
     * @return the message the form shows; null where none
     */
    public String getFormMessage() {
        return _formMessage;
    }

    public String getFormId() {
        return _formId;
    }

    @Override
    public String getEntityName() {
        return _entityName;
    }

    @Override
    public Serializable getEntityGkey() {
        return _entityGkey;
    }

    public void setEntityGkey(Serializable inEntityGkey) {
        _entityGkey = inEntityGkey;
    }

    @Override
    public FormAction getFormAction() {
        return _formAction;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    @Override
    public Object getParentWindow() {
        return _attributes.get("parentWindow");
    }

    @Override
    public IPresentationHelper getPresentationHelper() {
        return _presentationHelper == null ? new PresentationHelper() : _presentationHelper;
    }

    @Override
    public RequestContext getRequestContext() {
        return _requestContext == null ? PresentationContextUtils.getRequestContext() : _requestContext;
    }

    /**
     * Closes the form.
     */
    public void close() {
        Windows.close(this);
    }

    /**
     * Makes the widgets of the fields that have none yet.
     */
    private void createWidgets() {
        for (FieldUsage usage : _model.getFieldUsages()) {
            if (!_widgets.containsKey(usage.getMetafieldId())) {
                FieldUsage configured = configureField(usage);
                _widgets.put(configured.getMetafieldId(), createWidget(configured));
            }
        }
    }

    private void assignValues() {
        if (_values == null && _entityGkey != null && _formAction != FormAction.CREATE) {
            try {
                _values = (ValueObject) fetchCurrentValues(_entityGkey);
            } catch (BizViolation bv) {
                throw new IllegalStateException("cannot read " + _entityName + " " + _entityGkey, bv);
            }
        }
        for (CarinaWidget widget : new ArrayList<>(_widgets.values())) {
            if (!isTable(widget.getFieldUsage())) {
                setWidgetValue(widget, _formAction == FormAction.CREATE ? widget.getValue()
                        : getValues().getFieldValue(widget.getMetafieldId()));
            }
        }
    }

    /**
     * @return the widget of the field by its kind: a list of values for "lov" and "lookup" (the argument its key), a
     * route for "route", a check box (unticked) for "check", a read-only field for "label" and view-only fields
     */
    private static CarinaWidget createWidget(FieldUsage inUsage) {
        String kind = kindOf(inUsage);
        if ("lov".equals(kind) || "lookup".equals(kind)) {
            String argument = inUsage instanceof FieldUsageImp ? ((FieldUsageImp) inUsage).getWidgetArgument() : null;
            return new CarinaLovWidget(inUsage, kind, argument == null ? null : LovKeyFactory.valueOf(argument));
        }
        if ("route".equals(kind)) {
            return new com.talbero.argo.presentation.ui.RouteWidget(inUsage);
        }
        CarinaWidget widget = new CarinaWidget(inUsage, kind);
        if (inUsage instanceof FormFieldItem && ((FormFieldItem) inUsage).getDisplayMode() == DisplayMode.HIDDEN) {
            widget.setVisible(false);
        }
        return widget;
    }

    private static String kindOf(FieldUsage inUsage) {
        if (inUsage instanceof FieldUsageImp) {
            return ((FieldUsageImp) inUsage).getWidgetKind();
        }
        if (inUsage instanceof FormFieldItem) {
            return ((FormFieldItem) inUsage).getDisplayMode() == DisplayMode.VIEW_ONLY ? "label" : "text";
        }
        return "text";
    }

    private static boolean isReadOnly(FieldUsage inUsage) {
        return "label".equals(kindOf(inUsage));
    }

    private static boolean isTable(FieldUsage inUsage) {
        return "table".equals(kindOf(inUsage));
    }

    /**
     * @return true where the entity of this name is the form's entity, or one of its kind
     */
    private boolean isOfFormEntity(String inEntityName) {
        if (inEntityName == null || _entityName == null) {
            return inEntityName == null;
        }
        try {
            Class formEntity = HibernateApi.getInstance().getEntityClass(_entityName);
            Class other = HibernateApi.getInstance().getEntityClass(inEntityName);
            return formEntity.isAssignableFrom(other) || other.isAssignableFrom(formEntity);
        } catch (RuntimeException e) {
            return inEntityName.equals(_entityName);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _formId + " " + _formAction + " " + _entityGkey + "]" + _widgets.values();
    }

    private static final String SOURCE = "source";
    private static final String ENTITY_NAME = "entityname";
    private final Map<String, Object> _attributes = new HashMap<>();
    private final FormModel _model = new FormModel();
    private final Map<MetafieldId, CarinaWidget> _widgets = new LinkedHashMap<>();
    private final Map<UserAction, CarinaButton> _buttons = new LinkedHashMap<>();
    private final RequestContext _requestContext;
    private final IPresentationHelper _presentationHelper;
    private String _formId;
    private String _entityName;
    private FormAction _formAction = FormAction.CREATE;
    private Serializable _entityGkey;
    private ValueObject _values;
    private MetafieldIdList _fieldsToIgnore;
    private BizResponse _lastResponse;
    private String _formMessage;
}
