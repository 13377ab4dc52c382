// Stand-in for the platform's core settings.
package com.talbero.argo;

import com.talbero.framework.configuration.BooleanConfig;

/**
 * Core settings the rail module reads.
 */
public class ArgoConfig {

    private ArgoConfig() {
    }

    /**
     * Archive train visits before the purge deletes them.
     */
    public static final BooleanConfig ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE =
            new BooleanConfig("ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE", true);
    /**
     * Archive railcar visits before the purge deletes them.
     */
    public static final BooleanConfig ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE =
            new BooleanConfig("ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE", true);
    /**
     * An EDI message naming an unknown railcar type takes the default railcar type instead of failing.
     */
    public static final BooleanConfig RC_USE_DEFAULT_RAILCAR_TYPE = new BooleanConfig("RC_USE_DEFAULT_RAILCAR_TYPE", false);
    /**
     * An EDI message naming a known railcar type updates the type of the existing railcar to it.
     */
    public static final BooleanConfig UPDATE_RAILCAR_TYPE = new BooleanConfig("UPDATE_RAILCAR_TYPE", false);
}
