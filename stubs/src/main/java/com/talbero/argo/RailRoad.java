// Stand-in for the platform's EDI message element RailRoad: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A railroad of an EDI message: its code, the code's agency (SCAC, BIC) and its id.
 */
public class RailRoad {

    public String getRailRoadCode() {
        return _railRoadCode;
    }

    public void setRailRoadCode(String inRailRoadCode) {
        _railRoadCode = inRailRoadCode;
    }

    public String getRailRoadCodeAgency() {
        return _railRoadCodeAgency;
    }

    public void setRailRoadCodeAgency(String inRailRoadCodeAgency) {
        _railRoadCodeAgency = inRailRoadCodeAgency;
    }

    public String getRailRoadId() {
        return _railRoadId;
    }

    public void setRailRoadId(String inRailRoadId) {
        _railRoadId = inRailRoadId;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public OrganizationCodes addNewOrganizationCodes() {
        _organizationCodes = new OrganizationCodes();
        return _organizationCodes;
    }

    private String _railRoadCode;
    private String _railRoadCodeAgency;
    private String _railRoadId;
    private OrganizationCodes _organizationCodes;
}
