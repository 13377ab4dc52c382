// Stand-in for the platform's mobile inventory APIs (bean "inventoryMobileApi"): the unit finders of the mobile rail
// programs, and rail load and discharge, which the planning server would run and the host hands to the rail module.
package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The finders take the unit digits (EQ_ID_NBR_ONLY) and answer one row: QUERY_RESULT_COUNT (a Long) and UFV_GKEY (the
 * visit's key where one is found, the set of keys where several are). Rail load and discharge are handed to the rail
 * module's API names ralLoadToRail and ralDischargeFromRail.
 */
public class InventoryMobileApi {

    /**
     * Active visits of units on a train or railcar.
     */
    public void findUfvOnRailByDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        answer(inOutResponse, finder().findUfvOnRailByDigits(digits(inRequest), false).getFoundKeys());
    }

    /**
     * Active visits of units in the yard or on a train or railcar.
     */
    public void findUfvInYardAndOnTrainByDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        answer(inOutResponse, finder().findUfvInYardAndOnTrainByDigits(digits(inRequest), false).getFoundKeys());
    }

    /**
     * Active visits, not yet loaded, of units leaving by a (not generic) train.
     */
    public void findUfvDepartingByRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        answer(inOutResponse, departing(digits(inRequest), false));
    }

    /**
     * Active visits, not yet loaded, of units leaving by the generic carrier.
     */
    public void findUfvDepartingByGenericCarrier(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        answer(inOutResponse, departing(digits(inRequest), true));
    }

    /**
     * Active visits of units still on the train (or railcar) they arrived by.
     */
    public void findUfvArrivingByRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        List<Serializable> found = new ArrayList<>();
        for (Serializable key : finder().findUfvOnRailByDigits(digits(inRequest), false).getFoundKeys()) {
            UnitFacilityVisit ufv = ufv(key);
            CarrierVisit ib = ufv.getUfvActualIbCv();
            if (ib != null && LocTypeEnum.TRAIN.equals(ib.getCvCarrierMode())) {
                found.add(key);
            }
        }
        answer(inOutResponse, found);
    }

    /**
     * Loads the unit (UNIT_DIGITS) to the railcar slot (UNIT_STOW_POS: railcar id, "." and slot) for its outbound train.
     */
    public void railLoadThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String digits = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String position = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
        UnitFacilityVisit ufv = activeUfv(digits);
        CarrierVisit train = ufv.getUfvActualObCv() != null ? ufv.getUfvActualObCv() : ufv.getUfvIntendedObCv();
        if (train == null || train.getCvCvd() == null || position == null || position.trim().isEmpty()) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD_OR_OUTBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN, null, digits);
        }
        int dot = position.lastIndexOf('.');
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UNIT_LOAD_RAIL, train.getCvCvd().getPrimaryKey());
        changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, digits);
        changes.setFieldChange(UNIT_RAIL_CAR, dot < 0 ? position.trim() : position.substring(0, dot).trim());
        changes.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, dot < 0 ? null : position.substring(dot + 1).trim());
        railApi(inOutResponse, "ralLoadToRail", changes);
    }

    /**
     * Discharges each unit (UNIT_DIGITS) from its inbound train to the lane of the same index (RDT_LANE).
     */
    public void railDischargeThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String[] units = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        for (int i = 0; i < units.length; i++) {
            UnitFacilityVisit ufv = activeUfv(units[i]);
            CarrierVisit train = ufv.getUfvActualIbCv();
            if (train == null || train.getCvCvd() == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_ALREADY_IN_YARD_OR_INBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN, null, units[i]);
            }
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UNIT_DISCH_RAIL, train.getCvCvd().getPrimaryKey());
            changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, units[i]);
            changes.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, lanes == null || lanes.length <= i ? null : lanes[i]);
            railApi(inOutResponse, "ralDischargeFromRail", changes);
        }
    }

    private static void railApi(BizResponse inOutResponse, String inApiName, FieldChanges inChanges) {
        BizRequest request = new BizRequest(com.talbero.argo.ContextHelper.getThreadUserContext());
        request.addCrudOperation(new CrudOperation(null, CrudOperation.UPDATE, "UnitFacilityVisit", inChanges, null));
        MessageCollectorUtils.appendMessages(inOutResponse, CrudDelegate.executeBizRequest(request, inApiName));
    }

    private static List<Serializable> departing(String inDigits, boolean inGeneric) throws BizViolation {
        List<Serializable> found = new ArrayList<>();
        for (Serializable key : finder().findUfvByDigits(inDigits, false, false).getFoundKeys()) {
            UnitFacilityVisit ufv = ufv(key);
            CarrierVisit ob = ufv.getUfvActualObCv() != null ? ufv.getUfvActualObCv() : ufv.getUfvIntendedObCv();
            boolean byRail = ob != null && (LocTypeEnum.TRAIN.equals(ob.getCvCarrierMode()) || ob.isGenericCv());
            if (byRail && ob.isGenericCv() == inGeneric && !UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState())
                    && !UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState())) {
                found.add(key);
            }
        }
        return found;
    }

    private static void answer(BizResponse inOutResponse, List<Serializable> inKeys) {
        ValueObject row = new ValueObject("UnitFacilityVisit");
        row.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, (long) inKeys.size());
        if (inKeys.size() == 1) {
            row.setFieldValue(UnitField.UFV_GKEY, inKeys.get(0));
        } else if (!inKeys.isEmpty()) {
            Set<Serializable> keys = new LinkedHashSet<>(inKeys);
            row.setFieldValue(UnitField.UFV_GKEY, keys);
        }
        inOutResponse.setResult(row);
    }

    private static String digits(BizRequest inRequest) {
        FinderQuery query = (FinderQuery) inRequest.getDataQuery();
        return (String) query.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    }

    private static UnitFacilityVisit activeUfv(String inDigits) throws BizViolation {
        List<Serializable> keys = finder().findUfvByDigits(inDigits, false, false).getFoundKeys();
        if (keys.size() != 1) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, inDigits);
        }
        return ufv(keys.get(0));
    }

    private static UnitFacilityVisit ufv(Serializable inKey) {
        return (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inKey);
    }

    private static UnitFinder finder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /** The rail module's fields of its load and discharge APIs. */
    private static final MetafieldId UNIT_LOAD_RAIL = MetafieldIdFactory.valueOf("unitLoadRail");
    private static final MetafieldId UNIT_DISCH_RAIL = MetafieldIdFactory.valueOf("unitDischRail");
    private static final MetafieldId UNIT_RAIL_CAR = MetafieldIdFactory.valueOf("unitRailCar");
}
