// Stand-in for the platform's EDI train visit flex fields element: the flex values an EDI message gives a train visit.
package com.talbero.argo;

/**
 * The flex string values of a train visit in an EDI message; a value the message does not give is null.
 */
public interface EdiTvFlexFields {

    String getRvdtlsFlexString01();

    String getRvdtlsFlexString02();

    String getRvdtlsFlexString03();

    String getRvdtlsFlexString04();

    String getRvdtlsFlexString05();

    String getRvdtlsFlexString06();

    String getRvdtlsFlexString07();

    String getRvdtlsFlexString08();
}
