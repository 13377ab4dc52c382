// Stand-in for the platform's mobile inspection helper (bean "mobileYardAndRailInspectionHelper"): reads the damages and
// placards of the inspection forms and saves an inspected unit.
package com.talbero.inventory.web;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.ContainerArgoBizMetafield;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reads damage rows (severity, type, component, quantity, length, width, depth, location, item key in that column order)
 * and placards of the inspection forms, and saves an inspected unit: each value goes to the unit's field where the unit
 * has it, else to the unit's recorded inspection values; bundle slave changes and their damages go to the unit's slaves.
 */
public class MobileYardAndRailInspectionHelper {

    /**
     * @return true where the session's rail inspection operation is a discharge
     */
    public static boolean isRailDischargeOperation() {
        Object operation = N4MobileUtil.getLocalMapInUserSession(OPERATION);
        return DISCHARGE.equals(operation) || DISCHARGE_LOCATION.equals(operation);
    }

    /**
     * Saves the inspection of the unit of the value object's EQUIPMENT_ID.
     *
     * @param inApplication the program's kind ("Rail" or "Yard")
     */
    public MessageCollector commitContainerInformation(WebRequestContext inContext, ValueObject inValues, String inApplication) {
        return save(inValues);
    }

    /**
     * Saves what a rail load or discharge records of the unit (gross weight, door direction, damages, flex fields).
     */
    public MessageCollector commitContainerLoadDischInformation(WebRequestContext inContext, ValueObject inValues,
                                                                String inApplication) {
        return save(inValues);
    }

