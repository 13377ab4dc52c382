// Stand-in for the platform's list-of-values widget: a field chosen from a list whose entries it looks up.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A field chosen from a list of values. A query key lists the entities its query finds (value: primary key, label:
 * the query's fields by the key's style); another key lists what the list-of-values factory gives for it. Its component
 * is a combo box of the entries' labels: selecting a label chooses that entry.
 */
public abstract class AbstractLovFormWidget extends AbstractFormWidget {

    protected AbstractLovFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
    }

    public void setLovKey(IDomainQueryLovKey inLovKey) {
        _lovKey = inLovKey.asLovKey();
    }

    public LovKey getLovKey() {
        return _lovKey;
    }

    /**
     * @return the entries of the list, value to label, in order; empty where no list is known
     */
    public Map<Object, String> getChoices() {
        Map<Object, String> choices = new LinkedHashMap<>();
        if (_lovKey instanceof IDomainQueryLovKey) {
            IDomainQueryLovKey key = (IDomainQueryLovKey) _lovKey;
            List<MetafieldId> fields = key.getDomainQuery().getFields();
            QueryResult rows = HibernateApi.getInstance().findValuesByDomainQuery(key.getDomainQuery());
            for (int i = 0; i < rows.getCurrentResultCount(); i++) {
                ValueHolder row = rows.getValueHolder(i);
                String label = fields.isEmpty() ? String.valueOf(row.getEntityPrimaryKey()) : String.valueOf(row.getFieldValue(fields.get(0)));
                if (key.getStyle() == Style.LABEL1_PAREN_LABEL2 && fields.size() > 1) {
                    label += " (" + row.getFieldValue(fields.get(1)) + ")";
                }
                choices.put(row.getEntityPrimaryKey(), label);
            }
        } else if (_lovKey != null) {
            Lov lov = LovFactory.getInstance().fetchLov(_lovKey, UlcRequestContextFactory.currentUlcRequestContext());
            if (lov != null) {
                for (LovValue entry : lov.getCollection(UlcRequestContextFactory.currentUlcRequestContext(), null)) {
                    choices.put(entry.getValue(), entry.getLabel(UlcRequestContextFactory.currentUlcRequestContext()));
                }
            }
        }
        return choices;
    }

    /**
     * Chooses the only entry of the list, where it has exactly one.
     */
    public void selectSingleChoiceElement() {
        Map<Object, String> choices = getChoices();
        if (choices.size() == 1) {
            setValue(choices.keySet().iterator().next());
        }
    }

    /**
     * @return the label of the entry chosen; null where the value is no entry of a query list
     */
    @Override
    public Object getUiValue() {
        if (getValue() == null) {
            return null;
        }
        if (_lovKey instanceof IDomainQueryLovKey) {
            return getChoices().get(getValue());
        }
        return String.valueOf(getValue());
    }

    @Override
    protected ULCComponent createComponent() {
        return new ULCComboBox() {
            @Override
            public List<Object> getItems() {
                return new ArrayList<>(getChoices().values());
            }

            @Override
            public Object getSelectedItem() {
                return getValue() == null ? null : getChoices().get(getValue());
            }

            @Override
            public void setSelectedItem(Object inItem) {
                Object chosen = null;
                for (Map.Entry<Object, String> choice : getChoices().entrySet()) {
                    if (choice.getValue().equals(inItem)) {
                        chosen = choice.getKey();
                        break;
                    }
                }
                setValue(chosen);
            }
        };
    }

    @Override
    public void accept(AbstractFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }

    private LovKey _lovKey;
}
