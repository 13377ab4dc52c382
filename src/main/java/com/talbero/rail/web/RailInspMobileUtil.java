/*
 * Backs a mobile inspection screen for the operations in RailInspectionOperationsEnum. It shows or
 * hides fields, checks the location and crane id that an operation needs, clears and prefills form
 * values, and builds the job-list rows for a crane. The shared state is the program-data map,
 * keyed by variform id: the validators read new values from it, and the clear, stow and populate
 * methods write into it. Session-local entries carry state between requests: craneId is stored or
 * removed by validateCraneIdField, and the JOB_SELECTED_GKEY and COMMIT_OK pair is read and
 * consumed by getSortedWIList. Static helpers need no instance, while the facade-backed methods
 * need an instance so that the facade field is filled.
 */
package com.talbero.rail.web;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.RailInspectionOperationsEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.IJobListHandler;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.portal.IJobListResult;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Declared final and mixes static helpers with instance methods. Only the instance methods reach
 * the inventory facade, which is looked up when an instance is built.
 */
public final class RailInspMobileUtil implements IRailInspection {

    private static final Logger LOGGER = Logger.getLogger(RailInspMobileUtil.class);

    private static final String EC = "EC";

    /**
     * Plain operation key compared with the String passed to validateLoadDischLocField. When it
     * matches, the MR_DISCH_TO field of form MRI022 is checked instead of the MR_LOCATION field of
     * form MRI018.
     */
    private static final String DISCH_LOC_OPERATION = "DISCHLOC";


    /**
     * Public bean-name constant for this helper; nothing inside the class reads it.
     */
    public static final String BEAN_ID = "railInspMobileUtil";

    /**
     * Fetched from the portal application context under the name inventoryBizFacade each time an
     * instance is created. Crane validation, the placard, hold and hazard texts, and the job-list
     * lookup all go through it.
     */
    private IInventoryBizFacade _invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");

    /**
     * Sets the rendered state of the planned-location and location fields on form MRI018
     * independently, each flag mapping straight to one field. setStowPositionInVariform later
     * reads these rendered states, so calling this first decides which field a stow position is
     * written into.
     */
    public static void showOrHideFieldsBasedOnOperation(final boolean inPlanField, final boolean inLocation) {
        if (inPlanField) {
            N4MobileUtil.setRendered("MRI018", RailMobileGuiMetafield.MR_PLANNED_LOC, true);
        } else {
            N4MobileUtil.setRendered("MRI018", RailMobileGuiMetafield.MR_PLANNED_LOC, false);
        }
        if (inLocation) {
            N4MobileUtil.setRendered("MRI018", RailMobileGuiMetafield.MR_LOCATION, true);
        } else {
            N4MobileUtil.setRendered("MRI018", RailMobileGuiMetafield.MR_LOCATION, false);
        }
    }

    /**
     * Checks that the location required by the current operation has been entered.
     * Returns the collected errors, or null when there are none.
     */
    @Nullable
    public static MessageCollector checkForNullValue(final Map<String, FieldChanges> inProgramData, final String inCurOpr) {
        // Only a collector that reports an error is passed back. The helper can also return null,
        // or return a collector with nothing registered, for example when the operation is neither
        // LOAD nor DISCHLOC. Both of those cases become null here, so callers only need a null
        // test.
        MessageCollector msg = validateLoadDischLocField(inProgramData, inCurOpr);
        if (msg != null && msg.hasError()) {
            return msg;
        }
        return null;
    }

