// Stand-in for the platform's EDI message element EdiContainer: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A container of an EDI message: its ids, type, state, weights (text with units), seals, routing ports, operators, reefer and out-of-gauge values, damages and special stows.
 */
public class EdiContainer {

    public String getContainerNbr() {
        return _containerNbr;
    }

    public void setContainerNbr(String inContainerNbr) {
        _containerNbr = inContainerNbr;
    }

    public String getContainerISOcode() {
        return _containerISOcode;
    }

    public void setContainerISOcode(String inContainerISOcode) {
        _containerISOcode = inContainerISOcode;
    }

    public void setEquipmentClass(String inEquipmentClass) {
        _equipmentClass = inEquipmentClass;
    }

    public String getContainerRfrType() {
        return _containerRfrType;
    }

    public void setContainerRfrType(String inContainerRfrType) {
        _containerRfrType = inContainerRfrType;
    }

    public void setContainerCheckDigit(String inContainerCheckDigit) {
        _containerCheckDigit = inContainerCheckDigit;
    }

    public void setContainerECNNumber(String inContainerECNNumber) {
        _containerECNNumber = inContainerECNNumber;
    }

    public String getContainerCategory() {
        return _containerCategory;
    }

    public void setContainerCategory(String inContainerCategory) {
        _containerCategory = inContainerCategory;
    }

    public String getContainerStatus() {
        return _containerStatus;
    }

    public void setContainerStatus(String inContainerStatus) {
        _containerStatus = inContainerStatus;
    }

    public String getContainerCurrentPositionSlot() {
        return _containerCurrentPositionSlot;
    }

    public void setContainerCurrentPositionSlot(String inContainerCurrentPositionSlot) {
        _containerCurrentPositionSlot = inContainerCurrentPositionSlot;
    }

    public String getContainerArrivedPositionSlot() {
        return _containerArrivedPositionSlot;
    }

    public void setContainerArrivedPositionSlot(String inContainerArrivedPositionSlot) {
        _containerArrivedPositionSlot = inContainerArrivedPositionSlot;
    }

    public String getContainerTareWt() {
        return _containerTareWt;
    }

    public void setContainerTareWt(String inContainerTareWt) {
        _containerTareWt = inContainerTareWt;
    }

    public String getContainerTareWtUnit() {
        return _containerTareWtUnit;
    }

    public void setContainerTareWtUnit(String inContainerTareWtUnit) {
        _containerTareWtUnit = inContainerTareWtUnit;
    }

    public String getContainerGrossWt() {
        return _containerGrossWt;
    }

    public void setContainerGrossWt(String inContainerGrossWt) {
        _containerGrossWt = inContainerGrossWt;
    }

    public String getContainerGrossWtUnit() {
        return _containerGrossWtUnit;
    }

    public void setContainerGrossWtUnit(String inContainerGrossWtUnit) {
        _containerGrossWtUnit = inContainerGrossWtUnit;
    }

    public String getContainerSafeWt() {
        return _containerSafeWt;
    }

    public void setContainerSafeWt(String inContainerSafeWt) {
        _containerSafeWt = inContainerSafeWt;
    }

    public String getContainerSafeWtUnit() {
        return _containerSafeWtUnit;
    }

    public void setContainerSafeWtUnit(String inContainerSafeWtUnit) {
        _containerSafeWtUnit = inContainerSafeWtUnit;
    }

    public void setContainerAssignedGateWt(String inContainerAssignedGateWt) {
        _containerAssignedGateWt = inContainerAssignedGateWt;
    }

    public void setContainerAssignedGateWtUnit(String inContainerAssignedGateWtUnit) {
        _containerAssignedGateWtUnit = inContainerAssignedGateWtUnit;
    }

    public void setContainerAssignedYardWt(String inContainerAssignedYardWt) {
        _containerAssignedYardWt = inContainerAssignedYardWt;
    }

    public void setContainerAssignedYardWtUnit(String inContainerAssignedYardWtUnit) {
        _containerAssignedYardWtUnit = inContainerAssignedYardWtUnit;
    }

    public void setContainerBookedWt(String inContainerBookedWt) {
        _containerBookedWt = inContainerBookedWt;
    }

