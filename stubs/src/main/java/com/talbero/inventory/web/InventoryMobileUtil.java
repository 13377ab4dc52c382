// Stand-in for the platform's mobile inventory helpers: unit and visit values for mobile forms, damage forms, finders.
package com.talbero.inventory.web;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the mobile inventory programs. A unit's values are its entity's fields, overlaid by what inspections
 * recorded for it (UnitInspectionStore). A damage form's second set of five damages is the form of id + "-1".
 */
public class InventoryMobileUtil {

    private InventoryMobileUtil() {
    }

    /**
     * @return true where the site records damages by damage code (setting MOBILE_DAMAGE_CODES) rather than in detail
     */
    public static boolean damageCodesConfigured(WebRequestContext inContext) {
        return DAMAGE_CODES.isOn(inContext.getUserContext());
    }

    /**
     * Swaps the data of a damage form and of its "more damages" form (id + "-1").
     */
    public static void exchangeDamages(String inFormId, Map<String, FieldChanges> inProgramData) {
        FieldChanges shown = inProgramData.get(inFormId);
        FieldChanges more = inProgramData.get(inFormId + MORE);
        inProgramData.put(inFormId, more == null ? new FieldChanges() : more);
        inProgramData.put(inFormId + MORE, shown == null ? new FieldChanges() : new FieldChanges(shown));
    }

    /**
     * @param inSearchChassis also chassis units; the host keeps no chassis, so containers only
     * @return a row (key UFV_GKEY, UFV_UNIT_ID) for each active unit facility visit whose unit id equals the text, or
     * else contains it
     */
    public static QueryResult getActiveUnits(String inUnitId, boolean inSearchChassis) {
        return ((UnitFinder) Roastery.getBean("unitFinder")).doUfvQuery(inUnitId, 0, false);
    }

    /**
     * @return the groups of fields the site wants blank on the inspection forms (setting
     * MOBILE_FIELDS_NOT_TO_PREPOPULATE, comma-separated: SEALS, ISO)
     */
    public static List<String> getFieldsNotToPrepopulate(UserContext inUserContext) {
        List<String> fields = new ArrayList<>();
        for (String field : NOT_PREPOPULATED.getSetting(inUserContext).split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        return fields;
    }

    /**
     * @return the values of the fields for the unit facility visit: read on the visit, else the unit's recorded values
     * (a "ufvUnit." field by its unit field id), else the ones the platform works out (class, type, dwell days, genset)
     */
    public static ValueObject getUfvVao(WebRequestContext inContext, Serializable inUfvGkey, MetafieldIdList inFields) {
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        ValueObject values = new ValueObject("UnitFacilityVisit", inUfvGkey);
        if (ufv == null) {
            return values;
        }
        Unit unit = ufv.getUfvUnit();
        Map<MetafieldId, Object> recorded = unit == null ? new HashMap<>() : UnitInspectionStore.getValues(unit.getUnitGkey());
        for (MetafieldId field : inFields) {
            Object value = QueryUtils.readValue(ufv, field);
            if (value == null) {
                value = recorded.get(field.getFieldId().startsWith(UFV_UNIT)
                        ? MetafieldId.valueOf(field.getFieldId().substring(UFV_UNIT.length())) : field);
            }
            if (value == null) {
                value = derivedUfvValue(ufv, field, recorded);
            }
            values.setFieldValue(field, value);
        }
        return values;
    }

    /**
     * @return the unit's values: each unit field the entity has, overlaid by the recorded ones
     */
    public static ValueObject getUnitVao(WebRequestContext inContext, Serializable inUnitGkey) {
        ValueObject values = new ValueObject("Unit", inUnitGkey);
        Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
        if (unit == null) {
            return values;
        }
        for (MetafieldId field : UNIT_FIELDS) {
            Object value = QueryUtils.readValue(unit, field);
            if (value != null) {
                values.setFieldValue(field, value);
            }
        }
        for (Map.Entry<MetafieldId, Object> recorded : UnitInspectionStore.getValues(inUnitGkey).entrySet()) {
            values.setFieldValue(recorded.getKey(), recorded.getValue());
        }
        return values;
    }

    /**
     * @return the unit's bundled slaves: DUMMY_ID_FOR_BUNDLE_DAMAGES holds a HashMap of slave id to its damages
     */
    public static ValueHolder getUnitSlavesVao(Serializable inUnitGkey, WebRequestContext inContext) {
        ValueObject values = new ValueObject("Unit", inUnitGkey);
        values.setFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES, new HashMap<>(UnitInspectionStore.getSlaves(inUnitGkey)));
        return values;
    }

