// Stand-in for the platform's EDI extract session record: what an extract is for and what it built.
package com.talbero.argo.business.portal;

import com.talbero.framework.query.business.SavedPredicate;
import org.apache.xmlbeans.XmlObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * An EDI extract session: the interchange and batch numbers, sender and recipient, the carrier visit extracted, the
 * time zone and end date, the user's filter and planned flag; filled by the extractor with the primary keys to
 * extract, the transaction set number reached, its builder, keywords and the documents built.
 */
public class EdiExtractDao {

    public String getInterchangeNbr() {
        return _interchangeNbr;
    }

    public String getBatchNbr() {
        return _batchNbr;
    }

    public void setBatchNbr(String inBatchNbr) {
        _batchNbr = inBatchNbr;
    }

    public String getInterchangeRecipientId() {
        return _interchangeRecipientId;
    }

    public String getInterchangeSenderId() {
        return _interchangeSenderId;
    }

    public void setInterchangeSenderId(String inInterchangeSenderId) {
        _interchangeSenderId = inInterchangeSenderId;
    }

    public Serializable getCvGkey() {
        return _cvGkey;
    }

    public void setCvGkey(Serializable inCvGkey) {
        _cvGkey = inCvGkey;
    }

    public Date getToDate() {
        return _toDate;
    }

    public void setToDate(Date inToDate) {
        _toDate = inToDate;
    }

    /**
     * @return the time zone of the extract (the JVM's where none was set)
     */
    public TimeZone getTimeZone() {
        return _timeZone == null ? TimeZone.getDefault() : _timeZone;
    }

    public void setTimeZone(TimeZone inTimeZone) {
        _timeZone = inTimeZone;
    }

    public Long getTransactionSetNbr() {
        return _transactionSetNbr;
    }

    public void setTransactionSetNbr(Long inTransactionSetNbr) {
        _transactionSetNbr = inTransactionSetNbr;
    }

    public SavedPredicate getSavedPredicate() {
        return _savedPredicate;
    }

    public boolean isPlannedFlagSet() {
        return _plannedFlagSet;
    }

    public Serializable[] getPrimaryKeys() {
        return _primaryKeys;
    }

    public void setPrimaryKeys(Serializable[] inPrimaryKeys) {
        _primaryKeys = inPrimaryKeys;
    }

    public Object getXmlBuilder() {
        return _xmlBuilder;
    }

    public void setXmlBuilder(Object inXmlBuilder) {
        _xmlBuilder = inXmlBuilder;
    }

    public void addKeyword(String inKeyword) {
        _keywords.add(inKeyword);
    }

    public List<String> getKeywords() {
        return _keywords;
    }

    public void setTransactionXmlDoc(XmlObject inTransactionXmlDoc) {
        _transactionXmlDoc = inTransactionXmlDoc;
    }

    public XmlObject getInterchangeXmlDoc() {
        return _interchangeXmlDoc;
    }

    public void setInterchangeXmlDoc(XmlObject inInterchangeXmlDoc) {
        _interchangeXmlDoc = inInterchangeXmlDoc;
    }

    private String _interchangeNbr;
    private String _batchNbr;
    private String _interchangeRecipientId;
    private String _interchangeSenderId;
    private Serializable _cvGkey;
    private Date _toDate;
    private TimeZone _timeZone;
    private Long _transactionSetNbr;
    private SavedPredicate _savedPredicate;
    private boolean _plannedFlagSet;
    private Serializable[] _primaryKeys;
    private Object _xmlBuilder;
    private final List<String> _keywords = new ArrayList<>();
    private XmlObject _transactionXmlDoc;
    private XmlObject _interchangeXmlDoc;
}
