// Stand-in for the platform's EDI message element EdiRouting: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The routing of a railcar in an EDI message: its ports of load and discharge.
 */
public class EdiRouting {

    public Port getLoadPort() {
        return _loadPort;
    }

    public void setLoadPort(Port inLoadPort) {
        _loadPort = inLoadPort;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewLoadPort() {
        _loadPort = new Port();
        return _loadPort;
    }

    public Port getDischargePort1() {
        return _dischargePort1;
    }

    public void setDischargePort1(Port inDischargePort1) {
        _dischargePort1 = inDischargePort1;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewDischargePort1() {
        _dischargePort1 = new Port();
        return _dischargePort1;
    }

    private Port _loadPort;
    private Port _dischargePort1;
}
