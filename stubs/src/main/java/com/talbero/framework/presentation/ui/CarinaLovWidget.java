// Stand-in for the platform's list-of-values widget: its list is fetched from the list-of-values factory when asked for.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget whose value is an entry's value of a list of values.
 */
public class CarinaLovWidget extends CarinaWidget implements ICarinaLovWidget {

    public CarinaLovWidget(FieldUsage inFieldUsage, String inKind, LovKey inLovKey) {
        super(inFieldUsage, inKind);
        _lovKey = inLovKey;
    }

    @Override
    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
    }

    @Override
    public void setLovKey(IDomainQueryLovKey inLovKey) {
        _lovKey = inLovKey.asLovKey();
    }

    public LovKey getLovKey() {
        return _lovKey;
    }

    /**
     * @return the entries of the list as it is now; none where the widget has no list
     */
    public List<LovValue> getEntries() {
        Lov lov = _lovKey == null ? null
                : LovFactory.getInstance().fetchLov(_lovKey, PresentationContextUtils.getRequestContext());
        return lov == null ? new ArrayList<>()
                : new ArrayList<>(lov.getCollection(PresentationContextUtils.getRequestContext(), null));
    }

    @Override
    public void selectSingleChoiceElement() {
        List<LovValue> entries = getEntries();
        if (entries.size() == 1) {
            setValue(entries.get(0).getValue());
        }
    }

    /**
     * @return the entry whose value is the widget's value; null where none is (a value typed, not chosen)
     */
    @Override
    public Object getUiValue() {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        for (LovValue entry : getEntries()) {
            if (String.valueOf(entry.getValue()).equals(String.valueOf(value))) {
                return entry;
            }
        }
        return null;
    }

    private LovKey _lovKey;
}
