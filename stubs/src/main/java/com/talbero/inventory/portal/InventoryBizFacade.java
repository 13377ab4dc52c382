// Stand-in for the platform's inventory business facade (bean "inventoryBizFacade"): reads units, visits and their jobs.
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.web.UnitInspectionStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The inventory services on the entity store. A unit's observed placards and accessory damages are those its
 * inspections recorded; its IMDG classes and expected placards are those of its goods' hazard items; the host keeps
 * no holds or stow factors, so those come back empty. A piece of
 * handling equipment (CHE) is known by its short name: it works the work queues of that name.
 */
public class InventoryBizFacade implements IInventoryBizFacade {

    @Override
    public Object getAccessoryDamages(UserContext inUserContext, Serializable inUnitGkey) {
        return UnitInspectionStore.getValues(inUnitGkey).get(InventoryBizMetafield.ACCESSORY_DAMAGES_VAO);
    }

    /**
     * @return the position of the visit's last rail load or discharge job as railcar id and slot ("RC1.A"), or as the
     * position's id where it has no slot
     */
    @Override
    public String getStowPositionByUnitDigitsForRailLoadDisch(UserContext inUserContext, Serializable inUfvGkey) {
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        LocPosition position = null;
        for (WorkInstruction wi : ufv == null ? new ArrayList<WorkInstruction>() : WorkInstruction.findWorkInstructionsForUfv(ufv)) {
            if (WiMoveKindEnum.RailLoad.equals(wi.getWiMoveKind()) || WiMoveKindEnum.RailDisch.equals(wi.getWiMoveKind())) {
                position = wi.getWiPosition();
            }
        }
        if (position == null || position.getPosLocId() == null) {
            return null;
        }
        return position.getPosSlot() == null ? position.getPosLocId() : position.getPosLocId() + "." + position.getPosSlot();
    }

    /**
     * @return none: the host's units keep no stow factor
     */
    @Override
    public String getUfvStowFactor(UserContext inUserContext, Serializable inUfvGkey) {
        return null;
    }

    @Override
    public String getUfvPOD(UserContext inUserContext, Serializable inUfvGkey) {
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        Unit unit = ufv == null ? null : ufv.getUfvUnit();
        return unit == null || unit.getUnitRouting() == null || unit.getUnitRouting().getRtgPOD1() == null ? null
                : unit.getUnitRouting().getRtgPOD1().getPointId();
    }

    @Override
    public Set<Placard> getUnitObservedPlacards(UserContext inUserContext, Serializable inUnitGkey) {
        Set<Placard> placards = new LinkedHashSet<>();
        Object keys = UnitInspectionStore.getValues(inUnitGkey).get(InventoryField.UNIT_OBSERVED_PLACARDS);
        for (Object key : keys instanceof Collection ? (Collection) keys : new ArrayList()) {
            Placard placard = key instanceof Number
                    ? (Placard) HibernateApi.getInstance().get(Placard.class, (Serializable) key) : null;
            if (placard != null) {
                placards.add(placard);
            }
        }
        return placards;
    }

    @Override
    public Set<String> getUnitExpectedPlacardIds(UserContext inUserContext, Serializable inUnitGkey) {
        Set<String> placards = new LinkedHashSet<>();
        for (HazardItem item : hazardItems(inUnitGkey)) {
            placards.addAll(item.getHzrdiPlacards());
        }
        return placards;
    }

    @Override
    public List<String> getUnitGdsImdgTypes(UserContext inUserContext, Serializable inUnitGkey) {
        List<String> types = new ArrayList<>();
        for (HazardItem item : hazardItems(inUnitGkey)) {
            types.add(item.getHzrdiImdgClass() == null ? null : item.getHzrdiImdgClass().getKey());
        }
        return types;
    }

    /**
     * @return the hazard items of the unit's goods, in their order; none where the unit or its hazards are missing
     */
    private static List<HazardItem> hazardItems(Serializable inUnitGkey) {
        Unit unit = inUnitGkey == null ? null : (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
        Hazards hazards = unit == null || unit.getUnitGoods() == null ? null : unit.getUnitGoods().getGdsHazards();
        return hazards == null ? new ArrayList<HazardItem>() : hazards.getHzrdItems();
    }

    /**
     * @return none: the host keeps no holds or permissions (flags)
     */
    @Override
    public Iterable<String> getHoldsPermissionsText(UserContext inUserContext, Serializable inUnitGkey) {
        return new ArrayList<>();
    }

    /**
     * @return CHE_SHORT_NAME: the short name, where a work queue of that name exists; else null
     */
    @Override
    public Map getCheByShortName(UserContext inUserContext, String inShortName) {
        if (inShortName == null || !HibernateApi.getInstance().existsByDomainQuery(QueryUtils.createDomainQuery("WorkQueue")
                .addDqPredicate(PredicateFactory.eq(WQ_NAME, inShortName)))) {
            return null;
        }
        Map che = new HashMap();
        che.put(CHE_SHORT_NAME, inShortName);
        return che;
    }

    /** The key of the short name in a CHE's map. */
    public static final String CHE_SHORT_NAME = "CHE_SHORT_NAME";
    private static final MetafieldId WQ_NAME = MetafieldIdFactory.valueOf("wqName");
}
