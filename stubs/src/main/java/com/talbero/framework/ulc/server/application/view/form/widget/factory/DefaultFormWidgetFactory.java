// Stand-in for the platform's default widget factory: the widget of each kind a variform names.
package com.talbero.framework.ulc.server.application.view.form.widget.factory;

import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractTextFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.ChildTableFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LabelFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget;

/**
 * Makes the widget of a field by its kind: "text" a text field, "check" a check box (unticked at first; set to null it
 * is unticked, as a check box has no third state), "label" a read-only field,
 * "lov" and "lookup" a list of values (the argument its key), "table" a child table (the argument its variform).
 */
public class DefaultFormWidgetFactory implements IFormWidgetFactory {

    @Override
    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
        FieldUsageImp usage = (FieldUsageImp) inFieldUsage;
        String kind = usage.getWidgetKind();
        if ("check".equals(kind)) {
            AbstractFormWidget checkBox = new AbstractFormWidget(usage) {
                @Override
                public void setValue(Object inValue) {
                    super.setValue(inValue == null ? Boolean.FALSE : inValue);
                }
            };
            checkBox.setValue(Boolean.FALSE);
            return checkBox;
        }
        if ("label".equals(kind)) {
            return new LabelFormWidget(usage);
        }
        if ("table".equals(kind)) {
            return new ChildTableFormWidget(usage);
        }
        if ("lov".equals(kind) || "lookup".equals(kind)) {
            AbstractLovFormWidget widget = "lov".equals(kind) ? new AbstractLovFormWidget(usage) {
            } : new LookupFormWidget(usage);
            if (usage.getWidgetArgument() != null) {
                widget.setLovKey(LovKeyFactory.valueOf(usage.getWidgetArgument()));
            }
            return widget;
        }
        return new AbstractTextFormWidget(usage) {
        };
    }
}
