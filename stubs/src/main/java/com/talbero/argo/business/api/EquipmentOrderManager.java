// Stand-in for the platform's equipment order manager bean ("equipmentOrderManager"): orders kept in the entity store.
package com.talbero.argo.business.api;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * Equipment orders (EqBaseOrder) and their items (EqBaseOrderItem) from the entity store. A unit is tied to an order
 * through its primary equipment: a booking's item is the equipment's departure order item, any other order's item its
 * arrival order item. Items carry no equipment type here, so a query by type does not filter on the type.
 */
public class EquipmentOrderManager implements IArgoEquipmentOrderManager {

    @Override
    public ValueObject getOrderDetails(Serializable inOrderGkey) {
        EqBaseOrder order = findOrder(inOrderGkey);
        if (order == null) {
            return null;
        }
        ValueObject details = new ValueObject(ORDER_ENTITY, order.getEqboGkey());
        details.setFieldValue(InventoryField.EQBO_SUB_TYPE, order.getEqboSubType());
        details.setFieldValue(InventoryBizMetafield.EQO_POL_GKEY, order.getEqoPol() == null ? null : order.getEqoPol().getPointGkey());
        details.setFieldValue(InventoryBizMetafield.EQO_POD1_GKEY, order.getEqoPod1() == null ? null : order.getEqoPod1().getPointGkey());
        return details;
    }

