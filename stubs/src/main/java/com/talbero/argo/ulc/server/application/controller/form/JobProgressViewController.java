// Stand-in for the platform's job progress dialog: shows the progress of a background job by its name.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.Windows;

/**
 * The progress dialog of a background job; the dialog is kept among the open windows.
 */
public class JobProgressViewController {

    private JobProgressViewController(String inJobName) {
        _jobName = inJobName;
    }

    public static void showProgressDialog(String inJobName) {
        Windows.open(new JobProgressViewController(inJobName));
    }

    public String getJobName() {
        return _jobName;
    }

    private final String _jobName;
}
