// Stand-in for the platform's core archive field ids: property names of the archive entities.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the core archive entities.
 */
public class ArgoArchiveField {

    public static final MetafieldId AR_CVD_CV_COMPLEX = MetafieldIdFactory.valueOf("arCvdCvComplex");
    public static final MetafieldId AR_CVD_CV_GKEY = MetafieldIdFactory.valueOf("arCvdCvGkey");
    public static final MetafieldId AR_CVD_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arCvdOriginalGkey");
    public static final MetafieldId AR_PRPSRC_APPLIED_TO_ENTITY = MetafieldIdFactory.valueOf("arPrpsrcAppliedToEntity");
    public static final MetafieldId AR_PRPSRC_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("arPrpsrcAppliedToPrimaryKey");
}