    /**
     * Reads the new value of the field the operation requires: MR_LOCATION on MRI018 for the LOAD
     * key, and MR_DISCH_TO on MRI022 for DISCHLOC. Any other operation leaves location null. It
     * therefore enters the failure branch but registers no violation, because neither inner
     * condition matches.
     */
    @Nullable
    private static MessageCollector validateLoadDischLocField(final Map<String, FieldChanges> inProgramData, final String inCurOpr) {
        String location = null;
        if (RailInspectionOperationsEnum.LOAD.getKey().equals(inCurOpr)) {
            location = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_LOCATION);
        } else if (RailInspMobileUtil.DISCH_LOC_OPERATION.equals(inCurOpr)) {
            location = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI022", RailMobileGuiMetafield.MR_DISCH_TO);
        }
        // A null or empty value fails this check.
        if (location == null || location.isEmpty()) {
            // A fresh response is built per failed check. The required-field violation carries the
            // id of the same field that was read above, so the error is tied to the field the user
            // left blank.
            MessageCollector msg = new BizResponse();
            if (RailInspectionOperationsEnum.LOAD.getKey().equals(inCurOpr)) {
                msg.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, RailMobileGuiMetafield.MR_LOCATION));
            } else if (RailInspMobileUtil.DISCH_LOC_OPERATION.equals(inCurOpr)) {
                msg.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, RailMobileGuiMetafield.MR_DISCH_TO));
            }
            // Returned even when neither operation branch registered a violation;
            // checkForNullValue drops that case by testing hasError.
            return msg;
        }
        return null;
    }

    /**
     * Checks the crane id entered on form MRI017 for the three crane-bound operations. LOAD and
     * DISCHARGE store a non-null id in the user session under craneId. JOBLIST instead checks the
     * id against the facade's CHE lookup and does not store it. Every other operation removes
     * craneId from the session and passes. The result is a collector holding one violation on
     * failure, otherwise null.
     */
    @Nullable
    public MessageCollector validateCraneIdField(final UserContext inUserContext, final Map<String, FieldChanges> inProgramData, final
    RailInspectionOperationsEnum inCurOpr) {
        // Read before the operation test, although only LOAD, DISCHARGE and JOBLIST use the value.
        String craneId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_CRANE_I_D);
        if (!RailInspectionOperationsEnum.LOAD.equals(inCurOpr) && !RailInspectionOperationsEnum.DISCHARGE.equals(inCurOpr) && !RailInspectionOperationsEnum.JOBLIST.equals(inCurOpr)) {
            // Removes any crane id left in the session by an earlier LOAD or DISCHARGE, so
            // operations without a crane do not carry one forward.
            N4MobileUtil.removeLocalMapInUserSession("craneId");
        } else {
            MessageCollector msg = new BizResponse();
            // Only a null id is rejected here; an empty string passes this test and goes on to the
            // operation-specific step.
            if (craneId == null) {
                msg.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, RailMobileGuiMetafield.MR_CRANE_I_D));
                return msg;
            } else {
                if (RailInspectionOperationsEnum.JOBLIST.equals(inCurOpr)) {
                    // For JOBLIST the id must resolve to a CHE through the short-name lookup, and
                    // a null map is reported as INVALID_CHE_ID. getSortedWIList repeats the same
                    // lookup with the crane id when it builds the rows.
                    Map cheMap = _invBizFacade.getCheByShortName(inUserContext, craneId);
                    if (cheMap == null) {
                        msg.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_CHE_ID, null, RailMobileGuiMetafield.MR_CRANE_I_D));
                        return msg;
                    }
                } else {
                    // LOAD and DISCHARGE store the id in the session without resolving it to a
                    // CHE; the JOBLIST branch above never writes the session.
                    N4MobileUtil.setLocalMapInUserSession("craneId", craneId);
                }
            }
        }
        return null;
    }

    /**
     * Writes empty strings, not nulls, into three single fields: the first container id on MRI019,
     * the location on MRI018 and the discharge-to field on MRI022.
     */
    private static void clearFieldValues(final Map<String, FieldChanges> inProgramData) {
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRI019", RailMobileGuiMetafield.MR_CNTR_I_D1, "");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_LOCATION, "");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRI022", RailMobileGuiMetafield.MR_DISCH_TO, "");
    }

    /**
     * Resets the inspection forms in two passes. First the three single fields get empty strings,
     * then every CREATE-action field of each listed form is set to null. MRI018 is touched by both
     * passes, so its location field ends up null if it is among that form's CREATE fields.
     */
    public static void clearFieldsInForms(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData) {
        clearFieldValues(inProgramData);
        clearFieldsInVariform(inContext, inProgramData, "MRI020");
        clearFieldsInVariform(inContext, inProgramData, "MRIUFVLoadDisFlexfileds");
        clearFieldsInVariform(inContext, inProgramData, "MRIUnitFlexFields");
        clearFieldsInVariform(inContext, inProgramData, "MRI002");
        clearFieldsInVariform(inContext, inProgramData, "MRI018");
        // Only one damage form is cleared: MRI016 when damage codes are configured for this
        // request context, otherwise MRI003.
        if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
            clearFieldsInVariform(inContext, inProgramData, "MRI016");
        } else {
            clearFieldsInVariform(inContext, inProgramData, "MRI003");
        }
    }

    /**
     * Finds the form definition through the request's form provider and nulls, in that form's
     * field changes, each field listed for FormAction.CREATE. Nothing is changed when either the
     * form or its field changes come back null.
     */
    private static void clearFieldsInVariform(final WebRequestContext inContext, final Map<String, FieldChanges> inProgramData, final String inVariformId) {
        FormProvider formProvider = inContext.getFormProvider();
        Form form = formProvider.findForm(inContext, inVariformId, formProvider);
        FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, inVariformId, true);
        if (form != null && fieldChanges != null) {
            MetafieldIdList fields = form.getMetafieldIdList(FormAction.CREATE);
            for (final MetafieldId mobileFieldId : fields) {
                fieldChanges.setFieldChange(mobileFieldId, null);
                // Stores the changes back under the form id, so afterwards the map entry for this
                // form refers to the object just modified.
                inProgramData.put(inVariformId, fieldChanges);
            }
        }
    }

    /**
     * Writes the stow position into whichever of MR_LOCATION and MR_PLANNED_LOC is currently
     * rendered on MRI018. Both fields get it when both are shown, and neither does when both are
     * hidden, so the earlier showOrHideFieldsBasedOnOperation call decides the target.
     */
    public static void setStowPositionInVariform(final Map<String, FieldChanges> inOutProgramData, final String inStowPos) {
        if (N4MobileUtil.getRendered("MRI018", RailMobileGuiMetafield.MR_LOCATION)) {
            N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI018", RailMobileGuiMetafield.MR_LOCATION, inStowPos);
        }
        if (N4MobileUtil.getRendered("MRI018", RailMobileGuiMetafield.MR_PLANNED_LOC)) {
            N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI018", RailMobileGuiMetafield.MR_PLANNED_LOC, inStowPos);
        }
    }

    /**
     * Loads one unit facility visit by gkey and turns its values into display text on form
     * MRIVContInsp in the program data. Values that are not plain strings are first converted to
     * labels, Y/N flags or joined lists.
     */
    public void populateProgramDataFromDB(final WebRequestContext inContext, final Serializable inUnitGkey, final Map<String, FieldChanges>
            inProgramData) {
        N4Mobile.getInstance().getRequestContext();
        // This list decides which values getUfvVao fetches, so every field read from ufvValues
        // below must also be added here.
        MetafieldIdList ufvFields = new MetafieldIdList();
        ufvFields.add(UnitField.UFV_UNIT_ID);
        ufvFields.add(UnitField.UFV_UNIT_GKEY);
        ufvFields.add(UnitField.UFV_POS_NAME);
        ufvFields.add(UnitField.UFV_UNIT_REMARK);
        ufvFields.add(UnitField.UFV_UNIT_CHS);
        ufvFields.add(InventoryBizMetafield.UNIT_ACRY_ID);
        ufvFields.add(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
        ufvFields.add(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        ufvFields.add(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
        ufvFields.add(UnitField.UFV_PRIMARY_EQ_CLASS);
        ufvFields.add(UnitField.UFV_PRIMARY_EQTYPE_ID);
        ufvFields.add(UnitField.UFV_FREIGHT_KIND);
        ufvFields.add(InventoryBizMetafield.UFV_DWELL_DAYS);
        ufvFields.add(UnitField.UFV_UNIT_GDS_TEMP_SET_POINT);
        ufvFields.add(UnitField.UNIT_IS_OOG);
        ufvFields.add(UnitField.UFV_LINE_OPERATOR_ID);
        ufvFields.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        ufvFields.add(UnitField.UFV_UNIT_STOP_ROAD);
        ufvFields.add(UnitField.UFV_UNIT_STOP_RAIL);
        ufvFields.add(UnitField.UFV_UNIT_STOP_VESSEL);
        ufvFields.add(UnitField.UFV_UNIT_EQ_GRADE_ID);
        ufvFields.add(UnitField.UFV_FLEX_STRING01);
        ufvFields.add(UnitField.UFV_FLEX_STRING02);
        ufvFields.add(UnitField.UFV_FLEX_STRING03);
        ufvFields.add(UnitField.UFV_FLEX_STRING04);
        ufvFields.add(UnitField.UFV_FLEX_STRING05);
        ufvFields.add(UnitField.UFV_FLEX_STRING06);
        ufvFields.add(UnitField.UFV_FLEX_STRING07);
        ufvFields.add(UnitField.UFV_FLEX_STRING08);
        ufvFields.add(UnitField.UFV_FLEX_STRING09);
        ufvFields.add(UnitField.UFV_FLEX_STRING10);
        ufvFields.add(UnitField.UFV_FLEX_DATE01);
        ufvFields.add(UnitField.UFV_FLEX_DATE02);
        ufvFields.add(UnitField.UFV_FLEX_DATE03);
        ufvFields.add(UnitField.UFV_FLEX_DATE04);
        ufvFields.add(UnitField.UFV_FLEX_DATE05);
        ufvFields.add(UnitField.UFV_FLEX_DATE06);
        ufvFields.add(UnitField.UFV_FLEX_DATE07);
        ufvFields.add(UnitField.UFV_FLEX_DATE08);

        // The casts below assume each requested field comes back with the type named in the cast;
        // a value of another type fails with ClassCastException at that line.
        ValueObject ufvValues = InventoryMobileUtil.getUfvVao(inContext, inUnitGkey, ufvFields);
        // Localized true and false labels, upper-cased. They are used only for the OOG flag; the
        // stop flags further down use fixed Y and N.
        String trueStr = N4Mobile.getInstance().getRequestContext().getMessageTranslator().getMessage(FrameworkLabelPropertyKeys.LABEL__MOBILE_BOOLEAN_TRUE).toUpperCase();
        String falseStr = N4Mobile.getInstance().getRequestContext().getMessageTranslator().getMessage(FrameworkLabelPropertyKeys.LABEL__MOBILE_BOOLEAN_FALSE).toUpperCase();

        String unitId = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_ID);
        String unitLoc = (String) ufvValues.getFieldValue(UnitField.UFV_POS_NAME);
        String acryId = (String) ufvValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID);
        String acryType = (String) ufvValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
        String lineOp = (String) ufvValues.getFieldValue(UnitField.UFV_LINE_OPERATOR_ID);
        Boolean isStoppedRoad = (Boolean) ufvValues.getFieldValue(UnitField.UFV_UNIT_STOP_ROAD);
        Boolean isStoppedRail = (Boolean) ufvValues.getFieldValue(UnitField.UFV_UNIT_STOP_RAIL);
        Boolean isStoppedVessel = (Boolean) ufvValues.getFieldValue(UnitField.UFV_UNIT_STOP_VESSEL);

        Object oog = ufvValues.getFieldValue(UnitField.UNIT_IS_OOG);
        // A missing OOG value is shown as the false label rather than left blank.
        String isOOG = falseStr;
        if (oog != null) {
            isOOG = ((Boolean) oog) ? trueStr : falseStr;
        }

        String planLoc = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        String expectedDep = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
        EquipClassEnum eqClass = (EquipClassEnum) ufvValues.getFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS);
        String eqTypeIso = (String) ufvValues.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID);
        FreightKindEnum eqStatus = (FreightKindEnum) ufvValues.getFieldValue(UnitField.UFV_FREIGHT_KIND);
        Long dwellDays = (Long) ufvValues.getFieldValue(InventoryBizMetafield.UFV_DWELL_DAYS);

        // Weight text is truncated, not rounded, to at most two digits after the point. For
        // 12345.678 the point is at index 5 and the length is 9, so 9 - 5 = 4 > 3 and substring(0,
        // 8) gives 12345.67. 12345.6 gives 7 - 5 = 2 and is kept as is. A value with no point is
        // kept whole.
        Object grossWtObj = ufvValues.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        String grossWt = "";
        if (grossWtObj != null) {
            grossWt = grossWtObj.toString();
            int decimal = grossWt.indexOf('.');
            if (decimal != -1 && (grossWt.length() - decimal) > 3) {
                grossWt = grossWt.substring(0, decimal + 3);
            }
        }

        String reqTemp = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_GDS_TEMP_SET_POINT);
        String gradeId = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_EQ_GRADE_ID);

        // The gkey read back from the visit, not the inUnitGkey argument, is what the hazard,
        // placard and hold lookups below receive.
        Serializable unitGKey = (Serializable) ufvValues.getFieldValue(UnitField.UFV_UNIT_GKEY);
        String ufvFlexString01 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING01);
        String ufvFlexString02 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING02);
        String ufvFlexString03 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING03);
        String ufvFlexString04 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING04);
        String ufvFlexString05 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING05);
        String ufvFlexString06 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING06);
        String ufvFlexString07 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING07);
        String ufvFlexString08 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING08);
        String ufvFlexString09 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING09);
        String ufvFlexString10 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING10);
        Date ufvFlexDate01 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE01);
        // Flex dates are rendered with Date.toString, which gives a fixed English pattern in the
        // default time zone; a null date becomes an empty string. The same rule applies to all
        // eight dates.
        String ufvFlexDate01Str = ufvFlexDate01 != null ? ufvFlexDate01.toString() : "";

        Date ufvFlexDate02 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE02);
        String ufvFlexDate02Str = ufvFlexDate02 != null ? ufvFlexDate02.toString() : "";

        Date ufvFlexDate03 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE03);
        String ufvFlexDate03Str = ufvFlexDate03 != null ? ufvFlexDate03.toString() : "";

        Date ufvFlexDate04 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE04);
        String ufvFlexDate04Str = ufvFlexDate04 != null ? ufvFlexDate04.toString() : "";

        Date ufvFlexDate05 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE05);
        String ufvFlexDate05Str = ufvFlexDate05 != null ? ufvFlexDate05.toString() : "";

        Date ufvFlexDate06 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE06);
        String ufvFlexDate06Str = ufvFlexDate06 != null ? ufvFlexDate06.toString() : "";

        Date ufvFlexDate07 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE07);
        String ufvFlexDate07Str = ufvFlexDate07 != null ? ufvFlexDate07.toString() : "";

        Date ufvFlexDate08 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE08);
        String ufvFlexDate08Str = ufvFlexDate08 != null ? ufvFlexDate08.toString() : "";

        // String fields such as unit id, position, line operator and plan are written exactly as
        // read, null included. Weight, flags and dates were already turned into non-null text.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_I_D, unitId);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_L_O_C, unitLoc);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_GROSS_WT, grossWt);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_LINE_OPERATOR, lineOp);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_PLAN, planLoc);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_DEP, expectedDep);
        // The class, the freight kind below and the dwell days are dereferenced without a null
        // test, so the visit must carry all three or a NullPointerException is thrown here.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_CLASS, eqClass.getName());
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_I_S_O, eqTypeIso);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_O_O_G_FLAG, isOOG);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_STATUS, eqStatus.getName());
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_AGE, dwellDays.toString());
        // Each of these four texts makes its own facade call. Hazard types and the expected and
        // observed placards are capped at MAX_RESULTS_ALLOWED_FOR_DISPLAY entries read; holds are
        // not capped.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_HAZ, getUnitGdsImdgTypesText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_PLAC, getExpectedPlacardsText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_OBS_PLAC, getObservedPlacardsText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_TMP, reqTemp);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_HOLDS, getHoldsText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_GRADE, gradeId);
        // Stop flags are fixed Y/N text, and a null value counts as N, the same as false.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_STOPPED_RAIL,
                isStoppedRail != null && isStoppedRail ? "Y" : "N");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_STOPPED_ROAD,
                isStoppedRoad != null && isStoppedRoad ? "Y" : "N");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", RailMobileGuiMetafield.MRIV_UNIT_STOPPED_VESSEL,
                isStoppedVessel != null && isStoppedVessel ? "Y" : "N");

        // The flex fields are keyed by InventoryGuiMetafield ids rather than by the rail
        // metafields used above.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING01, ufvFlexString01);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING02, ufvFlexString02);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING03, ufvFlexString03);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING04, ufvFlexString04);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING05, ufvFlexString05);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING06, ufvFlexString06);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING07, ufvFlexString07);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING08, ufvFlexString08);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING09, ufvFlexString09);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_STRING10, ufvFlexString10);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE01, ufvFlexDate01Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE02, ufvFlexDate02Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE03, ufvFlexDate03Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE04, ufvFlexDate04Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE05, ufvFlexDate05Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE06, ufvFlexDate06Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE07, ufvFlexDate07Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MRIVContInsp", InventoryGuiMetafield.UFV_FLEX_DATE08, ufvFlexDate08Str);

  }

    /**
     * Builds a comma-joined, alphabetically sorted list of the unit's observed placard texts, cut
     * to the first MAX_RESULTS_ALLOWED_FOR_DISPLAY entries read. Texts D, B, A, C give A,B,C. A
     * null or empty set gives an empty string.
     */
    private String getObservedPlacardsText(final WebRequestContext inContext, final Serializable inUnitGKey) {
        Set<Placard> obsPlacardSet = _invBizFacade.getUnitObservedPlacards(inContext.getUserContext(), inUnitGKey);
        StringBuilder placards = new StringBuilder();
        List<String> obsPlacardList = new ArrayList<String>();

        if (obsPlacardSet != null && !obsPlacardSet.isEmpty()) {

            // The texts are copied out of the set into a list because the set itself cannot be
            // sorted.
            for (final Placard obsPlacard : obsPlacardSet) {
                obsPlacardList.add(obsPlacard.getPlacardText());
            }
        }
        if (obsPlacardList != null && !obsPlacardList.isEmpty()) {
            Collections.sort(obsPlacardList);
            Iterator<String> obsPlacardIterator = obsPlacardList.iterator();
            // The counter advances for every entry read, including skipped empty ones. Sorted
            // texts "", A, B, C therefore produce only A,B, because the empty text uses up one of
            // the three slots.
            for (int i = 0; i < MAX_RESULTS_ALLOWED_FOR_DISPLAY && obsPlacardIterator.hasNext(); i++) {
                String placardText = obsPlacardIterator.next();
                if (placardText != null && !placardText.isEmpty()) {
                    // The comma goes before every text except the first one kept, so the result
                    // never starts or ends with a separator.
                    if (placards.length() > 0) {
                        placards.append(",");
                    }
                    placards.append(placardText);
                }
            }
        }
        return placards.toString();
    }

    /**
     * Same rendering as the observed placards, but over placard id strings from the facade. The
     * set is copied into a list, sorted, and at most three entries are read and joined with
     * commas. A null or empty set gives an empty string.
     */
    private String getExpectedPlacardsText(final WebRequestContext inContext, final Serializable inUnitGKey) {
        Set<String> placardsSet = _invBizFacade.getUnitExpectedPlacardIds(inContext.getUserContext(), inUnitGKey);
        StringBuilder placards = new StringBuilder();
        if (placardsSet != null && !placardsSet.isEmpty()) {
            List<String> placardsList = new ArrayList<String>(placardsSet);
            Collections.sort(placardsList);
            Iterator<String> placardsIterator = placardsList.iterator();
            for (int i = 0; i < RailInspMobileUtil.MAX_RESULTS_ALLOWED_FOR_DISPLAY && placardsIterator.hasNext(); i++) {
                String placardText = placardsIterator.next();
                if (placardText != null && !placardText.isEmpty()) {
                    if (placards.length() > 0) {
                        placards.append(",");
                    }
                    placards.append(placardText);
                }
            }
        }
        return placards.toString();
    }


    /**
     * Joins every non-empty hold or permission text with commas, in the order the facade returns
     * them, with no sorting and no cap. The returned collection is iterated directly, so the
     * facade must not return null.
     */
    private String getHoldsText(final WebRequestContext inContext, final Serializable inUnitGKey) {
        StringBuilder holds = new StringBuilder();
        for (final String placardText : _invBizFacade.getHoldsPermissionsText(inContext.getUserContext(), inUnitGKey)) {
            if (placardText != null && !placardText.isEmpty()) {
                if (holds.length() > 0) {
                    holds.append(",");
                }
                holds.append(placardText);
            }
        }
        return holds.toString();
    }

    /**
     * Builds one row per rail load/discharge job of the given crane, with a value for each requested query field
     * followed by the move kind key.
     */
    protected List getSortedWIList(final WebRequestContext inContext, final MessageCollector inMessageCollector, final Set inQueryFields, final String inCraneId) {
        List list = new ArrayList();
        List<ValueObject> currentJobList = null;
        // The job-list handler is fetched from Roastery on each call, separately from the facade
        // field used for the CHE lookup.
        IJobListHandler jobListHandler = (IJobListHandler) Roastery.getBean("jobListHandlerPea");

        // Running sequence for the MR_JOB_LIST_SEQ column. It advances only for jobs that reach
        // the column loop, so kept rows are numbered 1, 2, 3 in job-list order and skipped jobs
        // leave no gaps.
        int jobList = 0;

        try {
            // A crane id that matches no CHE leaves currentJobList null, and the method returns an
            // empty list without any message. Only a BizViolation thrown by the lookup or the
            // job-list call is reported through inMessageCollector.
            Map cheMap = _invBizFacade.getCheByShortName(inContext.getUserContext(), inCraneId);
            if (cheMap != null) {
                IJobListResult result = jobListHandler.getJobList(inContext.getUserContext(), cheMap, null, true, false, true);
                currentJobList = result.getCurrentJobList();

            }
        } catch (BizViolation bv) {
            inMessageCollector.registerExceptions(bv);
            // Collections.emptyList is immutable, so callers must not add to the list returned on
            // failure or when there are no jobs.
            return Collections.emptyList();
        }

        if (currentJobList == null || currentJobList.isEmpty()) {
            return Collections.emptyList();
        }
        // Two session entries hold the selected job's unit id and a commit marker. Both must be
        // present for a job to be hidden.
        String unitId = (String) N4MobileUtil.getLocalMapInUserSession("JOB_SELECTED_GKEY");
        String commitOK = (String) N4MobileUtil.getLocalMapInUserSession("COMMIT_OK");
        // Every job in the current list is visited in order, and at most one new row is added per
        // job.
        for (final ValueObject valueObj : currentJobList) {
            List row = new ArrayList();
            WiMoveKindEnum wiMoveKindEnum = (WiMoveKindEnum) valueObj.getFieldValue(MovesField.WI_MOVE_KIND);
            // Only rail load and rail discharge moves fill columns. Any other move kind leaves its
            // row empty, so the emptiness check at the end drops it.
            if (wiMoveKindEnum.getKey().equals(WiMoveKindEnum.RailLoad.getKey()) || wiMoveKindEnum.getKey().equals(WiMoveKindEnum.RailDisch.getKey())) {
                // Rail loads still in the PLANNED stage are left out; rail discharges are listed
                // whatever their stage.
                if (wiMoveKindEnum.getKey().equals(WiMoveKindEnum.RailLoad.getKey()) && (((WiMoveStageEnum) valueObj.getFieldValue(MovesField.WI_MOVE_STAGE)).getKey().equals(WiMoveStageEnum.PLANNED.getKey()))) {
                    continue;
                }
                // Jobs carrying a TBDU gkey get a label of TBD_ followed by at most the last seven
                // characters of the gkey. Gkey 123456789 has length 9, so substring(2, 9) gives
                // TBD_3456789, while gkey 42 gives TBD_42.
                String tbduGkey = null;
                if (valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                    String tempTbduGkey = valueObj.getFieldValue(InventoryField.TBDU_GKEY).toString();
                    if (tempTbduGkey.length() > 7) {
                        tbduGkey = "TBD_" + tempTbduGkey.substring(tempTbduGkey.length() - 7, tempTbduGkey.length());
                    } else {
                        tbduGkey = "TBD_" + tempTbduGkey;
                    }
                }
                if (unitId != null && commitOK != null) {
                    // Uses the job's unit id, or the TBDU label when there is no unit id, and
                    // matches it with contains against the stored session value.
                    String returnUnitId = valueObj.getFieldValue(InventoryField.UNIT_ID) != null ? (String) valueObj.getFieldValue(InventoryField.UNIT_ID) : tbduGkey;
                    if (unitId.contains(returnUnitId)) {
                        // Clearing the locals as well as the session entries means only the first
                        // matching job is hidden; later jobs with the same id are listed normally.
                        unitId = null;
                        commitOK = null;
                        N4MobileUtil.removeLocalMapInUserSession("JOB_SELECTED_GKEY");
                        N4MobileUtil.removeLocalMapInUserSession("COMMIT_OK");
                        continue;
                    }
                }
                // Columns are added in the iteration order of inQueryFields, so that order must
                // match the display columns. A requested id that matches no branch adds no column,
                // which shifts the columns after it.
                for (final Object inQueryField : inQueryFields) {
                    if (inQueryField.equals(RailMobileGuiMetafield.MR_JOB_LIST_SEQ.getFieldId())) {
                        jobList++;
                        row.add(jobList);
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_ID.getFieldId())) {
                        // For the unit-id and last-position columns, TBDU jobs use their TBD_
                        // label and stow factor instead of unit data; a missing stow factor shows
                        // as an empty string.
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(InventoryField.UNIT_ID));
                        } else {
                            row.add(tbduGkey);
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_LAST_KNOWN_POSITION.getFieldId())) {
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UFV_POS_NAME));
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_STOW_FACTOR) == null ? "" : valueObj.getFieldValue(InventoryField.TBDU_STOW_FACTOR));
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_WI_POSITION.getFieldId())) {
                        // WI_POSITION is cast and dereferenced without a null test, so every
                        // listed job needs a work-instruction position when this column is
                        // requested.
                        row.add(((LocPosition) valueObj.getFieldValue(MovesField.WI_POSITION)).getPosName());
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_EQTYP_BASIC_LENGTH.getFieldId())) {
                        // BASIC20 shows as 20, any other non-null basic length shows as 40, and a
                        // missing value shows as UNK. TBDU jobs take the length from
                        // TBDU_EQUIP_TYPE instead of the unit's primary equipment.
                        EquipBasicLengthEnum equipBasicLengthEnum = null;
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            equipBasicLengthEnum = (EquipBasicLengthEnum) valueObj.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);

                        } else {
                            equipBasicLengthEnum = (EquipBasicLengthEnum) valueObj.getFieldValue(InventoryField.TBDU_EQUIP_TYPE);
                        }
                        if (equipBasicLengthEnum != null) {
                            if (equipBasicLengthEnum.equals(EquipBasicLengthEnum.BASIC20)) {
                                row.add("20");
                            } else {
                                row.add("40");
                            }
                        } else {
                            row.add("UNK");
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_STOPPED_RAIL.getFieldId())) {
                        // The stop-rail flag is always N for TBDU jobs and for units with no
                        // value; only a true unit value shows Y.
                        if ((valueObj.getFieldValue(UnitField.UNIT_STOPPED_RAIL) != null) && !valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(((Boolean) valueObj.getFieldValue(UnitField.UNIT_STOPPED_RAIL)) ? "Y" : "N");
                        } else {
                            row.add("N");
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING01.getFieldId())) {
                        // Unit flex strings 01 to 04 switch to the matching TBDU flex string for
                        // TBDU jobs, and null becomes an empty string.
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING01) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING01));
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_FLEX_STRING01) == null ? "" : valueObj.getFieldValue
                                    (InventoryField.TBDU_FLEX_STRING01));
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING02.getFieldId())) {
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING02) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING02));
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_FLEX_STRING02) == null ? "" : valueObj.getFieldValue
                                    (InventoryField.TBDU_FLEX_STRING02));
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING03.getFieldId())) {
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING03) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING03));
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_FLEX_STRING03) == null ? "" : valueObj.getFieldValue
                                    (InventoryField.TBDU_FLEX_STRING03));
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING04.getFieldId())) {
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING04) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING04));
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_FLEX_STRING04) == null ? "" : valueObj.getFieldValue
                                    (InventoryField.TBDU_FLEX_STRING04));
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING05.getFieldId())) {
                        // Unit flex strings 05 to 15 have no TBDU alternative and are read from
                        // the unit fields for every job.
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING05) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING05));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING06.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING06) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING06));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING07.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING07) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING07));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING08.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING08) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING08));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING09.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING09) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING09));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING10.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING10) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING10));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING11.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING11) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING11));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING12.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING12) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING12));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING13.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING13) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING13));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING14.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING14) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING14));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_FLEX_STRING15.getFieldId())) {
                        row.add(valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING15) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_FLEX_STRING15));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING01.getFieldId())) {
                        // The UFV flex string columns also have no TBDU branch, and they too show
                        // an empty string when no value is found.
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING01) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING01));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING02.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING02) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING02));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING03.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING03) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING03));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING04.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING04) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING04));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING05.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING05) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING05));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING06.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING06) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING06));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING07.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING07) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING07));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING08.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING08) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING08));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING09.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING09) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING09));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UFV_FLEX_STRING10.getFieldId())) {
                        row.add(valueObj.getFieldValue(InventoryField.UFV_FLEX_STRING10) == null ? "" : valueObj.getFieldValue(UnitField.UFV_FLEX_STRING10));
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_CATEGORY.getFieldId())) {
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            // Category is shown as the enum key, taken from the unit or from the
                            // TBDU category, or as an empty string when absent.
                            row.add(valueObj.getFieldValue(UnitField.UNIT_CATEGORY) == null ? "" : ((UnitCategoryEnum) valueObj.getFieldValue(UnitField.UNIT_CATEGORY)).getKey());
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_CATEGORY) == null ? "" : ((UnitCategoryEnum) valueObj.getFieldValue
                                    (InventoryField.TBDU_CATEGORY)).getKey());
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_GDS_IS_HAZARDOUS.getFieldId())) {
                        // The hazardous, OOG and requires-power columns share one rule: Y only for
                        // a true value, N for false or missing. TBDU jobs read their own TBDU
                        // flags.
                        Boolean isHaz = null;
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            if (valueObj.getFieldValue(UnitField.UNIT_GDS_IS_HAZARDOUS) != null) {
                                isHaz = (Boolean) valueObj.getFieldValue(UnitField.UNIT_GDS_IS_HAZARDOUS);
                            }
                        } else {
                            if (valueObj.getFieldValue(InventoryField.TBDU_IS_HAZARDOUS) != null) {
                                isHaz = (Boolean) valueObj.getFieldValue(InventoryField.TBDU_IS_HAZARDOUS);
                            }
                        }
                        if (isHaz != null) {
                            row.add(isHaz ? "Y" : "N");
                        } else {
                            row.add("N");
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_GOODS_AND_CTR_WT_KG.getFieldId())) {
                        // Uses the same two-decimal truncation as populateProgramDataFromDB.
                        // 24000.555 has length 9 with the point at index 5, so 4 > 3 and it
                        // becomes 24000.55, while 24000.5 is kept unchanged.
                        Object grossWtObj = null;
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            grossWtObj = valueObj.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
                        } else {
                            grossWtObj = valueObj.getFieldValue(InventoryField.TBDU_GOODS_AND_CTR_WT_KG);
                        }
                        String grossWt = "";
                        if (grossWtObj != null) {
                            grossWt = grossWtObj.toString();
                            int decimal = grossWt.indexOf('.');
                            if (decimal != -1 && (grossWt.length() - decimal) > 3) {
                                grossWt = grossWt.substring(0, decimal + 3);
                            }
                        }
                        row.add(grossWt);
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_LINE_OPERATOR.getFieldId())) {
                        // For TBDU jobs the line operator comes from the TBDU line-operator field;
                        // in both cases null becomes an empty string.
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_LINE_OPERATOR_ID) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_LINE_OPERATOR_ID));
                        } else {
                            row.add(valueObj.getFieldValue(UnitField.TBDU_LINE_OPERATOR_ID) == null ? "" : valueObj.getFieldValue(UnitField.TBDU_LINE_OPERATOR_ID));
                        }

                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_GDS_DESTINATION.getFieldId())) {
                        // Goods destination has no TBDU branch and is read from the unit field for
                        // every job.
                        row.add(valueObj.getFieldValue(UnitField.UNIT_GDS_DESTINATION) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_GDS_DESTINATION));

                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_RTG_P_O_D1.getFieldId())) {
                        // The port-of-discharge column uses the unit's POD id, or the first TBDU
                        // POD id for TBDU jobs, with null shown as an empty string.
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_POD_ID) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_POD_ID));
                        } else {
                            row.add(valueObj.getFieldValue(UnitField.TBDU_POD1_ID) == null ? "" : valueObj.getFieldValue(UnitField.TBDU_POD1_ID));
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_IS_O_O_G.getFieldId())) {
                        Boolean isOOG = null;
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            if (valueObj.getFieldValue(UnitField.UNIT_IS_OOG) != null) {
                                isOOG = (Boolean) valueObj.getFieldValue(UnitField.UNIT_IS_OOG);
                            }
                        } else {
                            if (valueObj.getFieldValue(InventoryField.TBDU_IS_OOG) != null) {
                                isOOG = (Boolean) valueObj.getFieldValue(InventoryField.TBDU_IS_OOG);
                            }
                        }
                        if (isOOG != null) {
                            row.add(isOOG ? "Y" : "N");
                        } else {
                            row.add("N");
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_EQS_DAMAGE_SEVERITY.getFieldId())) {
                        // Units show Y only for a severity other than NONE or REPAIRED, and N when
                        // there is no severity. TBDU jobs instead show the severity enum's key, or
                        // N when absent.
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            String hasDamage = "N";
                            EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) valueObj.getFieldValue(UnitField.UNIT_PRIMARY_EQ_DAMAGE_SEVERITY);
                            if (damageState != null && !EqDamageSeverityEnum.NONE.equals(damageState) && !EqDamageSeverityEnum.REPAIRED.equals
                                    (damageState)) {
                                hasDamage = "Y";
                            }
                            row.add(hasDamage);
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_DAMAGE_SEVERITY) != null ? ((EqDamageSeverityEnum) valueObj
                                    .getFieldValue(InventoryField.TBDU_DAMAGE_SEVERITY)).getKey() : "N");
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_UNIT_REQUIRES_POWER.getFieldId())) {
                        Boolean isPower = null;
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            if (valueObj.getFieldValue(UnitField.UNIT_REQUIRES_POWER) != null) {
                                isPower = (Boolean) valueObj.getFieldValue(UnitField.UNIT_REQUIRES_POWER);
                            }
                        } else {
                            if (valueObj.getFieldValue(InventoryField.TBDU_REQUIRES_POWER) != null) {
                                isPower = (Boolean) valueObj.getFieldValue(InventoryField.TBDU_REQUIRES_POWER);
                            }
                        }
                        if (isPower != null) {
                            row.add(isPower ? "Y" : "N");
                        } else {
                            row.add("N");
                        }
                    } else if (inQueryField.equals(RailMobileGuiMetafield.MR_GDS_IMDG_TYPES.getFieldId())) {
                        // IMDG types come straight from the job's value object, from the TBDU
                        // field for TBDU jobs, with null shown as an empty string.
                        if (!valueObj.isFieldPresent(InventoryField.TBDU_GKEY)) {
                            row.add(valueObj.getFieldValue(UnitField.UNIT_IMDG_TYPES) == null ? "" : valueObj.getFieldValue(UnitField.UNIT_IMDG_TYPES));
                        } else {
                            row.add(valueObj.getFieldValue(InventoryField.TBDU_IMDG_TYPES) == null ? "" : valueObj.getFieldValue
                                    (InventoryField.TBDU_IMDG_TYPES));
                        }
                    }
                }
            }
            // A row is kept only if some column was filled; a rail job with an empty inQueryFields
            // therefore yields no row. The move kind key is always the last element, after the
            // requested columns.
            if (!row.isEmpty()) {
                row.add(((WiMoveKindEnum) valueObj.getFieldValue(MovesField.WI_MOVE_KIND)).getKey());
                list.add(row);
            }
        }
        return list;
    }

  /**
   * Joins the unit's IMDG type texts with commas, in the order the facade returns them, up to
   * MAX_RESULTS_ALLOWED_FOR_DISPLAY entries read. Unlike the placard texts it is not sorted. A
   * null or empty list gives an empty string.
   */
  private String getUnitGdsImdgTypesText(final WebRequestContext inContext, final Serializable inUnitGKey) {
    List<String> unitGdsImdgTypesList = _invBizFacade.getUnitGdsImdgTypes(inContext.getUserContext(), inUnitGKey);
    StringBuilder unitGdsImdgTypes = new StringBuilder();
    if (unitGdsImdgTypesList != null && !unitGdsImdgTypesList.isEmpty()) {
      Iterator<String> unitGdsImdgTypesIterator = unitGdsImdgTypesList.iterator();
      // As with placards, empty or null entries still consume a slot, so the cap counts entries
      // read, not entries shown.
      for (int i = 0; i < MAX_RESULTS_ALLOWED_FOR_DISPLAY && unitGdsImdgTypesIterator.hasNext(); i++) {
        String unitGdsImdgTypeText = unitGdsImdgTypesIterator.next();
        if (unitGdsImdgTypeText != null && !unitGdsImdgTypeText.isEmpty()) {
          if (unitGdsImdgTypes.length() > 0) {
            unitGdsImdgTypes.append(",");
          }
          unitGdsImdgTypes.append(unitGdsImdgTypeText);
        }
      }
    }
    return unitGdsImdgTypes.toString();
  }

  /**
   * Cap on entries read for the hazard-type and placard summaries; skipped empty entries still
   * count toward it, and the holds text does not use it.
   */
  private static final int MAX_RESULTS_ALLOWED_FOR_DISPLAY = 3;

}
