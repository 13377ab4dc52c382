/*
 * Imports a train visit from an SNX XML element. It finds or creates the train visit details,
 * keyed by the carrier visit id in a facility, and copies optional attributes onto them. It then
 * attaches inbound and outbound railcar visits, estimated move counts, flex fields and flags, and
 * last applies the visit phase. When validate-phase is true, field changes are tracked from before
 * the attributes are copied until the phase step. There, the tracked changes, minus those whose
 * values did not really change, go with the phase advance to the rail manager bean, and every
 * normal path that started tracking ends it.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.CarrierVisitPhaseRules;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jfree.util.ObjectUtilities;

public class SnxTrainVisitImporter extends AbstractSnxEntityImporter implements SnxTrainVisitBase {
	private static final String TV_DEP_VISIT_PHASE = "DEPARTED";

	@Override
	public void parseElement(Element inElement) throws BizViolation {
		recordIdentifier(inElement, "id");
		
		// Defaults to false, so unless the element asks for validation a visit-phase attribute is
		// written straight onto the carrier visit phase field.
		Boolean validatePhase = (Boolean)getOptionalAttributeValue(inElement, "validate-phase", Boolean.class, Boolean.FALSE);

		// The wrapper also records whether the details were just created, which decides below
		// which attributes are copied and whether a phase may be applied.
		SnxEntity tvdImport = findOrCreateTrainVisitDetails(inElement);

		TrainVisitDetails tvd = (TrainVisitDetails)tvdImport.getEntity();

		if (tvd != null) {

			//
			// Link the carrier visit back to its train visit details; for an existing tvd
			// the carrier visit may not know about it.
			//
			tvd.getCvdCv().setFieldValue(ArgoField.CV_CVD, tvd);
      // Tracking must start before any setter below runs, so that every attribute copied in this
      // import is captured in the changes later handed to the rail manager with the phase advance.
      if (validatePhase) {
          tvd.startTrackingFieldChanges(RailCompoundField.ADVANCE_VISIT);
      }

			// A newly created visit already received service, railroad and direction through
			// createTrainVisit, so these three are only copied onto an existing visit.
			if (tvdImport.isUpdatingEntity()) {
				setOptionalProperty(inElement, "service-id", tvd, RailCompoundField.RVDTLS_SERVICE);
				setOptionalProperty(inElement, "rr-id", tvd, RailField.RVDTLS_R_R);
				setOptionalProperty(inElement, "direction", tvd, RailField.RVDTLSD_DIRECTION);
			}
			setOptionalProperty(inElement, "is-dray-off", tvd, RailField.RVDTLS_IS_DRAY_OFF);
            // Set visit-phase-comment.
            setOptionalProperty(inElement, "visit-phase-comment", tvd, RailField.RVDTLS_VISIT_PHASE_COMMENT);
            setOptionalProperty(inElement, "ETA", tvd, RailCompoundField.RVDTLS_E_T_A);
            setOptionalProperty(inElement, "ETD", tvd, RailCompoundField.RVDTLS_E_T_D);
            setOptionalProperty(inElement, "ATA", tvd, RailCompoundField.RVDTLS_A_T_A);
            setOptionalProperty(inElement, "ATD", tvd, RailCompoundField.RVDTLS_A_T_D);
			setOptionalProperty(inElement, "in-call-number", tvd, RailCompoundField.RVDTLS_IN_CALL_NUMBER);
			setOptionalProperty(inElement, "out-call-number", tvd, RailCompoundField.RVDTLS_OUT_CALL_NUMBER);
			setOptionalProperty(inElement, "time-start-work", tvd, RailCompoundField.RVDTLS_TIME_START_WORK);
			setOptionalProperty(inElement, "time-end-work", tvd, RailCompoundField.RVDTLS_TIME_END_WORK);
			setOptionalProperty(inElement, "time-begin-receive", tvd, RailCompoundField.RVDTLS_TIME_BEGIN_RECEIVE);
			setOptionalProperty(inElement, "notes", tvd, RailCompoundField.RVDTLS_NOTES);
			setOptionalProperty(inElement, "next-facility", tvd, RailCompoundField.RVDTLS_NEXT_FACILITY);
	
			// Children are looked up in the namespace of the train visit element itself, so
			// railcar elements in another namespace are not seen.
			extractInboundRailcar(inElement.getChildren("inbound-railcar", inElement.getNamespace()), tvd);
			extractOutboundRailcar(inElement.getChildren("outbound-railcar", inElement.getNamespace()), tvd);
	
			Element moveCountElement = inElement.getChild("est-move-count", inElement.getNamespace());
			if (moveCountElement != null) {
				parseMoveCountElement(moveCountElement, tvd);
			}
			
			parseCustomDynamicFlexFields(tvd, inElement);
			parseFlagsElement(inElement, tvd);
            // The visit phase is only applied to an existing visit; with phase validation it is
            // advanced through the rail manager instead of being set directly.
            getOptionalAttributeString(inElement, "visit-phase", null);
            if (tvdImport.isUpdatingEntity()) {
                CarrierVisitPhaseEnum newPhase = (CarrierVisitPhaseEnum)
						getOptionalAttributeValue(inElement, "visit-phase", CarrierVisitPhaseEnum.class, null);
				if (newPhase != null) {
                    if (validatePhase) {
                        // Checks the transition from the carrier visit's current phase to the
                        // requested one before tracking ends or anything is advanced.
                        CarrierVisitPhaseRules.validatePhase(ContextHelper.getThreadUserContext(),
                                tvd.getCvdCv().getCvVisitPhase(), newPhase);
                        FieldChanges changes = tvd.endTrackingFieldChanges();
                        // Unchanged entries are dropped so that the rail manager receives only
                        // attributes whose values actually differ.
                        removeUnchangedFields(changes);
                        RailManager rm = (RailManager) Roastery.getBean("railManager");
                        rm.advancePhase(tvd, newPhase, changes);
                    }
                    else {
                        setOptionalProperty(inElement, "visit-phase", tvd, RailCompoundField.CVD_CV_PHASE);
                    }
                } else if (validatePhase) {
                    // No phase was requested, but tracking is still ended so none stays open on
                    // the details.
                    tvd.endTrackingFieldChanges();
                }
            } else if (validatePhase) {
                tvd.endTrackingFieldChanges();
            }

        }

	}

    /**
     * Copies up to four estimated move counts from the est-move-count child; each absent attribute
     * leaves its field as it was.
     */
    private void parseMoveCountElement(Element inMoveCountElement, TrainVisitDetails inTvd) throws BizViolation {
		
		setOptionalProperty(inMoveCountElement, "bbk-discharge", inTvd, RailCompoundField.RVDTLS_ESTMC_BBKDISCH);
		setOptionalProperty(inMoveCountElement, "bbk-load", inTvd, RailCompoundField.RVDTLS_ESTMC_BBKLOAD);
		setOptionalProperty(inMoveCountElement, "discharge", inTvd, RailCompoundField.RVDTLS_ESTMC_DISCHARGE);
		setOptionalProperty(inMoveCountElement, "load", inTvd, RailCompoundField.RVDTLS_ESTMC_LOAD);
	}
	
	private void extractInboundRailcar(List inRailcarElements, TrainVisitDetails inTvd) throws BizViolation {
		extractRailcarVisit(inRailcarElements, inTvd, inTvd.getRvdtlsInboundRailcarVisits(), "in-seq", false);
	}

	private void extractOutboundRailcar(List inRailcarElements, TrainVisitDetails inTvd) throws BizViolation {
		extractRailcarVisit(inRailcarElements, inTvd, inTvd.getRvdtlsOutboundRailcarVisits(), "out-seq", true);
	}

	/**
	 * For each railcar element, the required visit-id is the key. An unknown template type id
	 * aborts the import with a violation. The railcar is found or created under the visit's
	 * railroad, and an existing railcar visit from the given set with the same id is reused;
	 * otherwise a new one is assigned, outbound or inbound by inIsOutBound, with the optional
	 * sequence, which may be null. The found or new visit then gets inspection, damage, spotting
	 * and disconnect values.
	 */
	private void extractRailcarVisit(List inRailcarElements, TrainVisitDetails inTvd, Set inRailcarVisits,
												  String inSeqAttribute, boolean inIsOutBound) throws BizViolation {
		
		for (Object inRailcarElement : inRailcarElements) {
			Element eRailcarVisit = (Element) inRailcarElement;
			
			String railcarId =  getRequiredAttributeStringValue(eRailcarVisit, "visit-id");
			Long seq = (Long)getOptionalAttributeValue(eRailcarVisit, inSeqAttribute, Long.class, null);
			String rcarTypeId = getOptionalAttributeString(eRailcarVisit, "template-type-id", null);
			
			// Check to see if this type exists
			RailcarType rcarType = null;
			if (rcarTypeId != null) {
				rcarType = RailcarType.findRailcarType(rcarTypeId);
				if (rcarType == null) {
					throw genericViolation("Could not find a Railcar Template Type with id <" + rcarTypeId + ">");
				}
			}
	
			// Find or create the specified railcar.
			
			Railcar railcar = Railcar.findOrCreateRailcarForSnx(railcarId, rcarType, inTvd.getRvdtlsRR());
			
			// Created railcar visit association, if needed
			
			RailcarVisit rcarv = null;
			// With no existing set, the match is skipped and a new railcar visit is always
			// assigned.
			if (inRailcarVisits != null) {
				// Check the list of existing railcar visits to determine if this one is already there. This
				// acts as a type of "find or create operation."
				
				Iterator itr = inRailcarVisits.iterator(); 
				// The loop stops at the first railcar visit whose id equals visit-id.
				while (itr.hasNext() && rcarv == null) {
					RailcarVisit existingVisit = (RailcarVisit)itr.next();
					if (existingVisit.getRcarvId().equals(railcarId)) {
						rcarv = existingVisit;
					}
				}
			}
			if (rcarv == null) {
				if (inIsOutBound) {
					rcarv = inTvd.assignOutboundRailcar(railcar, null, seq);
				} else {
					rcarv = inTvd.assignInboundRailcar(railcar, null, seq);
				}
			}
			
			// Now that I'm guaranteed I have a railcar visit, just update it

			setOptionalProperty(eRailcarVisit, "inspection-status", rcarv, RailField.RCARV_INSPECTION_STATUS);
			Boolean isDamaged = (Boolean) getOptionalAttributeValue(eRailcarVisit, "is-damaged", Boolean.class, null);

			// Only an explicit true or false updates the railcar state; an absent attribute leaves
			// the damage flag untouched.
			if (isDamaged != null) {
                rcarv.getRcarvRailcarState().updateRcarsttIsDamaged(isDamaged);
			}

			setOptionalProperty(eRailcarVisit, "spotting-status", rcarv, RailField.RCARV_SPOTTING_STATUS);
			setOptionalBooleanProperty(eRailcarVisit, "is-disconnected-at-low", rcarv, RailField.RCARV_DISCONNECTED_AT_LOW);
		}
	}
	
	/**
	 * The facility comes from the facility attribute, or from the thread's facility when that is
	 * absent. The carrier visit is found or created for that facility and id, and if no details
	 * resolve from it, new details are created and marked as creating; found details are marked as
	 * updating.
	 */
	private SnxEntity findOrCreateTrainVisitDetails(Element inElement) throws BizViolation {

		String id = inElement.getAttributeValue("id", inElement.getNamespace());
		
		// Need to determine if I have to find or create a train visit details,
		// The key for this is really the id for the corresponding carrier visit. So,
		// I actually have more work to do
		
		Facility facility = (Facility) getOptionalAttributeValue(inElement, "facility", Facility.class, null);
		if (facility == null) {
			facility = ContextHelper.getThreadFacility();
		}

		CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(facility, id);
		TrainVisitDetails tvd = null;

		if (cv != null) {
		  tvd = TrainVisitDetails.resolveTvdFromCv(cv);
		}

		// If no tvd is found
		if (tvd == null) {
			// createTrainVisitDetails looks the carrier visit up again by facility, TRAIN type and
			// id, relying on the visit found or created just above.
			return new SnxEntity(createTrainVisitDetails(inElement), true);
		}

		// Otherwise return the found TVD
		return new SnxEntity(tvd, false);
	}
	
	/**
	 * Defaults are direction INBOUND, the generic railroad, and the service's own itinerary, while
	 * service-id is required. As Java arguments, findOrCreateGenericRailroad and getSrvcItinerary
	 * are evaluated even when rr-id or itinerary-id is present.
	 */
	private TrainVisitDetails createTrainVisitDetails(Element inElement) throws BizViolation {
		String id = inElement.getAttributeValue("id", inElement.getNamespace());
		TrainDirectionEnum direction = (TrainDirectionEnum)getOptionalAttributeValue(inElement, "direction", TrainDirectionEnum.class,  TrainDirectionEnum.INBOUND);
		CarrierService service = (CarrierService) getRequiredAttributeValue(inElement, "service-id", CarrierService.class);
		Railroad rr = (Railroad) getOptionalAttributeValue(inElement, "rr-id", Railroad.class, Railroad.findOrCreateGenericRailroad());
		CarrierItinerary itin = (CarrierItinerary) getOptionalAttributeValue(inElement, "itinerary-id",
																							 CarrierItinerary.class, service.getSrvcItinerary());
		Facility facility = (Facility) getOptionalAttributeValue(inElement, "facility", Facility.class, null);
		if (facility == null) {
			facility = ContextHelper.getThreadFacility();
		}

		CarrierVisit cv = CarrierVisit.findCarrierVisit(facility, LocTypeEnum.TRAIN, id);
		return TrainVisitDetails.createTrainVisit(cv, rr, service, itin, direction, DataSourceEnum.SNX);
	}
	
	/**
	 * Pairs the imported entity with whether it was created by this import; isUpdatingEntity is
	 * simply the negation.
	 */
	private static class SnxEntity {
		private Entity _entity;
		private boolean _creating;
		
		SnxEntity(Entity inEntity, boolean inIsCreating) {
			_entity = inEntity;
			_creating = inIsCreating;
		}
		
		Entity getEntity() {
			return _entity;
		}

		@SuppressWarnings("unused")
		boolean isCreatingEntity() {
			return _creating;
		}
		
		boolean isUpdatingEntity() {
			return !_creating;
		}
		
	}

    /* -----------------------------------------------------------------------
     * Drops field changes whose prior and new values are equal (dates compared by value).
     *
     */
    private void removeUnchangedFields(FieldChanges inChanges) {
        Iterator<FieldChange> itr = inChanges.getIterator();
        while(itr.hasNext()) {
            FieldChange fc = itr.next();
            Object oldValue = fc.getPriorValue();
            Object newValue = fc.getNewValue();

            // The field's mapped class is looked up by field id, so that only Date-typed fields
            // get the value comparison further down.
            Class cls = HiberCache.getFieldClass(fc.getMetafieldId().getFieldId());

            // Two null values count as equal here, so a field that stayed null is dropped too.
            if (ObjectUtilities.equal(oldValue, newValue)) {
                // Removal goes through the iterator so that the change set can be edited while it
                // is being walked; continue skips the date check for an entry already removed.
                itr.remove();
                continue;
            }
            // Date-typed values that fail equals but compare as 0 are also dropped; for example, a
            // java.sql.Timestamp prior value and a plain Date new value for the same instant are
            // not equal under Timestamp.equals, yet compareTo returns 0.
            if (oldValue != null && newValue != null && cls == Date.class && ((Date)oldValue).compareTo((Date)newValue) == 0) {
                itr.remove();
            }
        }
    }


}