    public void setContainerBookedWtUnit(String inContainerBookedWtUnit) {
        _containerBookedWtUnit = inContainerBookedWtUnit;
    }

    public String getContainerIntendedOutboundMode() {
        return _containerIntendedOutboundMode;
    }

    public void setContainerIntendedOutboundMode(String inContainerIntendedOutboundMode) {
        _containerIntendedOutboundMode = inContainerIntendedOutboundMode;
    }

    public String getContainerIntendedOutboundId() {
        return _containerIntendedOutboundId;
    }

    public void setContainerIntendedOutboundId(String inContainerIntendedOutboundId) {
        _containerIntendedOutboundId = inContainerIntendedOutboundId;
    }

    public String getContainerGroupCode() {
        return _containerGroupCode;
    }

    public void setContainerGroupCode(String inContainerGroupCode) {
        _containerGroupCode = inContainerGroupCode;
    }

    public void setContainerCSCExpiry(String inContainerCSCExpiry) {
        _containerCSCExpiry = inContainerCSCExpiry;
    }

    public void setContainerCondition(String inContainerCondition) {
        _containerCondition = inContainerCondition;
    }

    public void setContainerMnRStatus(String inContainerMnRStatus) {
        _containerMnRStatus = inContainerMnRStatus;
    }

    public String getContainerMaterial() {
        return _containerMaterial;
    }

    public String getContainerSealNumber1() {
        return _containerSealNumber1;
    }

    public void setContainerSealNumber1(String inContainerSealNumber1) {
        _containerSealNumber1 = inContainerSealNumber1;
    }

    public String getContainerSealNumber2() {
        return _containerSealNumber2;
    }

    public void setContainerSealNumber2(String inContainerSealNumber2) {
        _containerSealNumber2 = inContainerSealNumber2;
    }

    public String getContainerSealNumber3() {
        return _containerSealNumber3;
    }

    public void setContainerSealNumber3(String inContainerSealNumber3) {
        _containerSealNumber3 = inContainerSealNumber3;
    }

    public String getContainerSealNumber4() {
        return _containerSealNumber4;
    }

    public void setContainerSealNumber4(String inContainerSealNumber4) {
        _containerSealNumber4 = inContainerSealNumber4;
    }

    public void setContainerHeight(String inContainerHeight) {
        _containerHeight = inContainerHeight;
    }

    public String getContainerInbondStatus() {
        return _containerInbondStatus;
    }

    public String getContainerRemark() {
        return _containerRemark;
    }

    public String getContainerSpecialStow() {
        return _containerSpecialStow;
    }

    public Boolean getIsOog() {
        return _isOog;
    }

    public void setIsOog(Boolean inIsOog) {
        _isOog = inIsOog;
    }

    public Boolean getIsHazardous() {
        return _isHazardous;
    }

    public void setIsHazardous(Boolean inIsHazardous) {
        _isHazardous = inIsHazardous;
    }

