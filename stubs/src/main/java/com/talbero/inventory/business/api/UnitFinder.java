// Stand-in for the platform's unit finder bean ("unitFinder"): finds units and their facility visits in the entity store.
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds units by equipment and unit facility visits by digits. Digits match a unit id that equals them, ignoring case;
 * where no id equals them, every id that contains them matches. Searches by digits consider active visits, and
 * advised or departed ones where asked to.
 */
public class UnitFinder {

    /**
     * @param inIncludeDeparted true to find departed visits too
     * @return the visits (active, or departed where asked) whose unit matches the digits and is on a train or railcar
     * @throws BizViolation where no digits are given
     */
    public SearchResults findUfvOnRailByDigits(String inDigits, boolean inIncludeDeparted) throws BizViolation {
        return new SearchResults(findUfvKeys(inDigits, false, inIncludeDeparted, LocTypeEnum.TRAIN, LocTypeEnum.RAILCAR));
    }

    /**
     * @param inIncludeDeparted true to find departed visits too
     * @return the visits (active, or departed where asked) whose unit matches the digits and is in the yard or on a
     * train or railcar
     * @throws BizViolation where no digits are given
     */
    public SearchResults findUfvInYardAndOnTrainByDigits(String inDigits, boolean inIncludeDeparted) throws BizViolation {
        return new SearchResults(findUfvKeys(inDigits, false, inIncludeDeparted, LocTypeEnum.YARD, LocTypeEnum.TRAIN,
                LocTypeEnum.RAILCAR));
    }

    /**
     * @param inIncludeAdvised  true to find advised (future) visits too
     * @param inIncludeDeparted true to find departed visits too
     * @return the visits whose unit matches the digits, wherever the unit is
     * @throws BizViolation where no digits are given
     */
    public SearchResults findUfvByDigits(String inDigits, boolean inIncludeAdvised, boolean inIncludeDeparted)
            throws BizViolation {
        return new SearchResults(findUfvKeys(inDigits, inIncludeAdvised, inIncludeDeparted));
    }

    /**
     * As {@link #findUfvByDigits(String, boolean, boolean)}, of the units whose id equals the digits only.
     */
    public SearchResults findUfvByExactDigits(String inDigits, boolean inIncludeAdvised, boolean inIncludeDeparted)
            throws BizViolation {
        List<Serializable> keys = new ArrayList<>();
        for (Serializable key : findUfvKeys(inDigits, inIncludeAdvised, inIncludeDeparted)) {
            Unit unit = UnitFacilityVisit.hydrate(key).getUfvUnit();
            if (unit != null && inDigits.trim().equalsIgnoreCase(unit.getUnitId())) {
                keys.add(key);
            }
        }
        return new SearchResults(keys);
    }

