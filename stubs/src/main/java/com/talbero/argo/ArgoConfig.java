// Stand-in for the platform's core settings.
package com.talbero.argo;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;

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
    /**
     * Unit entry forms show the equipment order item field.
     */
    public static final BooleanConfig DISPLAY_ORDER_ITEM_WIDGET = new BooleanConfig("DISPLAY_ORDER_ITEM_WIDGET", true);
    /**
     * Jobs shown on one page of a mobile job list.
     */
    public static final LongConfig JOB_LIST_ITEM_PER_PAGE = new LongConfig("JOB_LIST_ITEM_PER_PAGE", 10, 100);
    /**
     * The fewest characters of a unit id a mobile user must enter to search for the unit.
     */
    public static final LongConfig NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT =
            new LongConfig("NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT", 4, 11);
    /**
     * A rail consist message naming an unknown train visit creates it instead of failing.
     */
    public static final BooleanConfig RC_CREATE_TRAIN_VISIT_ON_FLY = new BooleanConfig("RC_CREATE_TRAIN_VISIT_ON_FLY", false);
    /**
     * EDI postings check that the ISO code of a container is a known equipment type.
     */
    public static final BooleanConfig SP_VALIDATE_EQ_TYPE = new BooleanConfig("SP_VALIDATE_EQ_TYPE", false);
    /**
     * The category a rail consist message gives a container is taken as accurate instead of being derived.
     */
    public static final BooleanConfig RC_EQUIP_CATEGORY = new BooleanConfig("RC_EQUIP_CATEGORY", false);
    /**
     * The facilities (ids, comma-separated) whose live units a rail consist message may take over.
     */
    public static final StringConfig RC_USE_UNIT_IN_FACILITIES = new StringConfig("RC_USE_UNIT_IN_FACILITIES", "");
    /**
     * A rail way bill message must give a way bill number ("false" turns the check off).
     */
    public static final StringConfig WAYBILL_VALIDATE_WAY_BILL_NUMBER = new StringConfig("WAYBILL_VALIDATE_WAY_BILL_NUMBER", "true");
    /**
     * The facilities (ids, comma-separated) whose live units a rail way bill message may take over.
     */
    public static final StringConfig WAYBILL_USE_UNIT_IN_FACILITIES = new StringConfig("WAYBILL_USE_UNIT_IN_FACILITIES", "");
    /**
     * A rail way bill message must name a known railroad.
     */
    public static final BooleanConfig WAYBILL_RAIL_OPERATOR = new BooleanConfig("WAYBILL_RAIL_OPERATOR", true);
    /**
     * The facility (id) rail way bills are posted at, whatever facility the message names; empty for the message's.
     */
    public static final StringConfig WAYBILL_POST_FACILITY = new StringConfig("WAYBILL_POST_FACILITY", "");
    /**
     * Days the purge keeps inactive railcar visits after their outbound train departed.
     */
    public static final LongConfig PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN = new LongConfig("PURGE_RAIL_CAR_VISITS_DAYS_TO_RETAIN", 30, 3650);
    /**
     * Days the purge keeps train visits without active railcar visits after their creation.
     */
    public static final LongConfig PURGE_TRAIN_VISITS_DAYS_TO_RETAIN = new LongConfig("PURGE_TRAIN_VISITS_DAYS_TO_RETAIN", 30, 3650);
    /**
     * Days the purge keeps archived railcar visits after they were archived.
     */
    public static final LongConfig PURGE_ARCHIVED_RAIL_VISITS_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_RAIL_VISITS_DAYS_TO_RETAIN", 365, 3650);
    /**
     * Archive units before the purge deletes them.
     */
    public static final BooleanConfig ARCHIVE_UNITS_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_UNITS_PRIOR_TO_PURGE", false);
    /**
     * Threads the purge job runs its queries on.
     */
    public static final LongConfig PURGE_EXECUTION_THREADS = new LongConfig("PURGE_EXECUTION_THREADS", 1, 16);
    /**
     * Days the purge keeps departed import units after they left.
     */
    public static final LongConfig PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN =
            new LongConfig("PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN", 30, 3650);
    /**
     * Days the purge keeps advised import units that never arrived after their creation.
     */
    public static final LongConfig PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN =
            new LongConfig("PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN", 30, 3650);
}
