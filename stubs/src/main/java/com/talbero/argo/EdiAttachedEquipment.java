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

    public void setAttachedEquipmentClass(String inAttachedEquipmentClass) {
        _attachedEquipmentClass = inAttachedEquipmentClass;
    }

    public void setAttachedEquipmentType(String inAttachedEquipmentType) {
        _attachedEquipmentType = inAttachedEquipmentType;
    }

    public void setAttachedEquipmentRfrType(String inAttachedEquipmentRfrType) {
        _attachedEquipmentRfrType = inAttachedEquipmentRfrType;
    }

    private String _attachedEquipmentNbr;
    private String _attachedEquipmentClass;
    private String _attachedEquipmentType;
    private String _attachedEquipmentRfrType;
}
