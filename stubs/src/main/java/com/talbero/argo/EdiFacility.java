// Stand-in for the platform's EDI message element EdiFacility: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A facility of an EDI message: its id and port.
 */
public class EdiFacility {

    public String getFacilityId() {
        return _facilityId;
    }

    public void setFacilityId(String inFacilityId) {
        _facilityId = inFacilityId;
    }

    public Port getFacilityPort() {
        return _facilityPort;
    }

    public void setFacilityPort(Port inFacilityPort) {
        _facilityPort = inFacilityPort;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public Port addNewFacilityPort() {
        _facilityPort = new Port();
        return _facilityPort;
    }

    private String _facilityId;
    private Port _facilityPort;
}