    @Override
    public Serializable getUniqueBookingGkey(ScopedBizUnit inLine, String inBookingNbr, CarrierVisit inObCv)
            throws BizViolation {
        DomainQuery dq = QueryUtils.createDomainQuery(ORDER_ENTITY)
                .addDqPredicate(PredicateFactory.eq(EQBO_NBR, inBookingNbr))
                .addDqPredicate(PredicateFactory.eq(EQBO_SUB_TYPE, EquipmentOrderSubTypeEnum.BOOK));
        if (inLine != null) {
            dq.addDqPredicate(PredicateFactory.eq(EQO_LINE, inLine.getBzuGkey()));
        }
        if (inObCv != null) {
            dq.addDqPredicate(PredicateFactory.eq(EQO_VESSEL_VISIT, inObCv.getCvGkey()));
        }
        Serializable[] keys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if (keys.length > 1) {
            throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inBookingNbr);
        }
        return keys.length == 1 ? keys[0] : null;
    }

    @Override
    public CarrierVisit getBookingVesselVisit(Serializable inBookingGkey) {
        EqBaseOrder booking = findOrder(inBookingGkey);
        return booking == null ? null : booking.getEqoVesselVisit();
    }

    @Override
    public ValueObject getOrderItemDetails(Serializable inOrderItemGkey) {
        EqBaseOrderItem item = findItem(inOrderItemGkey);
        return item == null ? null : new ValueObject(ITEM_ENTITY, item.getEqboiGkey());
    }

    @Override
    public DomainQuery getOrderItemsDqByEqType(Long inEqTypeGkey, Long inEqoGkey, Object[] inEqoiGkeys) {
        return getOrderItemDq(null, inEqoGkey)
                .addDqPredicate(PredicateFactory.in(EQBOI_GKEY, inEqoiGkeys == null ? new Object[0] : inEqoiGkeys));
    }

    @Override
    public DomainQuery getOrderItemDq(ValueHolder inFilter, Serializable inEqoGkey) {
        return QueryUtils.createDomainQuery(ITEM_ENTITY)
                .addDqPredicate(PredicateFactory.eq(EQBOI_ORDER, toKey(inEqoGkey)));
    }

    @Override
    public EquipmentOrderSubTypeEnum getEquipmentOrderSubType(Serializable inOrderGkey) {
        EqBaseOrder order = findOrder(inOrderGkey);
        return order == null ? null : order.getEqboSubType();
    }

    /**
     * The booking's item (where one is given) becomes the departure order item of the unit's primary equipment; the
     * unit takes the category given. A missing booking or item is a severe message of the response.
     */
    @Override
    public BizResponse preadviseExportFromBarge(Serializable inUfvGkey, Long inBookingGkey, Long inEqoiGkey,
                                                UnitCategoryEnum inCategory) {
        BizResponse response = new BizResponse();
        try {
            EqBaseOrder booking = findOrder(inBookingGkey);
            if (booking == null || !EquipmentOrderSubTypeEnum.BOOK.equals(booking.getEqboSubType())) {
                throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inBookingGkey);
            }
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
            Unit unit = ufv == null ? null : ufv.getUfvUnit();
            if (unit == null) {
                throw BizViolation.create(ArgoPropertyKeys.MISSING_REQD_PARM, null, inUfvGkey);
            }
            if (inEqoiGkey != null) {
                primaryUe(unit).setUeDepartureOrderItem(findItemOfOrder(booking, inEqoiGkey));
            }
            if (inCategory != null) {
                unit.updateCategory(inCategory);
            }
        } catch (BizViolation bv) {
            response.appendMessage(bv);
        }
        return response;
    }

    /**
     * The order's item (where one is given) becomes an order item of the unit's primary equipment: its departure order
     * item for a booking, else its arrival order item.
     */
    @Override
    public void preadviseEquipment(Serializable inOrderGkey, UnitFacilityVisit inUfv, Long inEqoiGkey)
            throws BizViolation {
        EqBaseOrder order = findOrder(inOrderGkey);
        if (order == null) {
            throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inOrderGkey);
        }
        if (inEqoiGkey == null) {
            return;
        }
        UnitEquipment ue = primaryUe(inUfv.getUfvUnit());
        EqBaseOrderItem item = findItemOfOrder(order, inEqoiGkey);
        if (EquipmentOrderSubTypeEnum.BOOK.equals(order.getEqboSubType())) {
            ue.setUeDepartureOrderItem(item);
        } else {
            ue.setUeArrivalOrderItem(item);
        }
    }

    @Override
    public Serializable createBooking(ScopedBizUnit inLine, String inBookingNbr, CarrierVisit inVesselVisit,
                                      com.talbero.argo.business.atoms.FreightKindEnum inFreightKind,
                                      com.talbero.argo.business.reference.RoutingPoint inPol,
                                      com.talbero.argo.business.reference.RoutingPoint inPod1,
                                      com.talbero.argo.business.reference.RoutingPoint inFurtherPod) {
        EqBaseOrder booking = new EqBaseOrder();
        booking.setEqboSubType(EquipmentOrderSubTypeEnum.BOOK);
        booking.setEqboNbr(inBookingNbr);
        booking.setEqoLine(inLine);
        booking.setEqoVesselVisit(inVesselVisit);
        booking.setEqoPol(inPol);
        booking.setEqoPod1(inPod1);
        HibernateApi.getInstance().save(booking);
        return booking.getEqboGkey();
    }

    /**
     * @return the key of a new release order of the line; the freight kind is not kept
     */
    @Override
    public Serializable createEro(ScopedBizUnit inLine, String inEroNbr,
                                  com.talbero.argo.business.atoms.FreightKindEnum inFreightKind) {
        EqBaseOrder ero = new EqBaseOrder();
        ero.setEqboSubType(EquipmentOrderSubTypeEnum.ERO);
        ero.setEqboNbr(inEroNbr);
        ero.setEqoLine(inLine);
        HibernateApi.getInstance().save(ero);
        return ero.getEqboGkey();
    }

    /**
     * @return the key of a new item of the order; its equipment type and quantity are not kept
     */
    @Override
    public Serializable createEquipmentOrderItem(Serializable inOrderGkey,
                                                 com.talbero.argo.business.reference.EquipType inEqType, long inQuantity) {
        EqBaseOrder order = findOrder(inOrderGkey);
        if (order == null) {
            throw BizFailure.create(ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inOrderGkey);
        }
        EqBaseOrderItem item = new EqBaseOrderItem();
        item.setEqboiOrder(order);
        HibernateApi.getInstance().save(item);
        return item.getEqboiGkey();
    }

    /**
     * Preadvises an empty storage unit of the container to the thread's facility, of the order's line, with the order
     * item as its arrival order item.
     */
    @Override
    public void preadvisedStorageEmptyUnitForEro(Serializable inEqoiGkey, com.talbero.argo.business.reference.Container inCtr)
            throws BizViolation {
        EqBaseOrderItem item = findItem(inEqoiGkey);
        if (item == null) {
            throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inEqoiGkey);
        }
        com.talbero.argo.business.model.Facility facility = com.talbero.argo.ContextHelper.getThreadFacility();
        CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(facility.getFcyComplex());
        UnitFacilityVisit ufv = ((com.talbero.inventory.business.api.UnitManager) com.talbero.framework.business.Roastery
                .getBean("unitManager")).findOrCreatePreadvisedUnit(facility, inCtr.getEqIdFull(), inCtr.getEqEquipType(),
                UnitCategoryEnum.STORAGE, com.talbero.argo.business.atoms.FreightKindEnum.MTY,
                item.getEqboiOrder().getEqoLine(), generic, generic, com.talbero.argo.business.atoms.DataSourceEnum.TESTING, null);
        preadviseEquipment(item.getEqboiOrder().getEqboGkey(), ufv, item.getEqboiGkey());
    }

    private static UnitEquipment primaryUe(Unit inUnit) throws BizViolation {
        UnitEquipment ue = inUnit == null ? null : inUnit.getUnitPrimaryUe();
        if (ue == null) {
            throw BizViolation.create(ArgoPropertyKeys.NO_ACTIVE_EQUIPMENT, null, inUnit);
        }
        return ue;
    }

    private static EqBaseOrderItem findItemOfOrder(EqBaseOrder inOrder, Long inEqoiGkey) throws BizViolation {
        EqBaseOrderItem item = findItem(inEqoiGkey);
        if (item == null || item.getEqboiOrder() != inOrder) {
            throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_ORDER_NOT_FOUND, null, inEqoiGkey);
        }
        return item;
    }

    private static EqBaseOrder findOrder(Serializable inKey) {
        Long key = toKey(inKey);
        return key == null ? null : (EqBaseOrder) HibernateApi.getInstance().get(EqBaseOrder.class, key);
    }

    private static EqBaseOrderItem findItem(Serializable inKey) {
        Long key = toKey(inKey);
        return key == null ? null : (EqBaseOrderItem) HibernateApi.getInstance().get(EqBaseOrderItem.class, key);
    }

    /**
     * @return the key as a number: a number as it is, a text of digits parsed; null for anything else
     */
    private static Long toKey(Serializable inKey) {
        if (inKey instanceof Number) {
            return ((Number) inKey).longValue();
        }
        if (inKey instanceof String && ((String) inKey).trim().matches("\\d+")) {
            return Long.valueOf(((String) inKey).trim());
        }
        return null;
    }

    private static final String ORDER_ENTITY = "EqBaseOrder";
    private static final String ITEM_ENTITY = "EqBaseOrderItem";
    private static final MetafieldId EQBOI_GKEY = MetafieldIdFactory.valueOf("eqboiGkey");
    private static final MetafieldId EQBOI_ORDER = MetafieldIdFactory.valueOf("eqboiOrder");
    private static final MetafieldId EQBO_NBR = MetafieldIdFactory.valueOf("eqboNbr");
    private static final MetafieldId EQBO_SUB_TYPE = MetafieldIdFactory.valueOf("eqboSubType");
    private static final MetafieldId EQO_LINE = MetafieldIdFactory.valueOf("eqoLine");
    private static final MetafieldId EQO_VESSEL_VISIT = MetafieldIdFactory.valueOf("eqoVesselVisit");
}
