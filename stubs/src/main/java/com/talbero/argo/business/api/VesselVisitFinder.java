// Stand-in for the platform's vessel visit finder: finds (or makes a preliminary) vessel visit an EDI message names.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Vessel visits by vessel and voyage. The stand-in keeps no vessel visit details: the visit of vessel V on voyage N
 * is the vessel carrier visit of id "V-N" (of id "V" where no voyage is given).
 */
public class VesselVisitFinder {

    /**
     * @param inVesselIdConvention how the vessel is named; only its id is used here
     * @param inLine               the line the visit is for; not checked here
     * @return the visit of the vessel on the voyage at the facility, or null
     */
    public CarrierVisit findUniqueVesselVisitForEdi(Complex inComplex, Facility inFacility, String inVesselIdConvention,
                                                    String inVesselId, String inVoyageNbr, LineOperator inLine,
                                                    boolean inIsInbound, boolean inIsStrict) throws BizViolation {
        if (inVesselId == null || inVesselId.trim().isEmpty()) {
            throw BizViolation.create(PropertyKeyFactory.valueOf("EDI_VESSEL_ID_REQUIRED"), null);
        }
        return CarrierVisit.findVesselVisit(inFacility, visitId(inVesselId, inVoyageNbr));
    }

    /**
     * @return a new vessel visit (phase CREATED) of the vessel on the outbound voyage (else the inbound one)
     */
    public CarrierVisit createPreliminaryVesselVisitDetails(Facility inFacility, String inVesselIdConvention, String inVesselId,
                                                            String inIbVoyageNbr, String inObVoyageNbr) throws BizViolation {
        if (inVesselId == null || inVesselId.trim().isEmpty()) {
            throw BizViolation.create(PropertyKeyFactory.valueOf("EDI_VESSEL_ID_REQUIRED"), null);
        }
        CarrierVisit cv = new CarrierVisit();
        cv.setCvId(visitId(inVesselId, inObVoyageNbr != null ? inObVoyageNbr : inIbVoyageNbr));
        cv.setCvCarrierMode(LocTypeEnum.VESSEL);
        cv.setCvFacility(inFacility);
        cv.setCvComplex(inFacility == null ? null : inFacility.getFcyComplex());
        HibernateApi.getInstance().save(cv);
        return cv;
    }

    /**
     * The vessel's class and name and the further details of the visit are not kept by the stand-in.
     *
     * @return the vessel visit of the vessel on the outbound voyage (else the inbound one) at the facility, made where
     * there is none
     */
    public CarrierVisit createTestVesselVisit(Facility inFacility, String inVesselClassId, String inVesselId,
                                              String inVesselName, String inIbVoyageNbr, String inObVoyageNbr,
                                              String... inFurtherDetails) {
        return CarrierVisit.findOrCreateVesselVisit(inFacility,
                visitId(inVesselId, inObVoyageNbr != null ? inObVoyageNbr : inIbVoyageNbr));
    }

    private static String visitId(String inVesselId, String inVoyageNbr) {
        return inVoyageNbr == null || inVoyageNbr.trim().isEmpty() ? inVesselId.trim() : inVesselId.trim() + "-" + inVoyageNbr.trim();
    }
}
