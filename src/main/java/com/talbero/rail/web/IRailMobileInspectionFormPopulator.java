package com.talbero.rail.web;

import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Map;

/**
 * Fills the rail inspection forms from a unit facility visit.
 */
public interface IRailMobileInspectionFormPopulator {

    /**
     * Fills the forms of the program data from the unit facility visit and its unit.
     */
    void populateProgramDataFromDB(WebRequestContext inContext, Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData);

    /**
     * Replaces the converter of the values written into the forms.
     */
    void setValueConvertor(IMobileValueConvertor inMobileValueConvertor);

    /**
     * @return the unit or unit facility visit field that the mobile field shows; null where none
     */
    MetafieldId getUnitMetafieldId(MetafieldId inMobileFieldId);
}
