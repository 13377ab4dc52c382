/*
 * Fills the mobile rail inspection screens with a unit's stored data before the inspector edits
 * them. populateProgramDataFromDB loads the unit and its UFV values into one value object and
 * writes them into a map from variform id to FieldChanges. Most of that writing goes through
 * populateFormFields, which walks each form's fields, finds the matching unit field through
 * MOBILE_FIELDS_MAP in getFieldValue, and passes the value through the replaceable value
 * converter. Damage lists are split: the first five entries fill the numbered form fields, and the
 * rest go to a separate more-damages step. Genset damages reuse the same mapping by swapping the
 * damage array inside the shared unit values, so the order of calls in the main method matters.
 */
package com.talbero.rail.web;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no per-unit state between calls. Only the value converter is instance state; the field
 * mapping and bundle slot list are static and shared by every instance.
 */
public class RailMobileInspectionFormPopulator implements IRailMobileInspectionFormPopulator {

  /**
   * Converter applied to every value copied from the unit into a form field and to each observed
   * placard key. It starts as the default converter and can be swapped through setValueConvertor.
   */
  private IMobileValueConvertor _mobileValueConvertor = new DefaultMobileValueConvertor();

  /**
   * Writes into inOutProgramData for many variforms, keyed by id such as "MRI002". The unit values
   * object is read and changed along the way: some fields are blanked when configured not to
   * prepopulate, and the damage array is replaced for the genset pass. Any form that must show
   * container damages therefore has to be populated before the genset block further down.
   */
  @Override
  public void populateProgramDataFromDB(final WebRequestContext inContext, Serializable inUfvGkey,
                                        Map<String, FieldChanges> inOutProgramData)
  {
    // Looked up on each call from the application context rather than held in a field.
    // getHoldsText repeats the same lookup.
    final IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
    String variformID = "MRI018";
    // Decides whether the weight, chassis, door direction and slot fields on MRI018 are shown. The
    // two branches set the same five fields, one to hidden and one to shown, so the state is reset
    // on each call rather than left over from an earlier unit.
    boolean isRailDisOp = MobileYardAndRailInspectionHelper.isRailDischargeOperation();


    if (!isRailDisOp) {
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_GROSS_WEIGHT , false);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT, false);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_CHASSIS_NUMBER, false);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_DOOR_DIRECTION, false);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_SLOT_ON_CARRIAGE, false);
    }

    else {
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_GROSS_WEIGHT , true);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT, true);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_CHASSIS_NUMBER, true);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_DOOR_DIRECTION, true);
      N4MobileUtil.setRendered(variformID, RailMobileGuiMetafield.MR_SLOT_ON_CARRIAGE, true);
    }

    // Only these four UFV fields are fetched. UFV_UNIT_GKEY is needed right below to load the unit
    // itself, and UFV_DOOR_DIRECTION is the source of MR_DOOR_DIRECTION in MOBILE_FIELDS_MAP.
    MetafieldIdList ufvFields = new MetafieldIdList();
    ufvFields.add(UnitField.UFV_UNIT_ID);
    ufvFields.add(UnitField.UFV_UNIT_GKEY);
    ufvFields.add(UnitField.UFV_POS_NAME);
    ufvFields.add(UnitField.UFV_DOOR_DIRECTION);

    ValueObject ufvValues = InventoryMobileUtil.getUfvVao(inContext, inUfvGkey, ufvFields);

    Serializable unitGkey = (Serializable) ufvValues.getFieldValue(UnitField.UFV_UNIT_GKEY);
    ValueObject unitValues = InventoryMobileUtil.getUnitVao(inContext, unitGkey);
    // Merges the UFV fields into the unit values, so one object can answer both unit and UFV
    // metafield lookups in populateFormFields.
    unitValues.appendValueObject(ufvValues);

      /*
      * fields configured not to be prepopulated keep the N4 value only as prior value and are cleared
      * */
    List<String> fieldsList = InventoryMobileUtil.getFieldsNotToPrepopulate(inContext.getUserContext());
    // For each configured group, the stored value goes into the form as the prior value with "" as
    // the new value, and the unit field is then blanked. populateFormFields keeps an existing
    // change's prior value and writes the blank as the new value, so the stored value is not shown
    // but is still known as the prior value.
    if (!fieldsList.isEmpty()) {
      if (fieldsList.contains("SEALS")) {

        // MRI002 takes only the first seal, while MRI008 below takes all four. A null FieldChanges
        // skips the form but does not stop the blanking that follows.
        FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MRI002", true);
        if (fieldChanges != null) {

          fieldChanges.setFieldChange(RailMobileGuiMetafield.MR_SEAL1, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR1), "");
        }
        fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MRI008", true);
        if (fieldChanges != null) {
          fieldChanges.setFieldChange(RailMobileGuiMetafield.MR_SEAL1, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR1), "");
          fieldChanges.setFieldChange(RailMobileGuiMetafield.MR_SEAL2, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR2), "");
          fieldChanges.setFieldChange(RailMobileGuiMetafield.MR_SEAL3, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR3), "");
          fieldChanges.setFieldChange(RailMobileGuiMetafield.MR_SEAL4, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR4), "");
        }
        // Blanking happens after the prior values are captured above. Doing it first would record
        // "" as the prior value.
        unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR1, "");
        unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR2, "");
        unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR3, "");
        unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR4, "");

      }
      if (fieldsList.contains("ISO")) {
        FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MRI002", true);
        if (fieldChanges != null) {
          fieldChanges.setFieldChange(RailMobileGuiMetafield.MR_I_S_O_CODE, unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE), "");
        }
        unitValues.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE, "");

      }
    }

    // Enum values are written as their keys directly into MRI002. When the unit has no value, the
    // field gets no change here.
    TankRailTypeEnum tankRailTypeEnum = (TankRailTypeEnum) unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
    if (tankRailTypeEnum != null) {
      N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI002", RailMobileGuiMetafield.MR_TANK_RAILS, tankRailTypeEnum.getKey());
    }
    DoorDirectionEnum doorDirectionEnum = (DoorDirectionEnum) unitValues.getFieldValue(UnitField.UNIT_DOOR_DIRECTION);
    if (doorDirectionEnum != null) {
      N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI002", RailMobileGuiMetafield.MR_DOOR_DIRECTION, doorDirectionEnum.getKey());
    }

    //set weight unit to be kg
    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT, WEIGHT_UNIT);
    //Copy of unit values holding the damages beyond the first five
    ValueObject dupUnitValues = new ValueObject(null);
    dupUnitValues.appendValueObject(unitValues);

    ValueHolder[] ctrDamageHolders = (ValueHolder[]) unitValues.getFieldValue(UnitField.UNIT_DAMAGE_VAO);
    // Only lists longer than five are trimmed. For example, 8 damages give len 3, so the copy
    // holds entries 6, 7 and 8 (indexes 5 to 7). With five or fewer, the copy keeps the original
    // full array.
    if (ctrDamageHolders != null && ctrDamageHolders.length > 5) {
      int len = ctrDamageHolders.length - 5;
      ValueHolder[] newValHolder = new ValueHolder[len];
      System.arraycopy(ctrDamageHolders, 5, newValHolder, 0, len);
      dupUnitValues.setFieldValue(UnitField.UNIT_DAMAGE_VAO, newValHolder);

    }
    // Genset damages are fetched now but only used after the container damage forms are filled,
    // because they replace the damage array in unitValues.
    ValueHolder[] gensetDamageHolders = (ValueHolder[]) invBizFacade.getAccessoryDamages(inContext.getUserContext(), unitGkey);

    // Each call fills one form from the same unitValues. Fields that a form does not list, or that
    // have no mapping, are left alone.
    populateFormFields(inContext, "MRI002", inOutProgramData, unitValues);
    populateFormFields(inContext, "MRI004", inOutProgramData, unitValues);
    populateFormFields(inContext, "MRI005", inOutProgramData, unitValues);
    populateFormFields(inContext, "MRI010", inOutProgramData, unitValues);
    populateFormFields(inContext, "MRI011", inOutProgramData, unitValues);

    populateFormFields(inContext, "MRI008", inOutProgramData, unitValues);

    populateFormFields(inContext, "MRI006", inOutProgramData, unitValues);

    populateFormFields(inContext, "MRI012", inOutProgramData, unitValues);

    populateFormFields(inContext, "MRI014", inOutProgramData, unitValues);

    // Only one of the two damage forms is filled, chosen by whether damage codes are configured.
    // In both cases the numbered fields come from unitValues and the overflow from dupUnitValues.
    if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
      populateFormFields(inContext, "MRI016", inOutProgramData, unitValues);
      InventoryMobileUtil.setMoreDamagesFormFields(inContext, inOutProgramData, "MRI016", dupUnitValues, ctrDamageHolders, MOBILE_FIELDS_MAP);
    } else {
      populateFormFields(inContext, "MRI003", inOutProgramData, unitValues);
      InventoryMobileUtil.setMoreDamagesFormFields(inContext, inOutProgramData, "MRI003", dupUnitValues, ctrDamageHolders, MOBILE_FIELDS_MAP);
    }

    populateFormFields(inContext, "MRI018", inOutProgramData, unitValues);
    populateFormFields(inContext, "MRI020", inOutProgramData, unitValues);


    // The slave values are also stored in the user session under "unitSlaveValues" for use outside
    // this method.
    ValueHolder unitSlaveValues = InventoryMobileUtil.getUnitSlavesVao(unitGkey, inContext);
    N4MobileUtil.setLocalMapInUserSession("unitSlaveValues",unitSlaveValues);
    FieldChanges bundleFc = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MRI009", true);
    // The bundle ids are the keys of this map. Its values are not used here.
    Map map = (HashMap) unitSlaveValues.getFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES);
    Set<String> bundleIds = null;
    if(map != null ){
      bundleIds =  map.keySet();
    }
    if (bundleFc != null && bundleIds != null) {
      Iterator bundleIterator = bundleIds.iterator();
      int bundleIndex = 0;
      // Bundle ids fill MR_BUNDLE_I_D1 to MR_BUNDLE_I_D7 in the map's iteration order, which a
      // HashMap does not define. Beyond seven, the rest are ignored. Each id is written as both
      // the prior and the new value.
      while(bundleIterator.hasNext() && bundleIndex < BUNDLE_ID_LIST.size()){
        Object bundleId = bundleIterator.next();
        bundleFc.setFieldChange(BUNDLE_ID_LIST.get(bundleIndex).getQualifiedMetafieldId(),bundleId,bundleId);
        bundleIndex++;
      }
    }
    inOutProgramData.put("MRI009", bundleFc);

    InventoryMobileUtil.populateUfvFlexFieldForm(inContext, inUfvGkey, "MRIUFVLoadDisFlexfileds", inOutProgramData);
    // The genset pass reuses the container damage mapping: the damage array in unitValues is
    // replaced with genset damages, so numbered fields on MRI024 read from it. Any form populated
    // after this point sees genset damages under UNIT_DAMAGE_VAO.
    if (gensetDamageHolders != null) {
      // A fresh empty copy is used, so with five or fewer genset damages the more-damages step
      // gets no UNIT_DAMAGE_VAO at all. With more than five, it gets entries from the sixth on.
      dupUnitValues = new ValueObject(null);
      unitValues.setFieldValue(UnitField.UNIT_DAMAGE_VAO, gensetDamageHolders);
      if (gensetDamageHolders.length > 5) {
        int len = gensetDamageHolders.length - 5;
        ValueHolder[] newValHolder = new ValueHolder[len];
        System.arraycopy(gensetDamageHolders, 5, newValHolder, 0, len);
        dupUnitValues.setFieldValue(UnitField.UNIT_DAMAGE_VAO, newValHolder);
      }
      populateFormFields(inContext, "MRI024", inOutProgramData, unitValues);
      InventoryMobileUtil.setMoreDamagesFormFields(inContext, inOutProgramData, "MRI024", dupUnitValues, gensetDamageHolders, MOBILE_FIELDS_MAP);

    }
    PlacardedEnum uePlacarded = (PlacardedEnum) (unitValues.getFieldValue(UnitField.UNIT_UE_PLACARDED));
    if (uePlacarded != null) {
      N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI015", RailMobileGuiMetafield.MR_IS_PLACARDED, uePlacarded.getKey());
    }

    String stowPos = null;
    // With no UFV key, stowPos stays null and that null is still passed on to set the stow
    // position.
    if(inUfvGkey != null) {
      stowPos = invBizFacade.getStowPositionByUnitDigitsForRailLoadDisch(inContext.getUserContext(), inUfvGkey);
    }
    RailInspMobileUtil.setStowPositionInVariform(inOutProgramData,stowPos);

    String stowFact = null;
    String thePOD = null;
    if (inUfvGkey != null) {
      // From here stowPos holds the stow factor; the stow position was already written above. Stow
      // factor and POD are written to MRI018 only if those fields are rendered there.
      stowPos = invBizFacade.getUfvStowFactor(inContext.getUserContext(), inUfvGkey);
      thePOD = invBizFacade.getUfvPOD(inContext.getUserContext(), inUfvGkey);
      if (N4MobileUtil.getRendered(variformID, RailMobileGuiMetafield.MR_STOW_FACTOR)) {
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, variformID, RailMobileGuiMetafield.MR_STOW_FACTOR, stowPos);
      }
      if (N4MobileUtil.getRendered(variformID, RailMobileGuiMetafield.MR_POD)) {
        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, variformID, RailMobileGuiMetafield.MR_POD, thePOD);
      }
    }

    Set<Placard> obsPlacardSet = invBizFacade.getUnitObservedPlacards(inContext.getUserContext(), unitGkey);
    if ((obsPlacardSet != null) && (!obsPlacardSet.isEmpty())) {
      int placardIndex = 0;

      // Placards fill PLACARD_FIELDS in the Set's iteration order, one slot per placard.
      // findPlacardGkey returns null when the text matches no placard or several, and that null is
      // still passed to the converter.
      for (Placard obsPlacard : obsPlacardSet) {
        String placardText = obsPlacard.getPlacardText();
        Long placardGkey = findPlacardGkey(placardText);
        Object value = _mobileValueConvertor.convertValue(inContext, InspectionMobileHelper.PLACARD_FIELDS[placardIndex], placardGkey);

        N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI007", InspectionMobileHelper.PLACARD_FIELDS[placardIndex++], value);
      }
    }

    // Fixed unit labels are written after the forms are filled, so they take the place of any
    // value that populateFormFields wrote for these fields.
    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI010", RailMobileGuiMetafield.MR_TARE_WEIGHT_UNIT, WEIGHT_UNIT);
    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI010", RailMobileGuiMetafield.MR_SAFE_WEIGHT_UNIT, WEIGHT_UNIT);

    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_SIZE_UNITS, LENGTH_UNIT);

    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI004", RailMobileGuiMetafield.MR_TEMPERATURE_UNIT, TEMPERATURE_UNIT);

    String acryId = (String) unitValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID);
    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI005", RailMobileGuiMetafield.MR_GENSET_ID, acryId);

    // The stored genset type is matched to a list value by its display label. For example, a
    // stored "X" matches the list value whose label is "X".
    Object acryType=unitValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
    if(acryType!=null) {
      Collection<LovValue> acryTypes = N4Mobile.getInstance().getLovValues("argoLov.acryEquipType",RailMobileGuiMetafield.MR_GENSET_TYPE.getFieldId());
      LovValue acryTypeVal=null;

      for (LovValue lv:acryTypes){
        if (acryType.equals(lv.getLabel(N4Mobile.getInstance().getRequestContext()))){
          acryTypeVal=lv;
          break;
        }
      }

      // Clients whose user agent contains "tek_html" keep the raw label. Other clients get a
      // value-and-label pair, but only when a matching list value was found.
      if(!N4MobileUtil.getBrowserUserAgent().contains("tek_html") && acryTypeVal!=null){
        acryType=new MobileLov(acryTypeVal.getValue(),acryTypeVal.getLabel(N4Mobile.getInstance().getRequestContext()));
      }

    }

    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI005", RailMobileGuiMetafield.MR_GENSET_TYPE, acryType);

    // Holds text is computed fresh for the unit on each call; see getHoldsText.
    N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MRI018", RailMobileGuiMetafield.MR_UNIT_HOLDS, getHoldsText(inContext, unitGkey));
    InventoryMobileUtil.populateUnitFlexFieldForm(inContext,unitGkey, "MRIUnitFlexFields", inOutProgramData);

  }

  /**
   * Joins the unit's holds and permissions texts with commas, skipping null and empty entries. For
   * example, ["A", null, "", "B"] gives "A,B". No entries gives "".
   */
  private String getHoldsText(WebRequestContext inContext, Serializable inUnitGKey) {
    IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
    StringBuilder holds = new StringBuilder();
    for (String placardText: invBizFacade.getHoldsPermissionsText(inContext.getUserContext(), inUnitGKey)) {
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
   * Does nothing when the form cannot be found or the program data has no FieldChanges for it.
   * Fields are taken from the form's CREATE action list, so a field missing from that list is
   * never filled even if it is mapped.
   */
  private void populateFormFields(WebRequestContext inContext, String inVariformId, Map<String, FieldChanges> inProgramData, ValueHolder inVao) {
    FormProvider formProvider = inContext.getFormProvider();
    Form form = formProvider.findForm(inContext, inVariformId, formProvider);
    FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, inVariformId, true);
    if (form == null || fieldChanges == null) {
      return;
    }
    MetafieldIdList fields = form.getMetafieldIdList(FormAction.CREATE);
    for (MetafieldId mobileFieldId : fields) {
      // Read before the new value is set, so a prior value recorded earlier (such as the blanked
      // seals and ISO code) survives.
      FieldChange existing = fieldChanges.getFieldChange(mobileFieldId);
      Object value = getFieldValue(mobileFieldId, inVao);
      // A field with no mapping, or whose unit value is null, keeps whatever change it already
      // had.
      if (value == null) {
        continue;
      }
      value = _mobileValueConvertor.convertValue(inContext, mobileFieldId, value);

      if(mobileFieldId.equals(RailMobileGuiMetafield.MR_UNIT_FREIGHT_KIND)){
        // For "tek_html" clients, a converted value of "Empty" is sent as "MTY", for both freight
        // kind and tank rails.
        if(N4MobileUtil.getBrowserUserAgent().contains("tek_html") && value.equals("Empty")){
          value = "MTY";
        }
      }

      if(mobileFieldId.equals(RailMobileGuiMetafield.MR_TANK_RAILS)){
        if(N4MobileUtil.getBrowserUserAgent().contains("tek_html") && value.equals("Empty")){
          value = "MTY";
        }
      }

      // An existing change keeps its prior value and takes the new one. Otherwise the value is set
      // alone. A null from the converter removes any change for the field.
      if (existing != null) {
        fieldChanges.setFieldChange(mobileFieldId, existing.getPriorValue(), value);
      } else if (value != null) {
        fieldChanges.setFieldChange(mobileFieldId, value);
      } else {
        fieldChanges.removeFieldChange(mobileFieldId);
      }
      // The FieldChanges is put back into the map after each field, under the same variform id.
      inProgramData.put(inVariformId, fieldChanges);
    }

  }

  /**
   * Returns null when the field has no mapping or nothing is found. A direct field is read as is.
   * A compound id such as UNIT_DAMAGE_VAO plus DMGITEM_SEVERITY is resolved against one entry of
   * the damage array.
   */
  @Nullable
  private Object getFieldValue(MetafieldId inMobileFieldId, ValueHolder inVao) {
    MetafieldId metafieldId = getUnitMetafieldId(inMobileFieldId);

    if (metafieldId == null) {
      return null;
    }
    Object value = inVao.getFieldValue(metafieldId);
    if (value != null) {
      return value;
    }
    // Only when the direct lookup gives null and the id has a parent node. If the parent value is
    // not an array, that parent value itself is returned.
    if(metafieldId.getMfidExcludeRightMostNode()!=null){
      value=inVao.getFieldValue(metafieldId.getMfidExcludeRightMostNode());
      if(value instanceof ValueHolder[]){
        ValueHolder[] vaos= (ValueHolder[])value;
        try {
          // the last digit of the mobile field id is the 1-based index of the damage entry
          int vaoIndex = Integer.parseInt(inMobileFieldId.getFieldId().substring(inMobileFieldId.getFieldId().length()-1));
          // A field id ending in "3" reads vaos[2]. With only two damages it yields null. A
          // non-digit last character also yields null through the catch.
          if(vaoIndex<=vaos.length){
          ValueHolder vao=vaos[vaoIndex-1];
          value=vao.getFieldValue(metafieldId.getMfidRightMostNode());
          }
          else {
           value=null;
          }
        } catch (NumberFormatException e) {
          value=null;
        }
      }
    }
    return value;
  }

  /**
   * Returns the placard key only when exactly one placard has this text. Zero or several matches
   * give null.
   */
  @Nullable
  private Long findPlacardGkey(String inPlacardText) {
    DomainQuery dq = QueryUtils.createDomainQuery("Placard")
            .addDqPredicate(PredicateFactory.eq(InventoryField.PLACARD_TEXT, inPlacardText));
    QueryResult qr = N4Mobile.getInstance().processQuery(dq);
    if (qr.getTotalResultCount() == 1) {
      return (Long) qr.getValue(0, InventoryField.PLACARD_GKEY);
    }
    return null;
  }

  /**
   * Replaces the converter for all later calls on this instance, including both the form
   * population and the placard conversion.
   */
  @Override
  public void setValueConvertor(IMobileValueConvertor inMobileValueConvertor) {
    _mobileValueConvertor = inMobileValueConvertor;
  }

  /**
   * Maps each mobile form field to the unit metafield it is filled from, and is also passed to the
   * more-damages step. The numbered damage fields 1 to 5 share the same compound target, since the
   * index comes from the field id in getFieldValue. Some keys are put twice with the same target,
   * so the later put changes nothing.
   */
  public static final Map<MetafieldId, MetafieldId> MOBILE_FIELDS_MAP = new HashMap<MetafieldId, MetafieldId>();
  /**
   * The order of this list fixes which form slot each bundle id fills, and its size of seven caps
   * how many bundle ids are shown.
   */
  private static final List<MetafieldId> BUNDLE_ID_LIST;

  static {
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_OVER_AFT, UnitField.UNIT_OOG_BACK_CM);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_OVER_FWD, UnitField.UNIT_OOG_FRONT_CM);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_OVER_HEIGHT, UnitField.UNIT_OOG_TOP_CM);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_OVER_LEFT, UnitField.UNIT_OOG_LEFT_CM);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_OVER_RIGHT, UnitField.UNIT_OOG_RIGHT_CM);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_SEAL1, UnitField.UNIT_SEAL_NBR1);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_SEAL2, UnitField.UNIT_SEAL_NBR2);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_SEAL3, UnitField.UNIT_SEAL_NBR3);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_SEAL4, UnitField.UNIT_SEAL_NBR4);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_CONTAINER_NUMBER, UnitField.UNIT_ID);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_LINE_OPERATOR, UnitField.UNIT_LINE_OPERATOR);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_UNIT_FREIGHT_KIND, UnitField.UNIT_FREIGHT_KIND);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_I_S_O_CODE, UnitField.UNIT_PRIMARY_EQTYPE);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_I_S_O_TEXT, UnitField.UNIT_PRIMARY_EQTYPE_ID);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_NOTES, UnitField.UNIT_REMARK);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_REEFER_TEMPERATURE, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_UNIT_IS_POWERED, UnitField.UNIT_IS_POWERED);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_TARE_WEIGHT, UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_SAFE_WEIGHT, UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GROSS_WEIGHT, InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DOOR_DIRECTION, UnitField.UFV_DOOR_DIRECTION);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_CSC_DATE, UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_CSC_MNF_DATE, UnitField.UNIT_PRIMARY_EQ_BUILD_DATE);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_CONTAINER_GRADE, UnitField.UNIT_GRADE_I_D);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_M_R_STATUS, UnitField.UNIT_UE_MNR_STATUS);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_CONTAINER_MATERIAL_MADE_FROM, UnitField.UNIT_EQ_MATERIAL);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_IS_PLACARDED, UnitField.UNIT_UE_PLACARDED);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_S1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_GKEY));
    // Genset damage fields map to the same UNIT_DAMAGE_VAO parent as container damages. That is
    // why the genset pass works by swapping that array in the unit values.
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_Q1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L_N1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_W1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_D1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_LOCATION1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_S2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_Q2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L_N2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_W2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_D2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_LOCATION2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_S3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_Q3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L_N3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_W3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_D3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_LOCATION3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_S4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_Q4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L_N4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_W4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_D4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_LOCATION4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_S5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_Q5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_L_N5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_W5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_D5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_GENSET_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DAMAGE_LOCATION5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION));
    // Bundle fields also map to slave ids, so populateFormFields can fill them wherever a form
    // lists them. The bundle loop in populateProgramDataFromDB writes MRI009 from the bundle map
    // keys.
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D1, InventoryBizMetafield.UNIT_SLAVE_ID1);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D2, InventoryBizMetafield.UNIT_SLAVE_ID2);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D3, InventoryBizMetafield.UNIT_SLAVE_ID3);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D4, InventoryBizMetafield.UNIT_SLAVE_ID4);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D5, InventoryBizMetafield.UNIT_SLAVE_ID5);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D6, InventoryBizMetafield.UNIT_SLAVE_ID6);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_BUNDLE_I_D7, InventoryBizMetafield.UNIT_SLAVE_ID7);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_REEFER_TEMPERATURE, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_UNIT_IS_POWERED, UnitField.UNIT_IS_POWERED);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_NEW_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_NEW_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_NEW_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_NEW_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_NEW_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE));
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_FREIGHT_KIND, UnitField.UNIT_FREIGHT_KIND);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_CATEGORY, UnitField.UNIT_CATEGORY);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_I_M_D_G, InventoryBizMetafield.UNIT_WORST_HAZARD_CLASS);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_STOW_FACTOR, InventoryField.UFV_STOW_FACTOR);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_POD, InventoryField.RTG_P_O_D1);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_TANK_RAILS, UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
    MOBILE_FIELDS_MAP.put(RailMobileGuiMetafield.MR_DOOR_DIRECTION, UnitField.UFV_DOOR_DIRECTION);

    BUNDLE_ID_LIST = new ArrayList<MetafieldId>();
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D1);
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D2);
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D3);
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D4);
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D5);
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D6);
    BUNDLE_ID_LIST.add(RailMobileGuiMetafield.MR_BUNDLE_I_D7);
  }

  /**
   * Fixed unit labels written into the weight, size and temperature unit fields. The mapped weight
   * and size fields read the kg and cm unit values, and the mapped temperature reads the C value,
   * which matches these labels.
   */
  private static final String LENGTH_UNIT = "cm";
  private static final String WEIGHT_UNIT = "kg";
  private static final String TEMPERATURE_UNIT = "C";

  /**
   * Returns null for any field not in MOBILE_FIELDS_MAP. getFieldValue then returns null, and
   * populateFormFields leaves that field untouched.
   */
  @Override
  public MetafieldId getUnitMetafieldId(MetafieldId inMobileFieldId) {
    return MOBILE_FIELDS_MAP.get(inMobileFieldId);
  }
}
