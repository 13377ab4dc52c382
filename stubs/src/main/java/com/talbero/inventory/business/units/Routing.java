// Stand-in for the platform's routing component of a unit: where the unit is to be discharged.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.HibernatingComponent;

/**
 * A unit's routing: its ports of load (original and last), of discharge (first and second) and optional ones, the
 * outbound visit declared for it, its carrier service, group and PIN number.
 */
public class Routing extends HibernatingComponent {

    public RoutingPoint getRtgPOD1() {
        return rtgPOD1;
    }

    public void setRtgPOD1(RoutingPoint inRtgPOD1) {
        rtgPOD1 = inRtgPOD1;
    }

    public RoutingPoint getRtgPOD2() {
        return rtgPOD2;
    }

    public void setRtgPOD2(RoutingPoint inRtgPOD2) {
        rtgPOD2 = inRtgPOD2;
    }

    public RoutingPoint getRtgPOL() {
        return rtgPOL;
    }

    public void setRtgPOL(RoutingPoint inRtgPOL) {
        rtgPOL = inRtgPOL;
    }

    public RoutingPoint getRtgOPL() {
        return rtgOPL;
    }

    public void setRtgOPL(RoutingPoint inRtgOPL) {
        rtgOPL = inRtgOPL;
    }

    /**
     * @return a copy of the routing with the same values
     */
    public Routing getDefensiveCopy() {
        Routing copy = new Routing();
        copy.setRtgPOD1(rtgPOD1);
        copy.setRtgPOD2(rtgPOD2);
        copy.setRtgPOL(rtgPOL);
        copy.setRtgOPL(rtgOPL);
        copy.setRtgDeclaredCv(rtgDeclaredCv);
        copy.setRtgCarrierService(rtgCarrierService);
        copy.setRtgGroup(rtgGroup);
        copy.setRtgOPT1(rtgOPT1);
        copy.setRtgOPT2(rtgOPT2);
        copy.setRtgOPT3(rtgOPT3);
        copy.setRtgPinNbr(rtgPinNbr);
        return copy;
    }

    public CarrierVisit getRtgDeclaredCv() {
        return rtgDeclaredCv;
    }

    public void setRtgDeclaredCv(CarrierVisit inRtgDeclaredCv) {
        rtgDeclaredCv = inRtgDeclaredCv;
    }

    public CarrierService getRtgCarrierService() {
        return rtgCarrierService;
    }

    public void setRtgCarrierService(CarrierService inRtgCarrierService) {
        rtgCarrierService = inRtgCarrierService;
    }

    public Group getRtgGroup() {
        return rtgGroup;
    }

    public void setRtgGroup(Group inRtgGroup) {
        rtgGroup = inRtgGroup;
    }

    public RoutingPoint getRtgOPT1() {
        return rtgOPT1;
    }

    public void setRtgOPT1(RoutingPoint inRtgOPT1) {
        rtgOPT1 = inRtgOPT1;
    }

    public RoutingPoint getRtgOPT2() {
        return rtgOPT2;
    }

    public void setRtgOPT2(RoutingPoint inRtgOPT2) {
        rtgOPT2 = inRtgOPT2;
    }

    public RoutingPoint getRtgOPT3() {
        return rtgOPT3;
    }

    public void setRtgOPT3(RoutingPoint inRtgOPT3) {
        rtgOPT3 = inRtgOPT3;
    }

    public String getRtgPinNbr() {
        return rtgPinNbr;
    }

    public void setRtgPinNbr(String inRtgPinNbr) {
        rtgPinNbr = inRtgPinNbr;
    }

    private RoutingPoint rtgPOD1;
    private RoutingPoint rtgPOD2;
    private RoutingPoint rtgPOL;
    private RoutingPoint rtgOPL;
    private CarrierVisit rtgDeclaredCv;
    private CarrierService rtgCarrierService;
    private Group rtgGroup;
    private RoutingPoint rtgOPT1;
    private RoutingPoint rtgOPT2;
    private RoutingPoint rtgOPT3;
    private String rtgPinNbr;
}