    public static boolean isInteger(String inText) {
        try {
            Integer.parseInt(inText);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return true where the overrides hold the key
     */
    public static boolean nullSafeKeyContainsCheck(PropertyKey inKey, IErrorOverrides inOverrides) {
        return inOverrides != null && inOverrides.getOverrideableErrorKeys() != null
                && inOverrides.getOverrideableErrorKeys().contains(inKey);
    }

    /**
     * Runs the API name; errors the previous request left overridable are overridden.
     */
    public static BizResponse overridesAwareBizTierInvoke(BizRequest inRequest, String inApiName) {
        return CrudDelegate.executeBizRequest(inRequest, inApiName);
    }

    /**
     * Fills each field of the form that the map names a unit field for, from the values (a damage field from the entry
     * its last digit numbers); a field without a value keeps what it has.
     */
    public static void populateFormFields(WebRequestContext inContext, String inFormId, Map<String, FieldChanges> inProgramData,
                                          ValueObject inValues, Map<MetafieldId, MetafieldId> inFieldMap) {
        populateInto(inContext, inFormId, inFormId, inProgramData, inValues, inFieldMap);
    }

    /**
     * Fills the form's fields that are UFV flex fields from the unit facility visit.
     */
    public static void populateUfvFlexFieldForm(WebRequestContext inContext, Serializable inUfvGkey, String inFormId,
                                                Map<String, FieldChanges> inProgramData) {
        MetafieldIdList fields = formFields(inContext, inFormId);
        if (fields != null) {
            setValues(inFormId, inProgramData, getUfvVao(inContext, inUfvGkey, fields), fields);
        }
    }

    /**
     * Fills the form's fields that are unit flex fields from the unit.
     */
    public static void populateUnitFlexFieldForm(WebRequestContext inContext, Serializable inUnitGkey, String inFormId,
                                                 Map<String, FieldChanges> inProgramData) {
        MetafieldIdList fields = formFields(inContext, inFormId);
        if (fields != null) {
            setValues(inFormId, inProgramData, getUnitVao(inContext, inUnitGkey), fields);
        }
    }

    /**
     * @return the changes of the form with a value, to save as they are (the form's fields are the entity's fields)
     */
    public static FieldChanges prepareFormFieldsForSaving(WebRequestContext inContext, String inFormId,
                                                          Map<String, FieldChanges> inProgramData) {
        FieldChanges toSave = new FieldChanges();
        FieldChanges changes = inProgramData.get(inFormId);
        if (changes != null) {
            for (Iterator it = changes.getIterator(); it.hasNext(); ) {
                FieldChange change = (FieldChange) it.next();
                if (change.getNewValue() != null && !"".equals(change.getNewValue())) {
                    toSave.setFieldChange(change.getMetafieldId(), change.getNewValue());
                }
            }
        }
        return toSave;
    }

    /**
     * Where there are more than five damages, fills the "more damages" form (id + "-1") from the values of the sixth on.
     */
    public static void setMoreDamagesFormFields(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                                String inFormId, ValueObject inMoreValues, ValueHolder[] inAllDamages,
                                                Map<MetafieldId, MetafieldId> inFieldMap) {
        if (inAllDamages != null && inAllDamages.length > FORM_DAMAGES) {
            populateInto(inContext, inFormId, inFormId + MORE, inProgramData, inMoreValues, inFieldMap);
        }
    }

    /**
     * @return an error where genset damages are given without a genset id; null otherwise
     */
    public static MessageCollector validateGensetDamages(ValueHolder[] inDamages, String inGensetId) {
        if (inDamages != null && inDamages.length > 0 && (inGensetId == null || inGensetId.trim().isEmpty())) {
            MessageCollector errors = new BizResponse();
            errors.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, GENSET_ID));
            return errors;
        }
        return null;
    }

