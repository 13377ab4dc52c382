// Stand-in for the platform's EDI message element EdiCommodity: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The commodity of a container in an EDI message: code, description, parties, origin and destination.
 */
public class EdiCommodity {

    public String getCommodityCode() {
        return _commodityCode;
    }

    public void setCommodityCode(String inCommodityCode) {
        _commodityCode = inCommodityCode;
    }

    public String getCommodityDescription() {
        return _commodityDescription;
    }

    public void setCommodityDescription(String inCommodityDescription) {
        _commodityDescription = inCommodityDescription;
    }

    public String getConsignee() {
        return _consignee;
    }

    public void setConsignee(String inConsignee) {
        _consignee = inConsignee;
    }

    public String getShipper() {
        return _shipper;
    }

    public void setShipper(String inShipper) {
        _shipper = inShipper;
    }

    public String getOrigin() {
        return _origin;
    }

    public void setOrigin(String inOrigin) {
        _origin = inOrigin;
    }

    public String getDestination() {
        return _destination;
    }

    public void setDestination(String inDestination) {
        _destination = inDestination;
    }

    public Port getOriginPort() {
        return _originPort;
    }

    public void setOriginPort(Port inOriginPort) {
        _originPort = inOriginPort;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewOriginPort() {
        _originPort = new Port();
        return _originPort;
    }

    public Port getDestinationPort() {
        return _destinationPort;
    }

    public void setDestinationPort(Port inDestinationPort) {
        _destinationPort = inDestinationPort;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewDestinationPort() {
        _destinationPort = new Port();
        return _destinationPort;
    }

    private String _commodityCode;
    private String _commodityDescription;
    private String _consignee;
    private String _shipper;
    private String _origin;
    private String _destination;
    private Port _originPort;
    private Port _destinationPort;
}
