// Stand-in for the platform's EDI message element EdiVerifiedGrossMass: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The verified gross mass of a container: weight (text, kg), the verifying entity and date.
 */
public class EdiVerifiedGrossMass {

    public String getVerifiedGrossWt() {
        return _verifiedGrossWt;
    }

    public void setVerifiedGrossWt(String inVerifiedGrossWt) {
        _verifiedGrossWt = inVerifiedGrossWt;
    }

    public String getVgmEntity() {
        return _vgmEntity;
    }

    public void setVgmEntity(String inVgmEntity) {
        _vgmEntity = inVgmEntity;
    }

    public void setVgmVerifiedDate(java.util.Calendar inVgmVerifiedDate) {
        _vgmVerifiedDate = inVgmVerifiedDate;
    }

    private String _verifiedGrossWt;
    private String _vgmEntity;
    private java.util.Calendar _vgmVerifiedDate;
}
