/*
 * Assigns one track to a batch of railcar visits from a form. submit takes the visit keys from the
 * form controller's "source" attribute rather than from the entity key passed in. It reads the
 * track from the ASSIGN_RAIL_TRACK field change and hands both to the rail facade, which reports
 * into the response's message collector. After the submit, the table controller stored under
 * "sourceTableController" is refreshed.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.List;

public class RailcarVisitAssignTrackSubmitFormCommand extends SubmitFormCommand {
    @Override
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // The selection list drives the update; inEntityName and inEntityGkey are not used here.
        List<Serializable> gkeys = (List<Serializable>) getFormController().getAttribute("source");
        Serializable railcarvisitGkeys[] = new Serializable[gkeys.size()];
        // toArray fills the presized array and returns it, so the array length equals the number
        // of selected visits.
        railcarvisitGkeys = gkeys.toArray(railcarvisitGkeys);
        BizResponse response = new BizResponse();
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        // Stays null when the track field was not changed, and that null is passed on to the
        // facade as it is.
        String track = null;
        if (inOutFieldChanges.hasFieldChange(RailBizMetafield.ASSIGN_RAIL_TRACK)) {
            track = (String)inOutFieldChanges.getFieldChange(RailBizMetafield.ASSIGN_RAIL_TRACK).getNewValue();
        }
        IRailBizFacade railBizFacade = (IRailBizFacade)PortalApplicationContext.getBean("railBizFacade");
        // Facade messages go into the returned response's collector, so they reach the framework's
        // after-submit handling.
        railBizFacade.railcarVisitAssignTrack(uc, response.getMessageCollector(), railcarvisitGkeys, track);
        return response;
    }

    @Override
    public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
        // Refreshed only after the superclass post-submit work, so the source table shows the new
        // track assignment.
        ITableController tableController = (ITableController) getFormController().getAttribute("sourceTableController");
        tableController.refresh();
    }
}
