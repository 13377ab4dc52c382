// Stand-in for the platform's mobile-page helpers: the browser, program data, session map and field flags of a mobile request.
package com.talbero.framework.mobile.configuration;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.MobileDefinitions;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import org.apache.commons.lang.enums.EnumUtils;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Helpers of the mobile pages.
 */
public class N4MobileUtil {

    private N4MobileUtil() {
    }

    /**
     * @return the user agent of the browser that sent the thread's mobile request; empty where none
     */
    public static String getBrowserUserAgent() {
        String agent = USER_AGENT.get();
        return agent == null ? "" : agent;
    }

    /**
     * Records the user agent of the thread's mobile request (the host does, as a request comes in).
     */
    public static void setBrowserUserAgent(String inUserAgent) {
        USER_AGENT.set(inUserAgent);
    }

    /**
     * @return the mobile session of the thread's user
     */
    public static MobileUserModel getUserModel() {
        return MobileUserModel.getCurrent();
    }

    /**
     * @return the new value of the field on the form in the program data; null where none
     */
    public static Object getNewValueFromVarifom(Map<String, FieldChanges> inProgramData, String inFormId, MetafieldId inFieldId) {
        FieldChange change = getFieldChangeFromVarifom(inProgramData, inFormId, inFieldId);
        return change == null ? null : change.getNewValue();
    }

    public static FieldChange getFieldChangeFromVarifom(Map<String, FieldChanges> inProgramData, String inFormId,
                                                        MetafieldId inFieldId) {
        FieldChanges changes = inProgramData.get(inFormId);
        return changes == null ? null : changes.getFieldChange(inFieldId);
    }

    /**
     * @param inCreate make (and keep) empty changes for a form that has none
     * @return the form's changes in the program data; null where none and not made
     */
    public static FieldChanges getFieldChangesFromVarifom(Map<String, FieldChanges> inProgramData, String inFormId,
                                                          boolean inCreate) {
        FieldChanges changes = inProgramData.get(inFormId);
        if (changes == null && inCreate) {
            changes = new FieldChanges();
            inProgramData.put(inFormId, changes);
        }
        return changes;
    }

    /**
     * Sets the field's new value on the form, keeping the prior value of a change it already has.
     */
    public static void setFieldChangeIntoVarifom(Map<String, FieldChanges> inProgramData, String inFormId,
                                                 MetafieldId inFieldId, Object inValue) {
        FieldChanges changes = getFieldChangesFromVarifom(inProgramData, inFormId, true);
        FieldChange existing = changes.getFieldChange(inFieldId);
        changes.setFieldChange(inFieldId, existing == null ? null : existing.getPriorValue(), inValue);
    }

    /**
     * @return true where the form in the program data has a change of the field
     */
    public static boolean hasFieldInVariform(Map<String, FieldChanges> inProgramData, String inFormId, MetafieldId inFieldId) {
        return getFieldChangeFromVarifom(inProgramData, inFormId, inFieldId) != null;
    }

    /**
     * Copies the new value of a field of one form to a field of another, where the first form has it.
     */
    public static void copyFormField(Map<String, FieldChanges> inProgramData, String inFromFormId, MetafieldId inFromFieldId,
                                     String inToFormId, MetafieldId inToFieldId) {
        FieldChange change = getFieldChangeFromVarifom(inProgramData, inFromFormId, inFromFieldId);
        if (change != null) {
            setFieldChangeIntoVarifom(inProgramData, inToFormId, inToFieldId, change.getNewValue());
        }
    }

    public static Object getLocalMapInUserSession(String inKey) {
        return getUserModel().getLocalMap().get(inKey);
    }

    public static void setLocalMapInUserSession(String inKey, Object inValue) {
        getUserModel().getLocalMap().put(inKey, inValue);
    }

    public static void removeLocalMapInUserSession(String inKey) {
        getUserModel().getLocalMap().remove(inKey);
    }

    /**
     * Clears the values of all forms of the session's program data.
     */
    public static void clearAllProgramDataInUserSession() {
        getUserModel().getProgramData().clear();
    }

