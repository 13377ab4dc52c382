// Stand-in for the platform's EDI message element ActivityTransactionDocument: a plain bean holding the values of the message.
package com.talbero.argo;

import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;

/**
 * An activity message: one activity of a container.
 */
public class ActivityTransactionDocument extends XmlAnyTypeImpl {

    /**
     * Makes new documents, as the message parser does.
     */
    public static final class Factory {

        private Factory() {
        }

        public static ActivityTransactionDocument newInstance() {
            return new ActivityTransactionDocument();
        }
    }

    public ActivityTransaction getActivityTransaction() {
        return _activityTransaction;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public ActivityTransaction addNewActivityTransaction() {
        _activityTransaction = new ActivityTransaction();
        return _activityTransaction;
    }

    /**
     * An activity: its event type id (UNIT_RAMP, UNIT_DERAMP), date, the container, carrier visits, commodity, hazards and flex values.
     */
    public static class ActivityTransaction {

        public String getEventTypeId() {
            return _eventTypeId;
        }

        public void setEventTypeId(String inEventTypeId) {
            _eventTypeId = inEventTypeId;
        }

        public java.util.Calendar getActivityDate() {
            return _activityDate;
        }

        public void setActivityDate(java.util.Calendar inActivityDate) {
            _activityDate = inActivityDate;
        }

        public EdiActivityContainer getEdiContainer() {
            return _ediContainer;
        }

        public void setEdiContainer(EdiActivityContainer inEdiContainer) {
            _ediContainer = inEdiContainer;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiActivityContainer addNewEdiContainer() {
            _ediContainer = new EdiActivityContainer();
            return _ediContainer;
        }

        public EdiCommodity getEdiCommodity() {
            return _ediCommodity;
        }

        public void setEdiCommodity(EdiCommodity inEdiCommodity) {
            _ediCommodity = inEdiCommodity;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiCommodity addNewEdiCommodity() {
            _ediCommodity = new EdiCommodity();
            return _ediCommodity;
        }

        public EdiCarrierVisit getEdiInboundVisit() {
            return _ediInboundVisit;
        }

        public void setEdiInboundVisit(EdiCarrierVisit inEdiInboundVisit) {
            _ediInboundVisit = inEdiInboundVisit;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiCarrierVisit addNewEdiInboundVisit() {
            _ediInboundVisit = new EdiCarrierVisit();
            return _ediInboundVisit;
        }

        public EdiCarrierVisit getEdiOutboundVisit() {
            return _ediOutboundVisit;
        }

        public void setEdiOutboundVisit(EdiCarrierVisit inEdiOutboundVisit) {
            _ediOutboundVisit = inEdiOutboundVisit;
        }

        public EdiFlexFields getEdiFlexFields() {
            return _ediFlexFields;
        }

        public void setEdiFlexFields(EdiFlexFields inEdiFlexFields) {
            _ediFlexFields = inEdiFlexFields;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiFlexFields addNewEdiFlexFields() {
            _ediFlexFields = new EdiFlexFields();
            return _ediFlexFields;
        }

        public EdiHazard[] getEdiHazardArray() {
            return _ediHazard.toArray(new EdiHazard[0]);
        }

        public void setEdiHazardArray(int inIndex, EdiHazard inEdiHazard) {
            _ediHazard.set(inIndex, inEdiHazard);
        }

        /**
         * Appends a new element and returns it.
         */
        public EdiHazard addNewEdiHazard() {
            EdiHazard element = new EdiHazard();
            _ediHazard.add(element);
            return element;
        }

        private String _eventTypeId;
        private java.util.Calendar _activityDate;
        private EdiActivityContainer _ediContainer;
        private EdiCommodity _ediCommodity;
        private EdiCarrierVisit _ediInboundVisit;
        private EdiCarrierVisit _ediOutboundVisit;
        private EdiFlexFields _ediFlexFields;
        private final java.util.List<EdiHazard> _ediHazard = new java.util.ArrayList<>();
    }

    private ActivityTransaction _activityTransaction;
}
