// Stand-in for the platform's EDI message element EdiAttachedEquipment: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * Equipment attached to a container in an EDI message (a bundle).
 */
public class EdiAttachedEquipment {

    public String getAttachedEquipmentNbr() {
        return _attachedEquipmentNbr;
    }

    public void setAttachedEquipmentNbr(String inAttachedEquipmentNbr) {
        _attachedEquipmentNbr = inAttachedEquipmentNbr;
    }

    public String getAttachedEquipmentClass() {
        return _attachedEquipmentClass;
    }

    public void setAttachedEquipmentClass(String inAttachedEquipmentClass) {
        _attachedEquipmentClass = inAttachedEquipmentClass;
    }

    public String getAttachedEquipmentType() {
        return _attachedEquipmentType;
    }

    public void setAttachedEquipmentType(String inAttachedEquipmentType) {
        _attachedEquipmentType = inAttachedEquipmentType;
    }

    public String getAttachedEquipmentRfrType() {
        return _attachedEquipmentRfrType;
    }

    public void setAttachedEquipmentRfrType(String inAttachedEquipmentRfrType) {
        _attachedEquipmentRfrType = inAttachedEquipmentRfrType;
    }

    private String _attachedEquipmentNbr;
    private String _attachedEquipmentClass;
    private String _attachedEquipmentType;
    private String _attachedEquipmentRfrType;
}
