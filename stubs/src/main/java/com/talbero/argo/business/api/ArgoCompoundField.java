// Stand-in for the platform's compound core field ids: dotted property paths.
package com.talbero.argo.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids of the core entities.
 */
public class ArgoCompoundField {

    public static final MetafieldId BZU_CT_ADDR1 = MetafieldIdFactory.valueOf("bzuCtct.ctctAddr1");
    public static final MetafieldId BZU_CT_ADDR2 = MetafieldIdFactory.valueOf("bzuCtct.ctctAddr2");
    public static final MetafieldId BZU_CT_ADDR3 = MetafieldIdFactory.valueOf("bzuCtct.ctctAddr3");
    public static final MetafieldId BZU_CT_CITY = MetafieldIdFactory.valueOf("bzuCtct.ctctCity");
    public static final MetafieldId BZU_CT_COUNTRY = MetafieldIdFactory.valueOf("bzuCtct.ctctCountry");
    public static final MetafieldId BZU_CT_EMAIL = MetafieldIdFactory.valueOf("bzuCtct.ctctEmail");
    public static final MetafieldId BZU_CT_FAX = MetafieldIdFactory.valueOf("bzuCtct.ctctFax");
    public static final MetafieldId BZU_CT_MAIL_CODE = MetafieldIdFactory.valueOf("bzuCtct.ctctMailCode");
    public static final MetafieldId BZU_CT_NAME = MetafieldIdFactory.valueOf("bzuCtct.ctctName");
    public static final MetafieldId BZU_CT_SMS = MetafieldIdFactory.valueOf("bzuCtct.ctctSms");
    public static final MetafieldId BZU_CT_STATE = MetafieldIdFactory.valueOf("bzuCtct.ctctState");
    public static final MetafieldId BZU_CT_TEL = MetafieldIdFactory.valueOf("bzuCtct.ctctTel");
    public static final MetafieldId BZU_CT_WEBSITE = MetafieldIdFactory.valueOf("bzuCtct.ctctWebsite");
    public static final MetafieldId CVD_CVGKEY = MetafieldIdFactory.valueOf("cvdCv.cvGkey");
    public static final MetafieldId CVD_FACILITY = MetafieldIdFactory.valueOf("cvdCv.cvFacility");
    public static final MetafieldId CVD_NEXT_FACILITY = MetafieldIdFactory.valueOf("cvdCv.cvNextFacility");
}
