// Stand-in for the platform's EDI message element EdiCarrierVisit: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A carrier visit of an EDI message: a train visit or a vessel visit.
 */
public class EdiCarrierVisit {

    public EdiTrainVisit getEdiTrainVisit() {
        return _ediTrainVisit;
    }

    public void setEdiTrainVisit(EdiTrainVisit inEdiTrainVisit) {
        _ediTrainVisit = inEdiTrainVisit;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public EdiTrainVisit addNewEdiTrainVisit() {
        _ediTrainVisit = new EdiTrainVisit();
        return _ediTrainVisit;
    }

    public EdiVesselVisit getEdiVesselVisit() {
        return _ediVesselVisit;
    }

    public void setEdiVesselVisit(EdiVesselVisit inEdiVesselVisit) {
        _ediVesselVisit = inEdiVesselVisit;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public EdiVesselVisit addNewEdiVesselVisit() {
        _ediVesselVisit = new EdiVesselVisit();
        return _ediVesselVisit;
    }

    private EdiTrainVisit _ediTrainVisit;
    private EdiVesselVisit _ediVesselVisit;
}
