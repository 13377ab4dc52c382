package com.talbero.rail.web;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**<jsp:text><![CDATA[<pre>]]></jsp:text>
 *
 * Find rail car visits based on user input, i.e. 
 * rail car visit id and validate results.
 * 
 * Based on results set, we can automatically go to next page to
 * for selected rail car (one result returned), to the same page
 * to further narrow down search (no rail car found), or go to 
 * "select rail car by id" page to display search result 
 * cars (multiple rail cars found).
 * <jsp:text><![CDATA[</pre>]]></jsp:text>
 */
public class RailCarVisitFinderAction implements IRailCarVisitFinderAction {

	/*======================================================= 
    * IMobileAction implementation
    =======================================================*/  
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public MessageCollector executeAction(final WebRequestContext inContext, final String inPageId, 
        final List inVariformList,  final Map<String,  FieldChanges> inProgramData, 
        final String inSrcButtonId) {
		
	    // The page id, form list and button are ignored, so every call runs the full rail car
	    // search.
	    return processGivenDigits(inContext, inProgramData);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final WebRequestContext inContext,
        final Map<String, FieldChanges> inOutProgramData) {
	    // Remove the multiple key map list from local session
	    N4MobileUtil.removeLocalMapInUserSession("mutiple_keys");
	}

	/**
	 * Get the rail number digits from screen, find rail car visit, validate results and
	 * continue processing based on number of results returned.
	 * 
	 * @param inContext - the web request context
	 * @param inProgramData - the program data (from screen)
	 * @return null if success, otherwise MessageCollector with severe messages
	 */
	@Nullable 
	private MessageCollector processGivenDigits(final WebRequestContext inContext,
	    final Map<String, FieldChanges> inProgramData) {

	    // A list kept from an earlier search would turn a later tap on a platform slot into a railcar choice.
	    init(inContext, inProgramData);
	    String digits = getRailCarDigits(inProgramData);
	    // Call multiple rail car API
	    QueryResult result = findRailcarVisits(digits, inContext);
	    // Validation runs before the branches below, and only its messages decide the return
	    // value. For 2 to 5 results it adds a SEVERE message, so the collector is returned even
	    // though the list is also stored for selection.
	    MessageCollector msgCollector = validateRailcarSearchResult(result, digits);
	    // The branches cover 0, exactly 1, 6 or more (resultReturnedMaxRows) and 2 to 5 results.
	    int railcarVisitsCount = result.getTotalResultCount();
	    if (railcarVisitsCount == 0) {
	        processEmptySearchResults(inProgramData, inContext); 
	    } else if (railcarVisitsCount == 1) {
	        // With exactly one row, its rail car visit gkey is read from row 0.
	        MessageCollector innerMc = processSingleRailcarVisit( 
	            (Serializable)result.getValue(0, RailField.RCARV_GKEY), 
	            inProgramData, inContext);
	        // The populator may return null, and then there is nothing to append.
	        if (innerMc != null)
	            MessageCollectorUtils.appendMessages(msgCollector, innerMc);
	    } else if (resultReturnedMaxRows(railcarVisitsCount)) {
	        // For 6 or more results the list is stored, but no selection page is set. The
	        // validator has already added the too-many violation.
	        processMaxSearchResults(result, inProgramData, inContext);
	    } else {
	        processMultiSearchResults(result,inProgramData, inContext);
	    }

	    // A null return lets processing continue. The collector is returned only when it holds a
	    // SEVERE message.
	    return (msgCollector.containsMessageLevel(MessageLevel.SEVERE))
	        ? msgCollector
	        : null;
	}
	
	
	/*======================================================= 
    * IRailCarVisitFinderAction implementation
    =======================================================*/  
	
	/**
	 * Get the user-specified rail car id digits from the screen.
	 * 
	 * @param inProgramData - the program data from screen
	 * @return the rail car id digits, or null if none
	 */
	@Override
	@Nullable
	public String getRailCarDigits(final Map<String, FieldChanges> inProgramData) {
	    String digits = (String)N4MobileUtil.getNewValueFromVarifom(inProgramData, 
	        "MRIV001", RailMobileGuiMetafield.MRIV_RAILCAR_I_D);
	    // An empty string is turned into null, so callers only need to check for null.
	    return digits == null ? null : (digits.length() == 0) ? null : digits;
	}
	
