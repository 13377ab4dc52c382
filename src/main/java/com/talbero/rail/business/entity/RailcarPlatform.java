/*
 * Creates, looks up and validates the platforms of a railcar, and cleans up the railcar's unit
 * inventory when a platform is deleted. A platform is made either from a railcar type's template
 * platform, copying every detail field, or from just a sequence and label, and is saved at once.
 * Lookups query by railcar gkey, plus the label or the sequence held on the details. The tier
 * checks read the fit flags in the platform's details, treat a unit that requires power as a
 * reefer, and throw a BizViolation that lists what the tier accepts. On deletion, if the railcar
 * has an active visit at the current facility, the platform's slots are emptied in that visit's
 * unit inventory.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailcarPlatform
    extends RailcarPlatformHbr
    implements Auditable {

	/**
	 * Builds a platform for the railcar by copying each field of the template's details into a new
	 * details object, then saves it. If the template has no details, the error is logged and the
	 * platform comes back with only its railcar set: no details, and not saved.
	 */
	public static RailcarPlatform cloneRailcarTypePlatformToRailcar(RailcarTypePlatform inRailcarTypePlf, Railcar inRailcar) {
		RailcarPlatform pfl = new RailcarPlatform();
		pfl.setRcarplfRailcar(inRailcar);
		RailcarPlatformDetails pdls = new RailcarPlatformDetails();
		RailcarPlatformDetails templatePlatformDetails = inRailcarTypePlf.getRcartyplfRailcarPlatformDetails();
		if(templatePlatformDetails == null) {
			LOGGER.error("exception in cloneRailcarTypePlatformToRailcar: " + inRailcar.getRcarId() + ": "
		    		+ RailPropertyKeys.RAILCAR_PLATFORM_LACKS_DETAILS);
			return pfl;
		}
		pdls.setPlfdIsFwdTrailerDoorFwd(templatePlatformDetails.getPlfdIsFwdTrailerDoorFwd());
		pdls.setPlfdIsAftTrailerDoorFwd(templatePlatformDetails.getPlfdIsAftTrailerDoorFwd());
		pdls.setPlfdIsLower20(templatePlatformDetails.getPlfdIsLower20());
		pdls.setPlfdIsLower40(templatePlatformDetails.getPlfdIsLower40());
		pdls.setPlfdIsLower45(templatePlatformDetails.getPlfdIsLower45());
		pdls.setPlfdIsLower48(templatePlatformDetails.getPlfdIsLower48());
		pdls.setPlfdIsLower53(templatePlatformDetails.getPlfdIsLower53());
		pdls.setPlfdIsLowerReefer(templatePlatformDetails.getPlfdIsLowerReefer());
		pdls.setPlfdIsUpper20(templatePlatformDetails.getPlfdIsUpper20());
		pdls.setPlfdIsUpper40(templatePlatformDetails.getPlfdIsUpper40());
		pdls.setPlfdIsUpper45(templatePlatformDetails.getPlfdIsUpper45());
		pdls.setPlfdIsUpper48(templatePlatformDetails.getPlfdIsUpper48());
		pdls.setPlfdIsUpper53(templatePlatformDetails.getPlfdIsUpper53());
		pdls.setPlfdIsUpperReefer(templatePlatformDetails.getPlfdIsUpperReefer());
		pdls.setPlfdSequence(templatePlatformDetails.getPlfdSequence());
		pdls.setPlfdLabel(templatePlatformDetails.getPlfdLabel());
		pdls.setPlfdFloorHeightCm(templatePlatformDetails.getPlfdFloorHeightCm());
		pdls.setPlfdTareWeightKg(templatePlatformDetails.getPlfdTareWeightKg());
		pdls.setPlfdWeightMax20InKg(templatePlatformDetails.getPlfdWeightMax20InKg());
		pdls.setPlfdWeightMax40InKg(templatePlatformDetails.getPlfdWeightMax40InKg());
		pdls.setPlfdCenterWeightLimit20InKg(templatePlatformDetails.getPlfdCenterWeightLimit20InKg());
		pdls.setPlfdCenterWeightLimit40InKg(templatePlatformDetails.getPlfdCenterWeightLimit40InKg());
		pdls.setPlfdPinGeometry(templatePlatformDetails.getPlfdPinGeometry());
		pdls.setPlfdConesReq(templatePlatformDetails.getPlfdConesReq());
		pfl.setRcarplfRailcarPlatformDetails(pdls);    
		// Saving happens only once the platform's own new details object is attached, so the
		// template's details object is not shared with this railcar.
		Roastery.getHibernateApi().save(pfl);
		return pfl;
	}

	/**
	 * Returns all platforms whose railcar reference equals the given gkey; the query asks for no
	 * ordering.
	 */
	public static List<RailcarPlatform> findPlatformsForRailcar(Serializable inRailcarGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("RailcarPlatform");
		dq.addDqPredicate(PredicateFactory.eq(RailField.RCARPLF_RAILCAR, inRailcarGkey));
		return (Roastery.getHibernateApi().findEntitiesByDomainQuery(dq));

	}

	/**
	 * Saves a platform whose fresh details hold only the given sequence and label. Every fit flag
	 * keeps the constructor default of false, and cones-required stays true.
	 */
	public static RailcarPlatform createRailcarPlatform(Railcar inRailcar, Long inPlatformSeq, String inPlatformLabel) {
		RailcarPlatform platform = new RailcarPlatform();
		platform.setRcarplfRailcar(inRailcar);
		RailcarPlatformDetails rcpDetails = new RailcarPlatformDetails();
		rcpDetails.setPlfdSequence(inPlatformSeq);
		rcpDetails.setPlfdLabel(inPlatformLabel);
		platform.setRcarplfRailcarPlatformDetails(rcpDetails);
		HibernateApi.getInstance().save ( platform );
		return platform;
	}


	// Finds RailcarPlatform given label
	@Nullable
	public static RailcarPlatform findRailcarPlatform(String inLabel, Railcar inRailcar){
		// The label lives on the details, hence the compound field. Pairing it with the railcar
		// gkey means the same label on another railcar does not match.
		DomainQuery dq = QueryUtils.createDomainQuery("RailcarPlatform")
		.addDqPredicate(PredicateFactory.eq(RailCompoundField.RCAR_PLF_LABEL, inLabel))
		.addDqPredicate(PredicateFactory.eq(RailField.RCARPLF_RAILCAR, inRailcar.getRcarGkey()));
		// Any exception from the unique lookup is logged and passed on to the caller, so the SNX
		// import does not create another platform with the same label.
		try {
			RailcarPlatform rcPlatform = (RailcarPlatform)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
			return rcPlatform;
		} catch (Exception e) {
			LOGGER.error("exception in findRailcarPlatform: " + e);
			throw new IllegalStateException("exception in findRailcarPlatform", e);
		}
	}

	// Finds RailcarPlatform given sequence
	@Nullable
	public static RailcarPlatform findRailcarPlatform(Long inSequence, Railcar inRailcar){
		DomainQuery dq = QueryUtils.createDomainQuery("RailcarPlatform")
		.addDqPredicate(PredicateFactory.eq(RailCompoundField.RCAR_PLF_SEQUENCE, inSequence))
		.addDqPredicate(PredicateFactory.eq(RailField.RCARPLF_RAILCAR, inRailcar.getRcarGkey()));
		// An exception is logged and gives null, the same result as no match.
		try {
			RailcarPlatform rcPlatform = (RailcarPlatform)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
			return rcPlatform;
		} catch (Exception e) {
			LOGGER.error("exception in findRailcarPlatform: " + e);
			return null;
		}
	}

	/**
	 * Returns every audit event unchanged, so nothing is filtered or altered for this entity.
	 */
	public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	/**
	 * Given a unit's dimension information, see if it is valid to load onto this platform lower tier
	 * @param inUfv
	 * @throws BizViolation
	 */
	public void doLowerTierValidations(@NotNull UnitFacilityVisit inUfv) throws BizViolation {
		// Only the 20 and 40 basic lengths are checked; a unit of any other length passes without
		// an exception. A unit that needs power must have both the length flag and the reefer
		// flag. Example: a powered 40 on a platform with lower-40 true and lower-reefer false is
		// rejected, while the same unit without power is accepted.
		EquipBasicLengthEnum eqLength = inUfv.getBasicLength();
		RailcarPlatformDetails plfDetails = getRcarplfRailcarPlatformDetails();
		boolean isReefer = isUnitReqPower( inUfv );
		// Built before the checks so that any violation names what this tier does accept.
		String plfRestriction = getLowerPlfRestriction();
		if (isReefer) {
			if (EquipBasicLengthEnum.BASIC20.equals(eqLength) && (!plfDetails.getPlfdIsLower20() || !plfDetails.getPlfdIsLowerReefer())) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			} else if (EquipBasicLengthEnum.BASIC40.equals(eqLength) && (!plfDetails.getPlfdIsLower40() || !plfDetails.getPlfdIsLowerReefer())) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			}
		} else {
			if (EquipBasicLengthEnum.BASIC20.equals(eqLength) && !plfDetails.getPlfdIsLower20()) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			} else if (EquipBasicLengthEnum.BASIC40.equals(eqLength) && !plfDetails.getPlfdIsLower40()) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			}  
		}
	}

	/**
	 * Given a unit's dimension information, see if it is valid to load onto this platform upper tier
	 * @param inUfv
	 * @throws BizViolation
	 */
	public void doUpperTierValidations(@NotNull UnitFacilityVisit inUfv) throws BizViolation {
		// Mirrors the lower-tier check using the upper flags; the railcar's tier count is not
		// consulted here.
		EquipBasicLengthEnum eqLength = inUfv.getBasicLength();
		RailcarPlatformDetails plfDetails = getRcarplfRailcarPlatformDetails();
		boolean isReefer = isUnitReqPower( inUfv );
		String plfRestriction = getUpperPlfRestriction();
		if (isReefer) {
			if (EquipBasicLengthEnum.BASIC20.equals(eqLength) && (!plfDetails.getPlfdIsUpper20() || !plfDetails.getPlfdIsUpperReefer())) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			} else if (EquipBasicLengthEnum.BASIC40.equals(eqLength) && (!plfDetails.getPlfdIsUpper40() || !plfDetails.getPlfdIsUpperReefer())) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			}
		} else {
			if (EquipBasicLengthEnum.BASIC20.equals(eqLength) && !plfDetails.getPlfdIsUpper20()) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			} else if (EquipBasicLengthEnum.BASIC40.equals(eqLength) && !plfDetails.getPlfdIsUpper40()) {
				throw BizViolation.create(RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED, null, inUfv.getUfvUnit().getUnitId(), plfRestriction);
			}  
		}
	}

	/**
	 * True when any of the lower 20, 40 or reefer flags is set; the 45, 48 and 53 flags do not
	 * count. A details object left at its constructor defaults gives false.
	 */
	public boolean isLowerPlfRestricted() {
		RailcarPlatformDetails plfDetails = getRcarplfRailcarPlatformDetails();
		boolean platformRestricted = false;
		if (plfDetails.getPlfdIsLower20() || plfDetails.getPlfdIsLower40() || plfDetails.getPlfdIsLowerReefer()) {
			platformRestricted = true;
		}
		return platformRestricted;
	}

	@Override
	public BizViolation validateDeletion() {
		// Inventory problems found below are appended to this parent result's chain rather than
		// replacing it.
		BizViolation bv = super.validateDeletion();
		// Now let's handle the rcar inventory bookings...

		// Adjust the inventory bookings - but look for current active visit
		Railcar rcar = getRcarplfRailcar();
		RailManager railManager = (RailManager)Roastery.getBean("railManager");
		Facility facility = null;
		// A thread whose data source key starts with "EDI" takes the facility from its EDI posting
		// context, or none if that context is absent; other threads use the thread facility. With
		// no facility, or no active visit there, deletion leaves the inventory untouched.
		if (ContextHelper.getThreadDataSource().getKey().startsWith("EDI")) {		
			EdiPostingContext threadEdiPostingContext = ContextHelper.getThreadEdiPostingContext();
			if (threadEdiPostingContext != null)
				facility = threadEdiPostingContext.getFacility();
		}
		else {			
			facility = ContextHelper.getThreadFacility();
		}		
		RailcarVisit rcarVisit = null;
		if(facility != null)
			rcarVisit = railManager.findActiveRailcarVisit(facility,rcar.getRcarId());
		if (rcarVisit != null) { // railcar has an active visit at the facility
			RailcarPlatformDetails rcarPlfDetails = getRcarplfRailcarPlatformDetails();
			Long plfSequence = rcarPlfDetails.getPlfdSequence();
			try {
				// The inventory is fetched twice: one copy is edited, and the other is passed
				// unchanged as the original alongside it to updateRailCarUnitsPosition.
				Map<Long, Map<String, String>> origRcarInventory = railManager.obtainUnitsOnRailCar(rcarVisit.getRcarvGkey());
				Map<Long, Map<String, String>> newRcarInventory = railManager.obtainUnitsOnRailCar(rcarVisit.getRcarvGkey());
				//  Now remove this platform slot
				SortedMap<String, String> sortedPositions = new TreeMap<String, String>();
				Map<String, String> plf1Inventory = newRcarInventory.get(plfSequence);
				Iterator<Map.Entry<String, String>> entries = plf1Inventory.entrySet().iterator();
				while (entries.hasNext()) {
				    Map.Entry<String, String> entry = entries.next();
				    String slotName = entry.getKey();
				    sortedPositions.put(slotName, "");
				}
				newRcarInventory.put(plfSequence, sortedPositions); // now clears out all slots in this platform!
				railManager.updateRailCarUnitsPosition(rcarVisit.getRcarvGkey(), newRcarInventory, origRcarInventory, plfSequence, null);
			} catch (BizViolation inBizViolation) {
				bv.appendToChain(inBizViolation);
			}
		}
		return bv;
	}

	/**
	 * Counts as restricted only when the railcar's details allow exactly 2 tiers per platform and
	 * one of the upper 20, 40 or reefer flags is set. A railcar with any other tier count gives
	 * false.
	 */
	public boolean isUpperPlfRestricted() {
		RailcarPlatformDetails plfDetails = getRcarplfRailcarPlatformDetails();
		boolean platformRestricted = false;
		if (2 == getRcarplfRailcar().getRcarRailcarDetails().getRcdMaxTiersPerPlatform() && (plfDetails.getPlfdIsUpper20() || plfDetails.getPlfdIsUpper40() || plfDetails.getPlfdIsUpperReefer())) {
			platformRestricted = true;
		}
		return platformRestricted;
	}

	/**
	 * Reefer entries come first, then dry ones. With lower-reefer, lower-20 and lower-40 all set,
	 * it appends two reefer entries followed by two dry entries. A reefer flag with no length flag
	 * adds nothing, and with no flags set the result is an empty string.
	 */
	private String getLowerPlfRestriction() {
		RailcarPlatformDetails plfDetails = getRcarplfRailcarPlatformDetails();
		StringBuilder msgStr = new StringBuilder();
		if (plfDetails.getPlfdIsLowerReefer()) {
			if (plfDetails.getPlfdIsLower20()) {
				msgStr.append("'\n 20' Reefers");                
			}
			if (plfDetails.getPlfdIsLower40()) {
				msgStr.append("'\n 40' Reefers");               
			}
		} 
		if (plfDetails.getPlfdIsLower20()) {
			msgStr.append("'\n 20' Dry");               
		}
		if (plfDetails.getPlfdIsLower40()) {
			msgStr.append("'\n 40' Dry");               
		}
		return msgStr.toString();
	}
	
	/**
	 * Same construction as the lower-tier text, using the upper flags.
	 */
	private String getUpperPlfRestriction() {
		RailcarPlatformDetails plfDetails = getRcarplfRailcarPlatformDetails();
		StringBuilder msgStr = new StringBuilder();
		if (plfDetails.getPlfdIsUpperReefer()) {
			if (plfDetails.getPlfdIsUpper20()) {
				msgStr.append("'\n 20' Reefers");                
			}
			if (plfDetails.getPlfdIsUpper40()) {
				msgStr.append("'\n 40' Reefers");               
			}
		} 
		if (plfDetails.getPlfdIsUpper20()) {
			msgStr.append("'\n 20' Dry");               
		}
		if (plfDetails.getPlfdIsUpper40()) {
			msgStr.append("'\n 40' Dry");               
		}
		return msgStr.toString();
	}

	/**
	 * The unit's power requirement is what the tier checks treat as being a reefer.
	 */
	private boolean isUnitReqPower(UnitFacilityVisit inUfv) {
		boolean reqPower =  inUfv.getUfvUnit().getUnitRequiresPower();
		return reqPower;
	}

	private static final Logger LOGGER  = Logger.getLogger(RailcarPlatform.class);

}
