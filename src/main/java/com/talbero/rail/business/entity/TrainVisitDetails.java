/*
 * Persists and manages the rail-specific details of a carrier visit for a train, attached to a
 * CarrierVisit through addVisitDetail and recovered from one by resolveTvdFromCv. The static
 * find-or-create methods reuse an existing detail or call createTrainVisit, which sets a starting
 * phase that depends on direction and then saves. Form edits pass through validateChanges and
 * applyFieldChanges; the latter builds the carrier visit when it is missing and sends itinerary
 * changes through setFieldValue's deviant and proforma handling. Railcar visits are kept in
 * separate inbound and outbound sets, and the train's direction decides which set the counting,
 * loading, unloading and departure checks use. Deleting a detail purges both railcar sets first,
 * archiving each one that asks for it.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.CarrierField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.TransitStateQueryUtil;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.RailVisitPhaseCommentEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.util.RailBizUtil;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.business.api.IBinModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This describes one train entry or exit to/from a facility.
 */
@SuppressWarnings("unchecked")
public class TrainVisitDetails extends TrainVisitDetailsHbr implements Serviceable, Auditable, IArchiveable, ISecurable {

  /**
   * Fixed id and description of the single railroad that findOrCreateTestVisit finds or creates
   * for every test visit.
   */
  private static final String TESTRRID = "Test RR";
  private static final String TESTRRDESC = "Test Rail Road Description";
  /**
   * Slot name that createInboundPosition writes into positions that are not on a railcar before
   * the superclass clones them.
   */
  private static final String IB_RAIL_SLOT = "RailIn";

	/**
	 * Every new detail starts as not dray-off, INBOUND and with no phase comment; createTrainVisit
	 * sets the direction again after construction.
	 */
	public TrainVisitDetails() {
	  setRvdtlsIsDrayOff(Boolean.FALSE);
    setRvdtlsdDirection(TrainDirectionEnum.INBOUND);
    // Guarded because a newly built detail may have no carrier visit yet; createTrainVisit
    // attaches one only after this constructor has run.
    if (getCvdCv() != null) {
        getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
    }
    setRvdtlsVisitPhaseComment(RailVisitPhaseCommentEnum.NONE);
    }

	@SuppressWarnings("unused")
	public static TrainVisitDetails findOrCreateTrainVisit(Facility inFacility,
														   String inCvId,
														   Railroad inRailroad,
														   CarrierService inCarrierService,
														   CarrierItinerary inItinerary,
														   TrainDirectionEnum inDirection) {
		if(inFacility == null){
			throw new IllegalArgumentException("null Facility");
		}
		// The carrier visit is found or created by id at the facility first, so the detail is
		// located through its visit rather than by searching details.
		CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(inFacility, inCvId);

		// An existing train detail is returned as it is; unlike the CarrierVisit overload, the
		// requested direction is not applied to it.
		TrainVisitDetails tvd = resolveTvdFromCv(cv);

		if (tvd == null) {
		 // Details created through either find-or-create overload are tagged with the USER_DBA
		 // data source.
		 tvd = createTrainVisit(cv, inRailroad, inCarrierService, inItinerary, inDirection, DataSourceEnum.USER_DBA );
        }

		return tvd;
	}


    public static TrainVisitDetails findOrCreateTrainVisit(Facility inFacility,
														   CarrierVisit inCv,
														   Railroad inRailroad,
                                                           CarrierService inCarrierService,
														   CarrierItinerary inItinerary,
														   TrainDirectionEnum inDirection) {

        if(inFacility == null){
			throw new IllegalArgumentException("null Facility");
		}

        // The given carrier visit is used as is; the facility argument is only checked for null
        // and is never used to look anything up.
        TrainVisitDetails tvd = resolveTvdFromCv(inCv);

		if (tvd == null) {
			tvd = createTrainVisit(inCv, inRailroad, inCarrierService, inItinerary, inDirection, DataSourceEnum.USER_DBA);
		} else if (inDirection != null) {
			tvd.setRvdtlsdDirection(inDirection);
		}

		return tvd;
    }

    /**
     * inOutCv is changed: its operator becomes the railroad, the new detail is attached to it and
     * its phase is set. Returns the saved detail.
     */
    static TrainVisitDetails createTrainVisit(CarrierVisit inOutCv,
                                              Railroad inRailroad,
                                              CarrierService inCarrierService,
                                              CarrierItinerary inCarrierItinerary,
                                              TrainDirectionEnum inDirection,
                                              DataSourceEnum inDataSource) {

        TrainVisitDetails tvd = new TrainVisitDetails();
        inOutCv.updateCvOperator(inRailroad);
        tvd.setCvdService(inCarrierService);
        if (inCarrierService != null) {
            tvd.setCvdItinerary(inCarrierService.getSrvcItinerary());
        } else {
            tvd.setCvdItinerary(inCarrierItinerary);
        }
        tvd.setRvdtlsRR(inRailroad);
		tvd.setCvdDataSource(inDataSource);
		tvd.setRvdtlsdDirection(inDirection);
        // Must happen before the phase updates below, which reach the visit through tvd.getCvdCv()
        // and so need this link to exist.
        inOutCv.addVisitDetail(tvd);
        // The train id is copied from the carrier visit id, so both carry the same text.
        tvd.setRvdtlsId(inOutCv.getCvId());

		// Outbound trains start in CREATED; inbound-capable trains start in INBOUND.
		if (TrainDirectionEnum.OUTBOUND.equals(inDirection)) {
		  inOutCv.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
		  // Not from SNX: arrive the visit now and set the ETA
		  if (!DataSourceEnum.SNX.equals(inDataSource)) {
			// Outbound visits from any source except SNX are arrived at once with the current time
			// and get the current date as ETA; the phase is then set to CREATED whatever
			// arriveToFacility left it as.
			inOutCv.arriveToFacility(new Date(TimeUtils.getCurrentTimeMillis()));
			tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
			tvd.setCvdETA(RailBizUtil.getDate());
		  }
		  else {
			tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
		  }
		}
		else {
		  // INBOUND, THROUGH and a null direction all start in phase INBOUND.
		  tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		}

        // Saved only after the visit link and phase are in place.
        HibernateApi.getInstance().save(tvd);

        return tvd;
    }

  @SuppressWarnings("unchecked")
  @Nullable
  public static TrainVisitDetails resolveTvdFromCv(CarrierVisit inCv) {
		TrainVisitDetails tvd = null;
		VisitDetails cvd = inCv.getCvCvd();
		if (cvd != null && LocTypeEnum.TRAIN.equals(inCv.getCvCarrierMode())) {
			tvd = (TrainVisitDetails)HibernateApi.getInstance().downcast(cvd, TrainVisitDetails.class);
		}

	    return tvd;
    }
	
	@SuppressWarnings("unused")
	public static TrainVisitDetails findOrCreateTestVisit(String inRailVisitId, TrainDirectionEnum inDirection) {
		// Test visits go to the thread's facility under the fixed test railroad, with no service
		// or itinerary.
		Railroad testRR = Railroad.findOrCreateRailroad(TESTRRID, TESTRRDESC);
		return (findOrCreateTrainVisit(ContextHelper.getThreadFacility(),
									   inRailVisitId,
									   testRR,
									   null, null, inDirection));
	}

    /**
     * The train's service as the train visit forms show it (RailBizMetafield.CVD_TRAIN_SERVICE).
     */
    public CarrierService getCvdTrainService() {
        return getCvdService();
    }

    public void setCvdTrainService(CarrierService inService) {
        setCvdService(inService);
    }

    /*
	 * Loads the train visit details by its primary key.
	 */
	public static TrainVisitDetails loadByGkey(Serializable inGkey){
		// load is used rather than get, so the result depends on the persistence API's handling of
		// a missing key.
		return (TrainVisitDetails)Roastery.getHibernateApi().load(TrainVisitDetails.class, inGkey);
	}    
    
