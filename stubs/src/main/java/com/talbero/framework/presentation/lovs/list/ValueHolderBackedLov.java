// Stand-in for the platform's list of values made of rows: each row an entry, its value the row's key.
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of values whose entries are rows: an entry's value is the row's key (or the value of the key field, where one
 * is set), its label made from the label fields by the style.
 */
public abstract class ValueHolderBackedLov extends Lov {

    protected ValueHolderBackedLov(String inKey, Style inStyle) {
        super(inKey, null);
        _style = inStyle;
    }

    /**
     * Takes the value of this field as each entry's value, in place of the row's key.
     */
    public void setKeyFieldId(MetafieldId inKeyFieldId) {
        _keyFieldId = inKeyFieldId;
    }

    /**
     * @return the rows as they are now
     */
    protected abstract List<? extends ValueHolder> getRows();

    /**
     * @return the fields an entry's label is made from, in order
     */
    protected abstract List<MetafieldId> getLabelFields();

    /**
     * @return true where the entry's label passes the filter (a label starting with the filter's text)
     */
    protected boolean passes(String inLabel, Object inFilter) {
        return inFilter == null || (inLabel != null && inLabel.startsWith(String.valueOf(inFilter)));
    }

    @Override
    public Collection<LovValue> getCollection(RequestContext inContext, Object inFilter) {
        List<LovValue> entries = new ArrayList<>();
        for (ValueHolder row : getRows()) {
            Object value = _keyFieldId == null ? row.getEntityPrimaryKey() : row.getFieldValue(_keyFieldId);
            String label = label(row);
            if (passes(label, inFilter)) {
                entries.add(new LovValue(value == null ? null : String.valueOf(value), label));
            }
        }
        return entries;
    }

    @Override
    public Object findValue(RequestContext inContext, String inLabel) {
        for (LovValue entry : getCollection(inContext, null)) {
            if (inLabel != null && inLabel.equals(entry.getLabel(inContext))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private String label(ValueHolder inRow) {
        List<MetafieldId> fields = getLabelFields();
        Object first = fields.isEmpty() ? inRow.getEntityPrimaryKey() : inRow.getFieldValue(fields.get(0));
        String label = first == null ? null : String.valueOf(first);
        if (_style == Style.LABEL1_PAREN_LABEL2 && fields.size() > 1) {
            label = label + " (" + inRow.getFieldValue(fields.get(1)) + ")";
        }
        return label;
    }

    private final Style _style;
    private MetafieldId _keyFieldId;
}
