// Stand-in for the platform's EDI message element RailConsistTransactionDocument: a plain bean holding the values of the message.
package com.talbero.argo;

import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;

/**
 * One rail consist transaction as a document of its own.
 */
public class RailConsistTransactionDocument extends XmlAnyTypeImpl {

    /**
     * Makes new documents, as the message parser does.
     */
    public static final class Factory {

        private Factory() {
        }

        public static RailConsistTransactionDocument newInstance() {
            return new RailConsistTransactionDocument();
        }
    }

    /**
     * This stub keeps the very object passed in, so later changes made through that reference
     * still show in the document. A setter generated by XMLBeans copies the value into its own
     * store instead.
     */
    public void setRailConsistTransaction(RailConsistTransaction inRailConsistTransaction) {
        _railConsistTransaction = inRailConsistTransaction;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public RailConsistTransaction addNewRailConsistTransaction() {
        _railConsistTransaction = new RailConsistTransaction();
        return _railConsistTransaction;
    }

    /**
     * One railcar of a consist: message header values, the train visit, the railcar visit and the containers on the car.
     */
    public static class RailConsistTransaction {

        public String getMsgFunction() {
            return _msgFunction;
        }

        public void setMsgFunction(String inMsgFunction) {
            _msgFunction = inMsgFunction;
        }

        public String getMsgReferenceNbr() {
            return _msgReferenceNbr;
        }

        public void setMsgReferenceNbr(String inMsgReferenceNbr) {
            _msgReferenceNbr = inMsgReferenceNbr;
        }

        public String getTransactionSetNbr() {
            return _transactionSetNbr;
        }

        public void setTransactionSetNbr(String inTransactionSetNbr) {
            _transactionSetNbr = inTransactionSetNbr;
        }

        public Object getMsgProducedDateTime() {
            return _msgProducedDateTime;
        }

        public void setMsgProducedDateTime(Object inMsgProducedDateTime) {
            _msgProducedDateTime = inMsgProducedDateTime;
        }

        public String getFacilityId() {
            return _facilityId;
        }

        public void setFacilityId(String inFacilityId) {
            _facilityId = inFacilityId;
        }

        public Interchange getInterchange() {
            return _interchange;
        }

        public void setInterchange(Interchange inInterchange) {
            _interchange = inInterchange;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public Interchange addNewInterchange() {
            _interchange = new Interchange();
            return _interchange;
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

        public EdiNextFacility getNextFacility() {
            return _nextFacility;
        }

        public void setNextFacility(EdiNextFacility inNextFacility) {
            _nextFacility = inNextFacility;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiNextFacility addNewNextFacility() {
            _nextFacility = new EdiNextFacility();
            return _nextFacility;
        }

        public EdiTrainVisit getEdiTrainVisit() {
            return _ediTrainVisit;
        }

        public void setEdiTrainVisit(EdiTrainVisit inEdiTrainVisit) {
            _ediTrainVisit = inEdiTrainVisit;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiTrainVisit addNewEdiTrainVisit() {
            _ediTrainVisit = new EdiTrainVisit();
            return _ediTrainVisit;
        }

        public EdiRailCarVisit getEdiRailCarVisit() {
            return _ediRailCarVisit;
        }

        public void setEdiRailCarVisit(EdiRailCarVisit inEdiRailCarVisit) {
            _ediRailCarVisit = inEdiRailCarVisit;
        }

        /**
         * Adds the element (in place of any present) and returns it.
         */
        public EdiRailCarVisit addNewEdiRailCarVisit() {
            _ediRailCarVisit = new EdiRailCarVisit();
            return _ediRailCarVisit;
        }

        public EdiRailCarContainer[] getEdiRailCarContainerArray() {
            return _ediRailCarContainer.toArray(new EdiRailCarContainer[0]);
        }

        /**
         * Appends a new element and returns it.
         */
        public EdiRailCarContainer addNewEdiRailCarContainer() {
            EdiRailCarContainer element = new EdiRailCarContainer();
            _ediRailCarContainer.add(element);
            return element;
        }

        /**
         * The railcar visit of a consist transaction: the car, its sequence in the train, routing, origin, destination and flex values.
         */
        public static class EdiRailCarVisit {

            public String getRailCarDestination() {
                return _railCarDestination;
            }

            public void setRailCarDestination(String inRailCarDestination) {
                _railCarDestination = inRailCarDestination;
            }

            public String getRailCarOrigin() {
                return _railCarOrigin;
            }

            public void setRailCarCity(String inRailCarCity) {
                _railCarCity = inRailCarCity;
            }

            public void setRailCarState(String inRailCarState) {
                _railCarState = inRailCarState;
            }

            public org.apache.xmlbeans.XmlAnySimpleType getRailCarSequence() {
                return _railCarSequence;
            }

            public void setRailCarSequence(org.apache.xmlbeans.XmlAnySimpleType inRailCarSequence) {
                _railCarSequence = inRailCarSequence;
            }

            /**
             * Adds the element (in place of any present) and returns it.
             */
            public org.apache.xmlbeans.XmlAnySimpleType addNewRailCarSequence() {
                _railCarSequence = org.apache.xmlbeans.XmlAnySimpleType.Factory.newInstance();
                return _railCarSequence;
            }

            public EdiRailCar getRailCar() {
                return _railCar;
            }

            public void setRailCar(EdiRailCar inRailCar) {
                _railCar = inRailCar;
            }

            /**
             * Adds the element (in place of any present) and returns it.
             */
            public EdiRailCar addNewRailCar() {
                _railCar = new EdiRailCar();
                return _railCar;
            }

            public EdiRouting getRailCarRouting() {
                return _railCarRouting;
            }

            /**
             * Adds the element (in place of any present) and returns it.
             */
            public EdiRouting addNewRailCarRouting() {
                _railCarRouting = new EdiRouting();
                return _railCarRouting;
            }

            public RailCarFlexFields getRailCarFlexFields() {
                return _railCarFlexFields;
            }

            /**
             * Adds the element (in place of any present) and returns it.
             */
            public RailCarFlexFields addNewRailCarFlexFields() {
                _railCarFlexFields = new RailCarFlexFields();
                return _railCarFlexFields;
            }

            /**
             * The flex values of a railcar visit.
             */
            public static class RailCarFlexFields {

                public String getRcarvFlexString01() {
                    return _rcarvFlexString01;
                }

                public void setRcarvFlexString01(String inRcarvFlexString01) {
                    _rcarvFlexString01 = inRcarvFlexString01;
                }

                public String getRcarvFlexString02() {
                    return _rcarvFlexString02;
                }

                public void setRcarvFlexString02(String inRcarvFlexString02) {
                    _rcarvFlexString02 = inRcarvFlexString02;
                }

                public String getRcarvFlexString03() {
                    return _rcarvFlexString03;
                }

                public void setRcarvFlexString03(String inRcarvFlexString03) {
                    _rcarvFlexString03 = inRcarvFlexString03;
                }

                public String getRcarvFlexString04() {
                    return _rcarvFlexString04;
                }

                public void setRcarvFlexString04(String inRcarvFlexString04) {
                    _rcarvFlexString04 = inRcarvFlexString04;
                }

                public String getRcarvFlexString05() {
                    return _rcarvFlexString05;
                }

                public void setRcarvFlexString05(String inRcarvFlexString05) {
                    _rcarvFlexString05 = inRcarvFlexString05;
                }

                public String getRcarvFlexString06() {
                    return _rcarvFlexString06;
                }

                public void setRcarvFlexString06(String inRcarvFlexString06) {
                    _rcarvFlexString06 = inRcarvFlexString06;
                }

                public String getRcarvFlexString07() {
                    return _rcarvFlexString07;
                }

                public void setRcarvFlexString07(String inRcarvFlexString07) {
                    _rcarvFlexString07 = inRcarvFlexString07;
                }

                public String getRcarvFlexString08() {
                    return _rcarvFlexString08;
                }

                public void setRcarvFlexString08(String inRcarvFlexString08) {
                    _rcarvFlexString08 = inRcarvFlexString08;
                }

                private String _rcarvFlexString01;
                private String _rcarvFlexString02;
                private String _rcarvFlexString03;
                private String _rcarvFlexString04;
                private String _rcarvFlexString05;
                private String _rcarvFlexString06;
                private String _rcarvFlexString07;
                private String _rcarvFlexString08;
            }

            private String _railCarDestination;
            private String _railCarOrigin;
            private String _railCarCity;
            private String _railCarState;
            private org.apache.xmlbeans.XmlAnySimpleType _railCarSequence;
            private EdiRailCar _railCar;
            private EdiRouting _railCarRouting;
            private RailCarFlexFields _railCarFlexFields;
        }

        /**
         * A container on the railcar: the container, its order and release numbers, commodity, way bill, hazards, attached equipment and flex values.
         */
        public static class EdiRailCarContainer {

            public String getOrderNbr() {
                return _orderNbr;
            }

            public String getReleaseNbr() {
                return _releaseNbr;
            }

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

            /**
             * As in an XMLBeans-generated array setter, an index with no hazard at it throws
             * IndexOutOfBoundsException. The difference is that this stub stores the given object
             * itself, where XMLBeans copies its value.
             */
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

            private String _orderNbr;
            private String _releaseNbr;
            private EdiContainer _ediContainer;
            private EdiCommodity _ediCommodity;
            private EdiWayBill _ediWayBill;
            private EdiFlexFields _ediFlexFields;
            private final java.util.List<EdiHazard> _ediHazard = new java.util.ArrayList<>();
            private final java.util.List<EdiAttachedEquipment> _ediAttachedEquipment = new java.util.ArrayList<>();
        }

        private String _msgFunction;
        private String _msgReferenceNbr;
        private String _transactionSetNbr;
        private Object _msgProducedDateTime;
        private String _facilityId;
        private Interchange _interchange;
        private EdiFacility _facility;
        private EdiNextFacility _nextFacility;
        private EdiTrainVisit _ediTrainVisit;
        private EdiRailCarVisit _ediRailCarVisit;
        private final java.util.List<EdiRailCarContainer> _ediRailCarContainer = new java.util.ArrayList<>();
    }

    private RailConsistTransaction _railConsistTransaction;
}
