/*
 * Opens the update form "RAL038" and submits its changes through the API name
 * "ralRerouteTrainVisit". After submission, if the response holds a query result whose first cell
 * is a non-null job name, a job-progress dialog opens for that job. The overrides of populateForm
 * and configureView only call the superclass.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.JobProgressViewController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ApiNameUpdateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class RerouteTrainVisitCommand extends ShowUpdateFormCommand
{
	public RerouteTrainVisitCommand()
	{
		super("RAL038");
	}

	@Override
	protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView)
	{
		super.populateForm(inCurrentValues, inFormView);
	}

	/**
	 * Builds an UpdateFormDataCommand whose submitChanges is extended to show job progress, then
	 * attaches the API-name submitter before returning it.
	 */
	protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView)
	{
		UpdateFormDataCommand updateCommand = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow)
		{
			@Override
			protected BizResponse submitChanges(final String inEntityName, final Serializable inPrimaryKey, final FieldChanges inChanges)
			{
				// The normal submission runs first, so the progress dialog can only open after the
				// response has come back.
				BizResponse bizResponse = super.submitChanges(inEntityName, inPrimaryKey, inChanges);
				QueryResult qr = bizResponse.getQueryResult();
				if (qr != null)
				{
					// Row 0, column 0 of the result is cast to String; a non-String value there
					// throws ClassCastException. Either way the response is returned unchanged.
					String jobName = (String) qr.getValue(0, 0);
					if (jobName != null)
					{
						JobProgressViewController.showProgressDialog(jobName);
					}
				}
				return bizResponse;
			}

		};
		// Submission is routed by API name and not by entity update, and the submitter must be set
		// before the command is returned.
		ApiNameUpdateSubmitter submitter = new ApiNameUpdateSubmitter("ralRerouteTrainVisit");
		updateCommand.setSubmitter(submitter);
		return updateCommand;
	}

	@Override
	protected void configureView(IMetafieldFormView inView)
	{
		super.configureView(inView);
	}

}
