// Stand-in for the platform's carrier visit phases.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * The phase of a carrier visit, in the order a visit passes through them.
 */
public class CarrierVisitPhaseEnum extends AtomizedEnum {

    public static final CarrierVisitPhaseEnum CREATED = new CarrierVisitPhaseEnum("CREATED");
    public static final CarrierVisitPhaseEnum INBOUND = new CarrierVisitPhaseEnum("INBOUND");
    public static final CarrierVisitPhaseEnum ARRIVED = new CarrierVisitPhaseEnum("ARRIVED");
    public static final CarrierVisitPhaseEnum WORKING = new CarrierVisitPhaseEnum("WORKING");
    public static final CarrierVisitPhaseEnum COMPLETE = new CarrierVisitPhaseEnum("COMPLETE");
    public static final CarrierVisitPhaseEnum DEPARTED = new CarrierVisitPhaseEnum("DEPARTED");
    public static final CarrierVisitPhaseEnum CLOSED = new CarrierVisitPhaseEnum("CLOSED");
    public static final CarrierVisitPhaseEnum CANCELED = new CarrierVisitPhaseEnum("CANCELED");
    public static final CarrierVisitPhaseEnum ARCHIVED = new CarrierVisitPhaseEnum("ARCHIVED");

    public static CarrierVisitPhaseEnum getEnum(String inKey) {
        return (CarrierVisitPhaseEnum) getEnum(CarrierVisitPhaseEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(CarrierVisitPhaseEnum.class);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCarrierVisitPhaseEnum";
    }

    private CarrierVisitPhaseEnum(String inKey) {
        super(inKey, "atom.CarrierVisitPhaseEnum." + inKey + ".description", "atom.CarrierVisitPhaseEnum." + inKey + ".code", "", "", "");
    }
}
