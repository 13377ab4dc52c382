// Stand-in for the platform's inspector controller: the inspected entity (first key of its source) and which panes it shows.
package com.talbero.framework.presentation.ui.inspector;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An inspector of one entity. Its attributes are those of the command that opened it, its "parent" that command.
 */
public class CarinaInspectorController implements ICarinaInspectorController, IAttributeHolder {

    /**
     * @return true where the pane of the variform id is shown; every pane by default
     */
    public boolean shouldInspectionBeAdded(String inVariformId) {
        return true;
    }

    @Override
    public Object getFieldValueBelongingToEntity(String inEntityName, MetafieldId inFieldId) {
        Serializable key = getPrimaryKeyBelongingToEntity(inEntityName);
        return key == null ? null : FrameworkPresentationUtils.getEntityFieldValue(inEntityName, key, inFieldId);
    }

    /**
     * @return the key of the inspected entity where it is of this name (or of its kind); null otherwise
     */
    public Serializable getPrimaryKeyBelongingToEntity(String inEntityName) {
        List source = (List) getAttribute("source");
        Serializable key = source == null || source.isEmpty() ? null : (Serializable) source.get(0);
        String inspected = (String) getAttribute("entityname");
        if (key == null || inspected == null || inspected.equals(inEntityName)) {
            return key;
        }
        try {
            Class wanted = HibernateApi.getInstance().getEntityClass(inEntityName);
            Class actual = HibernateApi.getInstance().getEntityClass(inspected);
            return wanted.isAssignableFrom(actual) || actual.isAssignableFrom(wanted) ? key : null;
        } catch (RuntimeException e) {
            return null;
        }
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

    private final Map<String, Object> _attributes = new HashMap<>();
}
