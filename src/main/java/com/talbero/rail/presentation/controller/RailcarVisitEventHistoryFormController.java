/*
 * Serves the event-history form for railcar visits, with "RailcarVisit" as the serviceable entity.
 * Its gkeys come from the base class. When the base class gives none, they come from a "source"
 * list found through the form's "parent" attribute chain.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RailcarVisitEventHistoryFormController extends RecordEventFormController {

	protected String getServiceableEntityId() {
		return "RailcarVisit";
	}


	@Override
	protected Serializable[] getServiceableEntityGkeys() {
		Serializable[] baseEntityGkeys = super.getServiceableEntityGkeys();
		// The fallback runs only when the base class returns null or an empty array.
		if(baseEntityGkeys == null || baseEntityGkeys.length == 0){
			List<Serializable> gkeys = new ArrayList<Serializable>();
			Object parentObject = this.getAttribute("parent");

			if (parentObject != null && parentObject instanceof IAttributeHolder) {
				IAttributeHolder parentVH = (IAttributeHolder) parentObject;
				if(parentVH.getAttributes().containsKey ("parent")){
					Object parentParent = parentVH.getAttribute("parent");
					// When the parent has its own parent and that is a VariformUiCommand, the
					// command's source list is used; in every other case the parent's own source
					// list is used.
					if(parentParent instanceof VariformUiCommand) {
						VariformUiCommand eventsCommand = (VariformUiCommand) parentParent;
						gkeys = (List<Serializable>) eventsCommand.getAttribute("source");
					} else{
						gkeys = (List<Serializable>) parentVH.getAttribute("source");
					}
				} else{
					gkeys = (List<Serializable>) parentVH.getAttribute("source");
				}
			}
			// Without an attribute-holding parent, gkeys stays the empty list, so the result is an
			// empty array.
			baseEntityGkeys = gkeys.toArray(new Serializable[gkeys.size()]);
		}
		return baseEntityGkeys;
	}

}
