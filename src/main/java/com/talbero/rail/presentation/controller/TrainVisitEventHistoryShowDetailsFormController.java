/*
 * When the form has no entity key yet, fills an event history details form from the first train
 * visit details key in the "source" attribute. It also stores that key and the whole list as
 * attributes. A BizViolation from populateData is logged and configuration continues.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class TrainVisitEventHistoryShowDetailsFormController extends FormController {
    private final static Logger LOGGER = Logger.getLogger(TrainVisitEventHistoryShowDetailsFormController.class);

    @Override
    protected void configure() {
        if (getEntityGkey() == null) {
            List<Serializable> tvdGkeys = (List) getAttribute("source");
            if (!tvdGkeys.isEmpty()) {
                setAttribute("entityGkey", tvdGkeys.get(0));
                setAttribute("entityPrimaryKeys", tvdGkeys);
                try {
                    populateData(tvdGkeys.get(0));
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getLocalizedMessage());
                }
            }
        }
        // Runs last, after the entity attributes have been set.
        super.configure();
    }
}
