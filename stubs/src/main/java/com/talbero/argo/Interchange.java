// Stand-in for the platform's EDI message element Interchange: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The interchange header of an EDI message: number, sender, recipient, date and time (text).
 */
public class Interchange {

    public void setInterchangeNumber(String inInterchangeNumber) {
        _interchangeNumber = inInterchangeNumber;
    }

    public void setInterchangeSender(String inInterchangeSender) {
        _interchangeSender = inInterchangeSender;
    }

    public String getInterchangeSenderId() {
        return _interchangeSenderId;
    }

    public void setInterchangeSenderId(String inInterchangeSenderId) {
        _interchangeSenderId = inInterchangeSenderId;
    }

    public void setInterchangeReceipient(String inInterchangeReceipient) {
        _interchangeReceipient = inInterchangeReceipient;
    }

    public void setInterchangeReceipientId(String inInterchangeReceipientId) {
        _interchangeReceipientId = inInterchangeReceipientId;
    }

    public String getDate() {
        return _date;
    }

    public void setDate(String inDate) {
        _date = inDate;
    }

    public String getTime() {
        return _time;
    }

    public void setTime(String inTime) {
        _time = inTime;
    }

    private String _interchangeNumber;
    private String _interchangeSender;
    private String _interchangeSenderId;
    private String _interchangeReceipient;
    private String _interchangeReceipientId;
    private String _date;
    private String _time;
}
