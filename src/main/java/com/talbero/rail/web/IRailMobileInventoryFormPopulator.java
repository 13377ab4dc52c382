package com.talbero.rail.web;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Map;

/**
 * Fills the rail inventory railcar form (MRIV003) and the railcar's session values from a railcar visit.
 */
public interface IRailMobileInventoryFormPopulator {

    /**
     * @return the messages of reading the railcar visit and the units on board
     */
    MessageCollector populateProgramDataFromDB(WebRequestContext inContext, Serializable inRailcarVisitGkey,
                                               Map<String, FieldChanges> inOutProgramData);
}
