package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.IRailcarVisitLocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a railcar's association to a train visit.
 *
 */
public class RailcarVisit extends RailcarVisitHbr
		implements IRailcarVisitLocation, Auditable, IArchiveable, Serviceable, Lifecycle, ISecurable {

	public static final String SEGMENT_ID_1 = "1";
	public static final String HIPHEN = "-";

	public RailcarVisit() {
		// A new visit starts inactive, not inspected, not spotted and hidden from SPARCS.
		super();
		setRcarvIsActive(Boolean.FALSE);
		updateRcarvInspectionStatus(InspectionStatusEnum.NOT_INSPECTED);
		setRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
		setRcarvVisibleInSparcs(Boolean.FALSE);
	}

	@Override
	public LocTypeEnum getLocType() {
		return LocTypeEnum.RAILCAR;
	}

	@Override
	public Long getLocGkey() {
		return getRcarvGkey();
	}

	public String getLocId() {
		return getRcarvId();
	}

	public Facility getLocFacility() {
		return getRcarvFacility();
	}

	public void verifyMoveFromAllowed(Entity inMovingEntity, String inSlot)
			throws BizViolation {
	}

	public void verifyMoveToAllowed(Entity inMovingEntity, String inSlot) {
	}

	public void clearObTrainVisitReference() {
		setRcarvTrainVisitOutbound(null);
	}

	/**
	 * update the current inbound train visit attached to the RailcarVisit
	 *
	 * @param inRv - new TrainVisitDetails
	 * @param inLoadPoint  - DischargePoint for Inbound Train
	 * @param inInboundSeq - Incoming Sequence Number
	 */
	public void updateInboundTrain(TrainVisitDetails inRv, RoutingPoint inLoadPoint, Long inInboundSeq) {
		// A train counts as changed only when one was already set and differs. A first assignment
		// is not a change.
		TrainVisitDetails currTvd = getRcarvTrainVisitInbound();
		boolean changeInIbTv = ((currTvd != null) && !currTvd.equals(inRv));

		setRcarvTrainVisitInbound(inRv);

		// Add the railcar visit to the train visit's inbound railcar visits
		if (inRv.getRvdtlsInboundRailcarVisits() == null) {
			// inRv must not be null. Its inbound set is created on first use.
			inRv.setRvdtlsInboundRailcarVisits(new HashSet<RailcarVisit>());
			inRv.getRvdtlsInboundRailcarVisits().add(this);
		} else {
			inRv.getRvdtlsInboundRailcarVisits().add(this);
		}

		// A null load point keeps the current discharge point.
		if (inLoadPoint != null) {
			setRcarvDischargePoint(inLoadPoint);
		}

		// Both null and 0 mean that no sequence was given.
		if ((inInboundSeq == null) || (inInboundSeq == 0)) {
			//No explicit sequence given.  If there was no current train visit, this is new.  If yes, this is getting moved to another visit
			if ((currTvd == null) || changeInIbTv) {
				if (changeInIbTv) {
					//Reset the sequence before computing the next one within the new train
					setRcarvInSeq(0L);
				}

				// The new number is one past the train's current maximum, e.g. a maximum of 7
				// gives 8. At this point the visit is already in the new train's set.
				inInboundSeq = RailManagerPea.getMaxRailcarSequenceWithinTrain(inRv) + 1L;
				setRcarvInSeq(inInboundSeq);
			}
			//Last option is that they were already on the same train - skipping this will keep the same sequence number
		} else {
			//We were provided a non-null, non-zero sequence.  Set it no matter what
			setRcarvInSeq(inInboundSeq);
		}

		// Assign SPARCS visibility status
		boolean newVisibility = redetermineVisibilityInSPARCS();
		// The value is written only when it differs.
		if (newVisibility != isRcarvVisibleInSPARCS()) {
			setRcarvVisibleInSparcs(newVisibility);
		}


	}

	/**
	 * Update RC's outbound train.
	 *
	 * @param inTrainVisitDetails - Train Visit Details instance that's added to the RailcarVisit.
	 * @param inDischargePoint    - Discharge point is updated when adding an outbound Train Visit.
	 * @param inOutboundSeq       - Outbound sequence number.
	 */
	public void updateOutboundTrain(TrainVisitDetails inTrainVisitDetails, RoutingPoint inDischargePoint, Long inOutboundSeq) {
		TrainVisitDetails currTvd = getRcarvTrainVisitOutbound();
		boolean changeInObTv = ((currTvd != null) && !currTvd.equals(inTrainVisitDetails));

		setRcarvTrainVisitOutbound(inTrainVisitDetails);

		// Add the railcar visit to the train visit's outbound railcar visits
		if (inTrainVisitDetails.getRvdtlsOutboundRailcarVisits() == null) {
			inTrainVisitDetails.setRvdtlsOutboundRailcarVisits(new HashSet<RailcarVisit>());
			inTrainVisitDetails.getRvdtlsOutboundRailcarVisits().add(this);
		} else {
			inTrainVisitDetails.getRvdtlsOutboundRailcarVisits().add(this);
		}

		if (inDischargePoint != null) {
			setRcarvDischargePoint(inDischargePoint);
		}

		if ((inOutboundSeq == null) || (inOutboundSeq == 0)) {
			//No explicit sequence given.  If there was no current train visit, this is new.  If yes, this is getting moved to another visit
			if ((currTvd == null) || changeInObTv) {
				if (changeInObTv) {
					//Reset the sequence before computing the next one within the new train
					setRcarvOutSeq(0L);
				}
				// The new number is one past the train's current maximum, e.g. a maximum of 7
				// gives 8.
				inOutboundSeq = RailManagerPea.getMaxRailcarSequenceWithinTrain(inTrainVisitDetails) + 1L;
				setRcarvOutSeq(inOutboundSeq);
			}
			//Last option is that they were already on the same train - skipping this will keep the same sequence number
		} else {
			//We were provided a non-null, non-zero sequence.  Set it no matter what
			setRcarvOutSeq(inOutboundSeq);
		}

		// Assign SPARCS visibility status
		boolean newVisibility = redetermineVisibilityInSPARCS();
		if (newVisibility != isRcarvVisibleInSPARCS()) {
			setRcarvVisibleInSparcs(newVisibility);
		}

	}

	public String getHumanReadableKey() {
		return "RC- " + getRcarvId();
	}

	public LogicalEntityEnum getLogicalEntityType() {
		return LogicalEntityEnum.RCARV;
	}

	public String getLogEntityId() {
		return getRcarvRailcar().getRcarId();
	}

	public String getLogEntityParentId() {
		return getRcarvRailcar().getRcarId();
	}

	public void calculateFlags() {
	}

	public BizViolation verifyApplyFlagToEntityAllowed() {
		return null;
	}

	public Complex getLogEntityComplex() {
		return getRcarvFacility().getFcyComplex();
	}

	public List getGuardians() {
		return new ArrayList();
	}

	public String getLovKeyNameForPathToGuardian(String inPathToGuardian) {
		return null;
	}

	public String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
		return null;
	}

	public Boolean skipEventRecording() {
		return false;
	}

	public void postEventCreation(IEvent inEventCreated) {
	}

	// ISecurable Interface Methods
	public BizFieldList getBizFieldList() {
		// Both trains' business units are secured under the railroad role.
		BizFieldList list = new BizFieldList();
		list.add(RailCompoundField.RCARV_INBOUND_RVDTLS_BIZU, BizRoleEnum.RAILROAD);
		list.add(RailCompoundField.RCARV_OUTBOUND_RVDTLS_BIZU, BizRoleEnum.RAILROAD);
		return list;

	}

	@Nullable
	public ScopedBizUnit getCarrierOperator() {
		// The inbound train's railroad takes precedence. The result is null when neither train is
		// set.
		Railroad rr = null;
		if (getRcarvTrainVisitInbound() != null) {
			rr = getRcarvTrainVisitInbound().getRvdtlsRR();
		} else if (getRcarvTrainVisitOutbound() != null) {
			rr = getRcarvTrainVisitOutbound().getRvdtlsRR();
		}

		return rr;
	}

	public String getCarrierVehicleId() {
		return getRcarvRailcar().getRcarId();
	}

	@Nullable
	public String getCarrierIbVoyNbrOrTrainId() {
		return getRcarvTrainVisitInbound() == null ? null : getRcarvTrainVisitInbound().getRvdtlsId();
	}

	@Nullable
	public String getCarrierIbVisitCallNbr() {
		return null;
	}

	@Nullable
	public String getCarrierObVoyNbrOrTrainId() {
		return getRcarvTrainVisitOutbound() == null ? null : getRcarvTrainVisitOutbound().getRvdtlsId();
	}

	@Nullable
	public String getCarrierObVisitCallNbr() {
		return null;
	}

	/*************************************************************************************************
	 *** IRailcarVisitLocation Interface Methods
	 *************************************************************************************************/
	public CarrierVisit getInboundCv() {
		// Without an inbound train or carrier visit, this logs a warning and falls back to the
		// generic train visit of the thread's complex.
		TrainVisitDetails cvd = getRcarvTrainVisitInbound();
		if (cvd != null && cvd.getCvdCv() != null) {
			return cvd.getCvdCv();
		}
		LOGGER.warn("Railcar Visit " + getRcarvId() + " does not have a valid Inbound Train Visit. Returning GEN_TRAIN from getInboundCv()");
		return CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
	}

	public CarrierVisit getOutboundCv() {
		TrainVisitDetails cvd = getRcarvTrainVisitOutbound();
		if (cvd != null && cvd.getCvdCv() != null) {
			return cvd.getCvdCv();
		}
		LOGGER.warn("Railcar Visit " + getRcarvId() + " does not have a valid Outbound Train Visit. Returning GEN_TRAIN from getOutboundCv()");
		return CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
	}

	/**
	 * updateRcarvPosition
	 *
	 * @param inRcarvPosition
	 */
	public void updateRcarvPosition(LocPosition inRcarvPosition) {
		super.setRcarvPosition(inRcarvPosition);
	}

	/**
	 * updateRcarvOrigin
	 *
	 * @param inRcarvOrigin
	 */
	public void updateRcarvOrigin(String inRcarvOrigin) {
		super.setRcarvOrigin(inRcarvOrigin);
	}

	/**
	 * updateRcarvDestination
	 *
	 * @param inRcarvDestination
	 */
	public void updateRcarvDestination(String inRcarvDestination) {
		super.setRcarvDestination(inRcarvDestination);
	}

	/**
	 * updateRcarvDischargePoint
	 *
	 * @param inRcarvDischargePoint
	 */
	public void updateRcarvDischargePoint(RoutingPoint inRcarvDischargePoint) {
		super.setRcarvDischargePoint(inRcarvDischargePoint);
	}

	/**
	 * updateRcarvIsDirFlipped
	 *
	 * @param inRcarvIsDirFlipped
	 */
	public void updateRcarvIsDirFlipped(Boolean inRcarvIsDirFlipped) {
		super.setRcarvIsDirFlipped(inRcarvIsDirFlipped);
	}

	/**
	 * updateRcarvInspectionStatus
	 *
	 * @param inRcarvInspectionStatus
	 */
	public void updateRcarvInspectionStatus(InspectionStatusEnum inRcarvInspectionStatus) {
		super.setRcarvInspectionStatus(inRcarvInspectionStatus);
	}

	/**
	 * updateRcarvRailTrackXCoord
	 *
	 * @param inRcarvRailTrackXCoord
	 */
	public void updateRcarvRailTrackXCoord(Long inRcarvRailTrackXCoord) {
		super.setRcarvRailTrackXCoord(inRcarvRailTrackXCoord);
	}

	/**
	 * updateRcarvPlatTransferPoints
	 *
	 * @param inRcarvPlatTransferPoints
	 */
	public void updateRcarvPlatTransferPoints(String inRcarvPlatTransferPoints) {
		super.setRcarvPlatTransferPoints(inRcarvPlatTransferPoints);
	}

	/**
	 * updateRcarvFlexString01
	 *
	 * @param inRcarvFlexString01
	 */
	public void updateRcarvFlexString01(String inRcarvFlexString01) {
		super.setRcarvFlexString01(inRcarvFlexString01);
	}

	/**
	 * updateRcarvFlexString02
	 *
	 * @param inRcarvFlexString02
	 */
	public void updateRcarvFlexString02(String inRcarvFlexString02) {
		super.setRcarvFlexString02(inRcarvFlexString02);
	}

	/**
	 * updateRcarvFlexString03
	 *
	 * @param inRcarvFlexString03
	 */
	public void updateRcarvFlexString03(String inRcarvFlexString03) {
		super.setRcarvFlexString03(inRcarvFlexString03);
	}

	/**
	 * updateRcarvFlexString04
	 *
	 * @param inRcarvFlexString04
	 */
	public void updateRcarvFlexString04(String inRcarvFlexString04) {
		super.setRcarvFlexString04(inRcarvFlexString04);
	}

	/**
	 * updateRcarvFlexString05
	 *
	 * @param inRcarvFlexString05
	 */
	public void updateRcarvFlexString05(String inRcarvFlexString05) {
		super.setRcarvFlexString05(inRcarvFlexString05);
	}

	/**
	 * updateRcarvFlexString06
	 *
	 * @param inRcarvFlexString06
	 */
	public void updateRcarvFlexString06(String inRcarvFlexString06) {
		super.setRcarvFlexString06(inRcarvFlexString06);
	}

	/**
	 * updateRcarvFlexString07
	 *
	 * @param inRcarvFlexString07
	 */
	public void updateRcarvFlexString07(String inRcarvFlexString07) {
		super.setRcarvFlexString07(inRcarvFlexString07);
	}	

	public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		BizViolation bv = super.validateChanges(inChanges);

		// A railcar change to null fails outright. Otherwise the railcar's geometry violations are
		// chained after the ones from the superclass.
		FieldChange fc = inChanges.getFieldChange(RailField.RCARV_RAILCAR);
		if (fc != null) {
			Railcar rcar = (Railcar) fc.getNewValue();
			if (rcar == null) {
				throw BizFailure.create(RailPropertyKeys.FAILED_TO_FIND_RCAR, null, getRcarvId());
			}

			BizViolation rcarGeometryViolations = rcar.isRailCarGeometryValidForVisitCreation();
			if (bv != null) {
				bv.appendToChain(rcarGeometryViolations);
			} else {
				bv = rcarGeometryViolations;
			}
		}

		return bv;
	}

	public void calculateTransferPointString() {
	}

	/**
	 * Re-evaluates the SPARCS visibility of this RailcarVisit when the phase of the given train visit changes,
	 * and saves the RailcarVisit if the visibility changed.
	 *
	 * @param inTvd TrainVisitDetails
	 */
	public void determineSPARCSVisibilityOnTVPhaseChange(TrainVisitDetails inTvd) {
		// inTvd must be this visit's IB or OB visit; otherwise a BizFailure is thrown. The visit
		// is saved only when its visibility changed.
		if (inTvd == null) {
			throw BizFailure.create(RailPropertyKeys.BAD_TV_IN_DETERMINE_SPARCS_VISIBILITY, null, getRcarvId());
		}

		TrainVisitDetails ibVisit = getRcarvTrainVisitInbound();
		TrainVisitDetails obVisit = getRcarvTrainVisitOutbound();
		if (!inTvd.equals(ibVisit) && !inTvd.equals(obVisit)) {
			throw BizFailure.create(RailPropertyKeys.BOTH_IB_AND_OB_VISIT_IS_INVALID_IN_DETERMINE_VISIBILITY, null, inTvd.getRvdtlsId(), getRcarvId());
		}

		boolean newVisibility = redetermineVisibilityInSPARCS();
		if (newVisibility != isRcarvVisibleInSPARCS()) {
			setRcarvVisibleInSparcs(newVisibility);
			// Note that we are not doing any field change setting here.  This method is intended to
			// run on change of train visit phase rather than from the RailcarVisit PRE.

			HibernateApi.getInstance().saveOrUpdate(this);
		}
	}

	public boolean isRcarvVisibleInSPARCS() {
		final Boolean visible = getRcarvVisibleInSparcs();
		return (visible != null && visible);
	}

	/**
	 * Re-evaluates the SPARCS visibility of this RailcarVisit without saving it.
	 */
	public void determineSPARCSVisibilityOnUpgrade() {
		// Same check as on a phase change, but nothing is saved here.
		boolean newVisibility = redetermineVisibilityInSPARCS();
		if (newVisibility != isRcarvVisibleInSPARCS()) {
			setRcarvVisibleInSparcs(newVisibility);
			//Note that we are not doing any field change setting here.
		}
	}

	/**
	 * Helper method that determines if this RailcarVisit should be placed in the cache (that is, whether this RailcarVisit will be synched to SPARCS)
	 * If SPARCS does not care, this method returns false
	 * If it already exists in the cache, and it should be removed, this method returns false
	 * @return boolean - true means this RailcarVisit will be synched with SPARCS
	 */
	private boolean redetermineVisibilityInSPARCS() {
		// Without FULL_RAIL no railcar visit is visible.
		if (!RailConfig.RAIL_VERSION.isSetTo("FULL_RAIL", ContextHelper.getThreadUserContext())) {
			LOGGER.warn("Railcar Visit " + getRcarvId() + " will not be put to the cache because Rail version is not set to FULL RAIL");
			return false;
		}

		final TrainVisitDetails ibVisit = getRcarvTrainVisitInbound();
		final TrainVisitDetails obVisit = getRcarvTrainVisitOutbound();

		//If OB visit is in the cache, it must be synched with SPARCS.  If not, then other conditions must be considered such as the CV phase of it
		if (obVisit != null) {
			if (obVisit.isTvVisibleToSPARCS()) {
				return true;
			} else {
				// The OB visit's carrier visit must be set here. CREATED, CANCELED and any phase
				// other than ARCHIVED or CLOSED fall through to the inbound check.
				CarrierVisit cv = obVisit.getCvdCv();
				CarrierVisitPhaseEnum cvPhase = cv.getCvVisitPhase();
				if (!(CarrierVisitPhaseEnum.CREATED.equals(cvPhase) || CarrierVisitPhaseEnum.CANCELED.equals(cvPhase))) {
					if (CarrierVisitPhaseEnum.ARCHIVED.equals(cvPhase)) {
						// An archived OB visit with an actual departure time hides the railcar.
						// Without one, the IB visit decides.
						if (cv.getCvATD() == null) {
							//If this TV is deemed archived, but did not have an actual departure time, the IB visit decides.
						} else {
							LOGGER.warn("Railcar Visit " + getRcarvId() + " will not be put to the cache because its associated OB Train Visit is in an Archived phase");
							return false;
						}
					} else if (CarrierVisitPhaseEnum.CLOSED.equals(cvPhase)) {
						// A closed OB visit always hides the railcar, whatever the IB visit is.
						LOGGER.warn("Railcar Visit " + getRcarvId() + " will no be put to the cache because its associated OB Train Visit is in a Closed Phase");
						return false;
					}
				}
			}
		}

		//If we get here, the OB Train Visit may have been either null or not visible to SPARCS.
		if (ibVisit == null) {
			LOGGER.warn("Railcar Visit " + getRcarvId() + " will not be put to the cache because its OB Train Visit is Invisible to the cache and its IB Train Visit is null");
			return false;
		}

		// Reached when the OB visit is null, or is invisible and in a phase that defers to the IB
		// visit.
		if (ibVisit.isTvVisibleToSPARCS()) {
			return true;
		} else {
			LOGGER.warn("Railcar Visit " + getRcarvId() + " will not be put to the cache because neither its OB Train Visit  nor its IB Train Visit is visible to the cache");
			return false;
		}
	}

	/**
	 * Returns the rail track for current railcar visit.
	 *
	 * @return - a String representing the name of Rail Track or null if
	 * the position slot is null or equal to the empty string.
	 */
	@Nullable
	public String getRcarvTrack() {
		// The track is the part of the slot before the first dash, trimmed: "T1 - 05" gives "T1".
		// A slot without a dash gives null.
		String positionSlot = getPositionSlot();
		if (positionSlot != null) {
			int indexOfDash = positionSlot.indexOf(CHAR_DASH);
			if (indexOfDash != -1 && indexOfDash < positionSlot.length()) {
				return positionSlot.substring(0, indexOfDash).trim();
			}
		}
		return null;
	}

	/**
	 * getRcarvTrackSlot (Includes Platform, Tier and 20ft Slot)
	 * Returns the rail track slot String of current railcar visit.
	 *
	 * @return - A string representing the Rail Track Slot or null if
	 * position slot is null or equal to empty string.
	 */
	@Nullable
	public String getRcarvTrackSlot() {
		// Everything after the first dash, trimmed: "T1-05-2" gives "05-2", and "T1-" gives "".
		String positionSlot = getPositionSlot();

		if (positionSlot != null) {
			int indexOfDash = positionSlot.indexOf(CHAR_DASH);
			if (indexOfDash != -1 && indexOfDash < positionSlot.length()) {
				return positionSlot.substring(indexOfDash + 1, positionSlot.length()).trim();
			}
		}
		return null;
	}

	@Nullable
	private String getPositionSlot() {
		LocPosition position = getRcarvPosition();
		if (position != null) {
			return position.getPosSlot();
		}
		return null;
	}

	public List<UnitFacilityVisit> findAllUfvOnBoard() {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, getRcarvGkey()))
				.addDqOrdering(Ordering.asc(UnitField.UFV_POS_SLOT));

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public List<UnitFacilityVisit> findUfvsOnBoardAtSlot(Set<String> inPostSlot) {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, getRcarvGkey()))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_SLOT, inPostSlot));

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public List<HibernatingEntity> findPlannedUfvsOnBoardAtSlot(Set<String> inPostSlot) {
		// Only unfinished WIs in a blue work queue count. Each WI yields its UFV when it has a
		// unit visit, or else its TbdUnit, so the list mixes both types.
		MetafieldId wiPosLocType = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_LOC_TYPE);
		MetafieldId wiPosLocGkey = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_LOC_GKEY);
		MetafieldId wiPosSlot = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_SLOT);

		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqPredicate(PredicateFactory.eq(wiPosLocType, LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(wiPosLocGkey, getRcarvGkey()))
				.addDqPredicate(PredicateFactory.in(wiPosSlot, inPostSlot))
				.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
				.addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_IS_BLUE, Boolean.TRUE));

		List<WorkInstruction> workInstructions = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		List<HibernatingEntity> plannedUnits = new ArrayList<HibernatingEntity>();
		for (WorkInstruction workInstruction : workInstructions) {
			if (workInstruction.getWiUyv() != null) {
				plannedUnits.add(workInstruction.getWiUfv());
			} else {
				plannedUnits.add(workInstruction.getWiTbdUnit());
			}
		}
		return plannedUnits;
	}

	/**
	 * Find planned work instructions to load this rail car
	 *
	 * @return list of work instructions fro loading
	 */
	public List<HibernatingEntity> findPlannedWiToLoad() {
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_GKEY, getRcarvGkey()))
				.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
				.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailLoad));

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public List<Unit> findAllUnitsOnBoard() {
		List<Unit> units = new ArrayList<Unit>();
		List<UnitFacilityVisit> ufvs = findAllUfvOnBoard();
		for (UnitFacilityVisit ufv : ufvs) {
			units.add(ufv.getUfvUnit());
		}

		return units;
	}

	public List<Unit> findUnitsOnBoardAtSlot(Set<String> inSlotName) {
		List<Unit> units = new ArrayList<Unit>();
		List<UnitFacilityVisit> ufvs = findUfvsOnBoardAtSlot(inSlotName);
		for (UnitFacilityVisit ufv : ufvs) {
			// Skip units currently handled by a CHE.
			if (!ufv.isCurrentlyHandledByChe()) {
				units.add(ufv.getUfvUnit());
			}
		}

		return units;
	}

	public List<HibernatingEntity> findPlannedUnitsOnBoardAtSlot(Set<String> inSlotName) {
		return findPlannedUfvsOnBoardAtSlot(inSlotName);
	}

	public String getRcarvUnitIds() {
		// Ids are comma-separated in slot order. The result is an empty string when nothing is on
		// board.
		List<Unit> units = findAllUnitsOnBoard();
		StringBuilder unitIds = new StringBuilder();
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			unitIds.append(unit.getUnitId());
			if (i < units.size() - 1) {
				unitIds.append(',');
			}
		}

		return unitIds.toString();
	}

	public String getRcarvLoadedUnitsSlots() {
		StringBuilder slots = new StringBuilder();

		List<UnitFacilityVisit> ufvs = findAllUfvOnBoard();
		for (int i = 0; i < ufvs.size(); i++) {
			UnitFacilityVisit ufv = ufvs.get(i);
			// Slots come from each unit's last known position, while the query matched on the
			// current position.
			LocPosition pos = ufv.getUfvLastKnownPosition();
			String slot = pos.getPosSlot();
			slots.append(slot);
			if (i < ufvs.size() - 1) {
				slots.append(',');
			}
		}
		return slots.toString();
	}

	public String getRcarvUfvsArrivedOnBoard() {
		StringBuilder result = new StringBuilder();

		List<UnitFacilityVisit> ufvList = getUfvArrivedOnBoardList();

		for (UnitFacilityVisit ufv : ufvList) {
			if (result.length() != 0) {
				result.append(",");
			}
			result.append(ufv.getUfvUnit().getUnitId());
		}

		return result.toString();
	}

	private List<UnitFacilityVisit> getUfvArrivedOnBoardList() {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ARRIVE_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ARRIVE_POS_LOC_GKEY, getRcarvGkey()))
				.addDqOrdering(Ordering.asc(UnitField.UFV_ARRIVE_POS_SLOT));

		List<UnitFacilityVisit> ufvList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		return ufvList;
	}

	public String getRcarvUfvsArrivedOnBoardSlot() {
		StringBuilder result = new StringBuilder();
		// Units without an arrival slot show as "999".
		String unknownSlot = "999";

		List<UnitFacilityVisit> ufvList = getUfvArrivedOnBoardList();

		for (UnitFacilityVisit ufv : ufvList) {
			LocPosition arrivePosition = ufv.getUfvArrivePosition();
			String slot = null;
			if (arrivePosition != null) {
				slot = arrivePosition.getPosSlot();
			}

			if (slot == null) {
				slot = unknownSlot;
			}

			if (result.length() != 0) {
				result.append(",");
			}

			// Slots are padded to three digits, so "7" gives "007"; longer slots are kept whole.
			slot = StringUtils.leftPad(slot, 3, "0");

			result.append(slot);
		}

		return result.toString();
	}

	/**
	 * Find all the railcar visits on the train.
	 *
	 * @param inRvdtls This is a Train VisitDetails of a transient nature.
	 * @return A collection of RailcarVisits found for the requested train.
	 * Note: query by PK/Id.
	 */
	public static Collection<RailcarVisit> findRailcarsOnTrain(TrainVisitDetails inRvdtls) {
		// Inbound and outbound matches are merged in a set, so a visit on both sides appears once.
		// Inactive visits are included.
		Set<RailcarVisit> railcarVisits = new HashSet<RailcarVisit>();

		if (inRvdtls != null) {
			DomainQuery dqIn = QueryUtils.createDomainQuery("RailcarVisit")
																 .addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, inRvdtls.getCvdGkey()));

			DomainQuery dqOut = QueryUtils.createDomainQuery("RailcarVisit")
																  .addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, inRvdtls.getCvdGkey()));

			railcarVisits.addAll(Roastery.getHibernateApi().<RailcarVisit>findEntitiesByDomainQuery(dqIn));
			railcarVisits.addAll(Roastery.getHibernateApi().<RailcarVisit>findEntitiesByDomainQuery(dqOut));
		}

		return railcarVisits;
	}


	/** 
	 * Find all the active railcar visits on a track.
	 * 
	 * @param inRvTrack
	 * @return - A collection of active RailcarVisits found for the requested track.
	 * * Note: query by PK/Id.
	 */
	public static Collection<RailcarVisit> findRailcarsOnTrack(String inRvTrack) {
		Set<RailcarVisit> railcarVisits = new HashSet<RailcarVisit>();

		if (inRvTrack != null && !inRvTrack.isEmpty()) {
			// "T1-%" matches slots of track T1 but not of T10, because the dash must follow the
			// name directly.
			DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
					.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
					.addDqPredicate(PredicateFactory.like(RailCompoundField.RCARV_POS_SLOT, inRvTrack + "-%"));

			railcarVisits.addAll(Roastery.getHibernateApi().<RailcarVisit>findEntitiesByDomainQuery(dq));
		}

		return railcarVisits;
	}

	/**
	 * Find all the spotted railcar visits on a track.
	 *
	 * @param inRvTrack
	 * @return - A collection of RailcarVisits found for the requested track where spotted status is not NOTSPOTTED.
	 * * Note: query by PK/Id.
	 */
	public static Collection<RailcarVisit> findSpottedRailcarsOnTrack(String inRvTrack) {
		Set<RailcarVisit> railcarVisits = new HashSet<RailcarVisit>();

		if (inRvTrack != null && !inRvTrack.isEmpty()) {
			DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
					.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
					.addDqPredicate(PredicateFactory.ne(RailField.RCARV_SPOTTING_STATUS, SpottingStatusEnum.NOTSPOTTED))

					.addDqPredicate(PredicateFactory.like(RailCompoundField.RCARV_POS_SLOT, inRvTrack + "-%"));

			railcarVisits.addAll(Roastery.getHibernateApi().<RailcarVisit>findEntitiesByDomainQuery(dq));
		}

		return railcarVisits;
	}

	/**
	 * Find all spotted rail cars on track.  Can specifies all tracks by leaving trackname null or blank.
	 * 
	 * @param inRvTrack
	 * @return
	 */
	public static Collection<RailcarVisit> findSpottedRailcars(String inRvTrack) {
		Set<RailcarVisit> railcarVisits = new HashSet<RailcarVisit>();

		DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
				.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE))
				.addDqPredicate(PredicateFactory.ne(RailField.RCARV_SPOTTING_STATUS, SpottingStatusEnum.NOTSPOTTED));

		// A blank or null track returns spotted cars on all tracks.
		if (StringUtils.isNotBlank(inRvTrack)) {
			dq.addDqPredicate(PredicateFactory.like(RailCompoundField.RCARV_POS_SLOT, inRvTrack + "-%"));
		}

		railcarVisits.addAll(Roastery.getHibernateApi().<RailcarVisit>findEntitiesByDomainQuery(dq));
		return railcarVisits;
	}

	public static Collection<RailcarVisit> findRailcars(String inTrainVisitId, String inTrack, String inRailcarVisitId) {
		// A train visit id that does not resolve adds no train filter, so the result is then not
		// narrowed by train.
		TrainVisitDetails trainVisitDetails = null;
		if (StringUtils.isNotBlank(inTrainVisitId)) {
			CarrierVisit cv = CarrierVisit.findTrainVisit(ContextHelper.getThreadComplex(), ContextHelper.getThreadFacility(), inTrainVisitId);
			if (cv != null) {
				trainVisitDetails = TrainVisitDetails.resolveTvdFromCv(cv);
			}
		}
		Set<RailcarVisit> railcarVisits = new HashSet<RailcarVisit>();

		DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit");
		if (StringUtils.isNotBlank(inRailcarVisitId)) {
			dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inRailcarVisitId));
		}
		dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));

		if (trainVisitDetails != null) {
			Junction trainVisitClause = new Disjunction();
			trainVisitClause.add(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, trainVisitDetails.getCvdGkey()))
							.add(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, trainVisitDetails.getCvdGkey()));
			dq.addDqPredicate(trainVisitClause);
		}

		if (StringUtils.isNotBlank(inTrack)) {
			dq.addDqPredicate(PredicateFactory.like(RailCompoundField.RCARV_POS_SLOT, inTrack + "-%"));
		}

		railcarVisits.addAll(Roastery.getHibernateApi().<RailcarVisit>findEntitiesByDomainQuery(dq));
		return railcarVisits;
	}

	/**
	 * Find active RailCarVisit by inRailCar
	 *
	 * @param inRailCar
	 * @return RailCarVisit
	 */
	@Nullable
	public static RailcarVisit findActiveRailCarVisit(Railcar inRailCar) {
		if (inRailCar == null) {
			return null;
		}
		DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
				.addDqPredicate(PredicateFactory.eq(RailCompoundField.RCARV_RAILCAR_GKEY, inRailCar.getRcarGkey()))
				.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));

		// With several active visits for one railcar, the first row is returned; no ordering is
		// applied.
		List railCarVisits = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		if (railCarVisits != null && !railCarVisits.isEmpty()) {
			return (RailcarVisit) railCarVisits.get(0);
		}
		return null;
	}

	public boolean isInboundOnTrain(TrainVisitDetails inRvdtls) {
		// Because getInboundCv falls back to the generic train visit, a visit without an inbound
		// train matches the generic train. inRvdtls must have a carrier visit.
		return (getInboundCv() != null && inRvdtls.getCvdCv().getCvGkey().equals(getInboundCv().getCvGkey()));
	}

	public boolean isOutboundOnTrain(TrainVisitDetails inRvdtls) {
		return (getOutboundCv() != null && inRvdtls.getCvdCv().getCvGkey().equals(getOutboundCv().getCvGkey()));
	}

	public Class getArchiveClass() {
		return ArchiveRailcarVisit.class;
	}

	public boolean doArchive() {
		UserContext userContext = ContextHelper.getThreadUserContext();
		return ArgoConfig.ARCHIVE_RAILCAR_VISITS_PRIOR_TO_PURGE.isOn(userContext);
	}

	public List<UnitFacilityVisit> findAllUfvWithArrivalPos() {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ARRIVE_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ARRIVE_POS_LOC_GKEY, getRcarvGkey()))
				.addDqOrdering(Ordering.asc(UnitField.UFV_ARRIVE_POS_SLOT));

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Returns all slots found on current rail car,
	 * platform by platform, with slot names for display
	 * and units found (if they are present).
	 * The full sorted map is with (platform sequence, TreeMap < String, String >)
	 * The String keys of the TreeMap are slot names and the
	 * String values of the TreeMap are unit ids (or empty if none).
	 * If the rail car indicates a bad configuration (no platforms),
	 * this method logs the error and returns an empty set.
	 * <p/>
	 * Relies on the Hibernate session for most of the results of units.
	 */
	@SuppressWarnings("unused")
	Map<Long, Map<String, String>> getSlotsAndUnitsOnBoard() {
		Map<Long, Map<String, String>> slotsAndUnitsMap = new TreeMap<Long, Map<String, String>>();
		Railcar rcar = getRcarvRailcar();
		String rcarId = rcar.getRcarId();

		long tierNbr, slot20;
		Set rcarPlatforms = rcar.getRcarPlatforms();

		if ((rcarPlatforms == null) || rcarPlatforms.isEmpty()) {
			LOGGER.error("Railcar " + rcarId + " badly configured. It has no platforms defined. getRcarSlotStrings()" + "returning an empty set");
		} else {
			Object[] plfArray = rcarPlatforms.toArray();
			RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
			Long max20sPerPlf = rcarDetails.getRcdMax20sPerPlatform();

			// If there is only one platform and the max tiers per platform is 1
			// then we set the platform sequence as 1 and the max tiers as 1.
			// Also to account for rows per platform we simply display them
			// in Tier 1 row.
			if (1 == rcarPlatforms.size() && 1 == rcarDetails.getRcdMaxTiersPerPlatform()) {
				tierNbr = 1;
				RailcarPlatform rcarPlf = (RailcarPlatform) plfArray[0];
				SortedMap<String, String> sortedPositions = new TreeMap<String, String>();
				String slot;
				for (int i = 0; i < rcarDetails.getRcdMax20sPerPlatform(); i++) {
					slot20 = (long) (i + 1);
					// Slot keys are numbers held as strings, and TreeMap orders them as strings:
					// with 12 slots, "10", "11" and "12" come before "2".
					slot = Integer.toString(i + 1);
					// Each value is the unit id, "+2" when more than one unit shares the slot, or
					// "".
					String unitId = getUnitIdOnBoardOrMultipleContainerMarker(rcarPlf, tierNbr, (int) slot20);
					sortedPositions.put(slot, unitId);
				}
				slotsAndUnitsMap.put(1L, sortedPositions);
			} else {
				long maxTiers = rcarDetails.getRcdMaxTiersPerPlatform();
				 for (Object obj : plfArray) {
					RailcarPlatform rcarPlf = (RailcarPlatform) obj;
					RailcarPlatformDetails plfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();
					Long plfSequence = plfDetails.getPlfdSequence();
					SortedMap<String, String> sortedPositions = new TreeMap<String, String>();
					// Every tier is listed, with display names taken from the railcar.
					for (tierNbr = 1; tierNbr <= maxTiers; tierNbr++) {
						for (int i = 0; i < max20sPerPlf; i++) {
							slot20 = (long) (i + 1);
							String slot = rcar.getSlotNameForDisplay(rcarPlf, 
									tierNbr, (int) slot20);
							String unitId = getUnitIdOnBoardOrMultipleContainerMarker(rcarPlf, tierNbr, (int) slot20);
							sortedPositions.put(slot, unitId);
						}
					}
					slotsAndUnitsMap.put(plfSequence, sortedPositions);
				}
			}
		}
		return slotsAndUnitsMap;
	}

	/**
	 *
	 * @param inPlfSequence
	 * @param inSlots
	 *
	 * @return
	 */
	public Map<Integer, String> getPlatformSlots(Long inPlfSequence, Set<Integer> inSlots) {

		// Only tier 1 is used. For one single-tier platform, names are plain display names.
		// Otherwise only the platform matching inPlfSequence is filled, with names prefixed by the
		// railcar id and ".". No match leaves the map empty.
		Map<Integer, String> sortedPositions = new HashMap<Integer, String>();

		long tierNbr = 1L;
		Railcar rcar = getRcarvRailcar();
		String rcarId = rcar.getRcarId();
		Set rcarPlatforms = rcar.getRcarPlatforms();

		if ((rcarPlatforms == null) || rcarPlatforms.isEmpty()) {
			LOGGER.error("Railcar " + rcarId + " badly configured. It has no platforms defined. getRcarSlotStrings()" +
					"returning an empty set");
		} else {
			Object[] plfArray = rcarPlatforms.toArray();
			RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();

			if (1 == rcarPlatforms.size() && 1 == rcarDetails.getRcdMaxTiersPerPlatform()) {
				RailcarPlatform rcarPlf = (RailcarPlatform) plfArray[0];
				sortedPositions = new HashMap<Integer, String>();
				for (Integer slotNumber : inSlots) {
						String slot = rcar.getSlotNameForDisplay(rcarPlf, tierNbr, slotNumber);
						sortedPositions.put(slotNumber, slot);
				}
			} else {
				for (Object obj : plfArray) {
					RailcarPlatform rcarPlf = (RailcarPlatform) obj;
					RailcarPlatformDetails plfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();
					Long plfSequence = plfDetails.getPlfdSequence();
					if (inPlfSequence == null ? plfSequence == null : inPlfSequence.equals(plfSequence)) {
						sortedPositions = new HashMap<Integer, String>();
						for (Integer slotNumber : inSlots) {
							String slot = rcarId + DOT + rcar.getSlotNameForDisplay(rcarPlf, tierNbr, slotNumber);
							sortedPositions.put(slotNumber, slot);
						}
					}
				}
			}
		}
		return sortedPositions;
	}

	/**
	 * Return Railcar Platform centroid coordinates .
	 * <p/>
	 * Relies on the Hibernate session for most of the results of units.
	 */
	@NotNull
	public Map<Long, Point> getRailcarPlatformCentroid() throws BizViolation {
		Map<Long, Point> centroidsMap = new HashMap<Long, Point>();
		Railcar rcar = getRcarvRailcar();
		LocPosition position = getRcarvPosition();

		if (position == null) {
			LOGGER.error(String.format("RailcarVisit Railcar %s loc position is null. Railcar needs to be spotted!", rcar.getRcarId()));
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_POSITION, null, rcar.getRcarId());
		}

		// Validate the railtrack
		AbstractBin railTrackBin = position.getPosBin();
		if (railTrackBin == null) {
			LOGGER.error(String.format("Invalid Rail Track for Railcar %s . Verify Railcar Position Slot(Track-Pos)=%s", rcar.getRcarId(), position.getPosSlot()));
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_TRACK, null, rcar.getRcarId(), position.getPosSlot());
		}

		/*
		 * First check that the railcar centroid is mapped onto the Rail track.
		 */
		Point railcarCentroid = position.getPosAnchor();
		if (railcarCentroid == null || railcarCentroid.isEmpty()) {
			LOGGER.error(String.format("Railcar %s location on the Rail Track is invalid. Railcar centroid was not mapped on to RailTrack. Railcar Position Slot(Track-Pos)=%s", rcar.getRcarId(), position.getPosSlot()));
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_CENTROID, null, rcar.getRcarId(), position.getPosSlot());
		}

		Geometry g = railTrackBin.getAbnCenterline();
		if (g == null || g.isEmpty()) {
			LOGGER.error(String.format("Railcar %s Rail Track position does not have geometry defined. Railcar Position Slot(Track-Pos)=%s", rcar.getRcarId(), position.getPosSlot()));
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_TRACK_GEOMETRY, null, rcar.getRcarId(), position.getPosSlot());
		}

		// The centerline must be a LineString. Offsets are distances along it from its start
		// point.
		double railcarCentroidOffset = JTSUtils.getDistanceAlongLineString((LineString) g, railcarCentroid);
		// An anchor at offset zero ends the calculation with an empty map; no platform is placed
		// from the start of the track.
		if (railcarCentroidOffset == 0) {
			return centroidsMap;
		}

		/*
		 * Railcar centroid is inside a Rail track geometry
		 * Stops placing platforms once a platform centroid falls beyond the end of the Rail track
		 */
		Double railcarLength = rcar.getRcarRailcarDetails().getRcdLengthCm() != null ? rcar.getRcarRailcarDetails().getRcdLengthCm() : 0.00;
		// The platform length is derived from 610 cm per 20 ft slot, so the railcar length must be
		// in centimetres too.
		if (railcarLength == 0) {
			LOGGER.error(String.format("RailcarLength of the Railcar [%s] is undefined hence the getRailcarPlatformCentroid calculations are invalid and you can't use the Rail geodetic features", rcar.getRcarId()));
			throw BizViolation.create(RailPropertyKeys.INVALID_RAILCAR_LENGTH, null, rcar.getRcarId());
		}
		// The gap is the free length left after all platforms, shared equally by the two ends and
		// the spaces between platforms. Example: a 4060 cm car with 3 platforms of 2 slots gives
		// (4060 − 2 × 3 × 610) / 4 = 100 cm.
		double gap = (railcarLength - (rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() * rcar.getRcarPlatforms().size() * LENGTH_20_FEET_IN_CM)) / (rcar.getRcarPlatforms().size() + 1);
		double platformLength = rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() * LENGTH_20_FEET_IN_CM;
		int numOfPlatforms = rcar.getRcarPlatforms().size();

		Set rcarPlatforms = rcar.getRcarPlatforms();

		Object[] plfArray = rcarPlatforms.toArray();

		/*
		 * Centroids for Railcar Platforms are evenly distributed across the Railcar.
		 * When the railcar direction is flipped, the platforms are placed in descending sequence order.
		 */
		SortedMap<Long, RailcarPlatform> sortedRailcarPlatformMap = getLongRailcarPlatformSortedMap(plfArray);

		// Getting the values
		Set keys;
		int s = 1;
		// When flipped, the highest platform sequence takes s = 1, so the platform order along the
		// track is reversed.
		if (Boolean.TRUE.equals(getRcarvIsDirFlipped())) {
			// The cast holds because getLongRailcarPlatformSortedMap always builds a TreeMap.
			keys = ((TreeMap<Long, RailcarPlatform>) sortedRailcarPlatformMap).descendingKeySet();
		} else {
			keys = sortedRailcarPlatformMap.keySet();
		}

		// Placing centroid points on a Rail track
		double trackLength = g.getLength();
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			Long key = (Long) i.next();
			RailcarPlatform railcarPlatform = sortedRailcarPlatformMap.get(key);
			RailcarPlatformDetails plfDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
			Long plfSequence = plfDetails.getPlfdSequence();

			double centroid = 0;
			// Platforms are spaced gap + platform length apart, symmetric around the railcar
			// centroid. With 3 platforms of 1220 cm and a 100 cm gap, s = 1, 2, 3 give offset −
			// 1320, offset and offset + 1320.
			centroid = railcarCentroidOffset + (s - (numOfPlatforms + 1) / 2.0) * (gap + platformLength);
			// Validate offset
			if (centroid > trackLength) {
				// Only the far end of the track is checked. Platforms placed before this one stay
				// in the returned map.
				LOGGER.error(String.format("Railcar [%s] platform seq[%s] centroid offset is outside the rail track range. Track Length [%s] is smaller to accommodate the Railcar Platform at the centroid offset [%s]", rcar.getRcarId(), plfSequence, trackLength, centroid));
				return centroidsMap;
			}

			Point centroidpoint = JTSUtils.pointAlongLineString((LineString) g,
					((LineString) g).getStartPoint(), centroid);

			centroidsMap.put(plfSequence, centroidpoint);

			s++;
		}

		return centroidsMap;
	}

	/**
	 * Return Railcar Platform centroid coordinates .
	 * <p/>
	 * Relies on the Hibernate session for most of the results of units.
	 */
	@Nullable
	public Map<String, Point> getRailcarPlatformsNameCentroidMap() {
		Map<String, Point> centroidsMap = new HashMap<String, Point>();
		Railcar rcar = getRcarvRailcar();
		LocPosition position = getRcarvPosition();

		if (position == null) {
			LOGGER.error(String.format("RailcarVisit Railcar %s loc position is null. Railcar needs to be spotted!", rcar.getRcarId()));
			// Unlike getRailcarPlatformCentroid, a bad position, track, anchor, geometry or length
			// yields null instead of a BizViolation.
			return null;
		}

		// Validate the railtrack
		AbstractBin railTrackBin = position.getPosBin();
		if (railTrackBin == null) {
			LOGGER.error(String.format("Invalid Rail Track for Railcar %s . Verify Railcar Position Slot(Track-Pos)=%s", rcar.getRcarId(), position.getPosSlot()));
			return null;
		}

		/*
		 * First check that the railcar centroid is mapped onto the Rail track.
		 */
		Point railcarCentroid = position.getPosAnchor();
		if (railcarCentroid == null || railcarCentroid.isEmpty()) {
			LOGGER.error(String.format("Railcar %s location on the Rail Track is invalid. Railcar centroid was not mapped on to RailTrack. Railcar Position Slot(Track-Pos)=%s", rcar.getRcarId(), position.getPosSlot()));
			return null;
		}

		Geometry g = railTrackBin.getAbnCenterline();
		if (g == null || g.isEmpty()) {
			LOGGER.error(String.format("Railcar %s Rail Track position does not have geometry defined. Railcar Position Slot(Track-Pos)=%s", rcar.getRcarId(), position.getPosSlot()));
			return null;
		}

		double railcarCentroidOffset = JTSUtils.getDistanceAlongLineString((LineString) g, railcarCentroid);
		if (railcarCentroidOffset == 0) {
			return centroidsMap;
		}

		/*
		 * Railcar centroid is inside a Rail track geometry
		 */
		Double railcarLength = rcar.getRcarRailcarDetails().getRcdLengthCm() != null ? rcar.getRcarRailcarDetails().getRcdLengthCm() : 0.00;
		if (railcarLength == 0) {
			LOGGER.error(String.format("RailcarLength of the Railcar [%s] is undefined hence the getRailcarPlatformCentroid calculations are invalid and you can't use the Rail geodetic features", rcar.getRcarId()));
			return null;
		}
		double gap = (railcarLength - (rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() * rcar.getRcarPlatforms().size() * LENGTH_20_FEET_IN_CM)) / (rcar.getRcarPlatforms().size() + 1);
		double platformLength = rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() * LENGTH_20_FEET_IN_CM;
		int numOfPlatforms = rcar.getRcarPlatforms().size();

		Set rcarPlatforms = rcar.getRcarPlatforms();

		Object[] plfArray = rcarPlatforms.toArray();

		/*
		 * Centroids for Railcar Platforms are evenly distributed across the Railcar.
		 * When the railcar direction is flipped, the platforms are placed in descending sequence order.
		 */
		SortedMap<Long, RailcarPlatform> sortedRailcarPlatformMap = getLongRailcarPlatformSortedMap(plfArray);

		// Getting the values
		Set keys;
		int s = 1;
		if (Boolean.TRUE.equals(getRcarvIsDirFlipped())) {
			keys = ((TreeMap<Long, RailcarPlatform>) sortedRailcarPlatformMap).descendingKeySet();
		} else {
			keys = sortedRailcarPlatformMap.keySet();
		}

		// Placing centroid points on a Rail track
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			Long key = (Long) i.next();
			RailcarPlatform railcarPlatform = sortedRailcarPlatformMap.get(key);
			RailcarPlatformDetails plfDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
			Long plfSequence = plfDetails.getPlfdSequence();

			double centroid = 0;
			// Spacing is the same as in getRailcarPlatformCentroid, but there is no end-of-track
			// check here and the keys are platform labels.
			centroid = railcarCentroidOffset + (s - (numOfPlatforms + 1) / 2.0) * (gap + platformLength);
			Point centroidpoint = JTSUtils.pointAlongLineString((LineString) g,
					((LineString) g).getStartPoint(), centroid);

			centroidsMap.put(plfDetails.getPlfdLabel(), centroidpoint);

			s++;
		}

		return centroidsMap;
	}

	/**
	 * @param inPlatformSeqNumber - platform sequence number
	 * @param inPlatformOffset    - platform offset
	 *
	 * @return Railcar offset based on the platform sequence and centroid offset
	 */
	public double getRailcarCentroidOffset(int inPlatformSeqNumber, double inPlatformOffset) {

		double result = 0;
		Railcar rcar = getRcarvRailcar();

		Double railcarLength = rcar.getRcarRailcarDetails() != null ? (rcar.getRcarRailcarDetails().getRcdLengthCm() != null ? rcar.getRcarRailcarDetails().getRcdLengthCm() : 0.00) : 0.00;
		// A missing length, or missing railcar details, makes the result 0 instead of an offset.
		if (railcarLength == 0) {
			LOGGER.error(String.format("RailcarLength of the Railcar [%s] is undefined hence the getRailcarPlatformCentroid calculations are invalid and you can't use the Rail geodetic features", rcar.getRcarId()));
			return result;
		}
		double gap = (railcarLength - (rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() * rcar.getRcarPlatforms().size() * LENGTH_20_FEET_IN_CM)) / (rcar.getRcarPlatforms().size() + 1);
		double platformLength = rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() * LENGTH_20_FEET_IN_CM;
		int numOfPlatforms = rcar.getRcarPlatforms().size();
		int platformSequence = inPlatformSeqNumber;

		if (Boolean.TRUE.equals(getRcarvIsDirFlipped())) {
			// Flipped numbering counts from the other end: with 3 platforms, sequence 3 becomes 1
			// and sequence 1 becomes 3.
			platformSequence = numOfPlatforms - inPlatformSeqNumber + 1;
		}

		// This is the inverse of the centroid placement. With 3 platforms of 1220 cm and a 100 cm
		// gap, platform 3 at offset 5000 gives 5000 − (3 − 2) × 1320 = 3680. When flipped it
		// counts as platform 1 and gives 6320.
		result = inPlatformOffset - (platformSequence - (numOfPlatforms + 1) / 2.0) * (gap + platformLength);

		// For debugging the calculated values
		LOGGER.info(String.format("Railcar Platform Centroid [Railcar-%s] [Platform-%d]: %.5f", rcar.getRcarId(), inPlatformSeqNumber, result));
		LOGGER.info(String.format("- [Railcar-centroid: %.5f] [Railcar-length: %.1f] [Max-20s-Platform: %d] [Num-Platforms: %d] [Calc-Platform-Sequence: %d]" +
						"[Platform-Length-cm: %.1f] [Flipped: %b] [Gap: %.5f]",
				inPlatformOffset, railcarLength, rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform(), numOfPlatforms,
				platformSequence, platformLength, getRcarvIsDirFlipped(), gap));

		return result;
	}

	/**
	 *
	 * @param inIsEmptyRailcar - true if the railcar is empty
	 */
	protected void generateWagonCurrentPinSettings(boolean inIsEmptyRailcar) {
		// Builds one pin string per platform, in ascending sequence, joined by "|". Each 20 ft
		// slot gives "2" for a 20 or 22 ft unit. A longer unit gives its length code and also
		// covers the next slot. No unit, or more than one, gives "-". The result is stored as the
		// wagon pin config.
		Railcar rcar = getRcarvRailcar();
		String rcarId = rcar.getRcarId();
		Set rcarPlatforms = rcar.getRcarPlatforms();

		long tierNbr;
		if ((rcarPlatforms == null) || rcarPlatforms.isEmpty()) {
			LOGGER.error("Railcar " + rcarId + " badly configured. It has no platforms defined. " +
					"returning an empty string");
			// A railcar without platforms stores an empty config.
			setRcarvWagonPinConfig("");
			return;
		} else {
			Object[] plfArray = rcarPlatforms.toArray();
			RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
			Long max20sPerPlf = 0L;
			if (rcarDetails != null) {
				max20sPerPlf = rcarDetails.getRcdMax20sPerPlatform() == null ? 0L : rcarDetails.getRcdMax20sPerPlatform();
			}
			tierNbr = 1;
			StringBuilder railcarPinSettings = new StringBuilder();
			/*
			 * Platforms are processed in ascending sequence order.
			 */
			SortedMap<Long, RailcarPlatform> sortedRailcarPlatformMap = getLongRailcarPlatformSortedMap(plfArray);

			Set<Long> keys = sortedRailcarPlatformMap.keySet();
			for (Iterator<Long> i = keys.iterator(); i.hasNext(); ) {
				Long key = i.next();
				RailcarPlatform railcarPlatform = sortedRailcarPlatformMap.get(key);
				StringBuilder currentPinSettings = new StringBuilder();
				if (railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdPinGeometry() != null && railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdPinGeometry().equals(RailcarPinModelEnum.ADJUSTABLE)) {
					boolean ignoreNextSlot = false;
					int plfSize = 1;

					for (int slot20Tmp = 1; slot20Tmp <= max20sPerPlf; slot20Tmp++) {
						if (ignoreNextSlot) {
							ignoreNextSlot = false;
							// The pipe still closes the platform when its last slot is the covered
							// one.
							if (plfSize == max20sPerPlf) {
								currentPinSettings.append(CONST_PIPE);
							}
							plfSize++;
						} else {
							List<String> unitIdList = Collections.emptyList();
							// For an empty railcar no units are looked up, so every slot becomes
							// "-".
							if (!inIsEmptyRailcar) {
								unitIdList = getUnitsOnBoard(railcarPlatform, tierNbr, slot20Tmp, true);
							}
							// Two entries are exactly one primary unit plus its length code. More
							// than two means several units share the slot.
							if (unitIdList.size() == 2) {
								String lastString = unitIdList.get(1);
								if (!lastString.equalsIgnoreCase(CONST_2)) {
									if (slot20Tmp == max20sPerPlf.longValue() && max20sPerPlf > 1) {
										// A longer unit in the last slot replaces the character
										// already written for the slot before it. Example with 2
										// slots: the "2" from slot 1 is removed and only the code
										// remains.
										currentPinSettings = currentPinSettings.deleteCharAt(slot20Tmp - 2).append(lastString);
									} else {
										currentPinSettings.append(lastString);
									}
									// The next slot is covered by this unit and gets no character
									// of its own.
									ignoreNextSlot = true;
								} else {
									currentPinSettings.append(lastString);
								}
							} else if (unitIdList.size() > 2 || unitIdList.isEmpty()) {
								currentPinSettings.append(CONST_DASH);
							}
							if (plfSize == max20sPerPlf) {
								currentPinSettings.append(CONST_PIPE);
							}
							plfSize++;
						}
					}
				} else {
					// One platform without adjustable pins stores an empty config for the whole
					// railcar and drops what was built for earlier platforms.
					setRcarvWagonPinConfig("");
					return;
				}
				railcarPinSettings.append(currentPinSettings.toString());
			}

			String wagonPinConfig = railcarPinSettings.toString();
			// Drops the closing pipe of the last platform, e.g. "22|--|" becomes "22|--".
			if (wagonPinConfig.length() > 1 && wagonPinConfig.contains(CONST_PIPE)) {
				wagonPinConfig = wagonPinConfig.substring(0, wagonPinConfig.length() - 1);
			}
			setRcarvWagonPinConfig(wagonPinConfig);
			return;
		}
	}


	protected void reGenerateOnBoardUfvConeStatus() {

		// The try spans the whole loop, so a violation for one unit stops the remaining ones; it
		// is only logged.
		try {
			Map<Serializable, LocPosition> ufvsOnBoardThisRcarVisit = findAllUfvOnBoardRailcarVisit();
			for (Map.Entry<Serializable, LocPosition> serializableEntry : ufvsOnBoardThisRcarVisit.entrySet()) {
				Serializable ufvGkey = serializableEntry.getKey();
				LocPosition ufvLoc = serializableEntry.getValue();
				Map<Serializable, AtomizedEnum> statusMap = determineConeStatusForInboundCtr(ufvLoc, ufvGkey);
				if (!statusMap.isEmpty()) {
					for (Map.Entry<Serializable, AtomizedEnum> serializableAtomizedEnumEntry : statusMap.entrySet()) {
						Serializable dependantUfvGkey = serializableAtomizedEnumEntry.getKey();
						RailConeStatusEnum dependantNewConeStatus = (RailConeStatusEnum) serializableAtomizedEnumEntry.getValue();
						FieldChanges changes = new FieldChanges();
						changes.setFieldChange(InventoryField.UFV_RAIL_CONE_STATUS, dependantNewConeStatus);
						// Every affected unit, not only the iterated one, has its cone status
						// applied and updated here.
						UnitFacilityVisit aUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, dependantUfvGkey);
						aUfv.applyFieldChanges(changes);
						HibernateApi.getInstance().update(aUfv);
					}
				}
			}

		} catch (BizViolation inBizViolation) {
			LOGGER.error("Unable to re-compute cone status for container after position update: " + inBizViolation);
		}
	}


	public static SortedMap<Long, RailcarPlatform> getLongRailcarPlatformSortedMap(Object[] inPlfArray) {
		// The map is keyed by platform sequence; platforms sharing a sequence keep only the last
		// one. It is always a TreeMap, which callers rely on for descendingKeySet.
		SortedMap<Long, RailcarPlatform> sortedRailcarPlatformMap = new TreeMap<Long, RailcarPlatform>();

		for (Object obj : inPlfArray) {
			RailcarPlatform rcarPlf = (RailcarPlatform) obj;
			RailcarPlatformDetails plfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();
			Long plfSequence = plfDetails.getPlfdSequence();
			sortedRailcarPlatformMap.put(plfSequence, rcarPlf);
		}
		return sortedRailcarPlatformMap;
	}

	/**
	 *
	 * @param inRcarPlf
	 * @param inTierNbr
	 * @return
	 */
	@NotNull
	List<Unit> getUnitsOnPlatformTier(@NotNull RailcarPlatform inRcarPlf, long inTierNbr) {
		// Only 20 ft slots 1 and 2 are examined.
		List<Unit> unitsOnPlatform = new ArrayList<Unit>();
		Railcar rcar = getRcarvRailcar();
		Set<String> slotNames1 = rcar.getValidSlotNames(inRcarPlf, inTierNbr, 1L);
		if (slotNames1 != null && !slotNames1.isEmpty()) {
			List<Unit> slot1Units = findUnitsOnBoardAtSlot(slotNames1);
			unitsOnPlatform.addAll(slot1Units);
		}

		Set<String> slotNames2 = rcar.getValidSlotNames(inRcarPlf, inTierNbr, 2L);
		if (slotNames2 != null && !slotNames2.isEmpty()) {
			List<Unit> slot2Units = findUnitsOnBoardAtSlot(slotNames2);
			unitsOnPlatform.addAll(slot2Units);
		}

		return unitsOnPlatform;
	}


	/**
	 * @param inRcarPlf
	 * @param inTierNbr
	 * @param inSlot20
	 * @param inIsEqTypeReq
	 *
	 * @return
	 */
	@NotNull
	List<String> getUnitsOnBoard(@NotNull RailcarPlatform inRcarPlf, long inTierNbr, long inSlot20, boolean inIsEqTypeReq) {
		// Lists only primary units. With inIsEqTypeReq, each id is followed by its length code:
		// "2" for 20 and 22 ft, otherwise the nominal length key from its fourth character. Two
		// units therefore give four entries.
		Railcar rcar = getRcarvRailcar();
		List<String> unitIdList = new ArrayList<String>();
		Set<String> slotNames = rcar.getValidSlotNames(inRcarPlf, inTierNbr, inSlot20);
		List<Unit> unitsOnBoardThisRcarVisit = findUnitsOnBoardAtSlot(slotNames);

		for (Unit unit : unitsOnBoardThisRcarVisit) {
			if (!EqUnitRoleEnum.PRIMARY.equals(unit.getUnitEqRole())) {
				// skip, and let the primary one count
				continue;
			}
			String unitId = unit.getUnitId();
			unitIdList.add(unitId);
			if (inIsEqTypeReq) {
				EquipNominalLengthEnum equipNominalLengthEnum = unit.getPrimaryEq().getEqEquipType().getEqtypNominalLength();
				if (equipNominalLengthEnum.equals(EquipNominalLengthEnum.NOM20) || equipNominalLengthEnum.equals(EquipNominalLengthEnum.NOM22)) {
					unitIdList.add("2");
				} else {
					unitIdList.add(equipNominalLengthEnum.getKey().substring(3));
				}
			}
		}
		return unitIdList;
	}

	/**
	 * @param inRcarPlf
	 * @param inTierNbr
	 * @param inSlot20
	 *
	 * @return
	 */
	List<HibernatingEntity> getPlannedUnitsOnBoard(@NotNull RailcarPlatform inRcarPlf, long inTierNbr, long inSlot20) {
		Railcar rcar = getRcarvRailcar();
		Set<String> slotNames = rcar.getValidSlotNames(inRcarPlf, inTierNbr, inSlot20);
		List<HibernatingEntity> plannedUnits = findPlannedUnitsOnBoardAtSlot(slotNames);
		return plannedUnits;
	}

	/**
	 *
	 * @param inRcarPlf
	 * @param inTierNbr
	 * @param inSlot20
	 * @return
	 */
	String getUnitIdOnBoardOrMultipleContainerMarker(@NotNull RailcarPlatform inRcarPlf, long inTierNbr, int inSlot20) {
		List<String> unitIdList = getUnitsOnBoard(inRcarPlf, inTierNbr, inSlot20, false);
		if (unitIdList.size() == 1) {
			return unitIdList.get(0);
		} else if (unitIdList.size() > 1) {
			return "+2";
		} else {
			return "";
		}
	}

	public static RailcarVisit hydrate(@NotNull Serializable inRcvGkey) {
		RailcarVisit result = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, inRcvGkey);
		return result;
	}

	public boolean getRcarvHasBeenInspected() {
		return !InspectionStatusEnum.NOT_INSPECTED.equals(getRcarvInspectionStatus());
	}

	/**
	 * @return true when the first unit planned on tier 1 of each slot fits the wagon's current pin configuration
	 */
	public boolean getRcarvArePinsMatched() {
		String wagonPinConfig = getRcarvWagonPinConfig();
		Railcar rcar = getRcarvRailcar();
		if (wagonPinConfig == null || wagonPinConfig.isEmpty() || rcar == null || rcar.getRcarRailcarDetails() == null
				|| rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform() == null) {
			return true;
		}
		String[] pinSegments = wagonPinConfig.split("\\" + CONST_PIPE);
		long max20sPerPlf = rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
		for (Object plf : rcar.getRcarPlatforms()) {
			RailcarPlatform railcarPlatform = (RailcarPlatform) plf;
			int platformSeq = railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdSequence().intValue();
			for (int slot20 = 1; slot20 <= max20sPerPlf && platformSeq <= pinSegments.length
					&& slot20 <= pinSegments[platformSeq - 1].length(); slot20++) {
				List<HibernatingEntity> planned = getPlannedUnitsOnBoard(railcarPlatform, 1L, slot20);
				if (!planned.isEmpty()) {
					HibernatingEntity entity = planned.get(0);
					EquipNominalLengthEnum length = entity instanceof UnitFacilityVisit
							? ((UnitFacilityVisit) entity).getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypNominalLength()
							: ((TbdUnit) entity).getTbduEquipType().getEqtypNominalLength();
					if (!validatePinMismatchForGivenSlot(wagonPinConfig, length, railcarPlatform, slot20)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public String getRcarvIdVisitNbr() {
		return getRcarvId() + VISIT + getRcarvVisitNbr();
	}

	public void updatePinSettings(String inCarCurrentPinSettings, String inCarFuturePinSettings) {
		setRcarvWagonPinConfig(inCarCurrentPinSettings);
		setRcarvWagonFuturePinConfig(inCarFuturePinSettings);

	}

	public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {

		// Once the visit is not spotted, the track x coordinate and the transfer points no longer
		// apply and are cleared.
		if (inChanges.hasFieldChange(RailField.RCARV_SPOTTING_STATUS)) {
			SpottingStatusEnum spottingStatus = (SpottingStatusEnum) inChanges.getFieldChange(RailField.RCARV_SPOTTING_STATUS).getNewValue();
			if (SpottingStatusEnum.NOTSPOTTED.equals(spottingStatus)) {

				setSelfAndFieldChange(RailField.RCARV_RAIL_TRACK_X_COORD, null, inOutMoreChanges);
				setSelfAndFieldChange(RailField.RCARV_PLAT_TRANSFER_POINTS, null, inOutMoreChanges);

			}
		}

		// need to derive incompatibility when either wagon pin config or wagon future pin config changed,
		// unless this is a system internal update
		if (inChanges.hasFieldChange(RailField.RCARV_WAGON_PIN_CONFIG) || inChanges.hasFieldChange(RailField.RCARV_WAGON_FUTURE_PIN_CONFIG)) {
			// A system internal update skips the derivation and clears the flag, so the flag
			// covers only this one update.
			if (!ArgoUtils.isSystemInternalUpdateTransaction()) {
				String wagonPinConfig = null;
				if (inChanges.hasFieldChange(RailField.RCARV_WAGON_PIN_CONFIG)) {
					wagonPinConfig = (String) inChanges.getFieldChange(RailField.RCARV_WAGON_PIN_CONFIG).getNewValue();
				}
				wagonPinConfig = wagonPinConfig != null ? wagonPinConfig : getRcarvWagonPinConfig();

				String futurePinConfig = null;
				if (inChanges.hasFieldChange(RailField.RCARV_WAGON_FUTURE_PIN_CONFIG)) {
					futurePinConfig = (String) inChanges.getFieldChange(RailField.RCARV_WAGON_FUTURE_PIN_CONFIG).getNewValue();
				}
				futurePinConfig = futurePinConfig != null ? futurePinConfig : getRcarvWagonFuturePinConfig();
				if (wagonPinConfig != null && !wagonPinConfig.isEmpty() && futurePinConfig != null && !futurePinConfig.isEmpty()) {
					Railcar rcar = getRcarvRailcar();
					Set rcarPlatforms = rcar.getRcarPlatforms();

					if ((rcarPlatforms == null) || rcarPlatforms.isEmpty()) {
						LOGGER.error("Railcar " + rcar.getRcarId() + " badly configured. It has no platforms defined. " +
								"No carrier incompatibility computed");
					} else {
						boolean ignoreCompatibility = false;
						if (wagonPinConfig.equalsIgnoreCase(futurePinConfig)) {
							ignoreCompatibility = true;
						}
						compareCurrentWithPlannedPins(wagonPinConfig, futurePinConfig, rcar, rcarPlatforms, ignoreCompatibility);
					}
				}
			}
			else {
				ArgoUtils.clearSystemInternalUpdateInProgress();
			}
		}
		// Every position change records a RAILCAR_INVENTORY event with the field changes. A
		// failure is logged and the update goes on.
		if (inChanges.hasFieldChange(RailField.RCARV_POSITION)) {
			ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
			try {
				srvcMgr.recordEvent(EventEnum.RAILCAR_INVENTORY, null, null, null, this, inChanges);
			} catch (BizViolation e) {
				LOGGER.error("Exception occured when recording RAILCAR_INVENTORY event to " + getRcarvId() + " : " + e);
			}
		}
	}

	/**
	 * @param inWagoninConfig
	 * @param inFuturePinConfig
	 * @param inRcar
	 * @param inRcarPlatforms
	 */
	private void compareCurrentWithPlannedPins(String inWagoninConfig, String inFuturePinConfig, Railcar inRcar, Set inRcarPlatforms, boolean inIgnoreCompatibility) {
		// For each adjustable platform, compares every planned slot that is not "-" with the first
		// planned unit on tier 1 of that slot. An incompatible slot gets PIN_MISMATCHED; a
		// compatible one has its reason recomputed through determineCarrierIncompatibleReason.
		// Collected field changes are applied in bulk at the end.
		Object[] plfArray = inRcarPlatforms.toArray();
		RailcarDetails rcarDetails = inRcar.getRcarRailcarDetails();

		SortedMap<Long, RailcarPlatform> sortedRailcarPlatformMap = getLongRailcarPlatformSortedMap(plfArray);

		Set<Long> keys = sortedRailcarPlatformMap.keySet();
		Long max20sPerPlf = rcarDetails.getRcdMax20sPerPlatform();
		int platformCount = 0;
		Map<Long, FieldChanges> tbdUnitChanges = new HashMap<Long, FieldChanges>();
		Map<Long, FieldChanges> ufvChanges = new HashMap<Long, FieldChanges>();
		for (Long key : keys) {
			RailcarPlatform railcarPlatform = sortedRailcarPlatformMap.get(key);
			if (railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdPinGeometry() != null && railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdPinGeometry().equals(RailcarPinModelEnum.ADJUSTABLE)) {
				// Verify for the Pin mismatches and update the incompatibility reason.
				String[] plannedPins = inFuturePinConfig.split("\\" + "|");
				// plannedPins is split on an escaped pipe because split takes a regular
				// expression; a bare "|" would split between every character. platformCount counts
				// only adjustable platforms, so the n-th adjustable platform reads the n-th
				// planned segment.
				if (platformCount < plannedPins.length) {
					String planPinForThisPlatform = plannedPins[platformCount];
					List<HibernatingEntity> plannedUnitIdList = Collections.emptyList();
					for (int slot20 = 1; slot20 <= max20sPerPlf; slot20++) {
						// Each planned segment must have at least max20sPerPlf characters.
						if (planPinForThisPlatform.charAt(slot20 - 1) != CHAR_DASH) {
							plannedUnitIdList = getPlannedUnitsOnBoard(railcarPlatform, 1L, slot20);
							if (plannedUnitIdList != null && !plannedUnitIdList.isEmpty()) {
								if (plannedUnitIdList.get(0) != null) {
									EquipNominalLengthEnum eqtypNominalLength;
									HibernatingEntity entity = plannedUnitIdList.get(0);
									FieldChanges fieldChanges = new FieldChanges();
									boolean isCompatible = true;
									if (entity instanceof UnitFacilityVisit) {
										UnitFacilityVisit unitFacilityVisit = (UnitFacilityVisit) entity;
										eqtypNominalLength = unitFacilityVisit.getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypNominalLength();
										CarrierIncompatibilityReasonEnum incopReason = unitFacilityVisit.getUfvCarrierIncompatibleReason();
										if (incopReason != null) {
											//If cones need unlocking, keep that reason and stop comparing.
											if (CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING.equals(incopReason)) {
												// Returning here also skips the bulk updates below,
												// so no change gathered for earlier slots is
												// written.
												return;
											}
										}
									} else {
										TbdUnit tbdUnit = (TbdUnit) entity;
										eqtypNominalLength = tbdUnit.getTbduEquipType().getEqtypNominalLength();
									}
									// When the current and planned configs are equal, every slot
									// is treated as compatible.
									if (!inIgnoreCompatibility) {
										isCompatible = validatePinMismatchForGivenSlot(inWagoninConfig, eqtypNominalLength, railcarPlatform, slot20);
									}

									// Updates the Pin mismatch and for the compatible case, sets appropriate reason ie, NONE.
									if (entity instanceof UnitFacilityVisit) {
										UnitFacilityVisit ufv = (UnitFacilityVisit) entity;
										if (isCompatible) {
											LocPosition finalPlannedPosition = ufv.getFinalPlannedPosition();
											if (finalPlannedPosition != null && LocTypeEnum.RAILCAR.equals(finalPlannedPosition.getPosLocType())) {
												Map<String, AtomizedEnum> stringAtomizedEnumMap = determineCarrierIncompatibleReason(finalPlannedPosition, ufv, null, RailConeStatusEnum.UNKNOWN, true);
												WorkInstruction.updateIncompatibilityReason(stringAtomizedEnumMap, false, ufv.getUfvGkey());
											}
										} else {
											fieldChanges.setFieldChange(InventoryField.UFV_CARRIER_INCOMPATIBLE_REASON, CarrierIncompatibilityReasonEnum.PIN_MISMATCHED);
										}
										ufvChanges.put(ufv.getUfvGkey(), fieldChanges);
									} else {
										TbdUnit tbdu = (TbdUnit) entity;
										if (isCompatible) {
											LocPosition finalPlannedPosition = tbdu.getFinalPlannedPosition();
											if (finalPlannedPosition != null && LocTypeEnum.RAILCAR.equals(finalPlannedPosition.getPosLocType())) {
												Map<String, AtomizedEnum> stringAtomizedEnumMap = determineCarrierIncompatibleReason(finalPlannedPosition, tbdu, null, RailConeStatusEnum.UNKNOWN, false);
												WorkInstruction.updateIncompatibilityReason(stringAtomizedEnumMap, true, tbdu.getTbduGkey());
											}
										} else {
											fieldChanges.setFieldChange(InventoryField.TBDU_CARRIER_INCOMPATIBLE_REASON, CarrierIncompatibilityReasonEnum.PIN_MISMATCHED);
										}
										tbdUnitChanges.put(tbdu.getTbduGkey(), fieldChanges);
									}
								}
							}
						}
					}
				} else {
					// Too few planned segments stops the loop, but changes gathered so far are
					// still applied.
					LOGGER.error("Platform count " + platformCount + " and pin length " + plannedPins.length + " not matches for railcar " + inRcar.getRcarId());
					break;
				}
				platformCount++;
			} else {
				continue;
			}
		}
		if (!tbdUnitChanges.isEmpty()) {
			TbdUnit.updateCarrierIncompatibilityFlag(tbdUnitChanges);
		}
		if (!ufvChanges.isEmpty()) {
			UnitFacilityVisit.updateCarrierIncompatibilityFlag(ufvChanges);
		}
	}

	public boolean isAttachedToThruTrain() {
		return ((getRcarvTrainVisitInbound() != null && TrainDirectionEnum.THROUGH.equals(getRcarvTrainVisitInbound().getRvdtlsdDirection()))
				|| (getRcarvTrainVisitOutbound() != null && TrainDirectionEnum.THROUGH.equals(getRcarvTrainVisitOutbound().getRvdtlsdDirection())));
	}

	/**
	 * This method returns true  to indicate the RC is attached to Recieve train or else
	 * otherwise.
	 * rcarv_train_visit_ib is the incoming train
	 * rcarv_train_visit_ibobound is the outgoing train
	 * if the ob value is populated but the ib is not populated,
	 * this signifies the RCARV is on an outbound train (ob)
	 */
	public boolean isAttachedToInboundTrain() {
		// A visit with both trains set counts as attached to neither the inbound nor the outbound
		// train.
		return (getRcarvTrainVisitInbound() != null && TrainDirectionEnum.INBOUND.equals(getRcarvTrainVisitInbound().getRvdtlsdDirection()) && getRcarvTrainVisitOutbound() == null);
	}

	/**
	 * This method returns true  to indicate the RC is attached to
	 * Ship train or else otherwise.
	 */
	public boolean isAttachedToOutboundTrain() {
		return (getRcarvTrainVisitInbound() == null && hasOutboundTrain());

	}

	/**
	 * This method returns true to indicate | the RC has an outbound train visit.
	 */
	public boolean hasOutboundTrain() {
		return (getRcarvTrainVisitOutbound() != null && TrainDirectionEnum.OUTBOUND.equals(getRcarvTrainVisitOutbound().getRvdtlsdDirection()));
	}

	/**
	 * Returns the segment id of this railcar within its train.
	 *
	 * @return SegmentId
	 */
	public String getRcarvSegmentId() {
		//a railcar visit with a null track should be disregarded
		if (getRcarvTrack() == null) {
			// A visit without a track is always in segment "1".
			return SEGMENT_ID_1;
		}
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		int seq = calculateSegmentId(carsAsList);
		return String.valueOf(seq);
	}

	/**
	 * @param inCarsAsList
	 * @return
	 */
	private int calculateSegmentId(List<RailcarVisit> inCarsAsList) {
		//keep looking  until current is reached and increment segmentId by 1 each time current leg is
		//disconnected at lower end and different over current leg
		int seq = 1;
		// The count rises at every car disconnected at its lower end and at every change between
		// two known tracks, up to and including this car. Example: A on T1, B on T1 disconnected
		// at low, C on T2; for C the result is 3. If this car is not in the list, all breaks are
		// counted.
		String prevTrack = null, currentTrack = null;
		for (RailcarVisit rcv : inCarsAsList) {
			currentTrack = rcv.getRcarvTrack();
			if (Boolean.TRUE.equals(rcv.getRcarvDisconnectedAtLow()) || (prevTrack != null && currentTrack != null && !prevTrack.equals(currentTrack))) {
				seq++;
			}
			//don't pick up segments past current rail car
			if (this.equals(rcv)) {
				break;
			}
			prevTrack = currentTrack;
		}
		return seq;
	}

	public List<RailcarVisit> retrieveRailcarList() {
		// The outbound list is used only when the visit is attached to an outbound train; a visit
		// with both trains gets the inbound list. Lists are in track-position order. With no train
		// the list is an immutable empty list, so callers must not add to it.
		List<RailcarVisit> carsAsList = isAttachedToOutboundTrain() ? getRvdtlsOutboundRailcarVisitsSortBySeq(getRcarvTrainVisitOutbound()) : getRvdtlsInboundRailcarVisitsSortBySeq(getRcarvTrainVisitInbound());
		return carsAsList;
	}

	public boolean isTrainVisitPhaseValidForSpotting() {
		// The train chosen here must be non-null and must have a carrier visit.
		TrainVisitDetails trainVisitDetails = isAttachedToInboundTrain() ? getRcarvTrainVisitInbound() : getRcarvTrainVisitOutbound();
		CarrierVisitPhaseEnum carrierVisitPhaseEnum = trainVisitDetails.getCvdCv().getCvVisitPhase();
		return (CarrierVisitPhaseEnum.ARRIVED == carrierVisitPhaseEnum
				|| CarrierVisitPhaseEnum.WORKING == carrierVisitPhaseEnum
				|| CarrierVisitPhaseEnum.COMPLETE == carrierVisitPhaseEnum
				|| CarrierVisitPhaseEnum.INBOUND == carrierVisitPhaseEnum);
	}

	public CarrierVisitPhaseEnum getRcarTrainVisitPhase() {
		TrainVisitDetails trainVisitDetails = isAttachedToOutboundTrain() ? getRcarvTrainVisitOutbound() : getRcarvTrainVisitInbound();
		return trainVisitDetails.getCvdCv().getCvVisitPhase();
	}

	/**
	 * Checks against the outbound series when attached to an inbound train, otherwise against the inbound series.
	 */
	public boolean isLastRailcarInSeries() {
		return this.isAttachedToInboundTrain() ? isLastOutboundRailcarInSeries() : isLastInboundRailcarInSeries();
	}

	/**
	 * @return SegmentId
	 */
	public String getRcarvOutboundSegmentId() {
		List<RailcarVisit> carsAsList = getRvdtlsOutboundRailcarVisitsSortBySeq(getRcarvTrainVisitOutbound());
		Collections.sort(carsAsList, SORT_BY_TRACKPOS);
		int seq = calculateSegmentId(carsAsList);
		return String.valueOf(seq);
	}

	/**
	 * @return SegmentId
	 */
	public String getRcarvInboundSegmentId() {
		List<RailcarVisit> carsAsList = getRvdtlsInboundRailcarVisitsSortBySeq(getRcarvTrainVisitInbound());
		Collections.sort(carsAsList, SORT_BY_TRACKPOS);
		int seq = calculateSegmentId(carsAsList);
		return String.valueOf(seq);
	}


	/**
	 * Collects all inbound railcar visits associated with the given train visit details, and returns them sorted by
	 * track position
	 *
	 * @param inTrainVisitDetails - A transient train visit details containing the inbound RC visits as a collection
	 * @return Collection<RailcarVisit>|List<RailcarVisit>
	 */
	public static List<RailcarVisit> getRvdtlsInboundRailcarVisitsSortBySeq(TrainVisitDetails inTrainVisitDetails) {

		List<RailcarVisit> carsAsList = Collections.emptyList();

		if (inTrainVisitDetails != null && inTrainVisitDetails.getCvdCv() != null) {
			Set<RailcarVisit> inboundRvSet = inTrainVisitDetails.getRvdtlsInboundRailcarVisits();
			carsAsList = new ArrayList<RailcarVisit>(inboundRvSet);
			Collections.sort(carsAsList, SORT_BY_TRACKPOS);
		}
		return carsAsList;
	}

	/**
	 * Collects all outbound railcar visits associated with the given train visit details, and returns them sorted by
	 * track position
	 *
	 * @param inTrainVisitDetails - A transient train visit details containing the outbound RC visits as a collection
	 * @return Collection<RailcarVisit>|List<RailcarVisit>
	 */

	public static List<RailcarVisit> getRvdtlsOutboundRailcarVisitsSortBySeq(TrainVisitDetails inTrainVisitDetails) {

		List<RailcarVisit> carsAsList = Collections.emptyList();

		if (inTrainVisitDetails != null && inTrainVisitDetails.getCvdCv() != null) {
			Set<RailcarVisit> inboundRvSet = inTrainVisitDetails.getRvdtlsOutboundRailcarVisits();
			carsAsList = new ArrayList<RailcarVisit>(inboundRvSet);
			Collections.sort(carsAsList, SORT_BY_TRACKPOS);
		}
		return carsAsList;
	}

	/**
	 * Returns a boolean indicating whether this RailcarVisit is the one with the highest inbound sequence
	 * number of its inbound train visit.
	 *
	 * @return boolean
	 */
	public boolean isLastInboundRailcarInSeries() {
		TrainVisitDetails tvdtls = getRcarvTrainVisitInbound();
		RailcarVisit lastRcv = findLastInboundRailcarVisitBySequence(tvdtls);
		return (lastRcv != null && getRcarvGkey().equals(lastRcv.getRcarvGkey()));
	}

	/**
	 * @return boolean
	 */
	public boolean isLastOutboundRailcarInSeries() {
		TrainVisitDetails tvdtls = getRcarvTrainVisitOutbound();
		RailcarVisit lastRcv = findLastOutboundRailcarVisitBySequence(tvdtls);
		return (lastRcv != null && getRcarvGkey().equals(lastRcv.getRcarvGkey()));
	}

	/**
	 * Returns RailcarVisit with the provided inbound sequence number, if such a record exists
	 *
	 * @param inSeq          - 1-based index into the visit's sequenced railcars set
	 * @param inRcarvTrainVisitInbound - inbound railcar details collection
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findNextInboundRailcarVisitBySequence(long inSeq, TrainVisitDetails inRcarvTrainVisitInbound) {

		// The given sequence is used unchanged; the caller passes the neighbour's own number. The
		// other next and previous finders do the same.
		return findInboundRailcarVisitBySequence(inSeq, inRcarvTrainVisitInbound);
	}

	/**
	 * Returns RailcarVisit with the provided inbound sequence number, if such a record exists
	 *
	 * @param inSeq          - 1-based index into the visit's sequenced railcars set
	 * @param inRcarvTrainVisitInbound - inbound railcar details collection
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findPreviousInboundRailcarVisitBySequence(long inSeq, TrainVisitDetails inRcarvTrainVisitInbound) {

		return findInboundRailcarVisitBySequence(inSeq, inRcarvTrainVisitInbound);
	}

	@Nullable
	public static RailcarVisit findPreviousOutboundRailcarVisitBySequence(long inSeq, TrainVisitDetails inRcarvTrainVisitInbound) {

		return findOutboundRailcarVisitBySequence(inSeq, inRcarvTrainVisitInbound);
	}
	
	@Nullable
	public static RailcarVisit findNextOutboundRailcarVisitBySequence(long inSeq, TrainVisitDetails inTrainVisitDetails) {

		return findOutboundRailcarVisitBySequence(inSeq, inTrainVisitDetails);
	}
	
	/**
	 * @return last rail car visit by sequence for active rail car
	 */
	public RailcarVisit findLastRailcarVisitBySequence() {
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		return (carsAsList != null && !carsAsList.isEmpty()) ? carsAsList.get(carsAsList.size() - 1) : null;
	}

	/**
	 * @return Penultimate(second from last) rail car visit by sequence for active rail car
	 */
	@Nullable
	public RailcarVisit findPenultimateRailcarVisitBySequence() {
		// "Last" and "penultimate" here mean position in track order, not sequence number.
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		//Return last rail car if only one car otherwise second from last car
		return (carsAsList != null && !carsAsList.isEmpty()) ? hasOneVisit() ? carsAsList.get(carsAsList.size() - 1) : carsAsList.get(carsAsList.size() - 2) : null;
	}

	/**
	 * @return boolean : true if only one active rail car for the train visit
	 */
	private boolean hasOneVisit() {
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		return (carsAsList != null && !carsAsList.isEmpty() && carsAsList.size() == 1);
	}


	/**
	 * Returns the rail car with the highest inbound sequence number for the provided train visit details
	 *
	 * @param inTrainVisitDetails
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findLastInboundRailcarVisitBySequence(TrainVisitDetails inTrainVisitDetails) {
		RailcarVisit rcv = null;

		if (inTrainVisitDetails != null && inTrainVisitDetails.getCvdCv() != null) {
			Set<RailcarVisit> inboundRvSet = inTrainVisitDetails.getRvdtlsInboundRailcarVisits();
			if (inboundRvSet != null && !inboundRvSet.isEmpty()) {
				// The set size is taken as the last sequence, so this relies on sequences running
				// 1..n: with 5 cars it looks up sequence 5. Only an active visit is returned.
				rcv = findInboundRailcarVisitBySequence((long) inboundRvSet.size(), inTrainVisitDetails);
			}
		}
		return rcv;
	}

	/**
	 * Returns the rail car with the highest outbound sequence number for the provided train visit details
	 *
	 * @param inTrainVisitDetails
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findLastOutboundRailcarVisitBySequence(TrainVisitDetails inTrainVisitDetails) {
		RailcarVisit rcv = null;

		if (inTrainVisitDetails != null && inTrainVisitDetails.getCvdCv() != null) {
			Set<RailcarVisit> outboundRailcarVisits = inTrainVisitDetails.getRvdtlsOutboundRailcarVisits();
			if (outboundRailcarVisits != null && !outboundRailcarVisits.isEmpty()) {
				rcv = findOutboundRailcarVisitBySequence((long) outboundRailcarVisits.size(), inTrainVisitDetails);
			}
		}
		return rcv;
	}	

	/**
	 * Returns the rail car with the second highest inbound sequence number for the provided train visit details.
	 * If the Railcar is only one , it just return the last RailCar.
	 *
	 * @param inTrainVisitDetails
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findPenultimateInboundRailcarVisitBySequence(TrainVisitDetails inTrainVisitDetails) {
		RailcarVisit rcv = null;
		if (inTrainVisitDetails != null && inTrainVisitDetails.getCvdCv() != null) {
			Set<RailcarVisit> inboundRvSet = inTrainVisitDetails.getRvdtlsInboundRailcarVisits();
			if (inboundRvSet != null && !inboundRvSet.isEmpty()) {
				if (inboundRvSet.size() == 1) {
					rcv = findLastInboundRailcarVisitBySequence(inTrainVisitDetails);
				} else {
					// Second from last is size − 1, e.g. 5 cars look up sequence 4.
					rcv = findInboundRailcarVisitBySequence(inboundRvSet.size() - 1L, inTrainVisitDetails);

				}
			}
		}
		return rcv;
	}

	/**
	 * Returns the rail car with the second highest outbound sequence number for the provided train visit details.
	 * If the Railcar is only one , it just return the last RailCar.
	 *
	 * @param inTrainVisitDetails
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findPenultimateOutboundRailcarVisitBySequence(TrainVisitDetails inTrainVisitDetails) {
		RailcarVisit rcv = null;
		if (inTrainVisitDetails != null && inTrainVisitDetails.getCvdCv() != null) {
			Set<RailcarVisit> inboundRvSet = inTrainVisitDetails.getRvdtlsOutboundRailcarVisits();
			if (inboundRvSet != null && !inboundRvSet.isEmpty()) {
				if (inboundRvSet.size() == 1) {
					rcv = findLastOutboundRailcarVisitBySequence(inTrainVisitDetails);
				} else {
					rcv = findOutboundRailcarVisitBySequence(inboundRvSet.size() - 1L, inTrainVisitDetails);
				}
			}
		}
		return rcv;
	}

	/**
	 * Returns RailcarVisit with the given inbound sequence number, if such a record exists
	 *
	 * @param inSequence     - 1-based index into the visit's sequenced railcars set
	 * @param inVisitDetails - inbound train details instances
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findInboundRailcarVisitBySequence(long inSequence, TrainVisitDetails inVisitDetails) {
		return findRailcarVisitBySequence(inSequence, inVisitDetails, true);
	}

	/**
	 * Returns RailcarVisit with the given outbound sequence number, if such a record exists
	 *
	 * @param inSequence     - 1-based index into the visit's sequenced railcars set
	 * @param inVisitDetails - outbound train details instances
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findOutboundRailcarVisitBySequence(long inSequence, TrainVisitDetails inVisitDetails) {
		return findRailcarVisitBySequence(inSequence, inVisitDetails, false);
	}

	/**
	 * Returns RailcarVisit with the given sequence number, if such a record exists
	 *
	 * @param inSequence     - 1-based index into the visit's sequenced railcars set
	 * @param inVisitDetails - train details instances
	 * @param inIsInbound    - If true, search for a rail car with the given inbound sequence number. If not, search out-bound sequence
	 * @return RailcarVisit - the found record, or null if not
	 */
	@Nullable
	public static RailcarVisit findRailcarVisitBySequence(Long inSequence, TrainVisitDetails inVisitDetails, boolean inIsInbound) {
		RailcarVisit carVisit = null;

		if (inVisitDetails == null) {
			return carVisit;
		}

		DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit");

		if (inIsInbound) {
			dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, inVisitDetails.getCvdGkey()))
					.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IN_SEQ, inSequence));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, inVisitDetails.getCvdGkey()))
					.addDqPredicate(PredicateFactory.eq(RailField.RCARV_OUT_SEQ, inSequence));
		}

		dq.addDqPredicate(PredicateFactory.eq(RailField.RCARV_IS_ACTIVE, Boolean.TRUE));
		// At most one active visit is expected per train and sequence.
		return (RailcarVisit) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}


	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RailcarVisit[" + getLocGkey() + ":" + (getRcarvId()));
		if (getRcarvSpottingStatus() != null) {
			sb.append(":").append(getRcarvSpottingStatus());
		}
		if (getRcarvTrainVisitInbound() != null) {
			// The train visit is hydrated, so building the string may load from the session.
			TrainVisitDetails tvd = TrainVisitDetails.hydrate(getRcarvTrainVisitInbound().getCvdGkey());
			sb.append(":").append(tvd.getRvdtlsId()).append(":").append(tvd.getRvdtlsdDirection());
			if (getRcarvInSeq() != null) {
				sb.append(":InSequence: " + getRcarvInSeq());
			}
		} else if (getRcarvTrainVisitOutbound() != null) {
			TrainVisitDetails tvd = TrainVisitDetails.hydrate(getRcarvTrainVisitOutbound().getCvdGkey());
			sb.append(":").append(tvd.getRvdtlsId()).append(":").append(tvd.getRvdtlsdDirection());
			if (getRcarvOutSeq() != null) {
				sb.append(":OutSequence: " + getRcarvOutSeq());
			}
		}
		if (getRcarvDisconnectedAtLow() != null && getRcarvDisconnectedAtLow()) {
			sb.append(":Disconnected at lower end");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Method which returns List of attached RailcarVisit which are in the same segmentID
	 *
	 * @return List of Attached RailcarVisit in the same segmentID
	 */
	public List<RailcarVisit> extractRailcarsInSameSegmentSameTrack() {
		// Each car's segment is computed from its own train list. A visit without a track gets an
		// empty result, since no car can match.
		String segmentId = getRcarvSegmentId();
		String track = getRcarvTrack();
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		if (carsAsList != null && !carsAsList.isEmpty()) {
			List<RailcarVisit> carsInSameSegment = new ArrayList<RailcarVisit>();

			for (RailcarVisit rcv : carsAsList) {
				if (rcv.getRcarvSegmentId().equals(segmentId) && track != null && track.equals(rcv.getRcarvTrack())) {
					carsInSameSegment.add(rcv);
				}
			}
			Collections.sort(carsInSameSegment, SORT_BY_TRACKPOS);
			return carsInSameSegment;
		}

		return Collections.emptyList();
	}

	/**
	 * Returns the Rail Car which is attached to current Rail Car and Segment
	 *
	 * @return Next Rail Car visit which is same segment, else null
	 */
	@Nullable
	public RailcarVisit getNextRailcarInSameSegment() {
		RailcarVisit nextRailCarVisit = null;
		List<RailcarVisit> rcarVisitList = extractRailcarsInSameSegmentSameTrack();
		if (!rcarVisitList.isEmpty()) {
			Collections.sort(rcarVisitList, SORT_BY_TRACKPOS);

			//Get the Next Rail Car which have the sequence next to the current railcar
			int curIndexNum = rcarVisitList.indexOf(this);
			int nextIndexNum = curIndexNum + 1;

			if (nextIndexNum < rcarVisitList.size()) {
				nextRailCarVisit = rcarVisitList.get(nextIndexNum);
			}
		}
		return nextRailCarVisit;
	}

	/**
	 * Returns the Rail Car which is attached to current Rail Car
	 *
	 * @return Next Rail Car visit on the train, else null
	 */
	@Nullable
	public RailcarVisit getNextRailcar() {
		RailcarVisit nextRailCarVisit = null;
		// Unlike getPreviousRailcar, this looks at the whole train rather than the same segment
		// and track. If this visit is not in the list, index −1 + 1 returns the first car.
		List<RailcarVisit> rcarVisitList = retrieveRailcarList();
		if (!rcarVisitList.isEmpty()) {
			Collections.sort(rcarVisitList, SORT_BY_TRACKPOS);

			//Get the Next Rail Car which have the sequence next to the current railcar
			int curIndexNum = rcarVisitList.indexOf(this);
			int nextIndexNum = curIndexNum + 1;

			if (nextIndexNum < rcarVisitList.size()) {
				nextRailCarVisit = rcarVisitList.get(nextIndexNum);
			}
		}
		return nextRailCarVisit;
	}

	/**
	 * Returns the Rail Car which is the previous one to current Rail Car
	 *
	 * @return Previous Rail Car visit which is same segment, else null
	 */
	@Nullable
	public RailcarVisit getPreviousRailcar() {
		RailcarVisit previousRailCarVisit = null;
		List<RailcarVisit> rcarVisitList = extractRailcarsInSameSegmentSameTrack();
		if (!rcarVisitList.isEmpty()) {
			Collections.sort(rcarVisitList, SORT_BY_TRACKPOS);

			//Get the Previous Rail Car which have the  sequence Previous to the current railcar
			int curIndexNum = rcarVisitList.indexOf(this);
			int prevIndexNum = curIndexNum - 1;

			if (prevIndexNum >= 0) {
				previousRailCarVisit = rcarVisitList.get(prevIndexNum);
			}
		}
		return previousRailCarVisit;
	}

	/**
	 * Returns the Rail Car following current Rail Car from the provided Sorted List
	 *
	 * @return Next Rail Car visit  else null.
	 */
	@Nullable
	public RailcarVisit getNextRailcar(List<RailcarVisit> inSortedRailcarVisits) {
		RailcarVisit nextRailCarVisit = null;
		// The list is used in its given order and is not sorted here.
		if (inSortedRailcarVisits != null && !inSortedRailcarVisits.isEmpty()) {
			//Get the Next Rail Car which have the  sequence next to the current railcar
			int curIndexNum = inSortedRailcarVisits.indexOf(this);
			int nextIndexNum = curIndexNum + 1;

			if (nextIndexNum < inSortedRailcarVisits.size()) {
				nextRailCarVisit = inSortedRailcarVisits.get(nextIndexNum);
			}
		}
		return nextRailCarVisit;
	}

	/**
	 * Returns the Rail Car sequentially preceding current Rail Car from the
	 * provided Sorted List
	 *
	 * @return Previous Rail Car visit , else null.
	 */
	@Nullable
	public RailcarVisit getPreviousRailcar(List<RailcarVisit> inSortedRailcarVisits) {
		RailcarVisit previousRailCarVisit = null;
		if (inSortedRailcarVisits != null && !inSortedRailcarVisits.isEmpty()) {

			// Sorts the caller's list in place.
			Collections.sort(inSortedRailcarVisits, SORT_BY_TRACKPOS);

			//Get the Previous Rail Car which have the  sequence Previous to the current railcar
			int curIndexNum = inSortedRailcarVisits.indexOf(this);
			int prevIndexNum = curIndexNum - 1;

			if (prevIndexNum >= 0) {
				previousRailCarVisit = inSortedRailcarVisits.get(prevIndexNum);
			}
		}
		return previousRailCarVisit;
	}


	/**
	 * Resets the spotting status to NOTSPOTTED.
	 */
	public void resetSpottingStatus() {
		updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
	}

	public void resetRailcarPosition() {
		// Without a position nothing changes, including the spotting status.
		LocPosition locPos = getRcarvPosition();
		if (locPos != null) {
			locPos.updateRailcarPosSlot(null);
			locPos.updatePosOperationalPosId(null);
			locPos.setPosBin(null);
			resetSpottingStatus();

		}
	}

	public Long getSeqNbr() {
		// The out sequence is used only when the visit is attached to an outbound train; otherwise
		// the in sequence.
		return (isAttachedToOutboundTrain() ? getRcarvOutSeq() : getRcarvInSeq());
	}

	public void resetSpottingStatusToNotSpotted() {

		// Changes are made in memory only; nothing is saved here.
		List<RailcarVisit> carsToReset = retrieveRailcarListToResetSpottingStatus();
		if (!carsToReset.isEmpty()) {
			for (RailcarVisit rcv : carsToReset) {
				rcv.resetSpottingStatus();
			}
		}
	}

	public void resetSpottingStatusToNotSpotted(@Nullable RailcarVisit inRcv) {
		// This variant reloads each car, sets the field through setFieldValue and saves it. With a
		// given visit, the reset starts at that visit's own sequence, inclusive.
		List<RailcarVisit> carsToReset = inRcv != null ? retrieveRailcarListToResetSpottingStatus(inRcv.getSeqNbr()) : retrieveRailcarListToResetSpottingStatus();
		if (!carsToReset.isEmpty()) {
			for (RailcarVisit rcv : carsToReset) {
				rcv = hydrate(rcv.getRcarvGkey());
				rcv.setFieldValue(RailField.RCARV_SPOTTING_STATUS, SpottingStatusEnum.NOTSPOTTED);
				HibernateApi.getInstance().saveOrUpdate(rcv);
			}
		}
	}

	public List<RailcarVisit> retrieveRailcarListToResetSpottingStatus() {
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		List<RailcarVisit> carsToReset = new ArrayList<RailcarVisit>();
		// Collects cars listed after this one in track order whose sequence is greater than this
		// car's; this car is not included. Example: sequences 1, 2, 3, 4 in track order with this
		// car at 2 give 3 and 4. This visit's sequence must be non-null.
		Long seq = null;
		for (RailcarVisit rcv : carsAsList) {
			Long rcvSeqNbr = rcv.getSeqNbr();
			if (this.getSeqNbr().equals(rcvSeqNbr)) {
				seq = rcvSeqNbr;
			}
			if (seq != null && rcvSeqNbr > seq) {
				carsToReset.add(rcv);
			}
		}
		return carsToReset;
	}

	/**
	 * @param inSequence inSequence
	 *
	 * @return
	 */
	public List<RailcarVisit> retrieveRailcarListToResetSpottingStatus(Long inSequence) {
		List<RailcarVisit> carsAsList = retrieveRailcarList();
		List<RailcarVisit> carsToReset = new ArrayList<RailcarVisit>();
		for (RailcarVisit rcv : carsAsList) {
			Long rcvSeqNbr = rcv.getSeqNbr();
			// The car holding inSequence is included. A null inSequence gives an empty list.
			if (inSequence != null && rcvSeqNbr >= inSequence) {
				carsToReset.add(rcv);
			}
		}
		return carsToReset;
	}

	/**
	 * Update RailcarVisit spotting status
	 *
	 * @param inRcarvSpottingStatus New Status
	 */
	public void updateRcarvSpottingStatus(SpottingStatusEnum inRcarvSpottingStatus) {
		// Reset the positional operationalPosId when Spotting Status is set to NOTSPOTTED
		if (!inRcarvSpottingStatus.equals(getRcarvSpottingStatus())) {
			// inRcarvSpottingStatus must not be null. Setting the same status is a no-op, so the
			// operational position id is kept.
			setRcarvSpottingStatus(inRcarvSpottingStatus);
			// Reset position update elements
			if (SpottingStatusEnum.NOTSPOTTED == inRcarvSpottingStatus) {
				LocPosition locPos = getRcarvPosition();
				if (locPos != null) {
					locPos.updatePosOperationalPosId(null);
				}
			}
		}
	}

	/**
	 * Set DisConnectedAtLow boolean
	 *
	 * @param inRcarvDisconnectedAtLow -
	 */
	public void updateRcarvDisconnectedAtLow(Boolean inRcarvDisconnectedAtLow) {
		setRcarvDisconnectedAtLow(inRcarvDisconnectedAtLow);
	}

	/**
	 * @return the operational position ID of the railcar position, or null
	 */
	@Nullable
	private String resolvePositionSlot() {
		LocPosition rcarvPosition = getRcarvPosition();
		// Reads the operational position id, not the position slot used by getRcarvTrack.
		return rcarvPosition == null ? null : rcarvPosition.getPosOperationalPosId();
	}

	/**
	 * Returns the platform id for Transparent use only
	 *
	 * @return the platform id (label)
	 */
	@Nullable
	public Integer getRcarvPlatformId() {
		String positionSlot = resolvePositionSlot();
		// The id is split on "-" keeping empty tokens. "S1-A-3-TP2-120" yields platform 3,
		// transfer point "TP2" and meter mark 120, and "S1--3" still has "3" at index 2.
		String[] railLocation = positionSlot == null ? null : StringUtils.splitPreserveAllTokens(positionSlot, HIPHEN);
		//Position 1 will be the segment name, Position 2 will be the platform seq
		//but this seq will mean the unique different platforms irrespective of the Segments
		String platformIdStr = (railLocation == null || railLocation.length <= 2) ? null : railLocation[2];
		return (platformIdStr == null || !StringUtils.isNumeric(platformIdStr)) ? null : Integer.parseInt(platformIdStr);
	}

	/**
	 * Returns the  transfer point id from the position slot, for Transparent use only
	 *
	 * @return transfer point id
	 */
	@Nullable
	public String getRcarvTransferPoint() {
		String positionSlot = resolvePositionSlot();
		String[] railLocation = positionSlot == null ? null : StringUtils.splitPreserveAllTokens(positionSlot, HIPHEN);
		return (railLocation == null || railLocation.length <= 3) ? null : railLocation[3];
	}

	/**
	 * Returns the meter mark from the position slot, for Transparent use only
	 *
	 * @return - meter mark, or null if absent or not numeric
	 */
	@Nullable
	public Integer getRcarvMeterMark() {
		String position = resolvePositionSlot();
		String[] railLocation = position == null ? null : StringUtils.splitPreserveAllTokens(position, HIPHEN);
		String markStr = (railLocation == null || railLocation.length <= 4) ? null : railLocation[4];
		return (StringUtils.isNotBlank(markStr) && StringUtils.isNumeric(markStr)) ? Integer.parseInt(markStr) : null;
	}

	/**
	 * Overridden in order to prevent using setFieldValue on the read-only derived fields
	 * (platform id, transfer point and meter mark).
	 *
	 * @param inFieldId    Id of te field being set
	 * @param inFieldValue Value to set the field it.
	 */
	@Override
	public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
		// Writes to the three derived fields are dropped silently.
		if (RailBizMetafield.RCARV_PLATFORM_ID.equals(inFieldId) || RailBizMetafield.RCARV_TRANSFER_POINT.equals(inFieldId) ||
				RailBizMetafield.RCARV_METER_MARK.equals(inFieldId)) {
			return;
		}
		super.setFieldValue(inFieldId, inFieldValue);
	}

	/**
	 * Method to calculate carrier incompatibility for a Inbound Train, Predicts the reason for Incompatibility
	 * for this Railcar Visit for the provided slot on the Railcar.
	 *
	 * @param inSlot     - Provided Slot for which incompatibility needs to be calculated.
	 * @param inEqLength - Provided Unit Nominal Length for which incompatibility needs to be calculated.
	 *
	 * @return Returns if the Railcar is Incompatible or not.
	 */
	public boolean isCarrierIncompatibleForLoad(@NotNull String inSlot, @NotNull EquipNominalLengthEnum inEqLength) {

		// For the provided Unit and at the provided Platform Sequence and 20ft slot position, we need to first check the wagon pin setting.
		// Then if returned pin value at the provided platform seq is '-', than the unit is a 'compatible' in rail. else we need to check rail cone logic.
		boolean result = true;
		// Returns true for an empty slot, a railcar without platforms, a slot that cannot be
		// resolved, a platform without adjustable pins, and tiers above 1. Otherwise it returns
		// the pin check, where true means the planned length fits the current pin.
		Railcar rcar = getRcarvRailcar();
		String rcarId = getRcarvRailcar().getRcarId();
		Set rcarPlatforms = rcar.getRcarPlatforms();

		if ((inSlot == null || inSlot.isEmpty()) || (rcarPlatforms == null) || rcarPlatforms.isEmpty()) {
			LOGGER.error("Railcar " + rcarId + " badly configured. It has no platforms defined. " +
					"No carrier incompatibility computed");
			return true;
		} else {
			try {
				Map<String, Object> parseResult = rcar.resolveSlotToPlatform(inSlot);
				RailcarPlatform railcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
				Long tier = (Long) parseResult.get("TIER");
				Long futurePlatformSlot = (Long) parseResult.get("SLOT_20");
				int futureSlot = futurePlatformSlot.intValue();
				if (railcarPlatform == null || null == tier || null == futurePlatformSlot) {
					LOGGER.error("Entered inSlot " + inSlot + " is invalid. Cannot compute incompatibility reason for Railcar " + rcarId);
					return true;
				}
				if (railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdPinGeometry() != null && railcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdPinGeometry().equals(RailcarPinModelEnum.ADJUSTABLE) && tier == 1L) {
					String wagonPinConfig = getRcarvWagonPinConfig();
					boolean isCompatible = validatePinMismatchForGivenSlot(wagonPinConfig, inEqLength, railcarPlatform, futureSlot);
					return isCompatible;
				}
			} catch (Exception ex) {
				LOGGER.error("Slot " + inSlot + " badly provided. No carrier incompatibility computed");
				return true;
			}
		}
		return result;
	}

	/**
	 *
	 * @param inWagonPinConfig
	 * @param inPlannedEqLength
	 * @param inRailcarPlatform
	 * @param inPlatformSlot
	 * @return
	 */
	private boolean validatePinMismatchForGivenSlot(String inWagonPinConfig, EquipNominalLengthEnum inPlannedEqLength, RailcarPlatform inRailcarPlatform, int inPlatformSlot) {
		// The pipe is escaped because split takes a regular expression.
		String[] currentPlatformPins = inWagonPinConfig.split("\\" + CONST_PIPE);
		int platformSeq = inRailcarPlatform.getRcarplfRailcarPlatformDetails().getPlfdSequence().intValue();
		// The platform sequence is a 1-based index into the current pin segments, so sequence 2
		// reads the second segment.
		String currentPin = currentPlatformPins[platformSeq - 1];
		String futurePin;
		if (inPlannedEqLength.equals(EquipNominalLengthEnum.NOM20) || inPlannedEqLength.equals(EquipNominalLengthEnum.NOM22)) {
			futurePin = CONST_2;
		} else {
			futurePin = inPlannedEqLength.getKey().substring(3);
		}
		// A "-" pin never fits. A "2" pin fits only 20 or 22 ft units. Any other pin fits anything
		// but 20 or 22 ft. Example: segment "2-" gives false at slot 2 for any unit, and false at
		// slot 1 for a 40 ft unit.
		if (currentPin.charAt(inPlatformSlot - 1) == CHAR_DASH) {
			return false;
		} else if (currentPin.charAt(inPlatformSlot - 1) == CHAR_2) {
			return futurePin.equals(CONST_2);
		} else {
			return !futurePin.equals(CONST_2);
		}
	}

	private static class InboundSeqComparator implements Comparator<RailcarVisit> {
		/**
		 * Compares its two arguments for order.
		 *
		 * @param inRcarv1 -
		 * @param inRcarv2 -
		 *
		 * @return a negative integer, zero, or a positive integer as the
		 * first argument is less than, equal to, or greater than the
		 * second.
		 */
		public int compare(RailcarVisit inRcarv1, RailcarVisit inRcarv2) {
			// Visits without an in sequence are ordered after those with one.
			int result = 0;

			if (inRcarv2.getRcarvInSeq() == null) {
				result = -1;
			} else if (inRcarv1.getRcarvInSeq() == null) {
				result = 1;
			} else if (inRcarv1.getRcarvInSeq().equals(inRcarv2.getRcarvInSeq())) {
				result = 0;
			} else if (inRcarv1.getRcarvInSeq() > inRcarv2.getRcarvInSeq()) {
				result = 1;
			} else {
				result = -1;
			}

			return result;
		}
	}

	private static class OutboundSeqComparator implements Comparator<RailcarVisit> {
		/**
		 * Compares its two arguments for order.
		 *
		 * @param inRcarv1 -
		 * @param inRcarv2 -
		 *
		 * @return a negative integer, zero, or a positive integer as the
		 * first argument is less than, equal to, or greater than the
		 * second.
		 */
		public int compare(RailcarVisit inRcarv1, RailcarVisit inRcarv2) {
			int result = 0;

			if (inRcarv2.getRcarvOutSeq() == null) {
				result = -1;
			} else if (inRcarv1.getRcarvOutSeq() == null) {
				result = 1;
			} else if (inRcarv1.getRcarvOutSeq().equals(inRcarv2.getRcarvOutSeq())) {
				result = 0;
			} else if (inRcarv1.getRcarvOutSeq() > inRcarv2.getRcarvOutSeq()) {
				result = 1;
			} else {
				result = -1;
			}

			return result;
		}
	}

	/** Compares positions with natural sort. Differs from default string.compareTo() in that a region
	 * of string seen as a number will appear in the correct order relative to other numbers at the same spot in a string.
	 *
	 */
	private static class TrackPosComparator implements Comparator<RailcarVisit> {
		/**
		 * Compares two digit runs. The longer run is greater; for runs of equal length, the first
		 * differing digit decides. Examples: "9" against "10" gives −1, and "12" against "13"
		 * gives −1.
		 */
		int compareRight(String inA, String inB) {
			int bias = 0;
			int ia = 0;
			int ib = 0;

			// The longest run of digits wins. That aside, the greatest
			// value wins, but we can't know that it will until we've scanned
			// both numbers to know that they have the same magnitude, so we
			// remember it in BIAS.
			for (; ; ia++, ib++) {
				char ca = charAt(inA, ia);
				char cb = charAt(inB, ib);

				if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
					return bias;
				}
				if (!Character.isDigit(ca)) {
					return -1;
				}
				if (!Character.isDigit(cb)) {
					return +1;
				}
				if (ca < cb) {
					if (bias == 0) {
						bias = -1;
					}
				} else if (ca > cb) {
					if (bias == 0) {
						bias = +1;
					}
				} else if (ca == 0 && cb == 0) {
					return bias;
				}
			}
		}

		/**
		 * Returns '\0' past the end, which both loops treat as the end marker.
		 */
		static char charAt(String inS, int inI) {
			if (inI >= inS.length()) {
				return '\0';
			} else {
				return inS.charAt(inI);
			}
		}

		/**
		 * Gives natural order of position slots, so "T1-9" sorts before "T1-10". Leading spaces
		 * and zeros of a number are skipped, so "T1-05" and "T1-5" compare equal. Visits without a
		 * slot sort last.
		 */
		public int compare(RailcarVisit inObject1, RailcarVisit inObject2) {
			String slot1 = inObject1.getPositionSlot();
			String slot2 = inObject2.getPositionSlot();

			int ia = 0, ib = 0;
			int nza = 0, nzb = 0;
			char ca, cb;
			int result;

			if (slot1 != null && slot2 == null) {
				return -1;
			}
			if (slot1 == null && slot2 != null) {
				return +1;
			}
			if (slot1 == null && slot2 == null) {
				return 0;
			}

			for (; ; ) {
				// only count the number of zeroes leading the last number compared
				nzb = nza = 0;

				ca = charAt(slot1, ia);
				cb = charAt(slot2, ib);

				// skip over leading spaces or zeros
				while (Character.isSpaceChar(ca) || ca == '0') {
					if (ca == '0') {
						nza++;
					} else {
						// only count consecutive zeroes
						nza = 0;
					}

					ca = charAt(slot1, ++ia);
				}

				while (Character.isSpaceChar(cb) || cb == '0') {
					if (cb == '0') {
						nzb++;
					} else {
						// only count consecutive zeroes
						nzb = 0;
					}

					cb = charAt(slot2, ++ib);
				}

				// Process run of digits
				if (Character.isDigit(ca) && Character.isDigit(cb)) {
					result = compareRight(slot1.substring(ia), slot2.substring(ib));

					if (result != 0) {
						return result;
					}
				}

				if (ca == 0 && cb == 0) {
					// The strings compare the same. Perhaps the caller
					// will want to call strcmp to break the tie.
					return nza - nzb;
				}

				if (ca < cb) {
					return -1;
				} else if (ca > cb) {
					return +1;
				}

				++ia;
				++ib;
			}
		}
	}


	public boolean onSave(Session s) throws CallbackException {
		return false;
	}

	public boolean onUpdate(Session s) throws CallbackException {
		return false;
	}

	public boolean onDelete(Session s) throws CallbackException {
		// Event and flag history are purged before the row is deleted. Returning false lets
		// Hibernate proceed; true would veto the delete.
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		sm.purgeEventAndFlagHistory(this);
		return false;
	}

	public void onLoad(Session s, Serializable serializable) {
	}

	public void validateConeStatusForCntr(LocPosition inPos, RailConeStatusEnum inConeStatus, String inCntrId) throws BizViolation {
		// Only explicit cone statuses are checked. A platform that needs no cones rejects them
		// all. Above tier 1 only NO_CONES is allowed. NO_CONES on tier 1 of a multi-tier railcar
		// is rejected while another unit sits above in the same slot, or a 40 ft unit sits above
		// in the previous slot.
		if (RailConeStatusEnum.UNLOCKED_CONES.equals(inConeStatus) || RailConeStatusEnum.LOCKED_CONES.equals(inConeStatus) || RailConeStatusEnum.NO_CONES.equals(inConeStatus)) {
			String theSlot = inPos.getPosSlot();
			Railcar rcar = getRcarvRailcar();
			Map<String, Object> parseResult = rcar.resolveSlotToPlatform(theSlot);

			RailcarPlatform rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
			RailcarPlatformDetails platformDetails = rcarPlatform.getRcarplfRailcarPlatformDetails();
			Boolean plfdConesReq = platformDetails.getPlfdConesReq();
			if (plfdConesReq != null && !plfdConesReq.booleanValue()) {
				throw BizViolation.create(RailPropertyKeys.INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES, null, inConeStatus.getName(), inCntrId);
			}
			Long tier = (Long) parseResult.get("TIER");

			if (tier != 1 && !RailConeStatusEnum.NO_CONES.equals(inConeStatus)) {
				throw BizViolation.create(RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_NOT_ON_FIRST_TIER, null, inConeStatus.getName(), inCntrId);
			} else if (RailConeStatusEnum.NO_CONES.equals(inConeStatus) && tier == 1) {
				RailcarDetails rcarRailcarDetails = rcar.getRcarRailcarDetails();
				if (rcarRailcarDetails != null && rcarRailcarDetails.getRcdMaxTiersPerPlatform() > 1) {
					Long slot = (Long) parseResult.get("SLOT_20");
					List<String> unitsOnBoard = getUnitsOnBoard(rcarPlatform, tier + 1, slot, false);
					//remove current unit id and then process
					unitsOnBoard.remove(inCntrId);

					if (!unitsOnBoard.isEmpty()) {
						throw BizViolation.create(RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER, null, inConeStatus.getName(), inCntrId, unitsOnBoard.get(0));
					} else if (slot > 1) {
						Set<String> slotNames = rcar.getValidSlotNames(rcarPlatform, SECOND_TIER, slot - 1L);
						UnitFacilityVisit slotBeforeUfv = findUfvOnBoardAtSlot(slotNames);
						// Check the previous slot of the second tier for a 40ft unit
						if (slotBeforeUfv != null && isCntr40Ft(slotBeforeUfv.getUfvGkey())) {
							throw BizViolation.create(RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER, null, inConeStatus.getName(), inCntrId);
						}
					}
				}
			}
		}
	}

	@Override
	public Map<Serializable, AtomizedEnum> determineConeStatusForInboundCtr(LocPosition inPos, Serializable inUfvGkey) throws BizViolation {
		// Returns the new cone status of this unit and of every unit it affects, keyed by UFV
		// gkey. An empty slot, or a platform that needs no cones, gives an empty map. A slot that
		// cannot be resolved raises a BizViolation.
		Map<Serializable, AtomizedEnum> coneStatusMap = new HashMap<Serializable, AtomizedEnum>();
		String posSlot = inPos.getPosSlot();

		if (posSlot == null || posSlot.isEmpty()) {
			return coneStatusMap;
		}
		Railcar rcar = getRcarvRailcar();
		Map<String, Object> parseResult = rcar.resolveSlotToPlatform(posSlot);

		if (parseResult.isEmpty()) {
			throw BizViolation.create(RailPropertyKeys.RAIL_RCAR_SLOT_INVALID, null, posSlot);
		}

		RailcarPlatform rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");

		if (rcarPlatform == null) {
			throw BizViolation.create(RailPropertyKeys.RAIL_RCAR_SLOT_POSITION_INVALID, null,
					posSlot, rcar.getRcarId(), rcar.getRcarRailcarDetails().getRcdMax20sPerPlatform());
		}

		RailcarPlatformDetails platformDetails = rcarPlatform.getRcarplfRailcarPlatformDetails();
		Boolean plfdConesReq = platformDetails.getPlfdConesReq();
		if (plfdConesReq != null && !plfdConesReq.booleanValue()) {
			return coneStatusMap;
		}

		Long tier = (Long) parseResult.get("TIER");
		Long slot = (Long) parseResult.get("SLOT_20");
		if (tier == 1) {
			if (isCntr40Ft(inUfvGkey)) {
				Set<String> slotNames = rcar.getValidSlotNames(rcarPlatform, 2L, slot);
				UnitFacilityVisit secondTierSameSlotUfv = findUfvOnBoardAtSlot(slotNames);
				UnitFacilityVisit secondTierSecondSlotUfv = null;
				// The next second-tier slot is looked at only for slots 1 to 3, and only when no
				// 40 ft unit already sits above in the same slot.
				if (slot <= 3 && (secondTierSameSlotUfv == null || !isCntr40Ft(secondTierSameSlotUfv.getUfvGkey()))) {
					slotNames = rcar.getValidSlotNames(rcarPlatform, 2L, slot + 1);
					secondTierSecondSlotUfv = findUfvOnBoardAtSlot(slotNames);
				}
				// A 40 ft unit starting in the previous second-tier slot also sits above this one.
				if (secondTierSameSlotUfv == null && slot > 1L) {
					slotNames = rcar.getValidSlotNames(rcarPlatform, 2L, slot - 1);
					UnitFacilityVisit secondTierBeforeSlotUfv = findUfvOnBoardAtSlot(slotNames);
					if (secondTierBeforeSlotUfv != null && isCntr40Ft(secondTierBeforeSlotUfv.getUfvGkey()))
						secondTierSameSlotUfv = secondTierBeforeSlotUfv;
				}
				// With nothing above, this unit needs no cones. Otherwise it gets locked cones and
				// each unit above gets NO_CONES.
				if (secondTierSameSlotUfv == null && secondTierSecondSlotUfv == null) {
					coneStatusMap.put(inUfvGkey, RailConeStatusEnum.NO_CONES);
				} else {
					coneStatusMap.put(inUfvGkey, RailConeStatusEnum.LOCKED_CONES);
					if (secondTierSameSlotUfv != null) {
						coneStatusMap.put(secondTierSameSlotUfv.getUfvGkey(), RailConeStatusEnum.NO_CONES);
					}
					if (secondTierSecondSlotUfv != null) {
						coneStatusMap.put(secondTierSecondSlotUfv.getUfvGkey(), RailConeStatusEnum.NO_CONES);
					}
				}
			} else {
				Set<String> slotNames = rcar.getValidSlotNames(rcarPlatform, 2L, slot);
				UnitFacilityVisit secondTierUfv = findUfvOnBoardAtSlot(slotNames);
				if(secondTierUfv == null && slot > 1L) {
					//Check for a 40ft unit in the previous slot
					slotNames = rcar.getValidSlotNames(rcarPlatform, 2L, slot-1);
					UnitFacilityVisit secondTierBeforeSlotUfv = findUfvOnBoardAtSlot(slotNames);
					if (secondTierBeforeSlotUfv != null && isCntr40Ft(secondTierBeforeSlotUfv.getUfvGkey())) {
						//To make the code simple , putting the same value of previous slot UFV
						secondTierUfv = secondTierBeforeSlotUfv;
					}
				}
				if (secondTierUfv == null) {
					coneStatusMap.put(inUfvGkey, RailConeStatusEnum.NO_CONES);
				} else {
					coneStatusMap.put(inUfvGkey, RailConeStatusEnum.LOCKED_CONES);
					coneStatusMap.put(secondTierUfv.getUfvGkey(), RailConeStatusEnum.NO_CONES);
				}
			}
		} else {
			Set<String> slotNames = rcar.getValidSlotNames(rcarPlatform, 1L, slot);
			UnitFacilityVisit firstTierSameSlotUfv = findUfvOnBoardAtSlot(slotNames);
			if (firstTierSameSlotUfv != null) {
				RailConeStatusEnum ufvRailConeStatus = firstTierSameSlotUfv.getUfvRailConeStatus();
				// Only null, UNKNOWN or NO_CONES are raised to LOCKED_CONES. A unit below that is
				// already locked or unlocked keeps its status.
				if (ufvRailConeStatus == null || RailConeStatusEnum.UNKNOWN.equals(ufvRailConeStatus) || RailConeStatusEnum.NO_CONES.equals(ufvRailConeStatus)) {
					coneStatusMap.put(firstTierSameSlotUfv.getUfvGkey(), RailConeStatusEnum.LOCKED_CONES);
				}
			}

			if (isCntr40Ft(inUfvGkey)) {

				//If current unit is 40ft and slot is not 1, check for Unit with UFV at previous slot
				if (slot > 1L) {
					slotNames = rcar.getValidSlotNames(rcarPlatform, 1L, slot - 1L);
					UnitFacilityVisit firstTierBeforeSlotUfv = findUfvOnBoardAtSlot(slotNames);
					if (firstTierBeforeSlotUfv != null && isCntr40Ft(firstTierBeforeSlotUfv.getUfvGkey())) {
						RailConeStatusEnum ufvRailConeStatus = firstTierBeforeSlotUfv.getUfvRailConeStatus();
						if (ufvRailConeStatus == null || RailConeStatusEnum.UNKNOWN.equals(ufvRailConeStatus) || RailConeStatusEnum.NO_CONES.equals(ufvRailConeStatus)) {
							coneStatusMap.put(firstTierBeforeSlotUfv.getUfvGkey(), RailConeStatusEnum.LOCKED_CONES);
						}
					}
				}

				//If the same slot has a 20ft unit or no unit, lock the cones of the unit in the next slot on the first tier
				if (firstTierSameSlotUfv == null || isCntr20Ft(firstTierSameSlotUfv.getUfvGkey())) {
					slotNames = rcar.getValidSlotNames(rcarPlatform, 1L, slot + 1L);
					UnitFacilityVisit firstTierNextSlotUfv = findUfvOnBoardAtSlot(slotNames);
					if (firstTierNextSlotUfv != null) {
						RailConeStatusEnum ufvRailConeStatus = firstTierNextSlotUfv.getUfvRailConeStatus();
						if (ufvRailConeStatus == null || RailConeStatusEnum.UNKNOWN.equals(ufvRailConeStatus) || RailConeStatusEnum.NO_CONES.equals(ufvRailConeStatus)) {
							coneStatusMap.put(firstTierNextSlotUfv.getUfvGkey(), RailConeStatusEnum.LOCKED_CONES);
						}
					}

				}
			} else {

				//check for a 40 ft unit on previous slot in this tier
				if (firstTierSameSlotUfv == null && slot > 1L) {
					slotNames = rcar.getValidSlotNames(rcarPlatform, 1L, slot - 1L);
					UnitFacilityVisit firstTierBeforeSlotUfv = findUfvOnBoardAtSlot(slotNames);
					if (firstTierBeforeSlotUfv != null && isCntr40Ft(firstTierBeforeSlotUfv.getUfvGkey())) {
						RailConeStatusEnum ufvRailConeStatus = firstTierBeforeSlotUfv.getUfvRailConeStatus();
						if (ufvRailConeStatus == null || RailConeStatusEnum.UNKNOWN.equals(ufvRailConeStatus) || RailConeStatusEnum.NO_CONES.equals(ufvRailConeStatus)) {
							coneStatusMap.put(firstTierBeforeSlotUfv.getUfvGkey(), RailConeStatusEnum.LOCKED_CONES);
						}
					}
				}
			}
			// A unit above tier 1 never carries cones itself.
			coneStatusMap.put(inUfvGkey, RailConeStatusEnum.NO_CONES);
		}

		return coneStatusMap;
	}

	public void resetCarrierIncompatibleReasonForWiDeletion(LocPosition inPos, HibernatingEntity inEntity) {

		// Clears the entity's reason: NONE for a UFV, null for a TbdUnit. When the entity sat on
		// tier 2, the tier-1 units of the platform are cleared too unless their reason is
		// PIN_MISMATCHED. They are left alone when a 20 ft UFV leaves more than one container on
		// tier 2.
		UnitFacilityVisit ufv = null;
		TbdUnit tbdu = null;
		Long entityGkey = null;
		if (inEntity instanceof UnitFacilityVisit) {
			ufv = (UnitFacilityVisit) inEntity;
			entityGkey = ufv.getUfvGkey();
		} else if (inEntity instanceof TbdUnit) {
			tbdu = (TbdUnit) inEntity;
			entityGkey = tbdu.getTbduGkey();
		}

		if (entityGkey == null) {
			LOGGER.error("Unsupported Entity is passed. Only Unit or TBDUnit is expected");
			return;
		}
		Map<Long, FieldChanges> tbdUnitChanges = new HashMap<Long, FieldChanges>();
		Map<Long, FieldChanges> ufvChanges = new HashMap<Long, FieldChanges>();
		FieldChanges fieldChanges = new FieldChanges();
		if (ufv != null) {
			fieldChanges.setFieldChange(InventoryField.UFV_CARRIER_INCOMPATIBLE_REASON, CarrierIncompatibilityReasonEnum.NONE);
			ufvChanges.put(entityGkey, fieldChanges);
			UnitFacilityVisit.updateCarrierIncompatibilityFlag(ufvChanges);
		} else if (tbdu != null) {
			fieldChanges.setFieldChange(InventoryField.TBDU_CARRIER_INCOMPATIBLE_REASON, null);
			tbdUnitChanges.put(entityGkey, fieldChanges);
			TbdUnit.updateCarrierIncompatibilityFlag(tbdUnitChanges);
		}

		String posSlot = inPos.getPosSlot();
		Railcar rcar = getRcarvRailcar();
		RailcarPlatform rcarPlatform = null;
		Long tierNum = null;
		Map<String, Object> parseResult = null;
		try {
			parseResult = rcar.resolveSlotToPlatform(posSlot);
			rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
			tierNum = (Long) parseResult.get("TIER");
		} catch (Exception inException) {
			LOGGER.error("unable to resolveSlotToPlatform() for the posSlot" + posSlot);
		}

		// A slot that cannot be resolved leaves tierNum null, so no tier-1 reset happens.
		boolean resetFirstTierUfv = true;
		if (ufv != null && SECOND_TIER.equals(tierNum) && isCntr20Ft(entityGkey)) {
			List<HibernatingEntity> pairedUfvs = findCntrsForGivenRcarTier(rcar, rcarPlatform, tierNum);
			if (pairedUfvs.size() > 1) {
				//Another unit remains on the second tier, so the first tier is not reset
				resetFirstTierUfv = false;
			}
		}

		if (resetFirstTierUfv && SECOND_TIER.equals(tierNum) && rcarPlatform != null) {
			List<HibernatingEntity> hibernatingEntities = findCntrsForGivenRcarTier(rcar, rcarPlatform, 1L);

			for (HibernatingEntity hibernatingUnit : hibernatingEntities) {
				if (hibernatingUnit instanceof UnitFacilityVisit) {
					UnitFacilityVisit bottomUfv = (UnitFacilityVisit) hibernatingUnit;
					CarrierIncompatibilityReasonEnum ufvIncomReason = bottomUfv.getUfvCarrierIncompatibleReason();

					if (!CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.equals(ufvIncomReason)) {
						fieldChanges.setFieldChange(InventoryField.UFV_CARRIER_INCOMPATIBLE_REASON, CarrierIncompatibilityReasonEnum.NONE);
						ufvChanges.clear();
						ufvChanges.put(bottomUfv.getUfvGkey(), fieldChanges);
						UnitFacilityVisit.updateCarrierIncompatibilityFlag(ufvChanges);
					}
				} else if (hibernatingUnit instanceof TbdUnit) {
					TbdUnit tierOneTbdu = (TbdUnit) hibernatingUnit;
					CarrierIncompatibilityReasonEnum tbduIncomReason = tierOneTbdu.getTbduCarrierIncompatibleReason();

					if (!CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.equals(tbduIncomReason)) {
						tbdUnitChanges.clear();
						fieldChanges.setFieldChange(InventoryField.TBDU_CARRIER_INCOMPATIBLE_REASON, null);
						tbdUnitChanges.put(tierOneTbdu.getTbduGkey(), fieldChanges);
						TbdUnit.updateCarrierIncompatibilityFlag(tbdUnitChanges);
					}
				}
			}
		}
	}


	public Map<Serializable, LocPosition> findAllUfvOnBoardRailcarVisit() throws BizViolation {
		Map<Serializable, LocPosition> ufvsOnBoard = new HashMap<Serializable, LocPosition>();
		List<UnitFacilityVisit> ufvsOnBoardThisRcarVisit = findAllUfvOnBoard();
		for (UnitFacilityVisit aUFV : ufvsOnBoardThisRcarVisit) {
			LocPosition thePosition = aUFV.getUfvLastKnownPosition();
			{
				ufvsOnBoard.put(aUFV.getUfvGkey(), thePosition);
			}

		}
		return ufvsOnBoard;
	}

	private UnitFacilityVisit findUfvOnBoardAtSlot(Set<String> inSlotNames) {
		// Uses the unit's active UFV, or else its future UFV at this visit's facility.
		Unit secondTierSameSlotUnit = findUnitForSlotNames(inSlotNames);
		if (secondTierSameSlotUnit != null) {
			if (secondTierSameSlotUnit.getUnitActiveUfvNowActive() == null) {
				return getAdvisedUfv(secondTierSameSlotUnit);
			} else {
				return secondTierSameSlotUnit.getUnitActiveUfvNowActive();
			}
		}
		return null;
	}

	private UnitFacilityVisit getAdvisedUfv(Unit inUnit) {
		Set ufvSet = inUnit.getUnitUfvSet();
		if (ufvSet != null) {
			for (Iterator iterator = ufvSet.iterator(); iterator.hasNext(); ) {
				UnitFacilityVisit ufv = (UnitFacilityVisit) iterator.next();
				if (ufv.isFuture() && ufv.getUfvFacility().equals(getRcarvFacility())) {
					return ufv;
				}
			}
		}
		return null;
	}

	private static boolean isCntr40Ft(Serializable inUfvGkey) {
		// Only NOM40 counts. A missing visit, equipment or type gives false.
		UnitFacilityVisit inboundUfv = UnitFacilityVisit.hydrate(inUfvGkey);
		if (inboundUfv != null) {
			Equipment unitEquipment = inboundUfv.getUfvUnit().getUnitEquipment();
			if (unitEquipment == null) {
				return false;
			}
			EquipType eqEquipType = unitEquipment.getEqEquipType();
			if (eqEquipType != null && EquipNominalLengthEnum.NOM40.equals(eqEquipType.getEqtypNominalLength())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isCntr20Ft(Serializable inUfvGkey) {
		// Anything that is not NOM40 counts as 20 ft here, including other lengths and units
		// without equipment or type.
		return !isCntr40Ft(inUfvGkey);
	}

	public Map<String, AtomizedEnum> determineCarrierIncompatibleReason(LocPosition inPos, HibernatingEntity inEntity, HibernatingEntity inWiEntity, RailConeStatusEnum
			inConeStatus, boolean inTopCtrChangsReqd) {

		// Keys are "UFV" or "TBD" followed by the gkey. A reason is derived only on a platform
		// that needs cones and with a known tier; otherwise the entity gets NONE.
		Map<String, AtomizedEnum> ufvsIncompReason = new HashMap<String, AtomizedEnum>();
		boolean isEntityTbdUnit = false;
		UnitFacilityVisit ufv = null;
		TbdUnit tbdu = null;
		Serializable entityGkey = null;
		if (inEntity instanceof UnitFacilityVisit) {
			ufv = (UnitFacilityVisit) inEntity;
			entityGkey = ufv.getUfvGkey();
		} else if (inEntity instanceof TbdUnit) {
			tbdu = (TbdUnit) inEntity;
			entityGkey = tbdu.getTbduGkey();
			isEntityTbdUnit = true;
		}

		if (entityGkey == null) {
			LOGGER.error("Unsupported Entity is passed. Only Unit or TBDUnit is expected");
			return ufvsIncompReason;
		}

		String posSlot = inPos.getPosSlot();
		Railcar rcar = getRcarvRailcar();
		RailcarPlatform rcarPlatform = null;
		RailcarPlatformDetails platformDetails = null;
		Boolean plfdReqCones = null;
		Long slot = null;
		Long tierNum = null;

		try {
			Map<String, Object> parseResult = rcar.resolveSlotToPlatform(posSlot);
			rcarPlatform = (RailcarPlatform) parseResult.get("PLATFORM");
			platformDetails = rcarPlatform != null ? rcarPlatform.getRcarplfRailcarPlatformDetails() : null;
			plfdReqCones = platformDetails != null ? platformDetails.getPlfdConesReq() : null;
			slot = (Long) parseResult.get("SLOT_20");
			tierNum = (Long) parseResult.get("TIER");
		} catch (Exception inException) {
			LOGGER.error("unable to resolveSlotToPlatform() for the posSlot" + posSlot);
			// A slot that cannot be resolved gives NONE for the entity.
			if (isEntityTbdUnit) {
				ufvsIncompReason.put(TBD_UNIT + entityGkey, CarrierIncompatibilityReasonEnum.NONE);
			} else {
				ufvsIncompReason.put(UFV + entityGkey, CarrierIncompatibilityReasonEnum.NONE);
			}
			return ufvsIncompReason;
		}
		if (plfdReqCones != null && plfdReqCones && tierNum != null) {
			WorkInstruction wi = null;
			if (inWiEntity != null && (Object) inWiEntity instanceof WorkInstruction) {
				wi = (WorkInstruction) (Object) inWiEntity;
			}
			if (inConeStatus == null && !isEntityTbdUnit) {
				inConeStatus = RailConeStatusEnum.UNKNOWN;
			}
			// A missing cone status counts as UNKNOWN.
			inConeStatus = inConeStatus == null ? RailConeStatusEnum.UNKNOWN : inConeStatus;
			//For a second tier unit, the cone status of the first tier units is taken into account.

			if (SECOND_TIER.equals(tierNum)) {
				List<HibernatingEntity> hibernatingEntities = findOnboardCntrsForGivenRcarTier(rcar, rcarPlatform, 1L);

				for (HibernatingEntity hibernatingUnit : hibernatingEntities) {
					if (hibernatingUnit instanceof UnitFacilityVisit) {
						UnitFacilityVisit hibernatingEntityUfv = (UnitFacilityVisit) hibernatingUnit;
						RailConeStatusEnum hibernatingEntityCntrConeStatus = null;
						if (hibernatingEntityUfv.getUfvRailConeStatus() != null) {
							hibernatingEntityCntrConeStatus = hibernatingEntityUfv.getUfvRailConeStatus();
							// The first-tier unit's stored status replaces the passed one for the
							// entity's own derivation below. With two such units, the last one
							// wins.
							inConeStatus = hibernatingEntityCntrConeStatus;
						}

						// Each first-tier unit is evaluated as if it sat in slot 1.
						CarrierCompatibilityProvider provider = new CarrierCompatibilityProvider(hibernatingEntityUfv, wi, 1L, hibernatingEntityUfv, hibernatingEntityCntrConeStatus, rcarPlatform, 1);
						CarrierIncompatibilityReasonEnum incompReasonEnum = provider.deriveIncompatibilityReason();
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(String.format("%s: derived incompatibility status '%s'", hibernatingEntityUfv.toString(), incompReasonEnum.getName()));
						}

						//With no cones or unknown cone status, set the reason unless the unit already needs unlocking or has a pin mismatch.
						if (hibernatingEntityCntrConeStatus == null || RailConeStatusEnum.NO_CONES.equals(hibernatingEntityCntrConeStatus) || RailConeStatusEnum.UNKNOWN.equals(hibernatingEntityCntrConeStatus)) {

							CarrierIncompatibilityReasonEnum ufvCarrierIncompatibleReason = hibernatingEntityUfv.getUfvCarrierIncompatibleReason();

							List<CarrierIncompatibilityReasonEnum> allowedRes = new ArrayList<CarrierIncompatibilityReasonEnum>(2);
							allowedRes.add(CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING);
							allowedRes.add(CarrierIncompatibilityReasonEnum.PIN_MISMATCHED);

							// The listed reasons are kept. A new reason is written only when the
							// current one is not among them.
							boolean isReasonUpdateAllowed = !allowedRes.contains(ufvCarrierIncompatibleReason);
							if (isReasonUpdateAllowed) {
								ufvsIncompReason.put(UFV + hibernatingEntityUfv.getUfvGkey(), incompReasonEnum);
								if (LOGGER.isDebugEnabled()) {
									LOGGER.debug(String.format("%s: set incompatibility status '%s'", hibernatingEntityUfv.toString(), incompReasonEnum.getName()));
								}
							}
						} else if (RailConeStatusEnum.UNLOCKED_CONES.equals(hibernatingEntityCntrConeStatus)) {
							// With unlocked cones the derived reason is always written. A locked
							// first-tier unit gets nothing written.
							ufvsIncompReason.put(UFV + hibernatingEntityUfv.getUfvGkey(), incompReasonEnum);
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug(String.format("%s: set incompatibility reason '%s'", hibernatingEntityUfv.toString(), incompReasonEnum.getName()));
							}
						}
					} else if (hibernatingUnit instanceof TbdUnit) {
						inConeStatus = RailConeStatusEnum.UNKNOWN;
						TbdUnit tierOneTbdu = (TbdUnit) hibernatingUnit;
						CarrierIncompatibilityReasonEnum tbduIncomReason = tierOneTbdu.getTbduCarrierIncompatibleReason();

						if (!CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.equals(tbduIncomReason)) {
							ufvsIncompReason.put(TBD_UNIT + tierOneTbdu.getTbduGkey(), CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED);
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug(String.format("%s %s: set cone status '%s'", TBD_UNIT, tierOneTbdu.toString(), CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED.getName()));
							}
						}
					}
				}
			}

			CarrierCompatibilityProvider provider = new CarrierCompatibilityProvider(inEntity, wi, tierNum, ufv, inConeStatus, rcarPlatform, slot);
			CarrierIncompatibilityReasonEnum incompReasonEnum = provider.deriveIncompatibilityReason();
			if (isEntityTbdUnit) {
				ufvsIncompReason.put(TBD_UNIT + entityGkey, incompReasonEnum);
			} else {
				ufvsIncompReason.put(UFV + entityGkey, incompReasonEnum);
			}

			// The units above are re-derived, with this unit as source, only for a first-tier
			// entity and only when the caller asks for it.
			if (FIRST_TIER.equals(tierNum) && inTopCtrChangsReqd) {
				// For a first tier unit, the reason of the unit on top of it is derived as well.
				Set<String> slotNames = rcar.getValidSlotNames(rcarPlatform, SECOND_TIER, slot);
				UnitFacilityVisit secondTierUfv = findUfvOnBoardAtSlot(slotNames);
				if (secondTierUfv == null && slot > 1L) {
					slotNames = rcar.getValidSlotNames(rcarPlatform, SECOND_TIER, slot-1L);
					UnitFacilityVisit beforeSlotUfv = findUfvOnBoardAtSlot(slotNames);
					// Check the previous slot of the second tier for a 40ft unit
					if (beforeSlotUfv != null && isCntr40Ft(beforeSlotUfv.getUfvGkey())) {
						secondTierUfv = beforeSlotUfv;
					}
				}
				if (secondTierUfv != null) {
					provider = new CarrierCompatibilityProvider(secondTierUfv, wi, 2L, ufv, inConeStatus, rcarPlatform, slot);
					incompReasonEnum = provider.deriveIncompatibilityReason();
					ufvsIncompReason.put(UFV + secondTierUfv.getUfvGkey(), incompReasonEnum);
				}
				// A 40 ft unit in slot 1 also carries the unit in second-tier slot 2.
				if (slot == 1 && ufv != null && isCntr40Ft(ufv.getUfvGkey())) {

					slotNames = rcar.getValidSlotNames(rcarPlatform, 2L, 2L);
					UnitFacilityVisit secondTierSecondSlotUfv = findUfvOnBoardAtSlot(slotNames);
					if (secondTierSecondSlotUfv != null) {
						provider = new CarrierCompatibilityProvider(secondTierSecondSlotUfv, wi, 2L, ufv, inConeStatus, rcarPlatform, slot);
						incompReasonEnum = provider.deriveIncompatibilityReason();
						ufvsIncompReason.put(UFV + secondTierSecondSlotUfv.getUfvGkey(), incompReasonEnum);
					}
				}

			}

			return ufvsIncompReason;
		}
		if (isEntityTbdUnit) {
			ufvsIncompReason.put(TBD_UNIT + entityGkey, CarrierIncompatibilityReasonEnum.NONE);
		} else {
			ufvsIncompReason.put(UFV + entityGkey, CarrierIncompatibilityReasonEnum.NONE);
		}
		return ufvsIncompReason;
	}

	/**
	 *
	 * @param inRcar
	 * @param inRcarPlatform
	 * @param inTier
	 * @return
	 */
	@NotNull
	private List<HibernatingEntity> findOnboardCntrsForGivenRcarTier(@NotNull Railcar inRcar, @NotNull RailcarPlatform inRcarPlatform, long inTier) {
		// Looks at 20 ft slots 1 and 2 only. A 40 ft unit spanning both is listed once.
		List<HibernatingEntity> units = new ArrayList<HibernatingEntity>();
		HibernatingEntity unit1 = findOnboardCntrForGivenRcarSlot(inRcar, inRcarPlatform, inTier, 1L);
		if (unit1 != null) {
			units.add(unit1);
		}
		HibernatingEntity unit2 = findOnboardCntrForGivenRcarSlot(inRcar, inRcarPlatform, inTier, 2L);

		if (unit2 != null && unit2 != unit1) {
			units.add(unit2);
		}
		return units;
	}

	/**
	 *
	 * @param inRcar
	 * @param inRcarPlatform
	 * @param inTier
	 * @return
	 */
	@NotNull
	private List<HibernatingEntity> findCntrsForGivenRcarTier(@NotNull Railcar inRcar, @NotNull RailcarPlatform inRcarPlatform, long inTier) {
		// Like findOnboardCntrsForGivenRcarTier, but a slot without an on-board unit falls back to
		// a planned one.
		List<HibernatingEntity> units = new ArrayList<HibernatingEntity>();
		HibernatingEntity unit1 = findCntrForGivenRcarSlot(inRcar, inRcarPlatform, inTier, 1L);
		if (unit1 != null) {
			units.add(unit1);
		}
		HibernatingEntity unit2 = findCntrForGivenRcarSlot(inRcar, inRcarPlatform, inTier, 2L);

		if (unit2 != null && unit2 != unit1) {
			units.add(unit2);
		}

		return units;
	}

	/**
	 * @param inRcar
	 * @param inRcarPlatform
	 * @param inTier
	 * @param inSlot
	 *
	 * @return
	 */
	@Nullable
	private HibernatingEntity findOnboardCntrForGivenRcarSlot(Railcar inRcar, RailcarPlatform inRcarPlatform, long inTier, long inSlot) {
		Set<String> slotNames = inRcar.getValidSlotNames(inRcarPlatform, inTier, inSlot);
		UnitFacilityVisit ufvOnBoardAtSlot = findUfvOnBoardAtSlot(slotNames);
		if (ufvOnBoardAtSlot != null) {
			return ufvOnBoardAtSlot;
		}
		//A 40ft unit in slot 1 also occupies slot 2
		if (inSlot == 2L) {
			slotNames = inRcar.getValidSlotNames(inRcarPlatform, inTier, 1);
			UnitFacilityVisit ufvOnBoardAtSlot1 = findUfvOnBoardAtSlot(slotNames);
			if (ufvOnBoardAtSlot1 != null && isCntr40Ft(ufvOnBoardAtSlot1.getUfvGkey())) {
				return ufvOnBoardAtSlot1;
			}
		}
		return null;
	}

	/**
	 *
	 * @param inRcar
	 * @param inRcarPlatform
	 * @param inTier
	 * @param inSlot
	 * @return
	 */

	private HibernatingEntity findCntrForGivenRcarSlot(Railcar inRcar, RailcarPlatform inRcarPlatform, long inTier, long inSlot) {

		// An on-board unit wins over planned ones. Of the planned units, only the first is used.
		HibernatingEntity onboardEntity = findOnboardCntrForGivenRcarSlot(inRcar, inRcarPlatform, inTier, inSlot);
		if (onboardEntity != null) {
			return onboardEntity;
		}

		List<HibernatingEntity> plannedUnitsOnBoard = getPlannedUnitsOnBoard(inRcarPlatform, inTier, inSlot);
		if (!plannedUnitsOnBoard.isEmpty()) {
			return plannedUnitsOnBoard.get(0);
		}

		return null;
	}

	/**
	 * @param inSlotNames inSlotNames
	 *
	 * @return Unit
	 */
	private Unit findUnitForSlotNames(Set<String> inSlotNames) {
		// The flush lets the query see positions changed earlier in this session. A unit is
		// returned only when exactly one matches; none or several give null. Units handled by a
		// CHE are not counted.
		HibernateApi.getInstance().flush();
		List<Unit> unitsOnBoardAtSlot = findUnitsOnBoardAtSlot(inSlotNames);
		if (unitsOnBoardAtSlot != null && unitsOnBoardAtSlot.size() == 1) {
			return unitsOnBoardAtSlot.get(0);
		} else {
			return null;
		}
	}

	public void updateRcarvIsActive(Boolean inRcarvIsActive) {
		setRcarvIsActive(inRcarvIsActive);
	}

	/**
	 * Derives one carrier incompatibility reason for a UFV or TbdUnit at a given tier and 20 ft
	 * slot. For the source UFV, the passed cone status is used instead of its stored one.
	 */
	private class CarrierCompatibilityProvider {

		private UnitFacilityVisit _ufv;
		private UnitFacilityVisit _sourceUfv;
		private Long _tier;
		private RailConeStatusEnum _coneStatus;
		private RailcarPlatform _rcarPlf;
		private long _slot20;
		private WorkInstruction _wi;
		private TbdUnit _tbdUnit;
		private boolean _isEntityTbdu;

		CarrierCompatibilityProvider(HibernatingEntity inEntity, WorkInstruction inWi, Long inTier, @Nullable UnitFacilityVisit inSourceUfv, RailConeStatusEnum inConeStatus, RailcarPlatform inRcarPlf, long inSlot) {

			if (inEntity instanceof UnitFacilityVisit) {
				_ufv = (UnitFacilityVisit) inEntity;
				_isEntityTbdu = false;
			} else if (inEntity instanceof TbdUnit) {
				_tbdUnit = (TbdUnit) inEntity;
				_isEntityTbdu = true;
			}
			_tier = inTier;
			_sourceUfv = inSourceUfv;
			_coneStatus = inConeStatus;
			_rcarPlf = inRcarPlf;
			_slot20 = inSlot;
			_wi = inWi;
		}

		/**
		 * Derives Carrier Compatibility reason for the UFV
		 *
		 * @return returns the derived incompatibility reason
		 */
		public CarrierIncompatibilityReasonEnum deriveIncompatibilityReason() {

			// Check if UFV carrier compatibility not to be calculated
			if (!isConesRequired()) {
				// If cones are not required for railcar platform then the reason is NONE
				String rCarPlatformName = (_rcarPlf != null) ? _rcarPlf.toString() : "<unknown railcar platform>";
				LOGGER.debug(String.format("Carrier incompatibility set to NONE: cones not required for railcar platform %s", rCarPlatformName));
				return CarrierIncompatibilityReasonEnum.NONE;
			}
			// Check if UFV location type to be calculated. Consider only Railcar
			if (getUfv() != null && getUfv().getUfvUnit() != null) {
				// A UFV whose unit is not on a railcar gets NONE. A TbdUnit skips this check.
				LocTypeEnum locTypeEnum = getUfv().getUfvUnit().getLocType();

				if (locTypeEnum != null && !LocTypeEnum.RAILCAR.equals(locTypeEnum)) {
					if (LOGGER.isDebugEnabled()) {
						String unitID = getUfv().getPrimaryEqId();
						LOGGER.debug(String.format("Carrier incompatibility set to NONE for unit %s in non-railcar location %s", unitID, locTypeEnum.getName()));
					}

					return CarrierIncompatibilityReasonEnum.NONE;
				}
			}

			// The checks run in this order and the first match wins. Reordering them changes which
			// reason is reported when several apply.
			if (railConesNeeded()) {
				return CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED;
			}
			if (railConesNeedRemoving()) {
				return CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING;
			}
			if (railConesNeedLocking()) {
				return CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING;
			}
			if (railConesNeedUnlocking()) {
				return CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING;
			}

			return CarrierIncompatibilityReasonEnum.NONE;
		}

		private boolean railConesNeeded() {
			if (RailcarVisit.FIRST_TIER.equals(getTier())) {
				RailConeStatusEnum coneStatus = getConeStatus();
				// Cones are needed under a planned second-tier load when none are fitted, nothing
				// is being discharged and the unit's first POD is not this facility.
				if ((coneStatus == null || RailConeStatusEnum.UNKNOWN.equals(coneStatus) || RailConeStatusEnum.NO_CONES.equals(coneStatus))
						&& !isDischWiExists() && isPlannedLoadWiExistOn2ndTier() && !ctrPodEqualsToCurrentPort()) {
					return true;
				}
			}

			return false;
		}

		private boolean railConesNeedRemoving() {
			if (RailcarVisit.FIRST_TIER.equals(getTier())) {
				RailConeStatusEnum coneStatusEnum = getConeStatus();
				if (coneStatusEnum == null) {
					return false;
				}
				// Only slots 1 and 2 of the second tier are checked.
				List<Unit> unitList = getUnitsOnPlatformTier(_rcarPlf, SECOND_TIER);

				if (!unitList.isEmpty()) {
					// has units on second tier above this one
					return false;
				}

				// for inbound (unloading) we want to remove cones
				if ((RailConeStatusEnum.LOCKED_CONES.equals(coneStatusEnum) || RailConeStatusEnum.UNLOCKED_CONES.equals(coneStatusEnum) || RailConeStatusEnum.UNKNOWN.equals(coneStatusEnum))
						&& (isDischWiExists() || isShiftOnBoardWiExists())) {
					return true;
				}
			}

			return false;
		}

		private boolean railConesNeedUnlocking() {
			if (RailcarVisit.SECOND_TIER.equals(getTier())) {

				if (isDischWiExists() || isShiftOnBoardWiExists()) {
					List<Unit> unitList = getUnitsOnPlatformTier(_rcarPlf, RailcarVisit.FIRST_TIER);
					for (Unit unit : unitList) {
						UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
						RailConeStatusEnum railConeStatus;
						// With no active UFV, the provider's own cone status is used.
						if (ufv == null) {
							railConeStatus = getConeStatus();
						} else if (ufv.equals(_sourceUfv)) {
							railConeStatus = _coneStatus;
						} else {
							railConeStatus = ufv.getUfvRailConeStatus();
						}
						if (RailConeStatusEnum.UNKNOWN.equals(railConeStatus) || RailConeStatusEnum.LOCKED_CONES.equals(railConeStatus)) {
							return true;
						}
					}
				}
			}

			return false;
		}

		private boolean railConesNeedLocking() {
			if (RailcarVisit.SECOND_TIER.equals(getTier())) {

				// Units without an active UFV are skipped. The first remaining tier-1 unit
				// decides: a next work instruction gives false, while NO_CONES, UNKNOWN or
				// UNLOCKED_CONES gives true.
				if (!(isDischWiExists() || isShiftOnBoardWiExists())) {
					List<Unit> unitList = getUnitsOnPlatformTier(_rcarPlf, RailcarVisit.FIRST_TIER);
					for (Unit unit : unitList) {
						UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
						if (ufv == null) {
							continue;
						}

						// if the UFV already have a work instruction
						WorkInstruction ufvWI = ufv.getNextWorkInstruction();
						if (ufvWI != null) {
							// discharging UFV
							return false;
						}

						RailConeStatusEnum railConeStatus;
						if (ufv.equals(_sourceUfv)) {
							railConeStatus = _coneStatus;
						} else {
							railConeStatus = ufv.getUfvRailConeStatus();
						}
						if (RailConeStatusEnum.NO_CONES.equals(railConeStatus)) {
							return true;
						} else if (RailConeStatusEnum.UNKNOWN.equals(railConeStatus)) {
							return true;
						} else if (RailConeStatusEnum.UNLOCKED_CONES.equals(railConeStatus)) {
							return true;
						}
					}
				}
			}

			return false;
		}


		/**
		 * A discharge counts when the UFV has a planned RailDisch, when the given WI is a planned
		 * RailDisch for it, or when the TbdUnit has one planned.
		 */
		private boolean isDischWiExists() {

			// UFV may be attached to railcar but still waiting for loading
			if (_ufv != null && isPlannedDischWiExists(_ufv, WiMoveKindEnum.RailDisch)) {
				return true;
			} else if (_wi != null && WiMoveKindEnum.RailDisch.equals(_wi.getWiMoveKind()) && WiMoveStageEnum.PLANNED.equals(_wi.getWiMoveStage()) && !_isEntityTbdu && _wi.getWiUfv().equals(_ufv)) {
				return true;
			}

			if (_isEntityTbdu) {
				WiMoveKindEnum[] moveKindEnums = new WiMoveKindEnum[1];
				moveKindEnums[0] = WiMoveKindEnum.RailDisch;
				return _tbdUnit.hasPlannedWi(moveKindEnums);
			}

			return false;
		}

		private boolean isShiftOnBoardWiExists() {
			boolean wiExists = false;
			// Without a given WI, any planned railcar-to-railcar WI of the entity counts. With
			// one, only that WI is tested.
			if (_wi == null) {
				if (_isEntityTbdu)
					wiExists = findRailSHOBWi(_tbdUnit.getTbduGkey()) != null;
				else
					wiExists = findRailSHOBWi(_ufv.getUfvGkey()) != null;

			}

			if (!wiExists && _wi != null && ((_isEntityTbdu && _wi.getWiTbdUnit().equals(_tbdUnit)) || (!_isEntityTbdu && _wi.getWiUfv().equals(_ufv))) &&
					WiMoveStageEnum.PLANNED.equals(_wi.getWiMoveStage()) &&
					_wi.getWiFromPosition() != null && LocTypeEnum.RAILCAR.equals(_wi.getWiFromPosition().getPosLocType()) &&
					_wi.getWiToPosition() != null && LocTypeEnum.RAILCAR.equals(_wi.getWiToPosition().getPosLocType())) {
				wiExists = true;
			}
			return wiExists;
		}

		/**
		 * Return true if discharge work instruction found
		 *
		 * @return true if discharge work instruction found
		 */
		private boolean isPlannedDischWiExists(UnitFacilityVisit inUfv, WiMoveKindEnum inMoveKind) {
			WiMoveKindEnum[] moveKindEnums = new WiMoveKindEnum[1];
			moveKindEnums[0] = inMoveKind;
			return inUfv.hasPlannedWi(moveKindEnums);
		}


		/**
		 * Finds a planned work instruction moving the entity from one railcar position to another.
		 */
		private WorkInstruction findRailSHOBWi(Serializable inEntityGkey) {

			// Any railcar at both ends qualifies, not only this visit.
			DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
					.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED));

			if (_isEntityTbdu)
				dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_TBD_UNIT, inEntityGkey));
			else
				dq.addDqPredicate(PredicateFactory.eq(InventoryField.WI_UFV, inEntityGkey));

			List<WorkInstruction> wis = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			for (WorkInstruction wi : wis) {
				if (wi != null && wi.getWiFromPosition() != null && LocTypeEnum.RAILCAR.equals(wi.getWiFromPosition().getPosLocType()) && wi.getWiToPosition() != null && LocTypeEnum.RAILCAR.equals(wi.getWiToPosition().getPosLocType())) {
					return wi;
				}
			}
			return null;
		}


		private boolean isWiPlannedTo2ndTier() {
			if (_wi == null) {
				return false;
			}

			Railcar rcar = getRcarvRailcar();
			if (rcar == null) {
				return false;
			}

			// The WI must target this railcar visit.
			Long wiPosLocGkey = _wi.getWiPosition() != null ? _wi.getWiPosition().getPosLocGkey() : null;

			if (wiPosLocGkey == null || !wiPosLocGkey.equals(getRcarvGkey())) {
				return false;
			}
			if (WiMoveKindEnum.RailLoad.equals(_wi.getWiMoveKind()) && WiMoveStageEnum.PLANNED.equals(_wi.getWiMoveStage())) {
				// For a TbdUnit the WI only has to be its own; the slot is not compared.
				if (_isEntityTbdu) {
					if (_wi.getWiTbdUnit() != null && _wi.getWiTbdUnit().equals(_tbdUnit)) {
						return true;
					} else {
						return false;
					}
				} else {
					Set<String> slotNames = rcar.getValidSlotNames(getRcarPlf(), SECOND_TIER, getSlot20());
					String wiPosSlot = _wi.getWiPosition() != null ? _wi.getWiPosition().getPosSlot() : null;

					if (slotNames.contains(wiPosSlot)) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}

		private boolean isPlannedLoadWiExistOn2ndTier() {
			List<HibernatingEntity> plannedUnitsOnBoard = getPlannedUnitsOnBoard(getRcarPlf(), 2L, getSlot20());
			if (!plannedUnitsOnBoard.isEmpty()) {
				return true;
			}

			//Check for a planned 40ft unit in the other slot of the second tier.
			plannedUnitsOnBoard = getPlannedUnitsOnBoard(getRcarPlf(), 2L, getSlot20() == 1 ? 2L : 1L);

			// The other slot is 2 for slot 1, and 1 for any other slot.
			if (!plannedUnitsOnBoard.isEmpty()) {
				// A planned unit is a UFV or, for a work instruction without a unit visit, a TbdUnit.
				HibernatingEntity planned = plannedUnitsOnBoard.get(0);
				if (planned instanceof TbdUnit ? EquipNominalLengthEnum.NOM40.equals(((TbdUnit) planned).getTbduEquipType().getEqtypNominalLength())
						: isCntr40Ft(((UnitFacilityVisit) planned).getUfvGkey())) {
					return true;
				}

			}

			return isWiPlannedTo2ndTier();

		}

		/**
		 * Determines if the cones on this platform are required
		 *
		 * @return true if the cones are required on this platform
		 */
		private boolean isConesRequired() {
			if (_rcarPlf == null) {
				return false;
			}

			RailcarPlatformDetails rcarPlatformDetails = _rcarPlf.getRcarplfRailcarPlatformDetails();

			if (rcarPlatformDetails == null) {
				return false;
			}

			return rcarPlatformDetails.getPlfdConesReq();
		}

		/**
		 *
		 * @param inUfv
		 * @return
		 */
		private boolean ctrUfvPodEqualsToCurrentPort(UnitFacilityVisit inUfv) {
			// The facility's routing point is compared with the first POD. No facility, or no POD,
			// gives false.
			Facility fcy = getFacility();
			if (fcy == null) {
				return false;
			}
			RoutingPoint fcyRoutingPoint = fcy.getFcyRoutingPoint();
			RoutingPoint rtgPOD1 = inUfv != null ? inUfv.getUfvUnit().getUnitRouting().getRtgPOD1() : null;
			return rtgPOD1 == null ? false : rtgPOD1.equals(fcyRoutingPoint);
		}

		/**
		 *
		 * @param inTbd
		 * @return
		 */
		private boolean ctrTbdPodEqualsToCurrentPort(TbdUnit inTbd) {
			Facility fcy = getFacility();
			if (fcy == null) {
				return false;
			}
			RoutingPoint fcyRoutingPoint = fcy.getFcyRoutingPoint();
			RoutingPoint rtgPOD1 = inTbd != null ? inTbd.getTbduPOD1() : null;
			return rtgPOD1 == null ? false : rtgPOD1.equals(fcyRoutingPoint);
		}



		private boolean ctrPodEqualsToCurrentPort() {
			if (_isEntityTbdu) {
				return ctrTbdPodEqualsToCurrentPort(_tbdUnit);
			} else {
				return ctrUfvPodEqualsToCurrentPort(_ufv);
			}
		}

		private boolean ctrPodNotEqualToCurrentPort() {
			return !ctrPodEqualsToCurrentPort();
		}


		private Facility getFacility() {
			// Falls back to the EDI posting context when no facility is bound to the thread.
			Facility fcy = ContextHelper.getThreadFacility();
			if (fcy == null) {
				EdiPostingContext ediPC = ContextHelper.getThreadEdiPostingContext();
				if (ediPC != null) {
					fcy = ediPC.getFacility();
				}
			}
			return fcy;
		}

		public UnitFacilityVisit getUfv() {
			return _ufv;
		}

		public Long getTier() {
			return _tier;
		}

		public RailConeStatusEnum getConeStatus() {
			return _coneStatus;
		}

		public long getSlot20() {
			return _slot20;
		}

		public RailcarPlatform getRcarPlf() {
			return _rcarPlf;
		}

	}

	/**
	 * The comparator has no fields, so one shared instance serves all callers.
	 */
	protected final static TrackPosComparator SORT_BY_TRACKPOS = new TrackPosComparator();
	private static final String VISIT = " visit ";

	/**
	 * 20 ft is 609.6 cm, rounded here to 610.
	 */
	private final static double LENGTH_20_FEET_IN_CM = 610.00;

	private final static int HIGH_VALUE_NUM = 10000;

	private static final Logger LOGGER = Logger.getLogger(RailcarVisit.class);
	private static final String CONST_2 = "2";
	private static final Long FIRST_TIER = 1L;
	private static final Long SECOND_TIER = 2L;
	private static final String CONST_DASH = "-";
	private static final char CHAR_DASH = '-';
	private static final char CHAR_2 = '2';
	private static final String CONST_PIPE = "|";
	private static final String DOT = ".";
	/**
	 * These are prefixes for the keys of incompatibility maps, e.g. "UFV" + 42 gives "UFV42".
	 */
	private static final String UFV = "UFV";
	private static final String TBD_UNIT = "TBD";
}
