// Stand-in for the platform's EDI message element RailWayBillTransactionDocument: a plain bean holding the values of the message.
package com.talbero.argo;

import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;

/**
 * One rail way bill transaction as a document of its own.
 */
public class RailWayBillTransactionDocument extends XmlAnyTypeImpl {

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public RailWayBillTransaction addNewRailWayBillTransaction() {
        _railWayBillTransaction = new RailWayBillTransaction();
        return _railWayBillTransaction;
    }

    /**
     * One way bill: message function, facility, railroads, vessel visit, booking and bill of lading numbers, the container and flex values.
     */
    public static class RailWayBillTransaction {

        public String getMsgFunction() {
            return _msgFunction;
        }

        public void setMsgFunction(String inMsgFunction) {
            _msgFunction = inMsgFunction;
        }

        public String getBookingNbr() {
            return _bookingNbr;
        }

        public String getBlNbr() {
            return _blNbr;
        }

        public void setBlNbr(String inBlNbr) {
            _blNbr = inBlNbr;
        }

        public EdiFacility getFacility() {
            return _facility;
        }

        public void setFacility(EdiFacility inFacility) {
            _facility = inFacility;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiFacility addNewFacility() {
            _facility = new EdiFacility();
            return _facility;
        }

        public EdiFacility getVesselCallFacility() {
            return _vesselCallFacility;
        }

        public void setVesselCallFacility(EdiFacility inVesselCallFacility) {
            _vesselCallFacility = inVesselCallFacility;
        }

        public EdiWayBill getEdiWayBill() {
            return _ediWayBill;
        }

        public void setEdiWayBill(EdiWayBill inEdiWayBill) {
            _ediWayBill = inEdiWayBill;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiWayBill addNewEdiWayBill() {
            _ediWayBill = new EdiWayBill();
            return _ediWayBill;
        }

        public RailRoad getEdiRailRoad() {
            return _ediRailRoad;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public RailRoad addNewEdiRailRoad() {
            _ediRailRoad = new RailRoad();
            return _ediRailRoad;
        }

        public RailRoad getEdiSecondaryRailRoad() {
            return _ediSecondaryRailRoad;
        }

        public EdiVesselVisit getEdiVesselVisit() {
            return _ediVesselVisit;
        }

        public void setEdiVesselVisit(EdiVesselVisit inEdiVesselVisit) {
            _ediVesselVisit = inEdiVesselVisit;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiVesselVisit addNewEdiVesselVisit() {
            _ediVesselVisit = new EdiVesselVisit();
            return _ediVesselVisit;
        }

        public EdiRailWayBillContainer getEdiRailWayBillContainer() {
            return _ediRailWayBillContainer;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiRailWayBillContainer addNewEdiRailWayBillContainer() {
            _ediRailWayBillContainer = new EdiRailWayBillContainer();
            return _ediRailWayBillContainer;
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

        /**
         * The container of a way bill with its commodity, hazards and attached equipment.
         */
        public static class EdiRailWayBillContainer {

            public EdiContainer getEdiContainer() {
                return _ediContainer;
            }

            public void setEdiContainer(EdiContainer inEdiContainer) {
                _ediContainer = inEdiContainer;
            }

            /**
             * Adds the element (in place of any present) and returns it.
             */
            public EdiContainer addNewEdiContainer() {
                _ediContainer = new EdiContainer();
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

            public EdiAttachedEquipment[] getEdiAttachedEquipmentArray() {
                return _ediAttachedEquipment.toArray(new EdiAttachedEquipment[0]);
            }

            public void setEdiAttachedEquipmentArray(int inIndex, EdiAttachedEquipment inEdiAttachedEquipment) {
                _ediAttachedEquipment.set(inIndex, inEdiAttachedEquipment);
            }

            /**
             * Appends a new element and returns it.
             */
            public EdiAttachedEquipment addNewEdiAttachedEquipment() {
                EdiAttachedEquipment element = new EdiAttachedEquipment();
                _ediAttachedEquipment.add(element);
                return element;
            }

            private EdiContainer _ediContainer;
            private EdiCommodity _ediCommodity;
            private final java.util.List<EdiHazard> _ediHazard = new java.util.ArrayList<>();
            private final java.util.List<EdiAttachedEquipment> _ediAttachedEquipment = new java.util.ArrayList<>();
        }

        private String _msgFunction;
        private String _bookingNbr;
        private String _blNbr;
        private EdiFacility _facility;
        private EdiFacility _vesselCallFacility;
        private EdiWayBill _ediWayBill;
        private RailRoad _ediRailRoad;
        private RailRoad _ediSecondaryRailRoad;
        private EdiVesselVisit _ediVesselVisit;
        private EdiRailWayBillContainer _ediRailWayBillContainer;
        private EdiFlexFields _ediFlexFields;
    }

    private RailWayBillTransaction _railWayBillTransaction;
}
