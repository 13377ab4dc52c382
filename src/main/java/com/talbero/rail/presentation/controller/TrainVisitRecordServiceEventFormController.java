/*
 * Record-service-event form for train visits. It takes the selected TrainVisitDetails gkeys from
 * the events command two levels up and passes them, with the entity name, to the base record-event
 * form before that form configures itself.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainVisitRecordServiceEventFormController extends RecordEventFormController {
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.talbero.services.presentation.controller.RecordEventFormController#configure()
	 */

	@Override
	public void configure() {
		// Starts empty so the gkey array is empty when no grandparent command is found.
		List<Serializable> tvdGkeys = new ArrayList<Serializable>();
		VariformUiCommand eventsCommand = null;
		Object parent = getAttribute("parent");
		if (parent != null && parent instanceof IAttributeHolder) {
			Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
			if (parentParent instanceof VariformUiCommand) {
				eventsCommand = (VariformUiCommand) parentParent;
				tvdGkeys = (List<Serializable>) eventsCommand.getAttribute("source");
			}
		}
		setAttribute("baseEntityName", "TrainVisitDetails");
		setAttribute("baseEntityGkey", tvdGkeys.toArray(new Serializable[tvdGkeys.size()]));
		// Runs last so the base configuration sees both attributes.
		super.configure();
	}
}
