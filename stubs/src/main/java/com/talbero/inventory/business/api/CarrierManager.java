// Stand-in for the platform's carrier manager bean ("carrierManager"): moves a carrier visit and its units through phases.
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Changes the phase of a carrier visit and brings the units it carries along:
 * <ul>
 * <li>into an active phase (INBOUND, ARRIVED, WORKING, COMPLETE, DEPARTED): units advised on it as inbound carrier
 * become inbound and active;</li>
 * <li>ARRIVED / DEPARTED: the time given is the visit's ATA / ATD;</li>
 * <li>DEPARTED: units loaded on it as outbound carrier depart; with a next carrier visit each of them gets a visit at
 * that carrier's facility, arriving on it (inbound and active where that carrier is active, else advised), without
 * one the unit itself departs (unit visit state DEPARTED);</li>
 * <li>back from DEPARTED or CLOSED into an earlier active phase (recall): its departed units are loaded again.</li>
 * </ul>
 * Other phases (CREATED, CLOSED, CANCELED) change the visit only. A reroute sends the units arriving on a carrier visit
 * to another facility. The work runs inline, so no background job is
 * started and the job name returned is null.
 */
public class CarrierManager {

    /**
     * @param inFlag a setting of the platform's transition that this stand-in does not use
     * @return the name of the job that moved the units (it runs inline here)
     */
    public String transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum inNewPhase, CarrierVisit inCv, Date inTime,
                                                   boolean inFlag) throws BizViolation {
        return transitionCarrierAndUnitsOnboard(inNewPhase, inCv, inTime, inFlag, null);
    }

    /**
     * @param inFlag   a setting of the platform's transition that this stand-in does not use
     * @param inNextCv the carrier visit that takes departing units on to the next facility, or null
     * @return the name of the job that moved the units (it runs inline here)
     */
    public String transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum inNewPhase, CarrierVisit inCv, Date inTime,
                                                   boolean inFlag, CarrierVisit inNextCv) throws BizViolation {
        CarrierVisitPhaseEnum priorPhase = inCv.getCvVisitPhase();
        inCv.setCvVisitPhase(inNewPhase);
        if (inTime != null && CarrierVisitPhaseEnum.ARRIVED.equals(inNewPhase)) {
            inCv.setCvATA(inTime);
        }
        if (inTime != null && CarrierVisitPhaseEnum.DEPARTED.equals(inNewPhase)) {
            inCv.setCvATD(inTime);
        }
        if (isActive(inNewPhase)) {
            activateInboundUnits(inCv);
        }
        if (CarrierVisitPhaseEnum.DEPARTED.equals(inNewPhase)) {
            departOutboundUnits(inCv, inTime, inNextCv);
        } else if (isActive(inNewPhase) && isDepartedOrClosed(priorPhase)) {
            reloadDepartedUnits(inCv);
        }
        HibernateApi.getInstance().update(inCv);
        LOGGER.info("carrier visit " + inCv.getCvId() + " moved from phase " + priorPhase + " to " + inNewPhase);
        return "PHASE " + inCv.getCvId() + " " + inNewPhase.getKey();
    }

    /**
     * Sends the units arriving on the carrier visit (advised or inbound, not yet in the yard) to the new facility:
     * their visits become visits to that facility.
     *
     * @param inFlag a setting of the platform's reroute that this stand-in does not use
     * @return the name of the job that moved the units (it runs inline here)
     */
    public String rerouteUnitsOnboard(CarrierVisit inCv, Facility inNewFacility, boolean inFlag) {
        for (UfvTransitStateEnum state : new UfvTransitStateEnum[]{UfvTransitStateEnum.S10_ADVISED,
                UfvTransitStateEnum.S20_INBOUND}) {
            for (UnitFacilityVisit ufv : findUfvs(InventoryField.UFV_ACTUAL_IB_CV, inCv, state)) {
                ufv.setUfvFacility(inNewFacility);
                HibernateApi.getInstance().update(ufv);
            }
        }
        LOGGER.info("units arriving on carrier visit " + inCv.getCvId() + " rerouted to facility "
                + (inNewFacility == null ? null : inNewFacility.getFcyId()));
        return "REROUTE " + inCv.getCvId();
    }

    private void activateInboundUnits(CarrierVisit inCv) {
        for (UnitFacilityVisit ufv : findUfvs(InventoryField.UFV_ACTUAL_IB_CV, inCv, UfvTransitStateEnum.S10_ADVISED)) {
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
            HibernateApi.getInstance().update(ufv);
        }
    }

    private void departOutboundUnits(CarrierVisit inCv, Date inTime, CarrierVisit inNextCv) {
        for (UnitFacilityVisit ufv : findUfvs(InventoryField.UFV_ACTUAL_OB_CV, inCv, UfvTransitStateEnum.S60_LOADED)) {
            ufv.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
            ufv.setUfvVisitState(UnitVisitStateEnum.DEPARTED);
            ufv.setUfvTimeOut(inTime);
            HibernateApi.getInstance().update(ufv);
            if (inNextCv == null) {
                ufv.getUfvUnit().setUnitVisitState(UnitVisitStateEnum.DEPARTED);
            } else {
                UnitFacilityVisit nextUfv = new UnitFacilityVisit();
                nextUfv.setUfvUnit(ufv.getUfvUnit());
                nextUfv.setUfvFacility(inNextCv.getCvFacility());
                nextUfv.setUfvActualIbCv(inNextCv);
                if (isActive(inNextCv.getCvVisitPhase())) {
                    nextUfv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    nextUfv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
                }
                HibernateApi.getInstance().save(nextUfv);
            }
        }
    }

    private void reloadDepartedUnits(CarrierVisit inCv) {
        for (UnitFacilityVisit ufv : findUfvs(InventoryField.UFV_ACTUAL_OB_CV, inCv, UfvTransitStateEnum.S70_DEPARTED)) {
            ufv.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
            ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
            ufv.setUfvTimeOut(null);
            ufv.getUfvUnit().setUnitVisitState(UnitVisitStateEnum.ACTIVE);
            HibernateApi.getInstance().update(ufv);
        }
    }

    private static List<UnitFacilityVisit> findUfvs(MetafieldId inCarrierField, CarrierVisit inCv,
                                                    UfvTransitStateEnum inTransitState) {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(inCarrierField, inCv.getCvGkey()))
                .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_TRANSIT_STATE, inTransitState));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    private static boolean isActive(CarrierVisitPhaseEnum inPhase) {
        return ACTIVE_PHASES.contains(inPhase);
    }

    private static boolean isDepartedOrClosed(CarrierVisitPhaseEnum inPhase) {
        return CarrierVisitPhaseEnum.DEPARTED.equals(inPhase) || CarrierVisitPhaseEnum.CLOSED.equals(inPhase);
    }

    private static final List<CarrierVisitPhaseEnum> ACTIVE_PHASES = Arrays.asList(CarrierVisitPhaseEnum.INBOUND,
            CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING, CarrierVisitPhaseEnum.COMPLETE,
            CarrierVisitPhaseEnum.DEPARTED);
    private static final Logger LOGGER = Logger.getLogger(CarrierManager.class);
}
