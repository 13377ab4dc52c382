// Stand-in for the platform's EDI message element Port: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A port of an EDI message: its id, the id's convention, its name and its codes.
 */
public class Port {

    public String getPortId() {
        return _portId;
    }

    public void setPortId(String inPortId) {
        _portId = inPortId;
    }

    public String getPortIdConvention() {
        return _portIdConvention;
    }

    public void setPortIdConvention(String inPortIdConvention) {
        _portIdConvention = inPortIdConvention;
    }

    public String getPortName() {
        return _portName;
    }

    public void setPortName(String inPortName) {
        _portName = inPortName;
    }

    public PortCodes getPortCodes() {
        return _portCodes;
    }

    public void setPortCodes(PortCodes inPortCodes) {
        _portCodes = inPortCodes;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public PortCodes addNewPortCodes() {
        _portCodes = new PortCodes();
        return _portCodes;
    }

    private String _portId;
    private String _portIdConvention;
    private String _portName;
    private PortCodes _portCodes;
}
