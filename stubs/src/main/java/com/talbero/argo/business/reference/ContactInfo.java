// Stand-in for the platform's contact details component: the name, addresses and numbers of a business unit.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.reference.business.locale.RefCountry;

/**
 * The contact details of a business unit; the country is the country entity, the state a code.
 */
public class ContactInfo extends HibernatingComponent {

    public String getCtctName() {
        return ctctName;
    }

    public void setCtctName(String inCtctName) {
        ctctName = inCtctName;
    }

    public String getCtctEmail() {
        return ctctEmail;
    }

    public void setCtctEmail(String inCtctEmail) {
        ctctEmail = inCtctEmail;
    }

    public String getCtctAddr1() {
        return ctctAddr1;
    }

    public void setCtctAddr1(String inCtctAddr1) {
        ctctAddr1 = inCtctAddr1;
    }

    public String getCtctAddr2() {
        return ctctAddr2;
    }

    public void setCtctAddr2(String inCtctAddr2) {
        ctctAddr2 = inCtctAddr2;
    }

    /**
     * @return the first address line (as {@link #getCtctAddr1})
     */
    public String getCtctAddressLine1() {
        return getCtctAddr1();
    }

    /**
     * @return the second address line (as {@link #getCtctAddr2})
     */
    public String getCtctAddressLine2() {
        return getCtctAddr2();
    }

    public String getCtctAddr3() {
        return ctctAddr3;
    }

    public void setCtctAddr3(String inCtctAddr3) {
        ctctAddr3 = inCtctAddr3;
    }

    public RefCountry getCtctCountry() {
        return ctctCountry;
    }

    public void setCtctCountry(RefCountry inCtctCountry) {
        ctctCountry = inCtctCountry;
    }

    public String getCtctState() {
        return ctctState;
    }

    public void setCtctState(String inCtctState) {
        ctctState = inCtctState;
    }

    public String getCtctMailCode() {
        return ctctMailCode;
    }

    public void setCtctMailCode(String inCtctMailCode) {
        ctctMailCode = inCtctMailCode;
    }

    public String getCtctCity() {
        return ctctCity;
    }

    public void setCtctCity(String inCtctCity) {
        ctctCity = inCtctCity;
    }

    public String getCtctFax() {
        return ctctFax;
    }

    public void setCtctFax(String inCtctFax) {
        ctctFax = inCtctFax;
    }

    public String getCtctTel() {
        return ctctTel;
    }

    public void setCtctTel(String inCtctTel) {
        ctctTel = inCtctTel;
    }

    public String getCtctWebsite() {
        return ctctWebsite;
    }

    public void setCtctWebsite(String inCtctWebsite) {
        ctctWebsite = inCtctWebsite;
    }

    /**
     * @return the web site's address (as {@link #getCtctWebsite})
     */
    public String getCtctWebSiteURL() {
        return getCtctWebsite();
    }

    public String getCtctSms() {
        return ctctSms;
    }

    public void setCtctSms(String inCtctSms) {
        ctctSms = inCtctSms;
    }

    private String ctctName;
    private String ctctEmail;
    private String ctctAddr1;
    private String ctctAddr2;
    private String ctctAddr3;
    private RefCountry ctctCountry;
    private String ctctState;
    private String ctctMailCode;
    private String ctctCity;
    private String ctctFax;
    private String ctctTel;
    private String ctctWebsite;
    private String ctctSms;
}
