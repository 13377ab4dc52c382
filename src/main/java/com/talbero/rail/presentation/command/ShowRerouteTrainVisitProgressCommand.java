/*
 * After a normal submit, reads the first column of the first row of the response's query result as
 * a job name. If both the result and the name are non-null, it opens a job progress bar for that
 * job.
 */
package com.talbero.rail.presentation.command;

import com.talbero.argo.presentation.ui.JobProgressBar;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.query.common.api.QueryResult;

import java.io.Serializable;

public class ShowRerouteTrainVisitProgressCommand extends SubmitFormCommand {
	@Override
	public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inPrimaryKey, FieldChanges incomingFieldChanges) {
		super.doAfterSubmit(inOutBizResponse, inEntityName, inPrimaryKey, incomingFieldChanges);
		// With no query result, or a null name in the first cell, no progress bar is shown.
		QueryResult qr = inOutBizResponse.getQueryResult();
		if (qr != null) {
			String jobName = (String) qr.getValue(0, 0);
			if (jobName != null) {
				JobProgressBar.show(jobName);
			} 
		}
	}
}