    /**
	 * The train is being marked as arrived.
	 * @throws BizViolation if trying to arrive an outbound-only train
	 */
	public void arriveTrain(Date inATA) throws BizViolation {
		// Only OUTBOUND is refused; INBOUND, THROUGH and null directions may be arrived.
		if (TrainDirectionEnum.OUTBOUND.equals(getRvdtlsdDirection())) {
			throw BizViolation.create(RailPropertyKeys.RAIL__CANNOT_ARRIVE_OUTBOUND_ONLY_TRAIN, null, this);
		}
      CarrierVisit cv = getCvdCv();
      CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
      // Reset the phase before transitioning the carrier and its units to ARRIVED.
      cv.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
      // The carrier manager moves the visit and its onboard units to ARRIVED with the given actual
      // time of arrival.
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv, inATA, true);
	}

	/**
	 * The train is being marked as departed.
	 * @throws BizViolation, if trying to depart an inbound-only train
	 */
	public void departTrain(Date inATD) throws BizViolation {
		// Mirror of arriveTrain: only INBOUND is refused, and unlike arrival the phase is not
		// reset to CREATED before the move to DEPARTED.
		if (TrainDirectionEnum.INBOUND.equals(getRvdtlsdDirection())) {
			throw BizViolation.create(RailPropertyKeys.RAIL__CANNOT_DEPART_INBOUND_ONLY_TRAIN, null, this);
		}
      CarrierVisit cv = getCvdCv();
      CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, inATD, true);
  }

    /**
	 * If this train visit is an inbound train (has inbound RailcarVisits), then associate
	 * the railcar with the inbound visit.
	 * @param inRcar  A railcar
	 * @return the RailcarVisit for this train associated with the railcar
	 */
  @Nullable
	public RailcarVisit assignInboundRailcar (Railcar inRcar, RoutingPoint inLoadPoint, Long inSeq) {
		// Matches by railcar id against the inbound railcar visits; the first match is updated in
		// place with this train, the load point and the sequence.
		RailcarVisit rcarVisit = null;
		if (getRvdtlsInboundRailcarVisits() != null) {
      for (Object o : getRvdtlsInboundRailcarVisits()) {
        RailcarVisit existingRcarVisit = (RailcarVisit) o;
        if (existingRcarVisit.getRcarvRailcar().getRcarId().equals(inRcar.getRcarId())) {
          rcarVisit = existingRcarVisit;
          rcarVisit.updateInboundTrain(this, inLoadPoint, inSeq);
          break;
        }
      }
    }
    if (rcarVisit == null) {
      RailManager rm = (RailManager) Roastery.getBean("railManager");
      // With no match, the rail manager finds or creates an active railcar visit, given this train
      // and the sequence in the inbound positions and null in the outbound ones.
      rcarVisit = rm.findOrCreateActiveRailcarVisit(this, null, inRcar, inLoadPoint, null, inSeq, null);
    }
    return rcarVisit;
	}

	/**
	 * If this train visit is an outbound train (has outbound RailCarVisits), then associate
	 * the railcar with the outbound visit.
	 * @param inRcar A railcar.
	 * @return the RailcarVisit for this train associated with the railcar.
	 */
  @Nullable
	public RailcarVisit assignOutboundRailcar (Railcar inRcar, RoutingPoint inDischargePoint, Long inSeq) {
      // Same matching as assignInboundRailcar, but against the outbound set, updating the
      // discharge point and outbound sequence.
      RailcarVisit rcarVisit = null;
      if (getRvdtlsOutboundRailcarVisits() != null) {
        for (Object o : getRvdtlsOutboundRailcarVisits()) {
          RailcarVisit existingRcarVisit = (RailcarVisit) o;
          if (existingRcarVisit.getRcarvRailcar().getRcarId().equals(inRcar.getRcarId())) {
            rcarVisit = existingRcarVisit;
            rcarVisit.updateOutboundTrain(this, inDischargePoint, inSeq);
            break;
          }
        }
      }
      if (rcarVisit == null) {
        RailManager rm = (RailManager) Roastery.getBean("railManager");
        // Created with a placeholder outbound sequence of 0; updateOutboundTrain then sets this
        // train, the real discharge point and the sequence.
        rcarVisit = rm.findOrCreateActiveRailcarVisit(null, this, inRcar, null, null, null, 0L);
        rcarVisit.updateOutboundTrain(this, inDischargePoint, inSeq);
      }
      return rcarVisit;
	}

	@Override
	// Creates the underlying carrier visit when none exists yet.
	// With auto-calculated visit references, the visit ref is Train ID + Railroad BZU ID + Facility ID.
	public void applyFieldChanges(FieldChanges inFieldChanges) {

		// Grab the cv if applicable.  It may be NULL.
		String cvId;
		// Only a detail not yet linked to a carrier visit builds one from the submitted fields; an
		// existing link is never changed here.
		if (getCvdCv() == null) {
			// With auto-calculation on, the id comes from manufactureVisitRef, which is null
			// unless the railroad and facility both load.
			if (RailConfig.RVFM_AUTO_CALCULATE_VISIT_REFERENCE.isOn(ContextHelper.getThreadUserContext())) {
				cvId = manufactureVisitRef(inFieldChanges);
			} else {
				cvId =	(String) extractValue(RailCompoundField.RVDTLS_ID, inFieldChanges);
			}

			// Grab the facility if applicable.  It may be NULL.
	        Serializable fcyPrimaryKey = (Serializable)extractValue(RailCompoundField.RVDTLS_FACILITY, inFieldChanges);
	        Facility fcy = null;
	        if (fcyPrimaryKey != null) {
				fcy = (Facility) HibernateApi.getInstance().get(Facility.class, fcyPrimaryKey);
	        }

			// With neither id nor facility no carrier visit is created; supplying only one raises
			// a required-field failure for the other.
			if (cvId != null || fcy != null) {
				if (cvId == null) {
					BizViolation bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, RailField.RVDTLS_ID);
					throw BizFailure.wrap(bv);
				}
				if (fcy == null) {
					BizViolation bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, RailCompoundField.RVDTLS_FACILITY);
					throw BizFailure.wrap(bv);
				}
				CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(fcy, cvId);
				// Links this detail to the found or created visit, so the code below can read
				// getCvdCv().
				cv.addVisitDetail(this);
			}
		}

		// Every edit through this path marks the detail USER_LCL, replacing any earlier data
		// source.
		setCvdDataSource(DataSourceEnum.USER_LCL);

		// The next facility must differ from the visit's own facility; for example a visit at
		// facility gkey 5 may not name gkey 5 as next.
		if(inFieldChanges.hasFieldChange(ArgoCompoundField.CVD_NEXT_FACILITY)) {
			Long newNextFacility = (Long)(inFieldChanges.getFieldChange(ArgoCompoundField.CVD_NEXT_FACILITY).getNewValue());
			if(getCvdCv().getCvFacility().getFcyGkey().equals(newNextFacility)) {
				BizViolation bv = BizViolation.createFieldViolation(ArgoPropertyKeys.INVALID_NEXT_FACILITY, null, ArgoField.CV_NEXT_FACILITY);
				LOGGER.error("Train setCvNextFacility: " + bv.getMessage());
				throw BizFailure.wrap(bv);
			}
		}

        // The itinerary change is held back and applied after the other changes
        FieldChange itineraryFieldChange = null;
		 // Taken out of the changes so the superclass does not apply it; it is applied afterwards
		 // through setFieldValue, whose proforma check reads the service the other changes may
		 // have just set.
		 if (inFieldChanges.hasFieldChange(CarrierField.CVD_ITIN_VAO)) {
			itineraryFieldChange = inFieldChanges.getFieldChange(CarrierField.CVD_ITIN_VAO);
			inFieldChanges.removeFieldChange(CarrierField.CVD_ITIN_VAO);
		}
 
        super.applyFieldChanges(inFieldChanges);
        if (itineraryFieldChange != null) setFieldValue(itineraryFieldChange.getMetafieldId(), itineraryFieldChange.getNewValue());
 		// Without an itinerary, fall back to the service's itinerary.
		if (getCvdItinerary() == null) {
			CarrierService service = getCvdService();
			if (service != null) {
				setCvdItinerary(service.getSrvcItinerary());
			}
			// If the deviant flag was set, create a deviant itinerary with the given route.
			if (inFieldChanges.hasFieldChange(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY)) {
				Boolean isDeviant = (Boolean)(inFieldChanges.getFieldChange(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY).getNewValue());
				// A deviant itinerary is built only when the deviant flag is true and an itinerary
				// change was submitted, and takes that change's route.
				if (isDeviant!=null && isDeviant && itineraryFieldChange != null) {
					Object routeDto = itineraryFieldChange.getNewValue();
					CarrierItinerary itinerary = createDeviantItinerary();
					itinerary.updateRoute(routeDto);
				}
			}
		}
	}

  @Override
  public boolean onDelete(Session inSession) throws CallbackException {

    CarrierVisit cv = getCvdCv();
    // Units on board are checked only while the visit is CREATED; other phases go straight to the
    // superclass.
    if (cv != null && CarrierVisitPhaseEnum.CREATED.equals(cv.getCvVisitPhase())){
    RailManager railManager = (RailManager) Roastery.getBean("railManager");
      railManager.validateTvIfUnitsOnBoard(cv);
    }
	return super.onDelete(inSession);
  }

  // This is a utility function for applyFieldChanges() to extract field changes in a quick easy way.
  @Nullable
  private Object extractValue(MetafieldId inFieldId, FieldChanges inChanges) {
    // Returns the new value of a submitted field, or null when that field was not submitted.
    FieldChange fieldChange = inChanges.getFieldChange(inFieldId);
    return fieldChange != null ? fieldChange.getNewValue() : null;
  }

  @Nullable
  private String manufactureVisitRef(FieldChanges inFieldChanges) {
    // Railroad, facility and train id are read from the submitted changes, not from the entity,
    // because the visit does not exist yet.
    Serializable rrGkey = (Serializable)extractValue(RailField.RVDTLS_R_R, inFieldChanges);
    Serializable fcyGkey = (Serializable)extractValue(RailCompoundField.RVDTLS_FACILITY, inFieldChanges);
    String trainId = (String)extractValue(RailCompoundField.RVDTLS_ID, inFieldChanges);

	Railroad rr = (Railroad)HibernateApi.getInstance().load(Railroad.class, rrGkey);
	Facility facility = (Facility)HibernateApi.getInstance().load(Facility.class, fcyGkey);
    if (rr != null && facility != null) {
      return getAutoCalculatedVisitRef(trainId, rr.getBzuId(), facility.getFcyId());
    }
    return null;
  }

  private static String getAutoCalculatedVisitRef(String inTrainId, String inRRId, String inFcyId) {
    // Parts are joined with no separator; for example train T1, railroad RR and facility F give
    // T1RRF, and a null train id appears as the text null.
    return inTrainId + inRRId + inFcyId;
  }

	@Override
	public void setFieldValue(MetafieldId inFieldId, Object inFieldValue)
	{
    // Updates to the service itinerary and routing point fields are ignored
		if(!CarrierField.CVD_SRVC_ITIN_VAO.equals(inFieldId) && !RailBizMetafield.RVDTLS_ROUTING_POINT.equals(inFieldId))
		{
			// The deviant flag is not stored: false switches back to the service's itinerary and
			// deletes the old one if deviant, while true does nothing here.
			if(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY.equals(inFieldId))
			{
				if(inFieldValue instanceof Boolean && !((Boolean)inFieldValue).booleanValue())
				{
					CarrierItinerary dvnt = getCvdItinerary();					
          CarrierService cs = getCvdService();			
          CarrierItinerary ci = cs.getSrvcItinerary();	
					setCvdItinerary(ci);
					if (dvnt != null && dvnt.isDeviant())
					{
						// Obsoletable delete is switched off only around this delete and switched
						// back on right after.
						HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
						HibernateApi.getInstance().delete(dvnt);
						HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
					}
				}			
			}
			else if(RailField.RVDTLS_R_R.equals(inFieldId))
			{
				// A railroad change is also written to the carrier visit as its operator, so both
				// name the same railroad when a visit exists.
				super.setFieldValue(inFieldId, inFieldValue);
				if(getCvdCv()!=null)
				{
					getCvdCv().setFieldValue(ArgoField.CV_OPERATOR,inFieldValue);
				}
			}
			else if(CarrierField.CVD_ITIN_VAO.equals(inFieldId))
			{
				// An itinerary update does nothing when the detail has no itinerary yet.
				CarrierItinerary itinerary = getCvdItinerary();
				if(itinerary != null)
				{
					// Clearing the itinerary only matters when it is deviant; the detail then
					// reverts to the proforma itinerary.
					if(inFieldValue == null)
					{
						if(itinerary.isDeviant())
						{
							if(LOGGER.isInfoEnabled())
							LOGGER.info("setFieldValue: purging deviant itinerary " + itinerary);
							itinerary = revertToProformaItinerary();
							if(LOGGER.isInfoEnabled())
							LOGGER.info("setFieldValue: Rail is back to proforma itinerary " + itinerary);
						}
					}
					else if(!itinerary.getPrimaryKey().equals(((ValueObject)inFieldValue).getEntityPrimaryKey()) || itinerary.getItinOwnerCv() != null)
					{
						// A different key, or an itinerary owned by a carrier visit, counts as a
						// change. Choosing the service's own itinerary reverts to it; any other
						// choice edits a deviant copy, made first if the current itinerary is not
						// deviant.
						if(incomingItineraryIsProforma((ValueObject)inFieldValue))
						{
							revertToProformaItinerary();						}
						else 
						{
							if(!itinerary.isDeviant())
							{
								if(LOGGER.isInfoEnabled())
								LOGGER.info("setFieldValue: creating deviant itinerary " + itinerary);
								itinerary = createDeviantItinerary();
							}
							if(LOGGER.isInfoEnabled())
							LOGGER.info("setFieldValue: updating deviant itinerary " + itinerary);
							itinerary.updateRoute(inFieldValue);
						}
					}
				}
			}
			else
			{
				// All other fields take the superclass's normal handling.
				super.setFieldValue(inFieldId, inFieldValue);
			}
		}
	}

    private boolean incomingItineraryIsProforma(ValueObject inItinerary)
    {
        // True only when the incoming key equals the key of the current service's itinerary; false
        // when there is no service, no proforma itinerary or no incoming key.
        boolean result = false;
        CarrierService carrierService = getCvdService();

        if (carrierService != null)
        {
            CarrierItinerary proformaItinerary = carrierService.getSrvcItinerary();
            Serializable gKey = inItinerary.getEntityPrimaryKey();
            if (proformaItinerary != null && gKey != null)
            {
                result = gKey.equals(proformaItinerary.getPrimaryKey());
            }
        }
        return result;
    }
    /**
     * Train visits are logged as RV entities, and the entity and parent ids are both the carrier
     * visit id.
     */
    public LogicalEntityEnum getLogicalEntityType() {
        return LogicalEntityEnum.RV;
    }

    public String getLogEntityId() {
        return getCvdCv().getCvId();
    }
	
	public String getHumanReadableKey() {
        if(getCvdCv()!=null) {
            // Prefixed with Trn- followed by the visit id; empty when no carrier visit is linked.
            return "Trn- "+getCvdCv().getCvId();
        }
        return "";
    }

        public String getLogEntityParentId() {
        return getLogEntityId();
    }

    /**
     * No flags are derived for train visits.
     */
    public void calculateFlags() {
    }

    public Boolean getRvdtlsHasDeviantItinerary(){
        CarrierItinerary itinerary = getCvdItinerary();
        // Derived from the current itinerary rather than stored, so it is false whenever no
        // itinerary is set.
        boolean isDeviant = itinerary!=null && getCvdItinerary().isDeviant();
        return isDeviant;
    }
	
	/**
	 * History, flag and batch tables are keyed by this detail's gkey, while the inbound and
	 * outbound tables use the carrier visit's gkey.
	 */
	public Object getRvdtlsHistoryTableKey() {
         return getCvdGkey();
    }

    public Object getRvdtlsFlagsTableKey() {
         return getCvdGkey();
    }
    
    public Object getRvdtlsInboundBatchTableKey() {
        return getCvdGkey();
    }

    public Object getRvdtlsOutboundBatchTableKey() {
        return getCvdGkey();
    }

    public Object getRvdtlsInboundTableKey() {
        return getCvdCv().getCvGkey();
    }

    public Object getRvdtlsOutboundTableKey() {
        return getCvdCv().getCvGkey();
    }

    /**
     * Without an entity type no fields are offered for update.
     */
    public static MetafieldIdList getUpdateFields() {
       return new MetafieldIdList();
    }

    public static MetafieldIdList getUpdateFields(LogicalEntityEnum inEntity) {
      // The same list is returned for every entity type; the argument is never read.
      MetafieldIdList ids = new MetafieldIdList();
		ids.add(ArgoField.CV_NEXT_FACILITY);
        ids.add(ArgoField.CV_VISIT_PHASE);
        ids.add(ArgoField.CVD_E_T_A);
        ids.add(ArgoField.CVD_E_T_D);
        ids.add(RailField.RVDTLS_NOTES);
        ids.add(RailField.RVDTLS_IS_DRAY_OFF);
        ids.add(RailField.RVDTLS_FLEX_STRING01);
        ids.add(RailField.RVDTLS_FLEX_STRING02);
        ids.add(RailField.RVDTLS_FLEX_STRING03);
        ids.add(RailField.RVDTLS_FLEX_STRING04);
        ids.add(RailField.RVDTLS_FLEX_STRING05);
        ids.add(RailField.RVDTLS_FLEX_STRING06);
        ids.add(RailField.RVDTLS_FLEX_STRING07);
        ids.add(RailField.RVDTLS_FLEX_STRING08);

        return ids;
    }

    public static MetafieldIdList getPredicateFields(LogicalEntityEnum inEntity) {
      // Visit phase, id, facility and next facility are reached through the carrier visit path;
      // service, dray-off and direction sit on the detail.
      MetafieldIdList ids = new MetafieldIdList();
        ids.add(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_VISIT_PHASE));
        ids.add(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID));
        ids.add(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_FACILITY));
        ids.add(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_NEXT_FACILITY));
        ids.add(ArgoField.CVD_SERVICE);
        ids.add(RailField.RVDTLS_IS_DRAY_OFF);
        ids.add(RailField.RVDTLSD_DIRECTION);
        return ids; 
    }

    /**
     * No guardians and no paths to them; scoping goes only through the railroad, as
     * getPathsToBizUnits shows.
     */
    public List getGuardians() {
        return new ArrayList();
    }

    public static MetafieldIdList getPathsToGuardians() {
        return new MetafieldIdList();
    }

    public static MetafieldIdList getPathsToBizUnits() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(RailField.RVDTLS_R_R);
        return fields;
    }

    @Nullable
    public String getLovKeyNameForPathToGuardian(String inPathToGuardian) {
        return null;  
    }

    @Nullable
    public String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
        return null;  
    }

    /**
     * Events for train visits are always recorded.
     */
    public Boolean skipEventRecording() {
        return false;
    }

    public String getCarrierVisitPosition() {
        return getCvdCv().getCvId();
    }

    @Override
    public BizViolation validateChanges (FieldChanges inChanges) {
      // Starts from the superclass result and chains each further violation onto it, so several
      // problems can be reported together.
      BizViolation bv = super.validateChanges(inChanges);

      Facility facility= getCvdCv() == null ? null : getCvdCv().getCvFacility();
      Facility currentFcy = ContextHelper.getThreadFacility();
      UserContext userContext = ContextHelper.getThreadUserContext();

      // Cross-facility edits are refused only for a saved visit changed by a human user in a
      // session, at an operational facility other than the thread's, and without the
      // multi-facility edit privilege.
      if (userContext!=null &&
          userContext.getSecuritySessionId()!=null &&
          currentFcy!=null && ContextHelper.isUpdateFromHumanUser() && !ArgoPrivs.ALLOW_VESSEL_TRAIN_MULTIFACILITY_EDIT.isAllowed(ContextHelper.getThreadUserContext()) &&
        facility!=null && getPrimaryKey() != null &&  !currentFcy.equals(facility) && facility.isFcyOperational()) {
        bv = BizViolation.create(ArgoPropertyKeys.CARRIER_VISIT_NOT_IN_CURRENT_FACILITY, bv, getCvdCv().getCvId(), currentFcy.getFcyId());
        }

      // Checked only when the id changes; for example T 1 is refused because it holds a blank.
      if (inChanges.hasFieldChange(RailField.RVDTLS_ID)) {
        String cvId = getRvdtlsId();
        if (cvId != null && cvId.contains(" ")) {
          bv = BizViolation.create(RailPropertyKeys.TRAIN_ID_CONTAINS_BLANK_SPACE, bv, cvId);
        }
      }

      //Check if the Railroad to be assigned is ACTIVE
      if(inChanges.hasFieldChange(RailField.RVDTLS_R_R))
      {
    	  // Runs only when the railroad field changes; any life-cycle state other than ACTIVE adds
    	  // a violation.
    	  if(!getRvdtlsRR().getBzuLifeCycleState().equals(LifeCycleStateEnum.ACTIVE))
    	  {
    		  LOGGER.warn("rail selected is not active: "+ this);
    		  bv =BizViolation.create(RailPropertyKeys.RAILROAD_NOT_ACTIVE, bv, getRvdtlsRR().getBzuId());
    	  }
    	  
      }
      
      // Validate Required Fields when Saving using Setter Methods 
      bv = checkRequiredField(bv, RailField.RVDTLS_ID);
      // Required-field checks run on every validation, not only when these fields change.
      bv = checkRequiredField(bv, RailCompoundField.RVDTLS_FACILITY);

        // ETA must not be after ETD
        if(inChanges.hasFieldChange(ArgoField.CVD_E_T_A) || inChanges.hasFieldChange(ArgoField.CVD_E_T_D)) {
            // Either date changing triggers the check; if one of the dates is missing the check
            // passes.
            bv = appendErrorIfDate1AfterDate2(bv, getCvdETA(), getCvdETD(),
                RailPropertyKeys.RAIL_ETA_AFTER_ETD ,
                ArgoField.CVD_E_T_A
            );
        }

        // Start of work must not be after end of work
        if(inChanges.hasFieldChange(RailField.RVDTLS_TIME_START_WORK) || inChanges.hasFieldChange(RailField.RVDTLS_TIME_END_WORK)) {
            bv = appendErrorIfDate1AfterDate2(bv, getRvdtlsTimeStartWork(), getRvdtlsTimeEndWork(),
                RailPropertyKeys.RAIL_TIME_START_WORK_AFTER_TIME_END_WORK ,
                RailField.RVDTLS_TIME_START_WORK
            );
        }

        // If the facility is not in the itinerary then give warning.
        if (fcyPortNotInItinerary()) {
            LOGGER.warn("The port belonging to this visit is not in voyage rotation.");
        }
        return bv;
    }

    /**
     * Resolves an XPS slot ("railcarId.slot") to a railcar position on this train.
     */

    @Nullable
    public Object resolveXpsPosition(String inLocSlot, String inLocOrientation) {
        // For example slot RC1.A2 gives railcar RC1 and slot A2; a slot without a dot gives null.
        if (inLocSlot == null) {
          return null;
        }

        // The railcar id is the part of the slot before the first '.'
        String railCarId = inLocSlot.indexOf('.') != -1 ? inLocSlot.substring(0, inLocSlot.indexOf('.')) : null;
        if (railCarId == null) {
          return null;
        }

        // The railcar is found or created under this train's railroad before any railcar visit
        // lookup.
        Railcar rcar = Railcar.findOrCreateRailcar(railCarId, null, getRvdtlsRR());

        RailManager rm = (RailManager)Roastery.getBean("railManager");
        RailcarVisit rcarVisit = null;
        // For XPS-sourced updates the railcar must already have an active visit at the thread's
        // facility; otherwise one is found or created on the side matching the train's direction,
        // with sequence 1.
        if(DataSourceEnum.XPS.equals(ContextHelper.getThreadDataSource()))
        {
          Facility facility = ContextHelper.getThreadFacility();
          rcarVisit = rm.findActiveRailcarVisit(facility, railCarId);
          if (rcarVisit == null){
            throw BizFailure.create(RailPropertyKeys.NO_ACTIVE_RAILCAR_VISIT, null, railCarId);
          }
        }
        else {
          // RailcarVisit may not exist
          if (TrainDirectionEnum.OUTBOUND.equals(getRvdtlsdDirection())) {
            rcarVisit = rm.findOrCreateActiveRailcarVisit(null, this, rcar, null, null, null, 1L);
          }
          else {
            rcarVisit = rm.findOrCreateActiveRailcarVisit(this, null, rcar, null, null, 1L, null);
          }
        }
          // The position gets an empty orientation; inLocOrientation is not used.
          String slotId = inLocSlot.substring(inLocSlot.indexOf('.') + 1);
          return LocPosition.createRailcarPosition(rcarVisit, slotId, "");
    }

    public void preProcessDelete(FieldChanges inOutMoreChanges) {
        super.preProcessDelete(inOutMoreChanges);
        // Railcar visits on both sides are purged before the detail itself is deleted.
        purgeRailcarVisitSet(getRvdtlsInboundRailcarVisits());
        purgeRailcarVisitSet(getRvdtlsOutboundRailcarVisits());
    }

    private void purgeRailcarVisitSet(Set inRcarvSet) {
       if (inRcarvSet != null && !inRcarvSet.isEmpty()) {
         for (Object anInRcarvSet : inRcarvSet) {
           RailcarVisit railcarVisit = (RailcarVisit) anInRcarvSet;
           if (railcarVisit != null) {
             // Clone the object for archiving
             if (railcarVisit.doArchive()) {
               ArchiveRailcarVisit object = (ArchiveRailcarVisit) ArgoDatabasePurgeBean.cloneArchiveObject(railcarVisit);
               if (object != null) {
                 HibernateApi.getInstance().save(object);
                 LOGGER.debug("cloned  " +
                         railcarVisit.getRcarvId() + ":" + railcarVisit.getPrimaryKey());
               }
             }
             ArgoUtils.carefulDelete(railcarVisit);
           }
         }
       }
    }

    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();

        // Only human users are blocked, and only once the visit has an actual arrival time.
        if (ContextHelper.isUpdateFromHumanUser()) 
        {
          CarrierVisit cv = getCvdCv();
          if (cv != null && cv.getCvATA() != null) 
          {
              bv = BizViolation.create(RailPropertyKeys.TRAIN_VISIT_CANNOT_BE_DELETED, bv, cv.getCvId());
          }
        }
        return bv;
    }

    public void validateExportReceiveAllowed(ScopedBizUnit inLine, Date inEffectiveDate) throws BizViolation {
        Date allowedDate = getRvdtlsTimeBeginReceive();
        // Refused when the begin-receive time is later than the effective date; for example begin
        // 10:00 against 09:30 fails, equal times pass, and no begin time allows everything. The
        // line is not used.
        if (allowedDate != null && (allowedDate.compareTo(inEffectiveDate) > 0)) {
          throw BizViolation.create(RailPropertyKeys.RAIL__BEFORE_RECEIVE_DATE, null, allowedDate, getCvdCv().getCvId());
        }
    }

    public void validateEmptyPickupAllowed(ScopedBizUnit inLine, Date inEffectiveDate) throws BizViolation {
        // Same rule as validateExportReceiveAllowed, with its own message.
        Date allowedDate = getRvdtlsTimeBeginReceive();
        if (allowedDate != null && (allowedDate.compareTo(inEffectiveDate) > 0)) {
          throw BizViolation.create(RailPropertyKeys.RAIL_BEFORE_EMPTY_PICKUP, null, allowedDate, getCvdCv().getCvId());
        }
    }

  private boolean fcyPortNotInItinerary() {
       // Returns true when there is no itinerary, as well as when the facility's routing point is
       // not in it.
       CarrierItinerary itin = getCvdItinerary();
       if (itin != null) {
           RoutingPoint fcyPort = getCvdCv().getCvFacility().getFcyRoutingPoint();
           return !(itin.isPointInItinerary(fcyPort));
       }
       return true;
   }

    public static BizViolation appendErrorIfDate1AfterDate2(BizViolation inBv,
                                                            Date inDate1,
                                                            Date inDate2,
                                                            PropertyKey inErrKey,
                                                            MetafieldId inOffendingField) {

        // Returns inBv unchanged unless both dates exist and the first is strictly later; then a
        // field violation on inOffendingField is chained onto inBv.
        if (inDate1 != null && inDate2 != null && inDate1.after(inDate2)) {
            BizViolation bv = BizViolation.createFieldViolation(inErrKey, inBv, inOffendingField, null);

            return bv;
        }
        return inBv;
    }

	public String getCarrierCountryName(){
		// Train visits have no country, documentation number or call numbers, so these return
		// null; vehicle id, name and voyage numbers all use the train id.
		return null;
	}

	public String getCarrierDocumentationNbr(){
		return null;
	}

	public ScopedBizUnit getCarrierOperator() {
		return getRvdtlsRR();
	}

	public String getCarrierVehicleId() {
		return getRvdtlsId();
	}

	public String getCarrierVehicleName() {
		return getRvdtlsId();
	}

	public String	getCvdCarrierIdVehicleNameAndFacility() {
	        Facility facility = getCvdCv().getCvFacility();
			// Formats the visit id with the facility id in brackets, for example T1 (F1); with no
			// facility this gives T1 ().
			String facilityId = facility != null ?  facility.getFcyId(): "";
			String carrierVisitId = getCvdCv().getCvId();
			StringBuilder output = new StringBuilder(carrierVisitId);
			output.append(" (");
			if (facilityId != null) {
				output.append(facilityId);
			}
			output.append(")");
			return output.toString();
	}

	public String getCarrierIbVoyNbrOrTrainId(){
		return getRvdtlsId();
	}

	public String getCarrierLineVoyNbrOrTrainId(ScopedBizUnit inLine, CarrierDirectionEnum inDirection){
		return getRvdtlsId();
	}

	public String getCarrierIbVisitCallNbr(){
		return null;
	}

	public String getCarrierObVoyNbrOrTrainId() {
		return getRvdtlsId();
	}

	public String getCarrierObVisitCallNbr() {
		return null;
	}

	public Date getCarrierEndWorkTime() {
		return getRvdtlsTimeEndWork();
	}

	public Date getCarrierStartWorkTime() {
		return getRvdtlsTimeStartWork();
	}

	/**
	 * Audit events pass through unchanged.
	 */
	public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	@Nullable
	public CarrierVisit findOrCreateNextVisit() {
		// Nothing is created here; it returns the carrier visit of findNextTrainVisit, or null.
		TrainVisitDetails cvd = findNextTrainVisit();
		return cvd == null ? null : cvd.getCvdCv();
	}

	public LocPosition createInboundPosition(LocPosition inOutboundPosition) {
		ILocation location = inOutboundPosition.resolveLocation();
		// Rail Cars are cloned across multi-cycle operations
		if (LocTypeEnum.RAILCAR.equals(location.getLocType())){
			RailcarVisit outRcv =
          (RailcarVisit) HibernateApi.getInstance().downcast((HibernatingEntity) location, RailcarVisit.class);
			if (outRcv != null) {
				RailManager rm = (RailManager)Roastery.getBean("railManager");
				RailcarVisit inRcv = rm.findOrCreateActiveRailcarVisit(
						this,
						null,
						outRcv.getRcarvRailcar(),
						outRcv.getRcarvDischargePoint(),
						null,
						outRcv.getRcarvOutSeq(),
						null);

				// Slot and orientation are copied from the outbound position onto the new railcar
				// visit.
				return LocPosition.createLocPosition(inRcv, inOutboundPosition.getPosSlot(), inOutboundPosition.getPosOrientation());
			} else {
				// No railcar visit behind the location: fall back to the default handling.
                return super.createInboundPosition(inOutboundPosition);
			}
		} else {
			// All other position types, we just clone to the new train.
			inOutboundPosition.updatePosTrainSlot(IB_RAIL_SLOT);
			return super.createInboundPosition(inOutboundPosition);
		}
	}

  @Nullable
  public TrainVisitDetails findNextTrainVisit(){
		TrainVisitDetails nextVvd = null;
		CarrierVisit cv = getCvdCv();	
		// With no next facility the result is null and no query runs.
		Facility nextFacility = cv.getCvNextFacility();
		if(nextFacility!=null){
		// Matches the one train detail at the next facility with the same service and railroad
		// whose visit is CREATED or INBOUND; the service and railroad gkeys are read here, so both
		// must be set.
		DomainQuery dq = QueryUtils.createDomainQuery(TrainVisitDetails.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_FACILITY, nextFacility.getFcyGkey()))
				.addDqPredicate(PredicateFactory.eq(ArgoField.CVD_SERVICE, getCvdService().getSrvcGkey()))
				.addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.INBOUND}))
				.addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_R_R, getRvdtlsRR().getBzuGkey()));
	
		nextVvd = (TrainVisitDetails)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        }
        return nextVvd;
	}

	@Nullable
	public Long getRvdtlsNextRvdtlsGkey(){
		TrainVisitDetails nextTvd = findNextTrainVisit();
		// Gkey of the next train detail, or null when there is none.
		return nextTvd == null ? null : nextTvd.getCvdGkey();
	}

	protected void setCvdETD(Date inCvdETD) {
		super.setCvdETD(inCvdETD);
	}

	protected void setCvdETA(Date inCvdETA) {
		super.setCvdETA(inCvdETA);
	}

	
	public void purge() {
		// Event and flag history are purged before the superclass purge.
		ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
		sm.purgeEventAndFlagHistory(this);
		super.purge();
	}

	@Nullable
	public String getCarrierClassId() {
        return null;
    }

    @Nullable
	public String getLloydsId() {
        return null;
    }

    public String getRadioCallSign() {
        return null;
    }

    @Nullable
	public String getCarrierTypeId() {
        return null;
    }

    public Date getCarrierTimeLaborOnBoard() {
        // Labor-on-board time is taken as the start-of-work time.
        return getRvdtlsTimeStartWork();
    }

	public boolean isCorrectEntityType(LogicalEntityEnum inExpectedType) {
		return LogicalEntityEnum.RV.equals(inExpectedType);
	}

  /**
   * The phases isTvVisibleToSPARCS treats as invisible; the same array is returned to every
   * caller.
   */
  private static final CarrierVisitPhaseEnum[] PHASES_INVISIBLE_TO_SPARCS = {CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.CANCELED,
  	  CarrierVisitPhaseEnum.CLOSED, CarrierVisitPhaseEnum.ARCHIVED};
  /**
   * Gets the visit phases in which a train visit is not visible to SPARCS.
   * @return the invisible phases
   */
  public static CarrierVisitPhaseEnum[] getVisitPhasesInvisibleToSPARCS() {
	return PHASES_INVISIBLE_TO_SPARCS;
  }
      
  
  public void handleTrainDeparture() {

      // Every outbound railcar visit moves to the unknown position and becomes inactive;
      // handleTrainRecall later reactivates them but does not restore their positions.
      Set rcarvisits = getRvdtlsOutboundRailcarVisits();
      LocPosition unknownPos = LocPosition.getUnknownPosition();
      for (Object rcarvisit : rcarvisits) {
          RailcarVisit rcv = (RailcarVisit) rcarvisit;
          //Update Railcars to unknown position
          rcv.updateRcarvPosition(unknownPos);
          rcv.setRcarvIsActive(false);
      }
  }
  
  
  public void handleInboundTrainDeparture() {

      // Same as handleTrainDeparture, applied to the inbound railcar visits.
      Set rcarvisits = getRvdtlsInboundRailcarVisits();
      LocPosition unknownPos = LocPosition.getUnknownPosition();
      for (Object rcarvisit : rcarvisits) {
          RailcarVisit rcv = (RailcarVisit) rcarvisit;
          //Update Railcars to unknown position
          rcv.updateRcarvPosition(unknownPos);
          rcv.setRcarvIsActive(false);
      }
  }

   public BizViolation validateInboundTrainAllowedToDepart(BizViolation inBvs) throws BizViolation{
      BizViolation bv = inBvs;
      Set rcarvisits = getRvdtlsInboundRailcarVisits();
      // A departure is blocked by any inbound railcar that is also assigned to an outbound train
      // not yet DEPARTED, CLOSED, CANCELED or ARCHIVED. Each offending railcar is chained onto
      // inBvs. With none, inBvs is returned as given.
      for (Object rcarvisit : rcarvisits) {
          RailcarVisit rcv = (RailcarVisit) rcarvisit;
          TrainVisitDetails obTvdts = rcv.getRcarvTrainVisitOutbound();
          TrainVisitDetails ibTvdts = rcv.getRcarvTrainVisitInbound();
          // For example, a railcar whose outbound train is still CREATED blocks the departure,
          // while one whose outbound train is DEPARTED does not.
          if (obTvdts != null && !obTvdts.getOutboundCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED) 
        		  && !obTvdts.getOutboundCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.CLOSED)
        		  && !obTvdts.getOutboundCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.CANCELED)
        		  && !obTvdts.getOutboundCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.ARCHIVED))
          {
              bv = BizViolation.create(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV , bv, ibTvdts.getInboundCv(),rcv.getRcarvId(), obTvdts.getOutboundCv());
          }         
      }
      return bv;
  }

 
   public void verifyIfWorkInstructionsExist() throws BizViolation {
       UserContext userContext = ContextHelper.getThreadUserContext();
       // In the LITE_RAIL configuration any unfinished work instruction at any train location
       // counts, not only this train; otherwise only those at this train's outbound railcar visits
       // count.
       boolean isLiteVersion = RailConfig.RAIL_VERSION.isSetTo("LITE_RAIL",userContext);

       DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
               .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));

       if (isLiteVersion) {
           dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.TRAIN));
       } else {
           Set<RailcarVisit> rcarvisits = getRvdtlsOutboundRailcarVisits();

           // Collects the location gkeys of the outbound railcar visits for the IN predicate
           // below.
           Serializable[] rcvGkeys = new Serializable[rcarvisits.size()];
           Iterator<RailcarVisit> itr = rcarvisits.iterator();
           for (int i = 0; i < rcarvisits.size(); i++) {
               if (itr.hasNext()) {
                   rcvGkeys[i] = itr.next().getLocGkey();
               } else {
                   break;
               }
           }
           dq.addDqPredicate(PredicateFactory.in(UnitField.WI_POS_LOC_GKEY, rcvGkeys))
                   .addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.RAILCAR));
       }
       
       // Container ids are gathered only for the info log, so this extra query runs only when info
       // logging is on.
       if(LOGGER.isInfoEnabled()){
    	   Set<String> ctrIdSet = new HashSet<String>();
    	   List<WorkInstruction> wiList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    	   for(WorkInstruction wi : wiList){
    		  UnitYardVisit uyv = wi.getWiUyv();
    		  if(uyv!=null){
    			  ctrIdSet.add(uyv.getUyvUfv().getUfvUnit().getUnitId());
    		  }
    	   }
    	   if(!ctrIdSet.isEmpty()){
    		   LOGGER.info("Associated container ids: "+ctrIdSet.toString());
    	   }
       }
       
       // Any matching work instruction blocks departure with a violation that names this visit.
       if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
         throw BizViolation.create(RailPropertyKeys.TRAIN_CANNOT_DEPART_WORKINSTRUCTIONS_EXISTS, null, this);
       }

   }

  public void handleTrainRecall() {
      Set rcarvisits = getRvdtlsOutboundRailcarVisits();
      for (Object rcarvisit : rcarvisits) {
          RailcarVisit rcv = (RailcarVisit) rcarvisit;
          rcv.setRcarvIsActive(true);
      }
  }

  public boolean isTvVisibleToSPARCS() {
    // Visible unless the visit phase is one of the phases in PHASES_INVISIBLE_TO_SPARCS.
    boolean result = true;
	CarrierVisitPhaseEnum tvPhase = getCvdCv().getCvVisitPhase();
	CarrierVisitPhaseEnum[] invisiblePhases = getVisitPhasesInvisibleToSPARCS();
	for(int ii = 0; ii < invisiblePhases.length; ii++) {
 	  if (invisiblePhases[ii].equals(tvPhase)) {
		result = false;
	    break;
      }
    }
    return result;
   }

    public long getNonDoubleStackRcarCount()
    {

    // Counts railcar visits on the direction's side whose railcar is non-double-stacked; a railcar
    // whose check raises a violation is logged and left out of the count.
    Set rcarVisits = getRcarVisits();
    long nonDoubleStackCount = 0;
    if (rcarVisits!=null)
    {
      for(Object object: rcarVisits)
      {
        RailcarVisit rcarVisit = (RailcarVisit)object;
        try
        {
          boolean isNonDoubleStack = rcarVisit.getRcarvRailcar().isNonDoubleStacked();
          if(isNonDoubleStack)
          {
            nonDoubleStackCount++;
          }
        }
        catch(BizViolation inBizViolation)
        {
          // A violation is only logged; the count is kept as is
          LOGGER.warn(inBizViolation);
        }
      }
    }
    return nonDoubleStackCount;
  }
  public Double getNonDoubleStackPercent()
  {
    Set rcarVisits = getRcarVisits();
    if(rcarVisits !=null && !rcarVisits.isEmpty())
    {
      // For example 3 non-double-stacked railcars out of 12 gives 25.0; no railcar visits gives
      // 0.0.
      return  ((getNonDoubleStackRcarCount()/(double)rcarVisits.size()) * 100);
    }
    else
    {
      return 0.0;
    }
  }
   public boolean isRailCompletelyUnloaded()
   {
     // An inbound or through train is unloaded when no advised or inbound unit facility visit
     // still names this visit as its actual inbound carrier; an outbound train always returns
     // false.
     if (isInbound())
     {
       DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(TransitStateQueryUtil.ADVISE_OR_INBOUND_UFV_PREDICATE).addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, getInboundCv().getCvGkey()));
       return !HibernateApi.getInstance().existsByDomainQuery(dq);
     }
     else
       return false;
   }
  public boolean isRailCompletelyLoaded()
  {
      // An outbound or through train is loaded when no unit with this visit as actual outbound
      // carrier sits anywhere but on the train itself or one of its outbound railcar visits.
      if (isOutbound())
      {
        Set rcarvSet = getRvdtlsOutboundRailcarVisits();
        Serializable[] rcarvGkeys = new Serializable[rcarvSet.size()];
        int i = 0;
        for(Object object: rcarvSet)
        {
          RailcarVisit rcarv= (RailcarVisit)object;
          rcarvGkeys[i++] = rcarv.getRcarvGkey();
        }
        Junction trainPos = PredicateFactoryBase.conjunction().add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN)).add(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, getOutboundCv().getCvGkey()));
        PredicateIntf notOnThisTrain;
        // With no outbound railcar visits the IN predicate is left out and only the train position
        // counts as on board.
        if(rcarvGkeys.length > 0){
          Junction railcarPos = PredicateFactoryBase.conjunction().add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR)).add(PredicateFactory.in(UnitField.UFV_POS_LOC_GKEY, rcarvGkeys));
          notOnThisTrain = PredicateFactoryBase.not(PredicateFactoryBase.disjunction().add(trainPos).add(railcarPos));
        }
        else
        {
          notOnThisTrain = PredicateFactoryBase.not(trainPos);
        }
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, getOutboundCv().getCvGkey()))
        .addDqPredicate(notOnThisTrain);
        return !HibernateApi.getInstance().existsByDomainQuery(dq);
      }
      else
      return false;
  }

  /**
   * returns the time when the rail was completely unloaded
   * @return if "all" boxes are unloaded from the rail then this method returns the unload date/time else null is returned.
   */
  @Nullable
  public Date getRailLastUnloadTime()
  {
    // Null until the train is fully unloaded; then the latest deramp time.
    return !isRailCompletelyUnloaded() ? null : getRailRecentUnloadTime();
  }

  /**
   * returns the time when the rail was completely loaded
   * @return the loaded date/time if all the boxes are loaded onto the rail else null is returned.
   */
  @Nullable
  public Date getRailLastLoadTime()
  {
      // Null until the train is fully loaded; then the latest ramp time.
      return isRailCompletelyLoaded() ? getRailRecentLoadTime() : null;
  }

  /**
  * returns the last load date/time from the current rail
  * @return load date/time
  */
  @Nullable
  public Date getRailRecentLoadTime()
  {
      // Latest put time of a ramp event on the outbound visit; the query is ordered newest first
      // and limited to one row.
      EventType rampEvnt = EventType.resolveIEventType(EventEnum.UNIT_RAMP);
      DomainQuery dq = null;
      if(rampEvnt != null){
      dq = QueryUtils.createDomainQuery("MoveEvent")
                     .addDqField(ServicesMovesField.MVE_TIME_PUT)
                     .addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_CARRIER, getOutboundCv().getCvGkey()))
                     .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_EVENT_TYPE, rampEvnt.getEvnttypeGkey()))
                     .addDqOrdering(Ordering.desc(ServicesMovesField.MVE_TIME_PUT));
      dq.setMaxResults(1);
      }
      QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
      if(qr.getTotalResultCount() > 0)
      {
        return (Date)qr.getValue(0, ServicesMovesField.MVE_TIME_PUT);
      }
      return null;
  }

  /**
   * returns the last unload date/time from the current rail
   * @return unload date/time
   */
  @Nullable
  public Date getRailRecentUnloadTime()
  {
    // Latest put time of a deramp event on the inbound visit; only one row is fetched and no total
    // count is needed.
    EventType derampEvnt = EventType.resolveIEventType(EventEnum.UNIT_DERAMP);
    DomainQuery dq = null;
    if(derampEvnt != null){
      dq = QueryUtils.createDomainQuery("MoveEvent")
                     .addDqField(ServicesMovesField.MVE_TIME_PUT)
                     .addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_CARRIER, getInboundCv().getCvGkey()))
                     .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_EVENT_TYPE, derampEvnt.getEvnttypeGkey()))
                     .addDqOrdering(Ordering.desc(ServicesMovesField.MVE_TIME_PUT));
      dq.setMaxResults(1);
      dq.setRequireTotalCount(false);
    }
    QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
    if(qr.getCurrentResultCount() > 0)
    {
      return (Date)qr.getValue(0, ServicesMovesField.MVE_TIME_PUT);
    }
    return null;
  }

  @Nullable
  public Date getRailLastMoveTime()
  {
    // INBOUND uses the unload time and OUTBOUND the load time; THROUGH or null takes the later of
    // both, for example load 14:00 and unload 11:00 gives 14:00, or whichever one is not null.
    if (TrainDirectionEnum.INBOUND.equals(getRvdtlsdDirection()))
      return getRailLastUnloadTime();
    if (TrainDirectionEnum.OUTBOUND.equals(getRvdtlsdDirection()))
      return getRailLastLoadTime();
    Date loadTime = getRailLastLoadTime(), unloadTime = getRailLastUnloadTime();
    if(loadTime == null)
    {
      return unloadTime;
    }
    if(unloadTime == null)
    {
      return loadTime;
    }
    return loadTime.after(unloadTime) ? loadTime : unloadTime;
  }

  public Set getRcarVisits()
  {
    // THROUGH counts as inbound here, so a through train returns its inbound set.
    return isInbound() ? getRvdtlsInboundRailcarVisits() : getRvdtlsOutboundRailcarVisits();
  }

  public boolean isInbound()
  {
    // THROUGH makes both isInbound and isOutbound true.
    return TrainDirectionEnum.INBOUND.equals(getRvdtlsdDirection()) || TrainDirectionEnum.THROUGH.equals(getRvdtlsdDirection());
  }

  public boolean isOutbound()
  {
    return TrainDirectionEnum.OUTBOUND.equals(getRvdtlsdDirection()) || TrainDirectionEnum.THROUGH.equals(getRvdtlsdDirection());
  }

  public static TrainVisitDetails hydrate(@NotNull Serializable inTvdGkey) {
    TrainVisitDetails tvd = (TrainVisitDetails)HibernateApi.getInstance().load(TrainVisitDetails.class, inTvdGkey);
    return tvd;
  }
	
  public boolean doArchive() {
    UserContext userContext = ContextHelper.getThreadUserContext();
    // Archived only when the archive setting is on for the thread user and no archive copy for
    // this detail's gkey exists yet.
    boolean ok = ArgoConfig.ARCHIVE_TRAIN_VISITS_PRIOR_TO_PURGE.isOn(userContext);
    ok &= (ArchiveTrainVisitDetails.getExistArchiveTrainVisitDetails(this.getCvdGkey()) == null);
    return ok;
  }

  public Class getArchiveClass() {
    return ArchiveTrainVisitDetails.class;
  }

  public String getCarrierVehicleType(ILocation inLocation) {
	// Only railcar locations give a value; any other location type returns null.
	if (LocTypeEnum.RAILCAR.equals(inLocation.getLocType())) {
	  RailcarVisit rcarVisit = RailcarVisit.hydrate(inLocation.getLocGkey());
	  Railcar railcar = rcarVisit.getRcarvRailcar();
	  return railcar.getRcarRailcarTemplateType() == null ? null : railcar.getRcarRailcarTemplateType().getRcartypId();
	}
	return null;
  }

  @Nullable
  public String getCarrierVehicleSeq(ILocation inLocation) {
	if (LocTypeEnum.RAILCAR.equals(inLocation.getLocType())) {
	  RailcarVisit rcarVisit = RailcarVisit.hydrate(inLocation.getLocGkey());
	  // The railcar visit's inbound sequence as text, or null when it is not set.
	  return rcarVisit.getRcarvInSeq() == null ? null : rcarVisit.getRcarvInSeq().toString();
	}
	return null;
  }

  @Nullable
  public IBinModel getCarrierBinModel() {
    return RailcarBinModel.findRailcarBinModel();
  }

  public Class getCvdClass() {
    return TrainVisitDetails.class;
  }

  public String getCarrierVehicleDestination(ILocation inLocation) {
	if (LocTypeEnum.RAILCAR.equals(inLocation.getLocType())) {
	  RailcarVisit rcarVisit = RailcarVisit.hydrate(inLocation.getLocGkey());
	  return rcarVisit.getRcarvDestination();
	}
	return null;
  }

  public String getCarrierVehicleFlatCarType(ILocation inLocation) {
    if (LocTypeEnum.RAILCAR.equals(inLocation.getLocType())) {
      RailcarVisit rcarVisit = RailcarVisit.hydrate(inLocation.getLocGkey());
      Railcar railcar = rcarVisit.getRcarvRailcar();
      if (railcar.getRcarRailcarDetails() != null) {
        FlatCarTypeEnum flatCarType = railcar.getRcarRailcarDetails().getRcdFlatCarType();
        // The flat car type's description is translated for the thread user's locale.
        if (flatCarType != null)
          return getMessageTransaltor().getMessage(flatCarType.getDescriptionPropertyKey());
      }
    }
    return null;
  }

  public String getCarrierDirection() {
    // The direction enum's key, or null when no direction is set.
    if (getRvdtlsdDirection() != null)
      return getRvdtlsdDirection().getKey();
    return null;
  }

  public Date getCarrierVisitCreated() {
    return getRvdtlsCreated();
  }

  public String getCarrierVisitCreator() {
    return getRvdtlsCreator();
  }

  public void verifyUnitsOnBoard() throws BizViolation {
    // Looks at advised or inbound units on a railcar or train whose actual inbound carrier is this
    // visit, returning at once when there are none.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_ACTUAL_OB_CV);

    dq.addDqPredicate(PredicateFactoryBase.disjunction().add(
        PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR)).add(
        PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN))).addDqPredicate(
        TransitStateQueryUtil.ADVISE_OR_INBOUND_UFV_PREDICATE).addDqPredicate(
        PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, getCvdCv().getCvGkey()));

    QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
    if (result.getCurrentResultCount() == 0)
        return;

    int ufvCount = 0;
    // Counts units whose actual outbound carrier is another visit; for example 3 such units fail
    // with count 3, while units leaving on this same visit are not counted.
    for (int i = 0; i < result.getTotalResultCount(); i++) {
      Serializable cvGkey = (Serializable)result.getValue(i, UnitField.UFV_ACTUAL_OB_CV);
      CarrierVisit obCv = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
      if (!getCvdCv().equals(obCv))
          ufvCount++;
    }

    if (ufvCount > 0)
      throw BizViolation
          .create(ArgoPropertyKeys.TRAIN_CANNOT_DEPART_UNITS_ONBOARD, null, Integer.valueOf(ufvCount),
                  getCvdCv().getCvId());
  }

  public void propagateRailcarVisits(FieldChanges inChanges)
  {
    // Changing to THROUGH copies railcars to the other side. A prior value of INBOUND copies
    // inbound to outbound; any other prior value copies outbound to inbound. Each railcar keeps
    // the sequence of the side it is copied from, and other direction changes do nothing.
    if (inChanges.hasFieldChange(RailField.RVDTLSD_DIRECTION))
    {
      FieldChange fieldChange = inChanges.getFieldChange(RailField.RVDTLSD_DIRECTION);
      boolean isUpdatingToThrough = TrainDirectionEnum.THROUGH.equals(fieldChange.getNewValue());
      if (isUpdatingToThrough)
      {
        boolean isInbound = TrainDirectionEnum.INBOUND.equals(fieldChange.getPriorValue());
        Set<RailcarVisit> railcarVisits = isInbound ? getRvdtlsInboundRailcarVisits() : getRvdtlsOutboundRailcarVisits();
        if (isInbound)
        {
          for (RailcarVisit rcv : railcarVisits)
          {
            assignOutboundRailcar(rcv.getRcarvRailcar(), rcv.getRcarvDischargePoint(), rcv.getRcarvInSeq());
          }
        }
        else
        {
          for (RailcarVisit rcv : railcarVisits)
          {
            assignInboundRailcar(rcv.getRcarvRailcar(), rcv.getRcarvDischargePoint(), rcv.getRcarvOutSeq());
          }
        }
      }
    }
  }

  public void updateCarrierService(CarrierService inCarrierService)
   {
       // A null service is ignored; otherwise the service and its itinerary both replace the
       // current ones.
       if (inCarrierService!=null)
       {
           setCvdService(inCarrierService);
           setCvdItinerary(inCarrierService.getSrvcItinerary());
       }
   }

  public void startTrackingFieldChanges(MetafieldId[] inFields)
  {
    // Records the listed fields now; a second call replaces the earlier tracker.
    _tracker = new FieldChangeTracker(this, inFields);
  }

  @Nullable
  public FieldChanges endTrackingFieldChanges()
  {
    // Without a prior startTrackingFieldChanges this returns null; otherwise it returns the
    // changes since then and clears the tracker.
    if (_tracker == null)
        return null;
    FieldChanges changes = _tracker.getChanges(this);
    _tracker = null;
    return changes;
  }

  public BizFieldList getBizFieldList()
  {
    BizFieldList fieldList = new BizFieldList();
    // The railroad field is the only one tied to a business role, RAILROAD.
    fieldList.add(RailField.RVDTLS_R_R, BizRoleEnum.RAILROAD);
    return fieldList;
  }

  private MessageTranslator getMessageTransaltor()
  {
    // The translator comes from the portal bean for the thread user's locale.
    IMessageTranslatorProvider translatorProvider =
        (IMessageTranslatorProvider)PortalApplicationContext.getBean("messageTranslatorProvider");
    return translatorProvider.getMessageTranslator(ContextHelper.getThreadUserContext().getUserLocale());
  }

	/**
	 * Set only between startTrackingFieldChanges and endTrackingFieldChanges; null otherwise.
	 */
	private FieldChangeTracker _tracker;
	private static final Logger LOGGER = Logger.getLogger(TrainVisitDetails.class);
}
