/*
 * Declares the steps a railcar visit finder offers: read the entered digits, query visits,
 * validate the result, then handle the empty, single, maximum-row or multiple-result case.
 * CreateNewRailcarVisitAction calls processSingleRailcarVisit after creating a visit to load its
 * details.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Map;

public interface IRailCarVisitFinderAction extends IMobileAction {

    /**
     * Equals the bean name CreateNewRailcarVisitAction looks up as a literal, so both must change
     * together.
     */
    String BEAN_ID = "findRailcarVisitDetailsAction";
    String MULTIPLE_KEYS = "mutiple_keys";

    void init(WebRequestContext inContext, Map<String, FieldChanges> inProgramData);

    String getRailCarDigits(Map<String, FieldChanges> inProgramData);

    QueryResult findRailcarVisits(String inDigits, WebRequestContext inContext);

    MessageCollector validateRailcarSearchResult(QueryResult inResult, String inDigits);

    void processEmptySearchResults(Map<String, FieldChanges> inProgramData, WebRequestContext inContext);

    MessageCollector processSingleRailcarVisit(Serializable inRailcarVisitGkey, Map<String, FieldChanges> inProgramData, WebRequestContext inContext);

    boolean resultReturnedMaxRows(int inMaxRows);

    void processMaxSearchResults(QueryResult inResult, Map<String, FieldChanges> inProgramData, WebRequestContext inContext);

    void processMultiSearchResults(QueryResult inResult, Map<String, FieldChanges> inProgramData, WebRequestContext inContext);
}
