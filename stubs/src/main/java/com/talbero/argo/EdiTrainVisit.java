// Stand-in for the platform's EDI message element EdiTrainVisit: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A train visit of an EDI message: train id, direction (IN, OUT, THRU), operator, service, times (text) and flex values.
 */
public class EdiTrainVisit {

    public String getTrainId() {
        return _trainId;
    }

    public void setTrainId(String inTrainId) {
        _trainId = inTrainId;
    }

    public String getTrainDirection() {
        return _trainDirection;
    }

    public void setTrainDirection(String inTrainDirection) {
        _trainDirection = inTrainDirection;
    }

    public String getEstimatedTimeArrival() {
        return _estimatedTimeArrival;
    }

    public void setEstimatedTimeArrival(String inEstimatedTimeArrival) {
        _estimatedTimeArrival = inEstimatedTimeArrival;
    }

    public void setEstimatedTimeDeparture(String inEstimatedTimeDeparture) {
        _estimatedTimeDeparture = inEstimatedTimeDeparture;
    }

    public void setActualTimeArrival(String inActualTimeArrival) {
        _actualTimeArrival = inActualTimeArrival;
    }

    public void setActualTimeDeparture(String inActualTimeDeparture) {
        _actualTimeDeparture = inActualTimeDeparture;
    }

    public RailRoad getTrainOperator() {
        return _trainOperator;
    }

    public void setTrainOperator(RailRoad inTrainOperator) {
        _trainOperator = inTrainOperator;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public RailRoad addNewTrainOperator() {
        _trainOperator = new RailRoad();
        return _trainOperator;
    }

    public EdiCarrierService getCarrierService() {
        return _carrierService;
    }

    public void setCarrierService(EdiCarrierService inCarrierService) {
        _carrierService = inCarrierService;
    }

    public TrainVisitFlexFields getTrainVisitFlexFields() {
        return _trainVisitFlexFields;
    }

    /**
     * The carrier service of a train visit, by id.
     */
    public static class EdiCarrierService {

        public String getCarrierServiceId() {
            return _carrierServiceId;
        }

        public void setCarrierServiceId(String inCarrierServiceId) {
            _carrierServiceId = inCarrierServiceId;
        }

        private String _carrierServiceId;
    }

    /**
     * The flex values a message gives a train visit.
     */
    public static class TrainVisitFlexFields implements EdiTvFlexFields {

        public String getRvdtlsFlexString01() {
            return _rvdtlsFlexString01;
        }

        public void setRvdtlsFlexString01(String inRvdtlsFlexString01) {
            _rvdtlsFlexString01 = inRvdtlsFlexString01;
        }

        public String getRvdtlsFlexString02() {
            return _rvdtlsFlexString02;
        }

        public void setRvdtlsFlexString02(String inRvdtlsFlexString02) {
            _rvdtlsFlexString02 = inRvdtlsFlexString02;
        }

        public String getRvdtlsFlexString03() {
            return _rvdtlsFlexString03;
        }

        public void setRvdtlsFlexString03(String inRvdtlsFlexString03) {
            _rvdtlsFlexString03 = inRvdtlsFlexString03;
        }

        public String getRvdtlsFlexString04() {
            return _rvdtlsFlexString04;
        }

        public void setRvdtlsFlexString04(String inRvdtlsFlexString04) {
            _rvdtlsFlexString04 = inRvdtlsFlexString04;
        }

        public String getRvdtlsFlexString05() {
            return _rvdtlsFlexString05;
        }

        public void setRvdtlsFlexString05(String inRvdtlsFlexString05) {
            _rvdtlsFlexString05 = inRvdtlsFlexString05;
        }

        public String getRvdtlsFlexString06() {
            return _rvdtlsFlexString06;
        }

        public void setRvdtlsFlexString06(String inRvdtlsFlexString06) {
            _rvdtlsFlexString06 = inRvdtlsFlexString06;
        }

        public String getRvdtlsFlexString07() {
            return _rvdtlsFlexString07;
        }

        public void setRvdtlsFlexString07(String inRvdtlsFlexString07) {
            _rvdtlsFlexString07 = inRvdtlsFlexString07;
        }

        public String getRvdtlsFlexString08() {
            return _rvdtlsFlexString08;
        }

        public void setRvdtlsFlexString08(String inRvdtlsFlexString08) {
            _rvdtlsFlexString08 = inRvdtlsFlexString08;
        }

        private String _rvdtlsFlexString01;
        private String _rvdtlsFlexString02;
        private String _rvdtlsFlexString03;
        private String _rvdtlsFlexString04;
        private String _rvdtlsFlexString05;
        private String _rvdtlsFlexString06;
        private String _rvdtlsFlexString07;
        private String _rvdtlsFlexString08;
    }

    private String _trainId;
    private String _trainDirection;
    private String _estimatedTimeArrival;
    private String _estimatedTimeDeparture;
    private String _actualTimeArrival;
    private String _actualTimeDeparture;
    private RailRoad _trainOperator;
    private EdiCarrierService _carrierService;
    private TrainVisitFlexFields _trainVisitFlexFields;
}
