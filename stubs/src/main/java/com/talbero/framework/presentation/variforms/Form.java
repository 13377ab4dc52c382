// Stand-in for the platform's form definition (variform): a registered form and its fields.
package com.talbero.framework.presentation.variforms;

import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;

import java.util.List;

/**
 * A registered form.
 */
public class Form {

    public Form(String inFormId, List<MetafieldId> inFields) {
        _formId = inFormId;
        _fields = new MetafieldIdList(inFields.toArray(new MetafieldId[0]));
    }

    public String getFormId() {
        return _formId;
    }

    @Override
    public String toString() {
        return _formId + _fields;
    }

    /**
     * @return the entity the form works on; null for a form of no entity
     */
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(EntityId inEntityId) {
        _entityId = inEntityId;
    }

    /**
     * @return the form's fields in form order (the same for each action)
     */
    public MetafieldIdList getMetafieldIdList(FormAction inFormAction) {
        return new MetafieldIdList(_fields.toArray());
    }

    private final String _formId;
    private final MetafieldIdList _fields;
    private EntityId _entityId;
}
