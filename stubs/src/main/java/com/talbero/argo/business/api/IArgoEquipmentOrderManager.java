// Stand-in for the platform's equipment order manager contract (bean "equipmentOrderManager"): bookings and release orders.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * Reads equipment orders (bookings, equipment release orders) and their items, and ties units to them. An order or
 * item key may be given as a number or as the text of one.
 */
public interface IArgoEquipmentOrderManager {

    /**
     * @return the key of the booking of the number (of the line, for the outbound visit, where they are given); null
     * where there is none
     * @throws BizViolation where more than one matches
     */
    Serializable getUniqueBookingGkey(ScopedBizUnit inLine, String inBookingNbr, CarrierVisit inObCv) throws BizViolation;

    /**
     * @return the vessel visit of the booking of the key, or null
     */
    CarrierVisit getBookingVesselVisit(Serializable inBookingGkey);

    /**
     * @return the order's values (its kind, port of load and port of discharge keys among them); null where there is no
     * order of the key
     */
    ValueObject getOrderDetails(Serializable inOrderGkey);

    /**
     * @return the item's values; null where there is no item of the key
     */
    ValueObject getOrderItemDetails(Serializable inOrderItemGkey);

    /**
     * @return a query of the items of the order among the items of the keys that take equipment of the type
     */
    DomainQuery getOrderItemsDqByEqType(Long inEqTypeGkey, Long inEqoGkey, Object[] inEqoiGkeys);

    /**
     * @return a query of the items of the order
     */
    DomainQuery getOrderItemDq(ValueHolder inFilter, Serializable inEqoGkey);

    /**
     * @return the kind of the order of the key; null where there is no such order
     */
    EquipmentOrderSubTypeEnum getEquipmentOrderSubType(Serializable inOrderGkey) throws BizViolation;

    /**
     * Ties the unit of the unit facility visit, an export arriving by barge, to the booking (and its item), with the
     * category given.
     *
     * @return the messages of the work
     */
    BizResponse preadviseExportFromBarge(Serializable inUfvGkey, Long inBookingGkey, Long inEqoiGkey,
                                         UnitCategoryEnum inCategory) throws BizViolation;

    /**
     * Ties the unit of the unit facility visit to the order (and its item) it arrives for.
     */
    void preadviseEquipment(Serializable inOrderGkey, UnitFacilityVisit inUfv, Long inEqoiGkey) throws BizViolation;

    /**
     * @return the key of a new booking of the line for the vessel visit, with its port of load and port of discharge;
     * the freight kind and the further port of discharge are not kept
     */
    Serializable createBooking(ScopedBizUnit inLine, String inBookingNbr, CarrierVisit inVesselVisit,
                               com.talbero.argo.business.atoms.FreightKindEnum inFreightKind,
                               com.talbero.argo.business.reference.RoutingPoint inPol,
                               com.talbero.argo.business.reference.RoutingPoint inPod1,
                               com.talbero.argo.business.reference.RoutingPoint inFurtherPod);

    Serializable createEro(ScopedBizUnit inLine, String inEroNbr, com.talbero.argo.business.atoms.FreightKindEnum inFreightKind);

    Serializable createEquipmentOrderItem(Serializable inOrderGkey, com.talbero.argo.business.reference.EquipType inEqType,
                                          long inQuantity);

    void preadvisedStorageEmptyUnitForEro(Serializable inEqoiGkey, com.talbero.argo.business.reference.Container inCtr)
            throws BizViolation;
}
