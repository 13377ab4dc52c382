// Stand-in for the platform's view helper: entity field values, translations, variforms and parent windows of screens.
package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers of the screens. Entity field values come from the entity store, an entity-valued field giving the entity's
 * primary key; a message reads as its key and parameters.
 */
public class ViewHelper {

    private ViewHelper() {
    }

    public static Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inFieldId) {
        return FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, inFieldId);
    }

    /**
     * @param inFromCache unused: values are always read from the entity store
     */
    public static ValueObject getEntityFieldValues(String inEntityName, Serializable inPrimaryKey,
                                                   MetafieldIdList inFieldIds, boolean inFromCache) {
        return QueryUtils.retrieveValueObjectForEntity(UlcRequestContextFactory.currentUlcRequestContext(),
                inEntityName, inPrimaryKey, inFieldIds);
    }

    public static String getTranslation(PropertyKey inKey) {
        return TRANSLATOR.getMessage(inKey);
    }

    public static String getTranslation(PropertyKey inKey, Object[] inParms) {
        return TRANSLATOR.getMessage(inKey, inParms);
    }

    /**
     * @return the variform of this id; null where none is defined
     */
    public static Form findForm(String inVariformId) {
        return VariformDefinitions.get().findForm(inVariformId);
    }

    /**
     * @return the table variform of this id; null where none is defined
     */
    public static com.talbero.framework.presentation.variforms.api.TableVariform findTable(String inVariformId) {
        Form form = findForm(inVariformId);
        return form == null ? null : new com.talbero.framework.presentation.variforms.api.TableVariform(form);
    }

    /**
     * Sets the window that a command or screen opens its windows over.
     */
    public static void setParentWindow(Object inTarget, Object inParentWindow) {
        PARENTS.put(inTarget, inParentWindow);
    }

    /**
     * @return the window set for the command or screen; null where none
     */
    public static Object getParentWindow(Object inTarget) {
        return PARENTS.get(inTarget);
    }

    public static void setHTMLToolTipText(ULCComponent inComponent, PropertyKey inKey) {
        inComponent.setToolTipText(getTranslation(inKey));
    }

    private static final MessageTranslator TRANSLATOR = new MessageTranslator();
    private static final Map<Object, Object> PARENTS = Collections.synchronizedMap(new WeakHashMap<>());
}