    public static void setRendered(String inFormId, MetafieldId inFieldId, boolean inRendered) {
        getUserModel().setFlag(RENDERED, inFormId, inFieldId.getFieldId(), inRendered);
    }

    /**
     * @return false where the field was hidden on the form; true otherwise
     */
    public static boolean getRendered(String inFormId, MetafieldId inFieldId) {
        Boolean rendered = getUserModel().getFlag(RENDERED, inFormId, inFieldId.getFieldId());
        return rendered == null || rendered;
    }

    public static void setReadOnly(String inFormId, MetafieldId inFieldId, boolean inReadOnly) {
        getUserModel().setFlag(READ_ONLY, inFormId, inFieldId.getFieldId(), inReadOnly);
    }

    public static void setFocused(String inFormId, MetafieldId inFieldId, boolean inFocused, boolean inSelectText) {
        getUserModel().setFlag(FOCUSED, inFormId, inFieldId.getFieldId(), inFocused);
    }

    public static void setLabelHidden(String inFormId, MetafieldId inFieldId, boolean inHidden) {
        getUserModel().setFlag(LABEL_HIDDEN, inFormId, inFieldId.getFieldId(), inHidden);
    }

    /**
     * Adds the value as the field's new value, as it is (the class names the field's type); a null value adds nothing.
     */
    public static void applyField(FieldChanges inChanges, MetafieldId inFieldId, Object inValue, Class inType) {
        if (inValue != null) {
            inChanges.setFieldChange(inFieldId, inValue);
        }
    }

    /**
     * @return the constant of the enumeration class with this key
     * @throws BizViolation where no constant has the key
     */
    public static Object convertEnumIdToEnum(WebRequestContext inContext, Class inEnumClass, MetafieldId inFieldId,
                                             String inKey) throws BizViolation {
        Object atom = inKey == null ? null : EnumUtils.getEnum(inEnumClass, inKey);
        if (atom == null) {
            throw BizViolation.create(AllOtherFrameworkPropertyKeys.VALIDATION__NOT_IN_LOV, null, inFieldId, inKey);
        }
        return atom;
    }

    /**
     * @return the value of the entry labelled with the id in the list of the field (as a form defines it); null where
     * none
     */
    public static Object convertLovIdToLovGkey(WebRequestContext inContext, Object inId, MetafieldId inFieldId) {
        MobileDefinitions.FieldDef field = MobileDefinitions.get().findField(inFieldId.getFieldId());
        Lov lov = field == null || field.getLov() == null ? null
                : inContext.getLovFactory().fetchLov(LovKeyFactory.valueOf(field.getLov()), inContext);
        return lov == null || inId == null ? null : lov.findValue(inContext, inId.toString());
    }

    /**
     * @return the result of the finder; an empty one where it gives none
     */
    public static QueryResult getQueryResult(WebRequestContext inContext, FinderQuery inQuery) {
        BizResponse response = CrudDelegate.doFinderQuery(inContext.getUserContext(), inQuery);
        if (response.hasError()) {
            LOGGER.warn("finder " + inQuery.getFinderApiName() + " failed: " + response);
        }
        return response.getQueryResult() == null ? new QueryResultImpl(new ArrayList<ValueHolder>()) : response.getQueryResult();
    }

    /**
     * @return the errors the previous request of the session left overridable; null before any
     */
    public static IErrorOverrides getOverridableErrorsFromPreviousRequest() {
        return getUserModel().getPreviousOverrides();
    }

    /**
     * Leaves the error overridable by the next request of the session.
     */
    public static void addOverridableError(PropertyKey inKey) {
        getUserModel().addOverridableError(inKey);
    }

    /**
     * @return the messages the program adds to the response of the current request
     */
    public static MessageCollector getProgramMessageCollector() {
        return getUserModel().getProgramMessages();
    }

    private static final ThreadLocal<String> USER_AGENT = new InheritableThreadLocal<>();
    private static final String RENDERED = "rendered";
    private static final String READ_ONLY = "readOnly";
    private static final String FOCUSED = "focused";
    private static final String LABEL_HIDDEN = "labelHidden";
    private static final Logger LOGGER = Logger.getLogger(N4MobileUtil.class);
}
