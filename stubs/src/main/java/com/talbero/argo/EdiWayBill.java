// Stand-in for the platform's EDI message element EdiWayBill: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The way bill of a container in an EDI message: its number and date (a Calendar where given as a date).
 */
public class EdiWayBill {

    public String getWayBillNbr() {
        return _wayBillNbr;
    }

    public void setWayBillNbr(String inWayBillNbr) {
        _wayBillNbr = inWayBillNbr;
    }

    public Object getWayBillDate() {
        return _wayBillDate;
    }

    public void setWayBillDate(Object inWayBillDate) {
        _wayBillDate = inWayBillDate;
    }

    private String _wayBillNbr;
    private Object _wayBillDate;
}
