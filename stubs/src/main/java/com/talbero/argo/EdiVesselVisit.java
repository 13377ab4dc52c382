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

    public void setVesselIdConvention(String inVesselIdConvention) {
        _vesselIdConvention = inVesselIdConvention;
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

    public void setVesselVisitFlexFields(VesselVisitFlexFields inVesselVisitFlexFields) {
        _vesselVisitFlexFields = inVesselVisitFlexFields;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public VesselVisitFlexFields addNewVesselVisitFlexFields() {
        _vesselVisitFlexFields = new VesselVisitFlexFields();
        return _vesselVisitFlexFields;
    }

    /**
     * The flex values a message gives a vessel visit.
     */
    public static class VesselVisitFlexFields {

        public String getVvFlexString01() {
            return _vvFlexString01;
        }

        public void setVvFlexString01(String inVvFlexString01) {
            _vvFlexString01 = inVvFlexString01;
        }

        public String getVvFlexString02() {
            return _vvFlexString02;
        }

        public void setVvFlexString02(String inVvFlexString02) {
            _vvFlexString02 = inVvFlexString02;
        }

        public String getVvFlexString03() {
            return _vvFlexString03;
        }

        public void setVvFlexString03(String inVvFlexString03) {
            _vvFlexString03 = inVvFlexString03;
        }

        private String _vvFlexString01;
        private String _vvFlexString02;
        private String _vvFlexString03;
    }

    private String _vesselId;
    private String _vesselIdConvention;
    private String _inVoyageNbr;
    private String _outVoyageNbr;
    private VesselVisitFlexFields _vesselVisitFlexFields;
}