	/**
	 * Call API to get rail car visits based on user-specified digits.
	 * 
	 * @param inDigits - user-specified rail car id digits
	 * @param inContext - the web request context
	 * @return query result containing any rail car visits found
	 */
	@Override
	public QueryResult findRailcarVisits(final String inDigits, final WebRequestContext inContext) {
	    
	    // This is a substring match on the visit id. For example, "123" matches "AB1234" and
	    // "1230". Only active visits are included.
	    DomainQuery query = QueryUtils.createDomainQuery("RailcarVisit")
	        .addDqPredicate(PredicateFactory.like(RailField.RCARV_ID, 
	                "%" + inDigits + "%")) 
	        .addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));
        QueryResult result = N4Mobile.getInstance().processQuery(query);
        return result;
	}
	
	   /**
     * Validate the search results. If the user did not enter search criteria,
     * no records will be returned (qryResult.getTotalResultCount() == 0). If
     * more than 5 records are found, we will display a rules violation
     * requesting user to refine search criteria. Otherwise, continue to show
     * user list of rows returned.
     * 
     * @param inResult -
     *            the query result we ran
     * @param inDigits -
     *            the digits user entered for search
     * @return a default instance of MessageCollector with severe messages
     */
	@Override
	public MessageCollector validateRailcarSearchResult(final QueryResult inResult, final String inDigits) {

	    int railcarVisitsCount = inResult.getTotalResultCount();
	    MessageCollector msgCollector = new BizResponse();
	    // With zero results the user sees the violation, but the create-new-railcar field on
	    // MRIV001 is also made visible.
	    if (railcarVisitsCount == 0) {
	        msgCollector.registerExceptions(
	            BizViolation.create(RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT, 
	                null, 
	                inDigits));
	        // We are showing the message, but also allowing the user
	        // to go to the railcar create screen.
	        N4MobileUtil.setRendered(
	            "MRIV001", 
	            RailMobileGuiMetafield.MRIV_CREATE_NEW_RAILCAR, 
	            true);
	    } else if (railcarVisitsCount == 1) {
	        // Do nothing here since the user can go with this result.
	    } else if (railcarVisitsCount >= 6) {
	        // This threshold of 6 must match resultReturnedMaxRows, or the validator and the
	        // branching in processGivenDigits will disagree.
	        msgCollector.registerExceptions(
	            BizViolation.create(RailPropertyKeys.RAILCAR_VISITS_FOUND_MANY, 
	                null, railcarVisitsCount));
	    } else {
	        // For 2 to 5 results a SEVERE duplicate message is added with the fixed arguments
	        // "mykey" and "one".
	        msgCollector.appendMessage(MessageLevel.SEVERE,
	            FrameworkPropertyKeys.VALIDATION__DUPLICATE,
	            null, new Object[] {"mykey", "one"});
	    }
	    // This never returns null. For exactly one result the BizResponse is empty.
	    return msgCollector;
	}
	
	
	/**
	 * Clears the previous search results when no rail car visit was found.
	 * 
	 * @param inOutProgramData - program data
	 * @param inContext - web request context
	 */
	@Override
	public void processEmptySearchResults(final Map<String, FieldChanges> inOutProgramData, 
	    final WebRequestContext inContext) {
	    // Clear the previous search map list
	    N4MobileUtil.setLocalMapInUserSession("mutiple_keys", null);
    }
   
    /**
     * If we only get one match, go to the rail car detail screen.
     * 
     * @param inRailcarVisitGkey -
     *            gkey of the rail car visit
     * @param inOutProgramData -
     *            the program data (from the screen)
     * @param inContext -
     *            web request context
     * @return messages from populating the program data
     */
    @Override
    public MessageCollector processSingleRailcarVisit(
        final Serializable inRailcarVisitGkey,
        final Map<String, FieldChanges> inOutProgramData,
        final WebRequestContext inContext) {
       
        // The form populator is looked up from the request context by bean name on every call.
        IRailMobileInventoryFormPopulator mobileFormPopulator = 
            (IRailMobileInventoryFormPopulator)inContext.getBean(
                "railMobileInventoryFormPopulator");
        return mobileFormPopulator.populateProgramDataFromDB(
            inContext, inRailcarVisitGkey, inOutProgramData);
    }
    
    
    /**
     * Check number of results vs. the maximum number of records we want to display.
     * 
     * @param inResultCount - the number of records returned from a query
     * @return true if inResultCount is >= maximum, false otherwise
     */
    @Override
    public boolean resultReturnedMaxRows(final int inResultCount) {
        // Keep this in step with the ">= 6" check in validateRailcarSearchResult.
        return inResultCount >= 6;
    }
    
    /**
     * Save the visits returned in user session.
     * @param inResult - list of railcar visits found
     * @param inOutProgramData - from screen
     * @param inContext  - the web request context
     */
    @Override
    public void processMaxSearchResults(final QueryResult inResult,  
        final Map<String, FieldChanges> inOutProgramData, final WebRequestContext inContext) {
        
        List list = inResult.getRetrievedResults();
        // This is the same session key that init removes and processEmptySearchResults clears.
        // Keep its spelling identical everywhere.
        N4MobileUtil.setLocalMapInUserSession("mutiple_keys", list);
    }

    /**
     * If the list is not larger than five, we display it on the next screen
     * for user to choose from.
     * @param inResult - the search result
     * @param inOutProgramData - from screen
     * @param inContext -  the web request context
     */
    @Override
    public void processMultiSearchResults(final QueryResult inResult,  
        final Map<String, FieldChanges> inOutProgramData, final WebRequestContext inContext) {
        // Show all VOs found.
        List list = inResult.getRetrievedResults();
        N4MobileUtil.setLocalMapInUserSession("mutiple_keys", list);
        // This maps the "duplicates" page to MRIV005, where the user picks one of the stored
        // visits.
        N4MobileUtil.getUserModel().getDisplayedVariforms().put(
            "duplicates", 
            "MRIV005");
    }
    
}