    /**
     * @return an error for each damage code given twice on the form (and its "more damages" form); null where none
     */
    public static MessageCollector validateNewDamageSet(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                                        String inFormId, MetafieldId[] inCodeFields) {
        MessageCollector errors = null;
        Set<Object> codes = new HashSet<>();
        for (String formId : Arrays.asList(inFormId, inFormId + MORE)) {
            for (MetafieldId field : inCodeFields) {
                Object code = valueOf(inProgramData, formId, field);
                if (code != null && !codes.add(code)) {
                    if (errors == null) {
                        errors = new BizResponse();
                    }
                    errors.registerExceptions(BizViolation.create(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, null, code));
                }
            }
        }
        return errors;
    }

    /**
     * @return the field's new value on the form, a picked list value as its key, a blank as null
     */
    static Object valueOf(Map<String, FieldChanges> inProgramData, String inFormId, Object inFieldId) {
        FieldChanges changes = inProgramData.get(inFormId);
        FieldChange change = changes == null ? null : changes.getFieldChange((MetafieldId) inFieldId);
        Object value = change == null ? null : change.getNewValue();
        if (value instanceof MobileLov) {
            value = ((MobileLov) value).getGkey();
        }
        return value == null || "".equals(value.toString().trim()) ? null : value;
    }

    private static void populateInto(WebRequestContext inContext, String inFieldsFormId, String inTargetFormId,
                                     Map<String, FieldChanges> inProgramData, ValueObject inValues,
                                     Map<MetafieldId, MetafieldId> inFieldMap) {
        MetafieldIdList fields = formFields(inContext, inFieldsFormId);
        if (fields == null || inValues == null) {
            return;
        }
        for (MetafieldId field : fields) {
            MetafieldId unitField = inFieldMap.get(field);
            Object value = unitField == null ? null : mappedValue(field, unitField, inValues);
            if (value != null) {
                FieldChanges changes = inProgramData.get(inTargetFormId);
                if (changes == null) {
                    changes = new FieldChanges();
                    inProgramData.put(inTargetFormId, changes);
                }
                changes.setFieldChange(field, CONVERTOR.convertValue(inContext, field, value));
            }
        }
    }

    /**
     * @return the value of the unit field; for a field of an array of entries (damages), the one of the entry the last
     * digit of the form field's id numbers
     */
    private static Object mappedValue(MetafieldId inFormField, MetafieldId inUnitField, ValueHolder inValues) {
        Object value = inValues.getFieldValue(inUnitField);
        MetafieldId parent = inUnitField.getMfidExcludeRightMostNode();
        if (value != null || parent == null || !(inValues.getFieldValue(parent) instanceof ValueHolder[])) {
            return value;
        }
        ValueHolder[] entries = (ValueHolder[]) inValues.getFieldValue(parent);
        String id = inFormField.getFieldId();
        char digit = id.charAt(id.length() - 1);
        int index = Character.isDigit(digit) ? digit - '1' : -1;
        return index >= 0 && index < entries.length && entries[index] != null
                ? entries[index].getFieldValue(inUnitField.getMfidRightMostNode()) : null;
    }

    private static void setValues(String inFormId, Map<String, FieldChanges> inProgramData, ValueHolder inValues,
                                  MetafieldIdList inFields) {
        for (MetafieldId field : inFields) {
            Object value = inValues.getFieldValue(field);
            if (value != null) {
                FieldChanges changes = inProgramData.get(inFormId);
                if (changes == null) {
                    changes = new FieldChanges();
                    inProgramData.put(inFormId, changes);
                }
                changes.setFieldChange(field, value);
            }
        }
    }