    public EdiOperator getContainerOperator() {
        return _containerOperator;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public EdiOperator addNewContainerOperator() {
        _containerOperator = new EdiOperator();
        return _containerOperator;
    }

    public EdiOwner getContainerOwner() {
        return _containerOwner;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public EdiOwner addNewContainerOwner() {
        _containerOwner = new EdiOwner();
        return _containerOwner;
    }

    public EdiOperator getContainerPreviousOperator() {
        return _containerPreviousOperator;
    }

    public EdiVerifiedGrossMass getContainerVerifiedGrossMass() {
        return _containerVerifiedGrossMass;
    }

    public void setContainerVerifiedGrossMass(EdiVerifiedGrossMass inContainerVerifiedGrossMass) {
        _containerVerifiedGrossMass = inContainerVerifiedGrossMass;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public EdiVerifiedGrossMass addNewContainerVerifiedGrossMass() {
        _containerVerifiedGrossMass = new EdiVerifiedGrossMass();
        return _containerVerifiedGrossMass;
    }

    public Dimension getDimension() {
        return _dimension;
    }

    public void setDimension(Dimension inDimension) {
        _dimension = inDimension;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Dimension addNewDimension() {
        _dimension = new Dimension();
        return _dimension;
    }

    public Temperature getTemperature() {
        return _temperature;
    }

    public void setTemperature(Temperature inTemperature) {
        _temperature = inTemperature;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Temperature addNewTemperature() {
        _temperature = new Temperature();
        return _temperature;
    }

    public Port getLoadPort() {
        return _loadPort;
    }

    public void setLoadPort(Port inLoadPort) {
        _loadPort = inLoadPort;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewLoadPort() {
        _loadPort = new Port();
        return _loadPort;
    }

    public Port getOriginalLoadPort() {
        return _originalLoadPort;
    }

    public void setOriginalLoadPort(Port inOriginalLoadPort) {
        _originalLoadPort = inOriginalLoadPort;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewOriginalLoadPort() {
        _originalLoadPort = new Port();
        return _originalLoadPort;
    }

    public Port getDischargePort1() {
        return _dischargePort1;
    }

    public void setDischargePort1(Port inDischargePort1) {
        _dischargePort1 = inDischargePort1;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewDischargePort1() {
        _dischargePort1 = new Port();
        return _dischargePort1;
    }

    public Port getDischargePort2() {
        return _dischargePort2;
    }

    public void setDischargePort2(Port inDischargePort2) {
        _dischargePort2 = inDischargePort2;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewDischargePort2() {
        _dischargePort2 = new Port();
        return _dischargePort2;
    }

    public Port getTransshipPort() {
        return _transshipPort;
    }

    public Port getOptionalPort1() {
        return _optionalPort1;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewOptionalPort1() {
        _optionalPort1 = new Port();
        return _optionalPort1;
    }

    public Port getOptionalPort2() {
        return _optionalPort2;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewOptionalPort2() {
        _optionalPort2 = new Port();
        return _optionalPort2;
    }

    public Port getOptionalPort3() {
        return _optionalPort3;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewOptionalPort3() {
        _optionalPort3 = new Port();
        return _optionalPort3;
    }

    public Damage[] getDamageArray() {
        return _damage.toArray(new Damage[0]);
    }

    public java.util.List<String> getSpecialStowInstructionsList() {
        return _specialStowInstructions;
    }

    private String _containerNbr;
    private String _containerISOcode;
    private String _equipmentClass;
    private String _containerRfrType;
    private String _containerCheckDigit;
    private String _containerECNNumber;
    private String _containerCategory;
    private String _containerStatus;
    private String _containerCurrentPositionSlot;
    private String _containerArrivedPositionSlot;
    private String _containerTareWt;
    private String _containerTareWtUnit;
    private String _containerGrossWt;
    private String _containerGrossWtUnit;
    private String _containerSafeWt;
    private String _containerSafeWtUnit;
    private String _containerAssignedGateWt;
    private String _containerAssignedGateWtUnit;
    private String _containerAssignedYardWt;
    private String _containerAssignedYardWtUnit;
    private String _containerBookedWt;
    private String _containerBookedWtUnit;
    private String _containerIntendedOutboundMode;
    private String _containerIntendedOutboundId;
    private String _containerGroupCode;
    private String _containerCSCExpiry;
    private String _containerCondition;
    private String _containerMnRStatus;
    private String _containerMaterial;
    private String _containerSealNumber1;
    private String _containerSealNumber2;
    private String _containerSealNumber3;
    private String _containerSealNumber4;
    private String _containerHeight;
    private String _containerInbondStatus;
    private String _containerRemark;
    private String _containerSpecialStow;
    private Boolean _isOog;
    private Boolean _isHazardous;
    private EdiOperator _containerOperator;
    private EdiOwner _containerOwner;
    private EdiOperator _containerPreviousOperator;
    private EdiVerifiedGrossMass _containerVerifiedGrossMass;
    private Dimension _dimension;
    private Temperature _temperature;
    private Port _loadPort;
    private Port _originalLoadPort;
    private Port _dischargePort1;
    private Port _dischargePort2;
    private Port _transshipPort;
    private Port _optionalPort1;
    private Port _optionalPort2;
    private Port _optionalPort3;
    private final java.util.List<Damage> _damage = new java.util.ArrayList<>();
    private final java.util.List<String> _specialStowInstructions = new java.util.ArrayList<>();
}
