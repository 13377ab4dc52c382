// Stand-in for the platform's metafield form: builds a widget for each field of a variform and keeps their values.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractTextFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.ChildTableFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.DefaultFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The widgets of a variform's fields, in form order. The widget factories added are asked first, the last added
 * first; the default factory makes the rest. A text widget is told the type of its field on the form's entity.
 */
public class MetafieldForm implements IMetafieldForm {

    public MetafieldForm(Form inForm) {
        _form = inForm;
        _values = new ValueObject(inForm.getEntityId() == null ? null : inForm.getEntityId().getEntityName());
    }

    public Form getFormDefinition() {
        return _form;
    }

    /**
     * Makes the widgets of the fields.
     */
    public void createWidgets() {
        for (FieldUsageImp usage : VariformDefinitions.get().getFieldUsages(_form.getFormId())) {
            IFormWidget widget = null;
            for (int i = _factories.size() - 1; i >= 0 && widget == null; i--) {
                widget = _factories.get(i).createFormWidget(usage);
            }
            widget = widget != null ? widget : DEFAULT_FACTORY.createFormWidget(usage);
            if (widget instanceof ChildTableFormWidget
                    && ((ChildTableFormWidget) widget).getTableViewController() instanceof IParentMetafieldFormAware) {
                ((IParentMetafieldFormAware) ((ChildTableFormWidget) widget).getTableViewController()).setParentForm(this);
            }
            if (widget instanceof AbstractTextFormWidget) {
                ((AbstractTextFormWidget) widget).setValueType(getPropertyType(usage.getMetafieldId()));
            }
            _widgets.put(usage.getMetafieldId(), widget);
        }
    }

    /**
     * @return the type of the field on the form's entity, by the getters along its path; null where it has none
     */
    private Class<?> getPropertyType(MetafieldId inFieldId) {
        Class<?> type;
        try {
            type = _form.getEntityId() == null ? null : HibernateApi.getInstance().getEntityClass(_form.getEntityId().getEntityName());
        } catch (BizFailure e) {
            return null;
        }
        for (String property : inFieldId.getPath()) {
            if (type == null) {
                return null;
            }
            String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
            Method getter = null;
            for (Method method : type.getMethods()) {
                if (method.getParameterCount() == 0 && (method.getName().equals("get" + name) || method.getName().equals("is" + name))) {
                    getter = method;
                }
            }
            type = getter == null ? null : getter.getReturnType();
        }
        return type;
    }

    /**
     * @return the widgets by field, in form order
     */
    public Map<MetafieldId, IFormWidget> getOrderedFormWidgets() {
        return new LinkedHashMap<>(_widgets);
    }

    @Override
    public IFormWidget getFormWidget(MetafieldId inFieldId) {
        return _widgets.get(inFieldId);
    }

    @Override
    public IFormWidget[] getFormWidgets() {
        return _widgets.values().toArray(new IFormWidget[0]);
    }

    @Override
    public ValueHolder getValues() {
        return _values;
    }

    @Override
    public void setValues(ValueObject inValues) {
        if (inValues.getEntityPrimaryKey() != null) {
            _values.setEntityPrimaryKey(inValues.getEntityPrimaryKey());
            for (IFormWidget widget : _widgets.values()) {
                if (widget instanceof ChildTableFormWidget) {
                    ((ChildTableFormWidget) widget).setParentKey(inValues.getEntityPrimaryKey());
                }
            }
        }
        for (MetafieldId field : inValues.getFieldIds()) {
            _values.setFieldValue(field, inValues.getFieldValue(field));
            IFormWidget widget = _widgets.get(field);
            if (widget != null) {
                widget.setValue(inValues.getFieldValue(field));
            }
        }
    }

    @Override
    public void addFormWidgetFactory(IFormWidgetFactory inFactory) {
        _factories.add(inFactory);
    }

    private final Form _form;
    private final ValueObject _values;
    private final Map<MetafieldId, IFormWidget> _widgets = new LinkedHashMap<>();
    private final List<IFormWidgetFactory> _factories = new ArrayList<>();
    private static final IFormWidgetFactory DEFAULT_FACTORY = new DefaultFormWidgetFactory();
}