    private static MetafieldIdList formFields(WebRequestContext inContext, String inFormId) {
        Form form = inContext.getFormProvider().findForm(inContext, inFormId, inContext.getFormProvider());
        return form == null ? null : form.getMetafieldIdList(FormAction.CREATE);
    }

    /**
     * @return the values the platform works out for a visit: equipment class and type, dwell days (the host keeps no time
     * in, so 0), the intended outbound visit, the planned position, the genset, OOG and stop flags
     */
    private static Object derivedUfvValue(UnitFacilityVisit inUfv, MetafieldId inField, Map<MetafieldId, Object> inRecorded) {
        Unit unit = inUfv.getUfvUnit();
        if (UnitField.UFV_PRIMARY_EQ_CLASS.equals(inField)) {
            return unit != null && !(unit.getUnitEquipment() instanceof Container) && unit.getUnitEquipment() != null
                    ? EquipClassEnum.CHASSIS : EquipClassEnum.CONTAINER;
        }
        if (UnitField.UFV_PRIMARY_EQTYPE_ID.equals(inField)) {
            return unit == null || unit.getUnitEquipment() == null || unit.getUnitEquipment().getEqEquipType() == null ? null
                    : unit.getUnitEquipment().getEqEquipType().getEqtypId();
        }
        if (InventoryBizMetafield.UFV_DWELL_DAYS.equals(inField)) {
            return 0L;
        }
        if (InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED.equals(inField)) {
            return inUfv.getUfvIntendedObCv() == null ? null : inUfv.getUfvIntendedObCv().getCvId();
        }
        if (InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL.equals(inField)) {
            List<WorkInstruction> wis = WorkInstruction.findWorkInstructionsForUfv(inUfv);
            return wis.isEmpty() || wis.get(wis.size() - 1).getWiPosition() == null ? null
                    : wis.get(wis.size() - 1).getWiPosition().getPosName();
        }
        if (UnitField.UNIT_IS_OOG.equals(inField)) {
            for (MetafieldId oog : OOG_FIELDS) {
                if (inRecorded.get(oog) != null) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
        if (inField.getFieldId().startsWith(UFV_UNIT + "unitStop")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * @return the unit fields of UnitField that are plain unit properties
     */
    private static List<MetafieldId> unitFields() {
        List<MetafieldId> fields = new ArrayList<>();
        for (Field constant : UnitField.class.getFields()) {
            if (Modifier.isStatic(constant.getModifiers()) && constant.getType() == MetafieldId.class) {
                try {
                    MetafieldId field = (MetafieldId) constant.get(null);
                    if (field.getFieldId().startsWith("unit")) {
                        fields.add(field);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }

    private static final String MORE = "-1";
    private static final String UFV_UNIT = "ufvUnit.";
    private static final int FORM_DAMAGES = 5;
    private static final String GENSET_ID = "gensetId";
    private static final DefaultMobileValueConvertor CONVERTOR = new DefaultMobileValueConvertor();
    private static final List<MetafieldId> UNIT_FIELDS = unitFields();
    private static final List<MetafieldId> OOG_FIELDS = Arrays.asList(UnitField.UNIT_OOG_BACK_CM, UnitField.UNIT_OOG_FRONT_CM,
            UnitField.UNIT_OOG_LEFT_CM, UnitField.UNIT_OOG_RIGHT_CM, UnitField.UNIT_OOG_TOP_CM);
    private static final BooleanConfig DAMAGE_CODES = new BooleanConfig("MOBILE_DAMAGE_CODES", false);
    private static final StringConfig NOT_PREPOPULATED = new StringConfig("MOBILE_FIELDS_NOT_TO_PREPOPULATE", "");
}
