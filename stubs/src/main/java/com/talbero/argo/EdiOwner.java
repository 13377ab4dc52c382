// Stand-in for the platform's EDI message element EdiOwner: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * An owner of an EDI message: its code and the code's agency.
 */
public class EdiOwner {

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String inOwner) {
        _owner = inOwner;
    }

    public String getOwnerCodeAgency() {
        return _ownerCodeAgency;
    }

    private String _owner;
    private String _ownerCodeAgency;
}
