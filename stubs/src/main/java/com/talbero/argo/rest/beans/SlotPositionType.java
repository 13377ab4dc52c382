// Stand-in for the platform's REST slot position bean: a slot named by location type, block, row and column.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The name of a slot: the type of its location (e.g. RAILCAR), block (the railcar), row (the platform), column (the
 * slot on the platform) and the basic length of the equipment it takes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "slotPositionType")
public class SlotPositionType {

    public String getLocType() {
        return locType;
    }

    public void setLocType(String inLocType) {
        locType = inLocType;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String inBlock) {
        block = inBlock;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String inRow) {
        row = inRow;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String inColumn) {
        column = inColumn;
    }

    public String getBasicLength() {
        return basicLength;
    }

    public void setBasicLength(String inBasicLength) {
        basicLength = inBasicLength;
    }

    @XmlAttribute
    private String locType;
    @XmlAttribute
    private String block;
    @XmlAttribute
    private String row;
    @XmlAttribute
    private String column;
    @XmlAttribute
    private String basicLength;
}
