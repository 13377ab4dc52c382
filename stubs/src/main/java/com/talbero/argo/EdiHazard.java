// Stand-in for the platform's EDI message element EdiHazard: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A hazard of a container in an EDI message.
 */
public class EdiHazard {

    public String getImdgClass() {
        return _imdgClass;
    }

    public void setImdgClass(String inImdgClass) {
        _imdgClass = inImdgClass;
    }

    public String getUnNbr() {
        return _unNbr;
    }

    public void setUnNbr(String inUnNbr) {
        _unNbr = inUnNbr;
    }

    public Boolean getLimitedQty() {
        return _limitedQty;
    }

    public void setLimitedQty(Boolean inLimitedQty) {
        _limitedQty = inLimitedQty;
    }

    public String getPackingGroup() {
        return _packingGroup;
    }

    public void setPackingGroup(String inPackingGroup) {
        _packingGroup = inPackingGroup;
    }

    public Boolean getMarinePollutants() {
        return _marinePollutants;
    }

    public void setMarinePollutants(Boolean inMarinePollutants) {
        _marinePollutants = inMarinePollutants;
    }

    public String getHazardProperName() {
        return _hazardProperName;
    }

    public void setHazardProperName(String inHazardProperName) {
        _hazardProperName = inHazardProperName;
    }

    public String getHazardTechnicalName() {
        return _hazardTechnicalName;
    }

    public void setHazardTechnicalName(String inHazardTechnicalName) {
        _hazardTechnicalName = inHazardTechnicalName;
    }

    public String getHazardQuantity() {
        return _hazardQuantity;
    }

    public void setHazardQuantity(String inHazardQuantity) {
        _hazardQuantity = inHazardQuantity;
    }

    public String getPackingInstruction() {
        return _packingInstruction;
    }

    public void setPackingInstruction(String inPackingInstruction) {
        _packingInstruction = inPackingInstruction;
    }

    public String getHazardWt() {
        return _hazardWt;
    }

    public void setHazardWt(String inHazardWt) {
        _hazardWt = inHazardWt;
    }

    public String getFlashPoint() {
        return _flashPoint;
    }

    public void setFlashPoint(String inFlashPoint) {
        _flashPoint = inFlashPoint;
    }

    public String getExplosiveClass() {
        return _explosiveClass;
    }

    public void setExplosiveClass(String inExplosiveClass) {
        _explosiveClass = inExplosiveClass;
    }

    public String getMedicalFirstAidGuideNbr() {
        return _medicalFirstAidGuideNbr;
    }

    public void setMedicalFirstAidGuideNbr(String inMedicalFirstAidGuideNbr) {
        _medicalFirstAidGuideNbr = inMedicalFirstAidGuideNbr;
    }

    public String getEmergencyScheduleNbr() {
        return _emergencyScheduleNbr;
    }

    public void setEmergencyScheduleNbr(String inEmergencyScheduleNbr) {
        _emergencyScheduleNbr = inEmergencyScheduleNbr;
    }

    public String getImdgPageNbr() {
        return _imdgPageNbr;
    }

    public void setImdgPageNbr(String inImdgPageNbr) {
        _imdgPageNbr = inImdgPageNbr;
    }

    public String getHazardLabel1() {
        return _hazardLabel1;
    }

    public void setHazardLabel1(String inHazardLabel1) {
        _hazardLabel1 = inHazardLabel1;
    }

    public String getHazardLabel2() {
        return _hazardLabel2;
    }

    public void setHazardLabel2(String inHazardLabel2) {
        _hazardLabel2 = inHazardLabel2;
    }

    public String getHazardLabel3() {
        return _hazardLabel3;
    }

    public void setHazardLabel3(String inHazardLabel3) {
        _hazardLabel3 = inHazardLabel3;
    }

    private String _imdgClass;
    private String _unNbr;
    private Boolean _limitedQty;
    private String _packingGroup;
    private Boolean _marinePollutants;
    private String _hazardProperName;
    private String _hazardTechnicalName;
    private String _hazardQuantity;
    private String _packingInstruction;
    private String _hazardWt;
    private String _flashPoint;
    private String _explosiveClass;
    private String _medicalFirstAidGuideNbr;
    private String _emergencyScheduleNbr;
    private String _imdgPageNbr;
    private String _hazardLabel1;
    private String _hazardLabel2;
    private String _hazardLabel3;
}
