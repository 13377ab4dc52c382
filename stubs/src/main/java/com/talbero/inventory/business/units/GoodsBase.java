// Stand-in for the platform's goods of a unit: what the unit carries and where it goes.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.inventory.business.imdg.Hazards;

import java.io.Serializable;

/**
 * A unit's goods: the commodity, its origin and destination, consignee and shipper, its hazards and its reefer
 * requirements.
 */
public class GoodsBase extends HibernatingComponent implements Serializable {

    public Object getFieldValue(MetafieldId inFieldId) {
        return FieldPaths.read(this, inFieldId);
    }

    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        FieldPaths.write(this, inFieldId, inFieldValue);
    }

    public Hazards getGdsHazards() {
        return gdsHazards;
    }

    public void setGdsHazards(Hazards inGdsHazards) {
        gdsHazards = inGdsHazards;
    }

    public Boolean getGdsIsHazardous() {
        return gdsIsHazardous;
    }

    public void setGdsIsHazardous(Boolean inGdsIsHazardous) {
        gdsIsHazardous = inGdsIsHazardous;
    }

    public String getGdsOrigin() {
        return gdsOrigin;
    }

    public void setGdsOrigin(String inGdsOrigin) {
        gdsOrigin = inGdsOrigin;
    }

    public String getGdsConsigneeAsString() {
        return gdsConsigneeAsString;
    }

    public void setGdsConsigneeAsString(String inGdsConsigneeAsString) {
        gdsConsigneeAsString = inGdsConsigneeAsString;
    }

    public String getGdsShipperAsString() {
        return gdsShipperAsString;
    }

    public void setGdsShipperAsString(String inGdsShipperAsString) {
        gdsShipperAsString = inGdsShipperAsString;
    }

    public String getGdsDestination() {
        return gdsDestination;
    }

    public void setGdsDestination(String inGdsDestination) {
        gdsDestination = inGdsDestination;
    }

    public Commodity getGdsCommodity() {
        return gdsCommodity;
    }

    public void setGdsCommodity(Commodity inGdsCommodity) {
        gdsCommodity = inGdsCommodity;
    }

    public ReeferRqmnts getGdsReeferRqmnts() {
        return gdsReeferRqmnts;
    }

    public void setGdsReeferRqmnts(ReeferRqmnts inGdsReeferRqmnts) {
        gdsReeferRqmnts = inGdsReeferRqmnts;
    }

    private String gdsDestination;
    private Commodity gdsCommodity;
    private ReeferRqmnts gdsReeferRqmnts;
    private Hazards gdsHazards;
    private Boolean gdsIsHazardous;
    private String gdsOrigin;
    private String gdsConsigneeAsString;
    private String gdsShipperAsString;
}
