// Stand-in for the platform's EDI message element EdiOperator: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * An operator of an EDI message: its code and the code's agency.
 */
public class EdiOperator {

    public String getOperator() {
        return _operator;
    }

    public void setOperator(String inOperator) {
        _operator = inOperator;
    }

    public String getOperatorCodeAgency() {
        return _operatorCodeAgency;
    }

    public void setOperatorCodeAgency(String inOperatorCodeAgency) {
        _operatorCodeAgency = inOperatorCodeAgency;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public OrganizationCodes addNewOrganizationCodes() {
        _organizationCodes = new OrganizationCodes();
        return _organizationCodes;
    }

    private String _operator;
    private String _operatorCodeAgency;
    private OrganizationCodes _organizationCodes;
}
