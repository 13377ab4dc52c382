// Stand-in for the platform's EDI message element EdiVesselVisit: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A vessel visit of an EDI message: the vessel id and its convention, the voyages and flex values.
 */
public class EdiVesselVisit {

    public String getVesselId() {
        return _vesselId;
    }

    public void setVesselId(String inVesselId) {
        _vesselId = inVesselId;
    }

    public String getVesselIdConvention() {
        return _vesselIdConvention;
    }

    public String getInVoyageNbr() {
        return _inVoyageNbr;
    }

    public void setInVoyageNbr(String inInVoyageNbr) {
        _inVoyageNbr = inInVoyageNbr;
    }

    public String getOutVoyageNbr() {
        return _outVoyageNbr;
    }

    public void setOutVoyageNbr(String inOutVoyageNbr) {
        _outVoyageNbr = inOutVoyageNbr;
    }

    public VesselVisitFlexFields getVesselVisitFlexFields() {
        return _vesselVisitFlexFields;
    }

    /**
     * The flex values a message gives a vessel visit.
     */
    public static class VesselVisitFlexFields {
    }

    private String _vesselId;
    private String _vesselIdConvention;
    private String _inVoyageNbr;
    private String _outVoyageNbr;
    private VesselVisitFlexFields _vesselVisitFlexFields;
}
