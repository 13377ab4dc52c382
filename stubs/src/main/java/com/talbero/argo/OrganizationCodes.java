// Stand-in for the platform's EDI message element OrganizationCodes: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The codes of an organization: its id, BIC and SCAC codes.
 */
public class OrganizationCodes {

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public void setBicCode(String inBicCode) {
        _bicCode = inBicCode;
    }

    public void setScacCode(String inScacCode) {
        _scacCode = inScacCode;
    }

    private String _id;
    private String _bicCode;
    private String _scacCode;
}