    /**
     * @param inRows each row's fields in the column order of the class comment
     * @return a damage for each row (of the form and of its "more damages" form) with a type or component
     */
    public ValueHolder[] getAllContainerDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                                Object[][] inRows, String inFormId) {
        List<ValueHolder> damages = new ArrayList<>();
        for (String formId : Arrays.asList(inFormId, inFormId + MORE)) {
            for (Object[] row : inRows) {
                Object type = InventoryMobileUtil.valueOf(inProgramData, formId, row[1]);
                Object component = InventoryMobileUtil.valueOf(inProgramData, formId, row[2]);
                if (type == null && component == null) {
                    continue;
                }
                ValueObject damage = new ValueObject("EqDamageItem");
                Object severity = InventoryMobileUtil.valueOf(inProgramData, formId, row[0]);
                damage.setFieldValue(UnitField.DMGITEM_SEVERITY, severity == null ? null : EqDamageSeverityEnum.getEnum(severity.toString()));
                damage.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, type);
                damage.setFieldValue(ArgoRefField.EQCMP_GKEY, component);
                for (int i = 3; i < DETAIL_FIELDS.length + 3 && i < row.length; i++) {
                    damage.setFieldValue(DETAIL_FIELDS[i - 3], InventoryMobileUtil.valueOf(inProgramData, formId, row[i]));
                }
                damages.add(damage);
            }
        }
        return damages.toArray(new ValueHolder[0]);
    }

    /**
     * As getAllContainerDamages.
     */
    public ValueHolder[] getAllRailInspectionContainerDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                                              Object[][] inRows, String inFormId) {
        return getAllContainerDamages(inContext, inProgramData, inRows, inFormId);
    }

    /**
     * @return a damage for each damage code given on the form and its "more damages" form
     */
    public ValueHolder[] getNewContainerDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                                MetafieldId[] inCodeFields, String inFormId) {
        List<ValueHolder> damages = new ArrayList<>();
        for (String formId : Arrays.asList(inFormId, inFormId + MORE)) {
            for (MetafieldId field : inCodeFields) {
                Object code = InventoryMobileUtil.valueOf(inProgramData, formId, field);
                if (code != null) {
                    ValueObject damage = new ValueObject("EqDamageItem");
                    damage.setFieldValue(InventoryField.DMGITEM_TYPE, code);
                    damage.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, code);
                    damages.add(damage);
                }
            }
        }
        return damages.toArray(new ValueHolder[0]);
    }

    /**
     * @return the placards given on the form (their keys), in field order
     */
    public List<Serializable> getAllContainerPlacards(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
                                                      MetafieldId[] inFields, String inFormId) {
        List<Serializable> placards = new ArrayList<>();
        for (MetafieldId field : inFields) {
            Object placard = InventoryMobileUtil.valueOf(inProgramData, inFormId, field);
            if (placard != null) {
                placards.add(placard.toString().matches("[0-9]+") ? Long.valueOf(placard.toString()) : placard.toString());
            }
        }
        return placards;
    }

    /**
     * @param inDate a month (MM/yyyy or yyyy-MM) or day (yyyy-MM-dd)
     * @return the date; null where none is given or it cannot be read
     */
    public Date convertManufactureDate(String inDate) {
        if (inDate == null || inDate.trim().isEmpty()) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyy-MM", "MM/yyyy"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(inDate.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * @return true where the site has defined the flex field (setting MOBILE_DEFINED_FLEX_FIELDS, comma-separated ids)
     */
    public boolean isFlexFieldDefined(String inFieldId) {
        for (String defined : DEFINED_FLEX_FIELDS.getSetting(null).split(",")) {
            if (defined.trim().equals(inFieldId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds an error for each row of which some of the first three fields (severity, type, component) are given and
     * others not.
     */
    public void validateDamageSet(Map<String, FieldChanges> inProgramData, String inFormId, MetafieldId[][] inRows,
                                  MessageCollector inOutMessages) {
        for (MetafieldId[] row : inRows) {
            int given = 0;
            for (int i = 0; i < 3; i++) {
                given += InventoryMobileUtil.valueOf(inProgramData, inFormId, row[i]) == null ? 0 : 1;
            }
            for (int i = 0; i < 3 && given > 0 && given < 3; i++) {
                if (InventoryMobileUtil.valueOf(inProgramData, inFormId, row[i]) == null) {
                    inOutMessages.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, row[i]));
                }
            }
        }
    }

    private MessageCollector save(ValueObject inValues) {
        MessageCollector messages = new BizResponse();
        Object unitId = inValues.getFieldValue(ContainerArgoBizMetafield.EQUIPMENT_ID);
        Unit unit = findActiveUnit(unitId == null ? null : unitId.toString());
        if (unit == null) {
            messages.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, unitId));
            return messages;
        }
        Map<MetafieldId, Object> recorded = UnitInspectionStore.getValues(unit.getUnitGkey());
        for (MetafieldId field : inValues.getFieldIds()) {
            Object value = inValues.getFieldValue(field);
            if (NOT_SAVED.contains(field) || field.getFieldId().startsWith(BUNDLE_DAMAGE)) {
                continue;
            }
            if (field.getFieldId().startsWith(SLAVE)) {
                saveSlave(unit, (FieldChange) value, inValues.getFieldValue(
                        MetafieldId.valueOf(BUNDLE_DAMAGE + field.getFieldId().substring(SLAVE.length()))));
            } else if (write(unit, field, value)) {
                recorded.remove(field);
            } else {
                recorded.put(field, value);
            }
        }
        HibernateApi.getInstance().update(unit);
        return messages;
    }

    /**
     * Bundles the slave of the change's new id (with its damages where given) and unbundles the one of its prior id.
     */
    private static void saveSlave(Unit inUnit, FieldChange inSlave, Object inDamages) {
        if (inSlave == null) {
            return;
        }
        Map<String, ValueHolder[]> slaves = UnitInspectionStore.getSlaves(inUnit.getUnitGkey());
        String prior = blankToNull(inSlave.getPriorValue());
        String now = blankToNull(inSlave.getNewValue());
        if (prior != null && !prior.equals(now)) {
            slaves.remove(prior);
        }
        if (now != null) {
            ValueHolder[] damages = inDamages instanceof ValueHolder[] ? (ValueHolder[]) inDamages : slaves.get(now);
            slaves.put(now, damages == null ? new ValueHolder[0] : damages);
        }
    }

    /**
     * @return true where the unit has the field and took the value (a number given as text as a number)
     */
    private static boolean write(Unit inUnit, MetafieldId inField, Object inValue) {
        Object value = inValue instanceof String && ((String) inValue).trim().matches("-?[0-9]+(\\.[0-9]+)?")
                ? (Object) Double.valueOf(((String) inValue).trim()) : inValue;
        for (Object tried : Arrays.asList(inValue, value, value instanceof Double ? ((Double) value).longValue() : value)) {
            try {
                FieldPaths.write(inUnit, inField, tried);
                return true;
            } catch (RuntimeException e) {
                // not a field of the unit, or not of this type
            }
        }
        return false;
    }

    private static String blankToNull(Object inValue) {
        return inValue == null || inValue.toString().trim().isEmpty() ? null : inValue.toString().trim();
    }

    private static Unit findActiveUnit(String inUnitId) {
        if (inUnitId == null) {
            return null;
        }
        for (Object row : InventoryMobileUtil.getActiveUnits(inUnitId, false).getRetrievedResults()) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class,
                    ((ValueHolder) row).getEntityPrimaryKey());
            if (ufv != null && ufv.getUfvUnit() != null && inUnitId.equalsIgnoreCase(ufv.getUfvUnit().getUnitId())) {
                return ufv.getUfvUnit();
            }
        }
        return null;
    }

    private static final String MORE = "-1";
    private static final String OPERATION = "operation";
    private static final String DISCHARGE = "DISCHARGE";
    private static final String DISCHARGE_LOCATION = "DISCHLOC";
    private static final String SLAVE = "unitSlaveId";
    private static final String BUNDLE_DAMAGE = "bundleDamageVao";
    private static final List<MetafieldId> NOT_SAVED = Arrays.asList(ContainerArgoBizMetafield.EQUIPMENT_ID,
            InventoryBizMetafield.RDT_APPLICATION_NAME, InventoryBizMetafield.MOBILE_FORM_DATA);
    private static final MetafieldId[] DETAIL_FIELDS = {UnitField.DMGITEM_QUANTITY, UnitField.DMGITEM_LENGTH,
            UnitField.DMGITEM_WIDTH, UnitField.DMGITEM_DEPTH, UnitField.DMGITEM_LOCATION, UnitField.DMGITEM_GKEY};
    private static final StringConfig DEFINED_FLEX_FIELDS = new StringConfig("MOBILE_DEFINED_FLEX_FIELDS", "");
}
