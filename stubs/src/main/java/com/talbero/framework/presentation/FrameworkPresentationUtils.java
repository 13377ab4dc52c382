// Stand-in for the platform's presentation helpers: the user of the UI session and entity field values.
package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;

import java.io.Serializable;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEventManager;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

/**
 * Helpers of the presentation tier.
 */
public class FrameworkPresentationUtils {

    private FrameworkPresentationUtils() {
    }

    /**
     * @return the user context bound to the thread; null where none is
     */
    public static UserContext getUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }

    /**
     * @return the value of the entity's field, an entity-valued field giving the entity's primary key; null where no
     * key is given
     */
    public static Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inFieldId) {
        if (inPrimaryKey == null) {
            return null;
        }
        HibernateApi store = HibernateApi.getInstance();
        Object value = FieldPaths.read(store.load(store.getEntityClass(inEntityName), inPrimaryKey), inFieldId);
        return value instanceof Entity ? ((Entity) value).getPrimaryKey() : value;
    }

    /**
     * @return the values of the entity's fields (an entity value as its key); empty where no key is given
     */
    public static ValueObject getEntityFieldValues(String inEntityName, Serializable inPrimaryKey, MetafieldIdList inFields,
                                                   boolean inUseCache) {
        ValueObject values = inPrimaryKey == null ? null : QueryUtils.retrieveValueObjectForEntity(
                PresentationContextUtils.getRequestContext(), inEntityName, inPrimaryKey, inFields);
        return values == null ? new ValueObject(inEntityName, inPrimaryKey) : values;
    }

    /**
     * @return the text of the message in the user's language
     */
    public static String getTranslation(PropertyKey inKey, Object[] inParms) {
        return PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(inKey, inParms);
    }

    public static void setStatusBarMessage(PropertyKey inMessage) {
        ControllerHelper.setStatusBarMessage(inMessage);
    }

    /**
     * Shows the collector's messages in a dialog where it holds any of the level.
     *
     * @return true where the dialog was shown
     */
    public static boolean displayMessagesIfNeeded(MessageCollector inMessages, MessageLevel inLevel, PropertyKey inTitleKey,
                                                  PropertyKey inIntroKey) {
        if (inMessages == null || !inMessages.containsMessageLevel(inLevel)) {
            return false;
        }
        MessageDialog.showMessageDialog(inMessages, inTitleKey, inIntroKey);
        return true;
    }

    public static CarinaUIEventManager getCarinaUIEventManager() {
        return CarinaUIEventManager.getInstance();
    }
}
