// Stand-in for the platform's job progress bar: shows a background job's progress; keeps the jobs shown.
package com.talbero.argo.presentation.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A progress bar of a background job.
 */
public class JobProgressBar {

    private JobProgressBar() {
    }

    public static void show(String inJobName) {
        SHOWN.add(inJobName);
    }

    /**
     * @return the names of the jobs whose progress was shown, oldest first
     */
    public static List<String> getShownJobs() {
        synchronized (SHOWN) {
            return new ArrayList<>(SHOWN);
        }
    }

    private static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<>());
}