    /**
     * @return the units of the equipment in the complex (any where null) of the category (any where null) that have an
     * advised visit, each once
     */
    public Collection<Unit> findAdvisedUnitsUsingEq(Complex inComplex, Equipment inEquipment, UnitCategoryEnum inCategory) {
        Set<Unit> units = new LinkedHashSet<>();
        for (UnitFacilityVisit ufv : findUfvsOfEquipment(null, inEquipment, false)) {
            Unit unit = ufv.getUfvUnit();
            Complex complex = unit.getUnitComplex();
            if (UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())
                    && (inCategory == null || inCategory.equals(unit.getUnitCategory()))
                    && (inComplex == null || complex == null || inComplex.getPrimaryKey().equals(complex.getPrimaryKey()))) {
                units.add(unit);
            }
        }
        return units;
    }

    /**
     * @return the units of the equipment in the complex (any where null), whatever their visit state
     */
    public Collection<Unit> findAllUnitsUsingEq(Complex inComplex, Equipment inEquipment) {
        List<Unit> units = new ArrayList<>();
        if (inEquipment == null) {
            return units;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEquipment.getPrimaryKey()));
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Unit unit = (Unit) o;
            Complex complex = unit.getUnitComplex();
            if (inComplex == null || complex == null || inComplex.getPrimaryKey().equals(complex.getPrimaryKey())) {
                units.add(unit);
            }
        }
        return units;
    }

    /**
     * @return the newest unit of the equipment in the complex (any where null) whose visit is over by its departure
     * (visit state DEPARTED), or null
     */
    public Unit findDepartedUnit(Complex inComplex, Equipment inEquipment) {
        Unit found = null;
        for (Unit unit : findAllUnitsUsingEq(inComplex, inEquipment)) {
            if (UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState())
                    && (found == null || unit.getUnitGkey() > found.getUnitGkey())) {
                found = unit;
            }
        }
        return found;
    }

    /**
     * @param inPageSize       the rows the platform fetches at once; every matching row is returned here, so the total
     *                         count is exact
     * @param inIncludeAdvised true to find advised (future) visits too
     * @return a row (UFV_GKEY, UFV_UNIT_ID) for each active (or advised, where asked) visit whose unit matches the digits;
     * none for empty digits
     */
    public QueryResult doUfvQuery(String inDigits, int inPageSize, boolean inIncludeAdvised) {
        List<ValueObject> rows = new ArrayList<>();
        if (inDigits != null && !inDigits.trim().isEmpty()) {
            for (UnitFacilityVisit ufv : findUfvs(inDigits, inIncludeAdvised, false)) {
                ValueObject row = new ValueObject("UnitFacilityVisit", ufv.getUfvGkey());
                row.setFieldValue(UnitField.UFV_GKEY, ufv.getUfvGkey());
                row.setFieldValue(UnitField.UFV_UNIT_ID, ufv.getUfvUnit().getUnitId());
                rows.add(row);
            }
        }
        return new QueryResultImpl(rows, Arrays.asList(UnitField.UFV_GKEY, UnitField.UFV_UNIT_ID));
    }

    /**
     * @return the newest active unit (visit state ACTIVE) of the equipment in the complex, or null
     */
    public Unit findActiveUnit(Complex inComplex, Equipment inEquipment) {
        if (inEquipment == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEquipment.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
        Unit found = null;
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Unit unit = (Unit) o;
            boolean sameComplex = inComplex == null || unit.getUnitComplex() == null
                    || inComplex.getPrimaryKey().equals(unit.getUnitComplex().getPrimaryKey());
            if (sameComplex && (found == null || unit.getUnitGkey() > found.getUnitGkey())) {
                found = unit;
            }
        }
        return found;
    }

    /**
     * @return the unit the equipment is attached to in the complex: its active unit, or null
     */
    public Unit findAttachedUnit(Complex inComplex, Equipment inEquipment) {
        return findActiveUnit(inComplex, inEquipment);
    }

    /**
     * @return the newest active unit of the equipment in the complex of the category (any where null), or null
     */
    public Unit findActiveUnit(Complex inComplex, Equipment inEquipment, UnitCategoryEnum inCategory) {
        Unit unit = findActiveUnit(inComplex, inEquipment);
        return unit != null && (inCategory == null || inCategory.equals(unit.getUnitCategory())) ? unit : null;
    }

    /**
     * @param inIncludeDeparted true to find departed visits too
     * @return the newest visit (active or advised) of the equipment's unit to the facility that arrives on the carrier
     * visit, or null
     */
    public UnitFacilityVisit findUfvByIbCarrier(Facility inFacility, Equipment inEquipment, CarrierVisit inIbCv,
                                                boolean inIncludeDeparted) {
        return findUfvByIbCarrier(inFacility, inEquipment, inIbCv, inIncludeDeparted, null);
    }

    /**
     * As the four-argument form, of a unit of the category (any where null).
     */
    public UnitFacilityVisit findUfvByIbCarrier(Facility inFacility, Equipment inEquipment, CarrierVisit inIbCv,
                                                boolean inIncludeDeparted, UnitCategoryEnum inCategory) {
        UnitFacilityVisit found = null;
        for (UnitFacilityVisit ufv : findUfvsOfEquipment(inFacility, inEquipment, inIncludeDeparted)) {
            if (inIbCv != null && inIbCv.equals(ufv.getUfvActualIbCv())
                    && (inCategory == null || inCategory.equals(ufv.getUfvUnit().getUnitCategory()))) {
                found = newer(found, ufv);
            }
        }
        return found;
    }

    /**
     * @return the newest live visit (active or advised) of the equipment's unit to the facility that leaves on the
     * carrier visit (actual, else intended), or null
     */
    public UnitFacilityVisit findLiveUfvByObCarrier(Facility inFacility, Equipment inEquipment, CarrierVisit inObCv) {
        UnitFacilityVisit found = null;
        for (UnitFacilityVisit ufv : findUfvsOfEquipment(inFacility, inEquipment, false)) {
            CarrierVisit obCv = ufv.getUfvActualObCv() != null ? ufv.getUfvActualObCv() : ufv.getUfvIntendedObCv();
            if (inObCv != null && inObCv.equals(obCv)) {
                found = newer(found, ufv);
            }
        }
        return found;
    }

    /**
     * @return the newest advised visit of the equipment's unit to the facility, or null
     */
    public UnitFacilityVisit findPreadvisedUnit(Facility inFacility, Equipment inEquipment) {
        UnitFacilityVisit found = null;
        for (UnitFacilityVisit ufv : findUfvsOfEquipment(inFacility, inEquipment, false)) {
            if (com.talbero.inventory.business.atoms.UfvTransitStateEnum.S10_ADVISED.equals(ufv.getUfvTransitState())) {
                found = newer(found, ufv);
            }
        }
        return found;
    }

    /**
     * @return the units whose declared inbound carrier visit is the visit
     */
    public List findAllUnitsByDeclaredIbCarrier(CarrierVisit inCv) {
        return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(UNIT_DECLARED_IB_CV, inCv == null ? null : inCv.getCvGkey())));
    }

    /**
     * @return the unit of the equipment in the complex with an advised visit arriving by land (truck or train), or null
     */
    public Unit findAdvisedUnitByLandModes(Complex inComplex, Equipment inEquipment) {
        UnitFacilityVisit found = null;
        for (UnitFacilityVisit ufv : findUfvsOfEquipment(null, inEquipment, false)) {
            CarrierVisit ibCv = ufv.getUfvActualIbCv();
            Complex complex = ufv.getUfvUnit().getUnitComplex();
            if (UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState()) && ibCv != null
                    && (LocTypeEnum.TRUCK.equals(ibCv.getCvCarrierMode()) || LocTypeEnum.TRAIN.equals(ibCv.getCvCarrierMode()))
                    && (inComplex == null || complex == null || inComplex.getPrimaryKey().equals(complex.getPrimaryKey()))) {
                found = newer(found, ufv);
            }
        }
        return found == null ? null : found.getUfvUnit();
    }

    /**
     * @return the visits (active or advised, and departed where asked) of the equipment's units to the facility (any
     * where null)
     */
    private static List<UnitFacilityVisit> findUfvsOfEquipment(Facility inFacility, Equipment inEquipment,
                                                              boolean inIncludeDeparted) {
        List<UnitFacilityVisit> ufvs = new ArrayList<>();
        if (inEquipment == null) {
            return ufvs;
        }
        List<UnitVisitStateEnum> states = new ArrayList<>(Arrays.asList(UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED));
        if (inIncludeDeparted) {
            states.add(UnitVisitStateEnum.DEPARTED);
        }
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(UFV_UNIT_EQUIPMENT, inEquipment.getEqGkey()))
                .addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, states));
        if (inFacility != null) {
            dq.addDqPredicate(PredicateFactory.eq(UFV_FACILITY, inFacility.getFcyGkey()));
        }
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            ufvs.add((UnitFacilityVisit) o);
        }
        return ufvs;
    }

    private static UnitFacilityVisit newer(UnitFacilityVisit inFound, UnitFacilityVisit inOther) {
        return inFound == null || inOther.getUfvGkey() > inFound.getUfvGkey() ? inOther : inFound;
    }

    private List<Serializable> findUfvKeys(String inDigits, boolean inIncludeAdvised, boolean inIncludeDeparted,
                                           LocTypeEnum... inPositionTypes) throws BizViolation {
        if (inDigits == null || inDigits.trim().isEmpty()) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_MORE_DIGITS, null, inDigits);
        }
        List<Serializable> keys = new ArrayList<>();
        for (UnitFacilityVisit ufv : findUfvs(inDigits, inIncludeAdvised, inIncludeDeparted, inPositionTypes)) {
            keys.add(ufv.getUfvGkey());
        }
        return keys;
    }

    /**
     * @return the visits in the states asked for, at a position of one of the types (any position where none given),
     * whose unit id equals the digits, or else contains them; oldest first
     */
    private static List<UnitFacilityVisit> findUfvs(String inDigits, boolean inIncludeAdvised, boolean inIncludeDeparted,
                                                    LocTypeEnum... inPositionTypes) {
        List<UnitVisitStateEnum> states = new ArrayList<>();
        states.add(UnitVisitStateEnum.ACTIVE);
        if (inIncludeAdvised) {
            states.add(UnitVisitStateEnum.ADVISED);
        }
        if (inIncludeDeparted) {
            states.add(UnitVisitStateEnum.DEPARTED);
        }
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, states));
        if (inPositionTypes.length > 0) {
            dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_LOC_TYPE, Arrays.asList(inPositionTypes)));
        }
        String digits = inDigits.trim().toUpperCase();
        List<UnitFacilityVisit> exact = new ArrayList<>();
        List<UnitFacilityVisit> partial = new ArrayList<>();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) o;
            String unitId = ufv.getUfvUnit() == null || ufv.getUfvUnit().getUnitId() == null ? ""
                    : ufv.getUfvUnit().getUnitId().toUpperCase();
            if (unitId.equals(digits)) {
                exact.add(ufv);
            } else if (unitId.contains(digits)) {
                partial.add(ufv);
            }
        }
        return exact.isEmpty() ? partial : exact;
    }

    private static final MetafieldId UFV_UNIT_EQUIPMENT = MetafieldIdFactory.valueOf("ufvUnit.unitEquipment");
    private static final MetafieldId UFV_FACILITY = MetafieldIdFactory.valueOf("ufvFacility");
    private static final MetafieldId UNIT_DECLARED_IB_CV = MetafieldIdFactory.valueOf("unitDeclaredIbCv");
}
