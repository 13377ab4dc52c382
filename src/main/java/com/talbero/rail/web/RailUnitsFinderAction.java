package com.talbero.rail.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.RailInspectionOperationsEnum;
import com.talbero.inventory.web.IYardUnitsFinderAction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This is the rail unit finder for the mobile inspection screens. It searches units by the ID
 * entered, picks load or discharge from where the unit is found, and moves the flow between pages
 * "one", "two" and "duplicates".
 */
public class RailUnitsFinderAction implements IYardUnitsFinderAction, IRailInspection, IRailInspModeSelection {

	public static final String BEAN_ID = "railUnitsFinderAction";
	
	
    @Nullable
	public MessageCollector executeAction(WebRequestContext inContext,
			String inPageId, List inVariformList,
			Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
		// The Next button on page "one" and any action from the "duplicates" page both run the
		// operation-based search.
		if (("one".equals(inPageId) && RailMobileGuiMetafield.MR_CNTR_I_D_NEXT_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) || "duplicates".equals(inPageId)) { 
	 		// The fixed 7-character minimum applies only when MAIN_OPERATION is set. Without it
	 		// the search goes straight on and only the configured minimum in processGivenDigits is
	 		// enforced.
	 		if (N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION") != null) {
	    		MessageCollector msgCollector = new BizResponse();
				String digits = getUnitDigits(inProgramData, "MRI019");
    			 if ( digits == null || digits.isEmpty() || digits.length() < 7) {
    	             msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_MORE_DIGITS, null , "7"));
    	             return msgCollector;
                 } 
			}
    		return processDigitsBasedOnOperation(inContext, inProgramData, inSrcButtonId);
        }else if(("one".equals(inPageId) && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId))){
    		N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.INSPECTION.getKey());
    		return processGivenDigits(inContext, inProgramData);
        }else if (("two".equals(inPageId) && RailMobileGuiMetafield.MR_INSP_BUTTON.getFieldId().equals(inSrcButtonId))) {  
        	// The current operation must be read before the INSPECTION key overwrites it below, so
        	// the inspection screen can return to it.
        	String currentOperation = (String)N4MobileUtil.getLocalMapInUserSession("operation");
	    	N4MobileUtil.setLocalMapInUserSession("RETURN_TO_OPERATION", currentOperation); 
	    	N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI002,MRIUnitFlexFields,MRInspButtons");
	 		Serializable gKey = (Serializable) N4MobileUtil.getLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId());
	 		IRailMobileInspectionFormPopulator mobileFormPopulator = (IRailMobileInspectionFormPopulator) inContext.getBean("railMobileInspectionFormPopulator");
            mobileFormPopulator.populateProgramDataFromDB(inContext, gKey, inProgramData);
			N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.INSPECTION.getKey());
	 		return new BizResponse();
		} else if ("two".equals(inPageId) && FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)
	 			&& inVariformList.contains("MRI002")) {
			Object mrOperation = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_OPERATION);
		    	if(mrOperation instanceof MobileLov){
		    		mrOperation = ((MobileLov) mrOperation).getTrimmedLabel();
		    	}
				// Both the enum key and the literal "JOBS LIST" are accepted for the job list. Any
				// other operation leaves page two as it is and returns null.
				if (RailInspectionOperationsEnum.LOAD.getKey().equals(mrOperation) || RailInspectionOperationsEnum.DISCHARGE.getKey().equals(mrOperation) 
						|| RailInspectionOperationsEnum.JOBLIST.getKey().equals(mrOperation) || "JOBS LIST".equals(mrOperation)){
					N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI018");
					return new BizResponse();
				}
			}else  if ("two".equals(inPageId) && FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId) &&  inVariformList.contains("MRIVContInsp")){
	 			N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI002,MRIUnitFlexFields,MRInspButtons");
	 	}
		return null;
	}	

    /**
    *  execute the findPageData action based on the field enter by user on mobile screen.
    * @param inContext
    * @param inProgramData
    * @return bizresponse object if no unit found then gives message else nothing
    */
   @Nullable
   protected MessageCollector processDigitsBasedOnOperation(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inSrcButtonId)  {
       String operationType;
       Object operation = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI017", RailMobileGuiMetafield.MR_OPERATION);
       RailInspectionOperationsEnum railInspOprEnum;
       if (operation != null) {
       	if(operation instanceof MobileLov){
       		// From the operation list the gkey is used here, whereas the Back handler compares the
       		// trimmed label.
       		operationType = ((MobileLov) operation).getGkey();
       	}else{
       		   operationType = operation.toString();
       	}
       	
           // A pending work-instruction move kind overrides the chosen operation: RailLoad forces
           // LOAD and RailDisch forces DISCHARGE. Other kinds leave the selection as it is.
           String wiMoveKind = (String) N4MobileUtil.getLocalMapInUserSession("TBD_WI_MOVE_KIND");
       	if(wiMoveKind !=null){
       		if (wiMoveKind.equalsIgnoreCase(WiMoveKindEnum.RailLoad.getKey())) {
       			operationType = RailInspectionOperationsEnum.LOAD.getKey();
       		}else if (wiMoveKind.equalsIgnoreCase(WiMoveKindEnum.RailDisch.getKey())) {
       			operationType = RailInspectionOperationsEnum.DISCHARGE.getKey();
       		}	
       	}
           // Only LOAD and DISCHARGE are written to the session. Another valid key is still
           // searched but leaves the session operation unchanged, and an unknown key is reported
           // as not in the list.
           if(null != (railInspOprEnum = RailInspectionOperationsEnum.getEnum(operationType))) {
           	if(RailInspectionOperationsEnum.LOAD.equals(railInspOprEnum)){
         		N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.LOAD.getKey());
         	   }else if(RailInspectionOperationsEnum.DISCHARGE.equals(railInspOprEnum)){
         		N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.DISCHARGE.getKey());
         	   }
           }else{
           	MessageCollector msgCollector = new BizResponse();
               msgCollector.registerExceptions(BizViolation.create(AllOtherFrameworkPropertyKeys.VALIDATION__NOT_IN_LOV, null, RailMobileGuiMetafield.MR_OPERATION, operationType));
               return msgCollector;
           }
           
           return processGivenDigits(inContext, inProgramData, operationType, inSrcButtonId);
       }
       // Without a selected operation no search is made and nothing is reported.
       return null;

   }

	/**
	 * execute the findPageData action based on the field enter by user on mobile
	 * screen.
	 * 
	 * @param inContext
	 * @param inProgramData
	 * @return bizresponse object if no unit found then gives message else
	 *         nothing
	 */
	@Nullable
	protected MessageCollector processGivenDigits(WebRequestContext inContext,
			Map<String, FieldChanges> inProgramData) {
		//clear all global session data as well as clear the values from variform and cont feature/repair.
		init(inContext, inProgramData);
        
		String digits = getUnitDigits(inProgramData);	
		// The configured minimum is cast to int. Input shorter than it is rejected before any
		// finder runs.
		int noOfDigits  = (int) ArgoConfig.NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());
		//if unit is not blank then search the unit, if result found process accordingly else throws error message using validation
		if (digits != null && !digits.isEmpty()) {
			// Check for user to enter at least the configured number of characters to start the find API
			if (digits.length() < noOfDigits) {
				MessageCollector msgCollector = new BizResponse();
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
				return msgCollector;
			}	
			/*
			 * The order in which queries of different units finds results should be taken care.
			 */
			QueryResult result = findUnitsInYardAndInboundRail(digits, inContext);
			// The search order is on-rail inbound, then in-yard, then departing by rail. Each
			// later finder runs only when the earlier ones returned no rows.
			if(getResultCount(result)==0){
				result = findUfvDepartingByRail(digits, inContext);
			}
			MessageCollector msgCollector = validateUnitSearchResult(result, digits);
			int unitIdCount = getResultCount(result);
			//no unit ids found
			if (unitIdCount == 0) {
				processEmptySearchResults(inProgramData, inContext);
			//single unit ids found
			} else if (unitIdCount == 1) {
				Serializable ufvGkey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);
				processSingleUnit(ufvGkey, inProgramData, inContext);
				// The gkey is kept in the session so the inspection button on page two can
				// repopulate the form from it.
				N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), ufvGkey);
			//multiple but not too many ids found
			} else if (!resultReturnedMaxRows(unitIdCount)) {
				processMultiSearchResults(result, inProgramData, inContext);
			//too many ids found
			} else {
				processMaxSearchResults(result, inProgramData,inContext);
			}
			// The collector is returned only when it holds a SEVERE message. The 2 to 5 match case
			// always adds one, so the duplicates prompt is shown along with the result.
			return msgCollector.containsMessageLevel(MessageLevel.SEVERE)? msgCollector : null;
		}
		return null;
	}
	/**
	 * execute the findPageData action based on the field enter by user on mobile
	 * screen.
	 * 
	 * @param inContext
	 * @param inProgramData
	 * @return bizresponse object if no unit found then gives message else
	 *         nothing
	 */
	@Nullable
	private MessageCollector processGivenDigits(WebRequestContext inContext,Map<String, FieldChanges> inProgramData,String inOperationType, String inSrcButtonId) {
		boolean isLoad= true;
		RailInspectionOperationsEnum railInspOprEnum;
		//clear all global session data as well as clear the values from variform and cont feature/repair.
		init(inContext, inProgramData);
		String digits = getUnitDigits(inProgramData, "MRI019");
		if(digits==null || digits.isEmpty()){
			// When the ID field is empty, the gkey of a job picked earlier is used as the search
			// text. It must still meet the configured minimum length below.
			digits = (String) N4MobileUtil.getLocalMapInUserSession("JOB_SELECTED_GKEY");
		}
		int noOfDigits  = (int) ArgoConfig.NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());
		//if unit is not blank then search the unit, if result found process accordingly else throws error message using validation
		if (digits != null && !digits.isEmpty()) {
			// Check for user to enter at least the configured number of characters to start the find API
			if (digits.length() < noOfDigits) {
				MessageCollector msgCollector = new BizResponse();
			    msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
				 return msgCollector;
		     }
		    /*
		     * The order in which queries of different units finds results should be taken care.
			 */
			QueryResult result = null;
		    railInspOprEnum = RailInspectionOperationsEnum.getEnum(inOperationType);
			// With MAIN_OPERATION set and the Send button pressed, the direction is not fixed.
			// Load is tried first (departing by rail, then by generic carrier) and discharge only
			// when that finds nothing.
			if(RailInspectionOperationsEnum.LOAD.equals(railInspOprEnum) || ((N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION") != null) && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) ){
				result = findUfvDepartingByRail(digits, inContext);	
				if(getResultCount(result)==0){
					result = findUfvDepartingByGenericCarrier(digits, inContext);
				}
				if(getResultCount(result)>0){
					N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.LOAD.getKey());
					// Overwriting the button id with the move kind key makes the Send test below
					// false, so a unit already found for load is never searched again as a
					// discharge.
					inSrcButtonId = WiMoveKindEnum.RailLoad.getKey();;
					railInspOprEnum = RailInspectionOperationsEnum.LOAD;
				}
			}
			// The discharge search runs when the operation is DISCHARGE, or when no load match was
			// found while MAIN_OPERATION is set and Send was pressed. Any earlier load result is
			// replaced by this one, even if it is empty.
			if(RailInspectionOperationsEnum.DISCHARGE.equals(railInspOprEnum) ||((result == null || getResultCount(result)==0) && N4MobileUtil.getLocalMapInUserSession("MAIN_OPERATION") != null&&  FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId))){
				result = findUfvArrivingByRail(digits, inContext);
				if(getResultCount(result)>0){
					N4MobileUtil.setLocalMapInUserSession("operation", RailInspectionOperationsEnum.DISCHARGE.getKey());
					inSrcButtonId = WiMoveKindEnum.RailDisch.getKey();
					railInspOprEnum = RailInspectionOperationsEnum.DISCHARGE;
				}
				// isLoad turns false only when the operation ends as DISCHARGE. A Send search that
				// finds nothing either way keeps isLoad true and reports the load variant of the
				// not-found message.
				if(RailInspectionOperationsEnum.DISCHARGE.equals(railInspOprEnum)){
					isLoad = false;
				}
			}
			if(RailInspectionOperationsEnum.LOAD.equals(railInspOprEnum)){
				// LOAD gets one field layout; every other case, including no match, gets the
				// other.
				RailInspMobileUtil.showOrHideFieldsBasedOnOperation(false, true);
			}else {
				RailInspMobileUtil.showOrHideFieldsBasedOnOperation(true , false);
			}
			// result stays null only when neither search ran, such as for an INSPECTION operation
			// without MAIN_OPERATION and Send. The field visibility above is still applied, but no
			// message is returned.
			if(result == null){
				return null;
			}
			MessageCollector msgCollector = validateUnitSearchResult(result, digits, isLoad);
			int unitIdCount = getResultCount(result);
			//no unit ids found
			if (unitIdCount == 0) {
				processEmptySearchResults(inProgramData, inContext);
			//single unit ids found
			} else if (unitIdCount == 1) {
				N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MRI018");
				Serializable ufvGkey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);
				processSingleUnit(ufvGkey, inProgramData, inContext);
				// A pending work-instruction target position, when present, prefills the location
				// on MRI018.
				String inLocPos = (String)N4MobileUtil.getLocalMapInUserSession("TBD_WI_TO_POS");
				if(inLocPos!=null &&!inLocPos.isEmpty()){
				  N4MobileUtil.setFieldChangeIntoVarifom(inProgramData,"MRI018",  RailMobileGuiMetafield.MR_LOCATION, inLocPos);
				}
				N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), ufvGkey);
			//multiple but not too many ids found
			} else if (!resultReturnedMaxRows(unitIdCount)) {
				processMultiSearchResults(result, inProgramData, inContext);
			//too many ids found
			} else {
				processMaxSearchResults(result, inProgramData,inContext);
			}
			return msgCollector.containsMessageLevel(MessageLevel.SEVERE)? msgCollector : null;
		}
		return null;
	}	
	

	
	
	/**
	 *  the method clear all global session data as well as clear the values from variform
	 *  and cont feature/repair.
	 * @param inContext
	 * @param inOutProgramData
	 */
	
	public void init(WebRequestContext inContext,Map<String, FieldChanges> inOutProgramData) {
  		// This clears the duplicates list form and the stored multi-match key before each new
  		// search, so stale matches are not shown.
  		inOutProgramData.put("MRI013", null);
  		N4MobileUtil.removeLocalMapInUserSession("mutiple_keys");		
  		
      }
	
	/**
	 * get the unit digits found by user based on message field.
	 * @param inProgramData
	 * @return String = unit digits.
	 */
	@Nullable
    public String getUnitDigits(Map<String, FieldChanges> inProgramData) {
        // The value must be a String or the cast fails. An empty value is returned as null, so
        // callers only need a null check.
        String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI001",RailMobileGuiMetafield.MR_CONTAINER_I_D);
        return digits == null ? null : digits.isEmpty() ? null : digits;
        
    }


	@Nullable
	public String getUnitDigits(Map<String, FieldChanges> inProgramData, String inVariformId) {
        String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, RailMobileGuiMetafield.MR_CNTR_I_D1);
        return digits == null ? null : digits.isEmpty() ? null : digits;
        
    }
	@Nullable
	public String getUnitDigits(Map<String, FieldChanges> inProgramData, String inVariformId, MetafieldId inMetafieldId) {
        String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inMetafieldId);
        return digits == null ? null : digits.isEmpty() ? null : digits;
        
    }
 
	
    /**
     * finds units by ID in yard only.
     * @param inDigits - unit ID digits
     * @param inContext - database's current context
     * @return Ids of units found.
     */
    public QueryResult findUnitsInYard(String inDigits, WebRequestContext inContext) {

        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvInYardAndOnTrainByDigits");
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        return N4MobileUtil.getQueryResult(inContext, query);

    }
	
	
    /**
     * finds units by ID or units on inbound booked train.
     * @param inDigits - unit ID digits
     * @param inContext - database's current context
     * @return Ids of units found.
     */
    public QueryResult findUnitsInYardAndInboundRail(String inDigits, WebRequestContext inContext) {

        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvOnRailByDigits");
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        QueryResult queryResult = N4MobileUtil.getQueryResult(inContext, query);
		// When the on-rail finder has no rows, its result is replaced by the yard finder's, even
		// if that is empty too.
		if (getResultCount(queryResult) < 1) {
			queryResult = findUnitsInYard(inDigits, inContext);
			
		}
		return queryResult;
    }

    /**
     * finds units by ID loading on booked train.
     * 
     * @param inDigits - unit ID digits
     * @param inContext - database's current context
     * @return Ids of units found.
     */
    public QueryResult findUfvDepartingByGenericCarrier(String inDigits,WebRequestContext inContext) {
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvDepartingByGenericCarrier");
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        final QueryResult queryResult = N4MobileUtil.getQueryResult(inContext, query);
        return queryResult;
    }

    public QueryResult findUfvDepartingByRail(String inDigits,WebRequestContext inContext) {
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvDepartingByRail");
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        final QueryResult queryResult = N4MobileUtil.getQueryResult(inContext, query);
        return queryResult;
    }


    public QueryResult findUfvArrivingByRail(String inDigits,WebRequestContext inContext) {
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvArrivingByRail");
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        final QueryResult queryResult = N4MobileUtil.getQueryResult(inContext, query);
        return queryResult;
    }
    
    /**
     * gets the number of records returned by the given query result.
     * @param inResult - given query result
     * @return the number of records returned
     */
    public int getResultCount(QueryResult inResult) {
    	// The row count is read from the first row of the result. A missing value counts as 0, and
    	// the value is expected to be a Long. inResult must not be null.
    	Object value = inResult.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
        return value == null ? 0 : ((Long) value).intValue();
    }


    /**
     * returns message collector given issues found with the given digits results
     * @param inResult - result returned from locating units from given digits
     * @param inDigits - unit ID digits that are found
     * @return the collection of messages associated with given result and digits
     */
    public MessageCollector validateUnitSearchResult(QueryResult inResult, String inDigits) {
        int unitIdCount = getResultCount(inResult);
        MessageCollector msgCollector = new BizResponse();
		// 0 matches gives not-found, 1 gives no message, 2 to 5 give a SEVERE duplicate message,
		// and 6 or more give too-many.
		if (unitIdCount == 0) {//no unit ids found
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD_OR_INBOUND_TRAIN, null, inDigits));
        } else if (unitIdCount != 1) {
            // The 6 here must stay equal to the limit in resultReturnedMaxRows. Otherwise the
            // message would disagree with the branch the caller takes.
            if (unitIdCount >= 6) {//too many ids found
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, unitIdCount));
            } else {//multiple but not too many ids found
                msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null,new Object[]{"mykey", "one"});
            }
        }
        return msgCollector;
    }


	 public MessageCollector validateUnitSearchResult(QueryResult inResult, String inDigits, boolean inIsLoad) {
	        int unitIdCount = getResultCount(inResult);
	        MessageCollector msgCollector = new BizResponse();
			// Without digits no message is produced, even when the count is 0.
			if(inDigits == null){
				return msgCollector;
			}
			if (unitIdCount == 0) {//no unit ids found
				// The load flag only selects which not-found message is shown. The handling of 1
				// or more matches is the same for both.
				if(inIsLoad){
		            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD_OR_OUTBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN, null, inDigits));
				}else{
			        msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_ALREADY_IN_YARD_OR_INBOUND_ACTUAL_CARRIER_IS_NOT_TRAIN, null, inDigits));
				}
	        } else if (unitIdCount != 1) {
	            if (unitIdCount >= 6) {//too many ids found
	                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, unitIdCount));
	            } else {//multiple but not too many ids found
	                msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null,new Object[]{"mykey", "one"});
	            }
	        }
	        return msgCollector;
	    }
    

    /**
     * whether given digits matched too many records
     * @param inResultCount - given result count
     * @return whether result is at or above the upper limit
     */
    public boolean resultReturnedMaxRows(int inResultCount) {
    	// For example, 5 matches take the duplicates path and 6 take the too-many path.
    	return inResultCount >= 6;
    }

    /**
     * process given program data if given search results have no results
     * @param inOutProgramData - given program data
     * @param inContext - current database's context
     */
    public void processEmptySearchResults(Map<String, FieldChanges> inOutProgramData,WebRequestContext inContext){
    	// Clearing the stored key keeps an earlier multi-match from being reused after a search
    	// with no result.
    	N4MobileUtil.setLocalMapInUserSession("mutiple_keys", null);
    }

    /**
     * process given program data if search results return only 1 entry
     * @param inUfvGkey - ufv gkey of result that had single grid entry
     * @param inOutProgramData - given program data
     * @param inContext - current database's context
     */
    public void processSingleUnit(Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext) {
		IRailMobileInspectionFormPopulator mobileFormPopulator = (IRailMobileInspectionFormPopulator) inContext.getBean("railMobileInspectionFormPopulator");
        mobileFormPopulator.populateProgramDataFromDB(inContext, inUfvGkey, inOutProgramData);
     }

    /**
     * process given program data if multiple, but not too many, search results are found
     * @param inResult - query result returned by given search
     * @param inOutProgramData - given program data
     * @param inContext - current database's context
     */
    public void processMultiSearchResults(QueryResult inResult,Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext) {
		// Only the gkey of the first row is kept, and the duplicates page is set to show MRI013.
		N4MobileUtil.setLocalMapInUserSession("mutiple_keys", inResult.getValue(0, UnitField.UFV_GKEY));
        N4MobileUtil.getUserModel().getDisplayedVariforms().put("duplicates", "MRI013");
    }

    /**
     * process given program data if too many search results are found
     * @param inResult - query result returned by given search
     * @param inOutProgramData - given program data
     * @param inContext - current database's context
     */
    public void processMaxSearchResults(QueryResult inResult,Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext) {
		// Too many matches store the first gkey too, but no duplicates list is shown.
		N4MobileUtil.setLocalMapInUserSession("mutiple_keys", inResult.getValue(0, UnitField.UFV_GKEY));
	}



	public void createEventTypesCutomLOV(Serializable inUfvGkey,
			Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext) {
	}


	private static final Logger LOGGER = Logger.getLogger(RailUnitsFinderAction.class);
	
	
	
}
