/*
 * Posts one rail consist EDI transaction to the domain model. It resolves or creates the train
 * visit, the train operator and the rail car owner, the rail car and its active visit, and then
 * posts each container on the car as a unit facility visit. Train and rail car work runs in the
 * caller's session. Each container is then posted in its own required-propagation transaction
 * under the system user context, and a final transaction recomputes incompatibility reasons for
 * the posted visits. Violations gather in the shared posting context and are raised at fixed
 * throwIfAnyViolations checkpoints. A replace message function clears the existing consist only on
 * a context's first transaction.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiRailCar;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.Port;
import com.talbero.argo.RailConsistTransactionDocument;
import com.talbero.argo.RailConsistTransactionsDocument;
import com.talbero.argo.RailRoad;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.IRailcarVisitLocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.BaseUnitEdiPosterPea;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers called here without a definition, such as getBooleanConfigValue, extractRoutingPoint,
 * getUnitFinder, getUnitMngr, the post* field methods and _hibernateApi, come from the supertypes.
 */
public class RailConsistPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

	/**
	 * @return the posted RailcarVisit, or null if no rail car visit could be resolved
	 */
	@Override
	public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject)
			throws BizViolation {
		// When the context carries a business gkey, it names the carrier visit directly, and the
		// lookup by train id further down is skipped.
		CarrierVisit cv = null;
		if (inEdiPostingContext.getBizContextGkey() != null) {
			cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());
		}

		// A null input or a wrong document type fails at once as a BizFailure, not as a queued
		// violation, so nothing is posted.
		if (inXmlObject == null) {
			throw BizFailure.create("null inXmlObject");
		}
		if (!RailConsistTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
			throw BizFailure.create("expected RailConsistTransactionsDocument, but got " + inXmlObject.getClass().getName());
		}

		RailConsistTransactionsDocument railConsistDocument = (RailConsistTransactionsDocument) inXmlObject;
		RailConsistTransactionsDocument.RailConsistTransactions rcts = railConsistDocument.getRailConsistTransactions();
		RailConsistTransactionDocument.RailConsistTransaction[] rctArray = rcts.getRailConsistTransactionArray();
		// Each document must hold exactly one transaction. For example, a document with two
		// transactions fails with the count 2 in the message.
		if (rctArray.length != 1) {
			throw BizFailure.create("expected exactly one RailConsistTransactionDocument, but inXmlObject contained " + rctArray.length);
		}
		RailConsistTransactionDocument.RailConsistTransaction rct = rctArray[0];

		Complex complex = ContextHelper.getThreadComplex();
		String facilityId = rct.getFacilityId();
		Facility facility = null;
		// An empty facility id leaves facility null. The context facility is only replaced when
		// the lookup succeeds, and facility later falls back to the train visit's own facility.
		if (! StringUtils.isEmpty(facilityId)) {
			facility = Facility.findFacility(facilityId, ContextHelper.getThreadComplex());
		}
		if (facility != null) {
			inEdiPostingContext.setFacility(facility);
		}
		EdiTrainVisit ediTrainVisit = rct.getEdiTrainVisit();
		String trainId = ediTrainVisit.getTrainId();

		CarrierVisit inboundCv = null;
		if (cv == null) {
			cv = CarrierVisit.findTrainVisit(complex, facility, trainId);
		}

		// A visit that has details but is canceled, departed, closed or archived only queues a
		// violation here. The posting stops at the checkpoint after rail car resolution. With no
		// visit, or a visit without details, the on-the-fly config decides between creating a
		// train visit and queuing CAN_NOT_RESOLVE_TV_VISIT.
		if (cv != null && cv.getCvCvd() != null) {
			if (CarrierVisitPhaseEnum.CANCELED.equals(cv.getCvVisitPhase()) ||
					CarrierVisitPhaseEnum.DEPARTED.equals(cv.getCvVisitPhase()) ||
					CarrierVisitPhaseEnum.CLOSED.equals(cv.getCvVisitPhase()) ||
					CarrierVisitPhaseEnum.ARCHIVED.equals(cv.getCvVisitPhase())) {
				inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.TV_VISIT_NOT_ACTIVE_STATUS, null, trainId));
			}
		} else {
			Boolean createTvOnFly = getBooleanConfigValue(inEdiPostingContext.getConfigValue(ArgoConfig.RC_CREATE_TRAIN_VISIT_ON_FLY));
			if (createTvOnFly) {
				cv = createTrainVisit(rct.getEdiTrainVisit(), facility);
				if (cv != null) {
					// Storing the new visit's key in the context lets a later call with the same
					// context load it directly at the top of this method.
					inEdiPostingContext.setBizContextGkey(cv.getPrimaryKey());
				}
			} else {
				inEdiPostingContext.addViolation(BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_TV_VISIT, null, trainId));
			}
		}

		postTrainVisitFlexFields(cv, ediTrainVisit.getTrainVisitFlexFields());
		RailRoad ediTrainOperator = ediTrainVisit.getTrainOperator();
		Railroad trainOperator = null;
		// An operator named in the EDI takes priority. It is resolved as a RAILROAD scoped biz
		// unit and then loaded as a Railroad by that unit's gkey. Otherwise the operator already
		// held by the train visit details is used.
		if (ediTrainOperator != null) {
			ScopedBizUnit scopedBizUnit = ScopedBizUnit.resolveScopedBizUnit(ediTrainOperator.getRailRoadCode(), ediTrainOperator.getRailRoadCodeAgency(), BizRoleEnum.RAILROAD);
			if (scopedBizUnit != null) {
				trainOperator = (Railroad) _hibernateApi.load(Railroad.class, scopedBizUnit.getBzuGkey());
			}
		}
		if (trainOperator == null && cv != null) {
			TrainVisitDetails trainVisitDetails = TrainVisitDetails.resolveTvdFromCv(cv);
			trainOperator = trainVisitDetails.getRvdtlsRR();
		}

		RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarVisit rcVisit = rct.getEdiRailCarVisit();
		if (rcVisit == null) {
			throwBizFailure("null ediRailCarVisit");
		}
		EdiRailCar ediRc = rcVisit.getRailCar();

		// The owner is the EDI owner when it resolves, else the train operator. If neither is
		// found, the posting is aborted with RAILCAR_OWNER_NOT_FOUND, thrown directly instead of
		// queued.
		RailRoad ediRcOwner = ediRc.getRailCarOwner();
		Railroad railCarOwner = null;
		if (ediRcOwner != null) {
			railCarOwner = (Railroad) ScopedBizUnit.resolveScopedBizUnit(ediRcOwner.getRailRoadCode(), ediRcOwner.getRailRoadCodeAgency(), BizRoleEnum.RAILROAD);
		}
		if (railCarOwner == null) {
			railCarOwner = trainOperator;
		}
		if (railCarOwner == null) {
			throw BizViolation.create(RailPropertyKeys.RAILCAR_OWNER_NOT_FOUND, null);
		}

		Railcar rc = resolveRailCar(inEdiPostingContext, ediRc, railCarOwner);
		// This checkpoint raises every violation queued so far, including the train visit ones
		// above. A posting with an inactive or unresolved train therefore stops before any rail
		// car visit or unit is touched.
		inEdiPostingContext.throwIfAnyViolations();

		if (facility == null) {
			// With no facility from the EDI, the train visit's facility is used, and it is passed
			// on to every container posting.
			facility = cv.getCvFacility();
		}
		inEdiPostingContext.setTimeZone( ArgoEdiUtils.resolveTimeZoneFromCarrierVisit(cv) );
		RailManager rManager = (RailManager) Roastery.getBean("railManager");
		// The sequence defaults to 0 when absent. A present value is parsed with new Long, so a
		// non-numeric string such as "A1" raises NumberFormatException. The same value is used as
		// the inbound or the outbound sequence, depending on the train direction.
		Long inSeq = 0L;
		XmlAnySimpleType railCarSequence = rct.getEdiRailCarVisit().getRailCarSequence();
		if (railCarSequence != null) {
			inSeq = new Long(railCarSequence.getStringValue());
		}
		// The load port and first discharge port come from the rail car's routing. A port that is
		// absent or does not resolve stays null and is passed on as null to the rail car visit
		// updates.
		RoutingPoint loadPort = null;
		RoutingPoint dischargePort1 = null;
		EdiRouting rcRouting = rcVisit.getRailCarRouting();
		if (rcRouting != null) {
			Port ediLoadPort = rcRouting.getLoadPort();
			Port ediDischargePort1 = rcRouting.getDischargePort1();
			if (ediLoadPort != null) {
				loadPort = RoutingPoint.resolveRoutingPointFromEncoding(ediLoadPort.getPortIdConvention(), ediLoadPort.getPortId());
			}
			if (ediDischargePort1 != null) {
				dischargePort1 = RoutingPoint.resolveRoutingPointFromEncoding(ediDischargePort1.getPortIdConvention(), ediDischargePort1.getPortId());
			}
		}

		VisitDetails cvd = cv.getCvCvd();
		// The visit details are downcast to the train subtype before train-specific fields are
		// written. The ETA is only overwritten when the EDI supplies one.
		TrainVisitDetails tvd = (TrainVisitDetails) HibernateApi.getInstance().downcast(cvd, TrainVisitDetails.class);
		if (isNotEmpty(ediTrainVisit.getEstimatedTimeArrival())) {
			tvd.setFieldValue(ArgoField.CVD_E_T_A, ArgoEdiUtils.parseStringToDate(ediTrainVisit.getEstimatedTimeArrival()));
		}

		tvd.setFieldValue(RailField.RVDTLS_R_R, trainOperator);
		// With no direction in the EDI, the stored direction's key is put into ediTrainDirection,
		// so every string comparison below uses that key.
		String ediTrainDirection = ediTrainVisit.getTrainDirection();
		if (isNotEmpty(ediTrainDirection)) {
			tvd.setFieldValue(RailField.RVDTLSD_DIRECTION, TrainDirectionEnum.getEnum(ediTrainDirection));
		} else {
			ediTrainDirection = tvd.getRvdtlsdDirection().getKey();
		}
		CarrierService carrierService = null;
        // The carrier service is only updated when the EDI id resolves to a service proxy. An
        // absent or unknown id leaves the current service unchanged.
        String carrierServiceId = ediTrainVisit.getCarrierService() != null ? ediTrainVisit.getCarrierService().getCarrierServiceId() : null;
		if (carrierServiceId != null) {
			carrierService = CarrierService.findCarrierServiceProxy(carrierServiceId);
		}
		if (carrierService != null) {
			tvd.updateCarrierService(carrierService);
		}
		HibernateApi.getInstance().saveOrUpdate(tvd);

		// Only an inbound or through train is the inbound carrier for the containers. For any
		// other direction, the complex's generic train visit stands in as the inbound carrier.
		if (TrainDirectionEnum.INBOUND.getKey().equalsIgnoreCase(ediTrainDirection)
				|| TrainDirectionEnum.THROUGH.getKey().equalsIgnoreCase(ediTrainDirection)) {
			inboundCv = cv;
		}
		if (inboundCv == null) {
			inboundCv = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		}

		String msgFunction = getMsgFunction(rct);
		// The replace function is matched case-insensitively, so "x" works as well as "X". The
		// first-transaction flag is cleared after the consist is replaced. Later transactions in
		// the same context therefore add cars to the rebuilt consist and do not clear it again.
		if (isNotEmpty(msgFunction) && MSG_FUNCTION_REPLACE.equalsIgnoreCase(msgFunction)) {
			if (inEdiPostingContext.getIsFirstTransaction()) {
				replaceRailConsist(tvd);
				inEdiPostingContext.setIsFirstTransaction(false);
			}
		}

		RailcarVisit railcarVisit = null;
		boolean skipRailcarCleanup = false;
		// Both the EDI direction string and the stored direction enum are checked, and a match on
		// either one selects the branch.
		if (TrainDirectionEnum.INBOUND.getKey().equalsIgnoreCase(ediTrainDirection)
				|| TrainDirectionEnum.INBOUND.equals(tvd.getRvdtlsdDirection())
				|| TrainDirectionEnum.THROUGH.getKey().equalsIgnoreCase(ediTrainDirection)
				|| TrainDirectionEnum.THROUGH.equals(tvd.getRvdtlsdDirection())) {
			// An active visit of this car at the train's facility is reused as it is, and one is
			// created only when none exists. If the reused visit's inbound train has already
			// arrived, is working or is complete, the unit cleanup and train re-linking below are
			// skipped.
			railcarVisit = rManager.findActiveRailcarVisit(tvd.getCvdCv().getCvFacility(), rc.getRcarId(), false);
			if (railcarVisit != null) {
				CarrierVisit currentIBVisit = railcarVisit.getInboundCv();
				if (currentIBVisit != null &&
						(currentIBVisit.getCvVisitPhase().equals(CarrierVisitPhaseEnum.ARRIVED) ||
								currentIBVisit.getCvVisitPhase().equals(CarrierVisitPhaseEnum.WORKING) ||
								currentIBVisit.getCvVisitPhase().equals(CarrierVisitPhaseEnum.COMPLETE))) {
					skipRailcarCleanup = true;
				}
			} else {
				railcarVisit = findOrCreateActiveRailcarVisit(tvd, null, rc, loadPort, dischargePort1, inSeq, null);
			}
		} else if (TrainDirectionEnum.OUTBOUND.getKey().equalsIgnoreCase(ediTrainDirection)
				|| TrainDirectionEnum.OUTBOUND.equals(tvd.getRvdtlsdDirection())) {
			// For an outbound train, the visit is found or created with the train as its outbound
			// side and the sequence as the outbound sequence. Any other direction leaves
			// railcarVisit null, and the method returns null without posting containers.
			railcarVisit = findOrCreateActiveRailcarVisit(null, tvd, rc, loadPort, dischargePort1, null, inSeq);
		}

		if (railcarVisit != null) {
			// The visit may come from the separate transaction in findOrCreateActiveRailcarVisit,
			// so it is loaded again by gkey into the current session before it is changed.
			railcarVisit = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, railcarVisit.getRcarvGkey());
		}
		RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarVisit.RailCarFlexFields rcFlexfields = rcVisit.getRailCarFlexFields();
		// Each of the eight flex strings is written from the EDI flex block, including ones the
		// block leaves out.
		if (railcarVisit != null && rcFlexfields != null) {
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING01, rcFlexfields.getRcarvFlexString01());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING02, rcFlexfields.getRcarvFlexString02());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING03, rcFlexfields.getRcarvFlexString03());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING04, rcFlexfields.getRcarvFlexString04());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING05, rcFlexfields.getRcarvFlexString05());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING06, rcFlexfields.getRcarvFlexString06());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING07, rcFlexfields.getRcarvFlexString07());
			railcarVisit.setFieldValue(RailField.RCARV_FLEX_STRING08, rcFlexfields.getRcarvFlexString08());
		}

		if (railcarVisit != null) {
			if (!skipRailcarCleanup) {
				  // This first moves the car's pre-yard units back to the generic train when the
				  // car's current direction matches the message. Then the car is re-linked: an
				  // inbound train takes the load port, an outbound train takes the first discharge
				  // port, and a through train takes both.
				  updateAllUfvForCurrentRailcarVisit(railcarVisit, ediTrainDirection);

				if (TrainDirectionEnum.INBOUND.equals(tvd.getRvdtlsdDirection())) {
					railcarVisit.updateInboundTrain(tvd, loadPort, inSeq);
				}
				if (TrainDirectionEnum.OUTBOUND.equals(tvd.getRvdtlsdDirection())) {
					railcarVisit.updateOutboundTrain(tvd, dischargePort1, inSeq);
				}
				if (TrainDirectionEnum.THROUGH.equals(tvd.getRvdtlsdDirection())) {
					railcarVisit.updateInboundTrain(tvd, loadPort, inSeq);
					railcarVisit.updateOutboundTrain(tvd, dischargePort1, inSeq);
				}
			}

			// Destination and origin are only overwritten when the EDI supplies a non-empty value.
			String rcarvDest = rct.getEdiRailCarVisit().getRailCarDestination();
			if (isNotEmpty(rcarvDest)) {
				railcarVisit.updateRcarvDestination(rcarvDest);
			}
			String rcarvOrigin = rct.getEdiRailCarVisit().getRailCarOrigin();
			if (isNotEmpty(rcarvOrigin)) {
				railcarVisit.updateRcarvOrigin(rcarvOrigin);
			}
			HibernateApi.getInstance().saveOrUpdate(railcarVisit);
			// The visit is saved and flushed before the container loop, whose callbacks load it
			// again by gkey.
			HibernateApi.getInstance().flush();

			RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarContainer[] ediRcCntrs = rct.getEdiRailCarContainerArray();
			// Only keys are captured for the callbacks. Each container transaction loads the
			// facility, rail car visit and inbound visit again from these keys and does not reuse
			// the entities loaded here.
			final Long fcyGkey = facility != null ? facility.getFcyGkey() : null;
			final Long rcarGkey = railcarVisit.getRcarvGkey();
			final Long inboundCvGky = inboundCv == null ? null : inboundCv.getCvGkey();
			final List<Serializable> ufvGkeys = new ArrayList<Serializable>();

			for (final RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarContainer rcContainer : ediRcCntrs) {
				// Each container is posted in its own PersistenceTemplatePropagationRequired call
				// under the system user context. A BizViolation from that container is appended to
				// the thread message collector and marked SEVERE. The loop breaks at the first
				// container whose returned collector reports an error, so the containers after it
				// are not posted.
				PersistenceTemplatePropagationRequired template = new PersistenceTemplatePropagationRequired(UserContextUtils.getSystemUserContext());
				MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

					RailcarVisit rcarvisit = rcarGkey == null ? null : RailcarVisit.hydrate(rcarGkey);
					CarrierVisit ibcv = inboundCvGky == null ? null : (CarrierVisit) CarrierVisit.hydrate(inboundCvGky);
					Facility fcy = fcyGkey == null ? null : (Facility) Facility.hydrate(fcyGkey);

					try {
						UnitFacilityVisit ufv = postRailCarContainer(inEdiPostingContext, fcy, rcarvisit, rcContainer, ibcv);
						if (ufv != null) {
							// The gkey is kept for the incompatibility pass after the loop. The
							// cone status is recomputed right after each save, so later containers
							// on the same car see the earlier ones.
							ufvGkeys.add(ufv.getUfvGkey());
							HibernateApi.getInstance().save(ufv);
							determineAndUpdateRailConeStatus(inEdiPostingContext, ufv);
						}
					} catch (BizViolation inBizViolation) {
						ContextHelper.getThreadMessageCollector().appendMessage(inBizViolation);
						inBizViolation.setSeverity(MessageLevel.SEVERE);
					}
                }
				});
				if (mc.hasError()) {
					break;
				}
			}

			// After all containers have been posted, one more transaction loads each recorded
			// visit again. It recomputes incompatibility reasons at the visit's last known
			// position, for the visit and the entities that depend on it.
			PersistenceTemplatePropagationRequired template = new PersistenceTemplatePropagationRequired(UserContextUtils.getSystemUserContext());
			template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                for (Serializable ufvGkey : ufvGkeys) {
                    if (ufvGkey != null) {
                        UnitFacilityVisit ufv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufvGkey);
                        ufv.determineIncompatibilityReasonForAllDependentEntities(ufv.getUfvLastKnownPosition(), true);
                    }
                }
            }
			});

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Successfully Processed the Railconsist message for rail car visit : "+ railcarVisit+ " : mesage function :"+msgFunction);
			}
			// Both returns give the same visit. The result is null only when neither direction
			// branch produced a rail car visit.
			return railcarVisit;
		}

		return railcarVisit;
	}

	/**
	 * @return the UnitFacilityVisit of the unit that was posted on the rail car
	 */
	private UnitFacilityVisit postRailCarContainer(EdiPostingContext inEdiPostingContext, Facility inFacility, RailcarVisit inRailcarVisit,
												   RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarContainer inRcContainer, CarrierVisit inInboundCv)
			throws BizViolation {
		// This flag is passed to gross weight and attached equipment posting.
		boolean isEdiDataSource = DataSourceEnum.EDI_CNST.equals(ContextHelper.getThreadDataSource());
        EdiContainer ediContainer = inRcContainer.getEdiContainer();
		String eqId = ediContainer.getContainerNbr();
		String eqIso = ediContainer.getContainerISOcode();
		String rfrType = ediContainer.getContainerRfrType();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("post rail car container: eqId:ISO = " + eqId + ':' + eqIso);
		}
		Container container = null;

		// A null or blank number is rejected here.
		if (eqId == null || eqId.trim().isEmpty()) {
			throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
		}

		// The ISO type is only checked when SP_VALIDATE_EQ_TYPE is on. Its violation, together
		// with any queued before, is raised at the next checkpoint.
		String isoConfig = inEdiPostingContext.getConfigValue(ArgoConfig.SP_VALIDATE_EQ_TYPE);
		if (getBooleanConfigValue(isoConfig)) {
			verifyIfIsoCodeExists(inEdiPostingContext, eqIso);
		}

		inEdiPostingContext.throwIfAnyViolations();

		// The id is normalised before lookup. For example, " abcu1234567 " becomes "ABCU1234567".
		eqId = StringUtils.upperCase(eqId.trim());

		container = Container.findContainer(eqId);
		EdiOperator ediOperator = ediContainer.getContainerOperator();
		// A container that is new to the system needs an operator in the EDI. An existing
		// container can fall back to its stored equipment operator just below.
		if (container == null && ediOperator == null) {
			throw BizViolation.create(InventoryPropertyKeys.CONTAINER_OPERATOR_REQUIRED, null);
		}

		ScopedBizUnit eqUserScopedBizUnit = null;

		if (ediOperator != null) {
			String lineOperatorId = ediOperator.getOperator();
			String lineOperatorIdAgency = ediOperator.getOperatorCodeAgency();
			eqUserScopedBizUnit = resolveScopedBizUnitForLineOperator(inEdiPostingContext, lineOperatorId, lineOperatorIdAgency);
			inEdiPostingContext.throwIfAnyViolations();
		}

		// When isUnknownLineOperator reports the resolved operator as unknown and the container
		// exists, the container's equipment operator is used instead.
		if (container != null && LineOperator.isUnknownLineOperator(eqUserScopedBizUnit)) {
			eqUserScopedBizUnit = container.getEquipmentOperator();
		}


		EquipType eqType = null;
		try {
			// When the EDI has no reefer type but the equipment type is known and a temperature
			// was sent, the reefer type is copied from the equipment type. Otherwise the EDI
			// reefer code is applied. A violation here is queued and container is set to null,
			// which leads to the UNIT_UFV_NOT_FOUND failure below.
			container = Container.findOrCreateContainer(eqId, eqIso, DataSourceEnum.EDI_CNST);
			eqType = container.getEqEquipType();
			if (isEmpty(rfrType) && (eqType != null) && (ediContainer.getTemperature() != null)) {
				container.setFieldValue(ArgoRefField.EQ_RFR_TYPE, eqType.getEqtypRfrType());
			} else {
				container.setReeferTypeFromEdiCode(rfrType);
			}
		} catch (BizViolation bv) {
			inEdiPostingContext.addViolation(bv);
			container = null;
		}


		String outboundCarrierId = ediContainer.getContainerIntendedOutboundId();
		String outboundCarrierMode = ediContainer.getContainerIntendedOutboundMode();
		CarrierVisit outboundCv = resolveOutboundCv(inEdiPostingContext, outboundCarrierId, outboundCarrierMode, inFacility);

		// if there is no inbound carrier look at the carrier for the current rail car visit
		if (inInboundCv == null && inRailcarVisit != null) {
			inInboundCv = inRailcarVisit.getInboundCv();
		}

		// Get POD and POL, derive category if it is not supplied or not trusted
		String ediCategory = ediContainer.getContainerCategory();
		// This is the facility's routing point, used as the current port when the category is
		// derived.
		RoutingPoint thisPort = inFacility.getFcyRoutingPoint();
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, ediContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, ediContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
		UnitCategoryEnum category;
		String equipCategoryConfig = inEdiPostingContext.getConfigValue(ArgoConfig.RC_EQUIP_CATEGORY);
		boolean isEdiCategoryAccurate = getBooleanConfigValue(equipCategoryConfig);
		// For example, with RC_EQUIP_CATEGORY on and an EDI category whose getEnum is null,
		// category becomes null and then defaults to IMPORT. With the config off, the category is
		// always derived from the ports and the inbound carrier.
		if (isEdiCategoryAccurate && !isEmpty(ediCategory)) {
			category = UnitCategoryEnum.getEnum(ediCategory);
		} else {
			RoutingPoint pots = extractRoutingPoint(inEdiPostingContext, ediContainer.getTransshipPort(), UnitField.UNIT_RTG_POD1);
			category = getUnitMngr().deriveUnitCategory(pol, pod, thisPort, pots, inInboundCv);
		}
		if (category == null) {
			category = UnitCategoryEnum.IMPORT;
		}

		// Get or Create the unit
		final UnitFacilityVisit ufv;
		// A unit is only found or created when both the container and its operator resolved.
		// Otherwise ufv stays null and the posting fails with UNIT_UFV_NOT_FOUND, naming the id
		// and the facility.
		if (container != null && eqUserScopedBizUnit != null) {
			ufv = findOrCreateRailCarUnit(inEdiPostingContext, inFacility, container, eqUserScopedBizUnit, inInboundCv, outboundCv, pod, category, isEdiCategoryAccurate);
		} else {
			ufv = null;
		}

		if (ufv == null) {
			throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, eqId, inFacility);
		}

		final Unit unit = ufv.getUfvUnit();

		// These values record the unit and visit state as it stands before any field in this
		// transaction is posted.
		inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
		inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
		inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
		inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
		inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
		inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
		inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());

		// When the general rule rejects the unit, the visit is returned with no fields posted. The
		// caller still saves it and updates its cone status.
		if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
			return ufv;
		}

		// Position and inbound carriers are only set while the visit's actual inbound train has
		// not arrived, been worked or completed. Once it has, the unit keeps its recorded
		// position.
		boolean actualIBTrainArrived = false;
		CarrierVisit currentUfvIBVisit = ufv.getUfvActualIbCv();
		if (currentUfvIBVisit != null &&
				(currentUfvIBVisit.getCvVisitPhase().equals(CarrierVisitPhaseEnum.ARRIVED) ||
						currentUfvIBVisit.getCvVisitPhase().equals(CarrierVisitPhaseEnum.WORKING) ||
						currentUfvIBVisit.getCvVisitPhase().equals(CarrierVisitPhaseEnum.COMPLETE))) {
			actualIBTrainArrived = true;
		}
		if (!actualIBTrainArrived) {
			String slot = ediContainer.getContainerArrivedPositionSlot();
			if (slot == null) {
				slot = "";
			}
			// A missing slot becomes an empty string. The position is only applied to a visit that
			// is still before the S40 yard state.
			LocPosition pos = LocPosition.createRailcarPosition(inRailcarVisit, slot, "");
			if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
				ufv.updatePositionForArrivingUnit(pos);
			}
			inEdiPostingContext.updateField(unit, InventoryField.UNIT_DECLARED_IB_CV, inInboundCv);
			inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, inInboundCv);
		}

		// Routing gets the order number, so POL and POD can be filled from the booking when the
		// EDI leaves them out.
		postRailConsistRouting(inEdiPostingContext, ufv, ediContainer, inInboundCv, outboundCv, inRcContainer.getOrderNbr(), eqUserScopedBizUnit);

		// EquipmentOrder
		postOrder(inEdiPostingContext, unit, eqUserScopedBizUnit, outboundCv, eqType, inRcContainer.getOrderNbr());

		// Tare Weight
		if (container.isTareWeightUpdateAllowed()) {
			postTareWeight(inEdiPostingContext, container, ediContainer);
		}
		postSafeWeight(inEdiPostingContext, container, ediContainer);
		postEqMaterial(inEdiPostingContext, container, ediContainer);
		// Owner, operator and previous operator are stored on the primary equipment's state, so
		// they are skipped when that state is null.
		EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
		if (eqs != null) {
			postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
            if (eqUserScopedBizUnit != null) {
                postEquipmentOperator(ContextHelper.getThreadDataSource(), container, eqUserScopedBizUnit);
            }
			postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
		}
		postReleaseNbr(inEdiPostingContext, unit, inRcContainer.getReleaseNbr());
		postOnlyLineOperator(inEdiPostingContext, unit, eqUserScopedBizUnit);
		postFreightKind(inEdiPostingContext, unit, ediContainer);
		postGrossWeight(inEdiPostingContext, unit, ediContainer, isEdiDataSource);
		postSpecialStow(inEdiPostingContext, unit, ediContainer);
		// The second call uses the overload that takes the list of special stow instructions.
		postSpecialStow(inEdiPostingContext, unit, ediContainer.getSpecialStowInstructionsList());
		postSeals(inEdiPostingContext, unit, ediContainer);
		postGoodsBase(inEdiPostingContext, unit, inRcContainer.getEdiCommodity());
		postOog(inEdiPostingContext, unit, ediContainer.getDimension());

		postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), ediContainer.getDamageArray());

		postAttachedEquipment(inEdiPostingContext, unit, inRcContainer.getEdiAttachedEquipmentArray(), isEdiDataSource);

		postHazards(inEdiPostingContext, unit, inRcContainer.getEdiHazardArray());

		postReeferRequirements(inEdiPostingContext, unit, ediContainer.getTemperature(), inRcContainer.getEdiCommodity());

		postRequiresPower(inEdiPostingContext, unit, ediContainer);

		postInbond(inEdiPostingContext, unit, ediContainer.getContainerInbondStatus());
		// The same EDI flex block is posted to both the unit and its facility visit.
		postFlexFields(inEdiPostingContext, unit, inRcContainer.getEdiFlexFields());
		postFlexFields(inEdiPostingContext, ufv, inRcContainer.getEdiFlexFields());

		// Violations queued during field posting are raised here, before finalizePosting. A unit
		// with errors is therefore not finalized, and the caller appends the violation to the
		// message collector.
		inEdiPostingContext.throwIfAnyViolations();

		finalizePosting(inEdiPostingContext, unit);

		return ufv;
	}

	/**
	 * Only a visit whose last known position is on a rail car is handled. The rail car location
	 * returns cone statuses keyed by visit gkey, and these can cover other units on the same car.
	 * Each one is loaded, updated, written and flushed separately. A BizViolation is queued on the
	 * context instead of being thrown.
	 */
	private void determineAndUpdateRailConeStatus(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv) {
		LocPosition posOnRailcar = inUfv.getUfvLastKnownPosition();
		if(posOnRailcar != null && LocTypeEnum.RAILCAR.equals(posOnRailcar.getPosLocType())) {
			IRailcarVisitLocation railcarVisit = (IRailcarVisitLocation) posOnRailcar.resolveLocation();
			try {
				Map<Serializable, AtomizedEnum> statusMap =
						railcarVisit.determineConeStatusForInboundCtr(posOnRailcar, inUfv.getUfvGkey());
				if(!statusMap.isEmpty()) {
					for (Map.Entry<Serializable, AtomizedEnum> serializableAtomizedEnumEntry : statusMap.entrySet()) {
						UnitFacilityVisit ufv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(serializableAtomizedEnumEntry.getKey());
						ufv.updateRailConeStatus((RailConeStatusEnum) serializableAtomizedEnumEntry.getValue());
						_hibernateApi.update(ufv);
						_hibernateApi.flush();
					}
				}
			} catch (BizViolation inBizViolation) {
				inEdiPostingContext.addViolation( inBizViolation );
			}
		}
	}

	/**
	 * The id and the mode must both be present, otherwise the result is null. An unknown mode
	 * gives a warning and null. Train and vessel ids that do not resolve fall back to the generic
	 * visit of that mode with a warning. A truck visit is found or created, with the generic truck
	 * visit as fallback. Any other known mode returns null without a warning.
	 */
	@Nullable
	private CarrierVisit resolveOutboundCv(EdiPostingContext inEdiPostingContext, String inCvId, String inCvMode, Facility inFacility)
			throws BizViolation {
		CarrierVisit cv = null;

		if (isNotEmpty(inCvId) && isNotEmpty(inCvMode)) {
			LocTypeEnum locType = LocTypeEnum.getEnum(inCvMode);
			if (locType == null) {
				inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.INFO, null, "carrier mode not supported: " + inCvMode));
				return null;
			}

			Complex complex = ContextHelper.getThreadComplex();

			if (LocTypeEnum.TRAIN.equals(locType)) {
				cv = CarrierVisit.findTrainVisit(complex, inFacility, inCvId);
				if (cv == null) {
					cv = CarrierVisit.getGenericTrainVisit(complex);
					inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.CAN_NOT_RESOLVE_TV_VISIT, null, inCvId));
				}
			} else if (LocTypeEnum.VESSEL.equals(locType)) {
				cv = CarrierVisit.findVesselVisit(inFacility, inCvId);
				if (cv == null) {
					cv = CarrierVisit.getGenericVesselVisit(complex);
					inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.CAN_NOT_RESOLVE_VESSEL_VISIT, null, inCvId));
				}
			} else if (LocTypeEnum.TRUCK.equals(locType)) {
				cv = CarrierVisit.findOrCreateTruckVisitForEdi(inFacility, inCvId);
				if (cv == null)  {
					cv = CarrierVisit.getGenericTruckVisit(complex);
					inEdiPostingContext.addWarning(BizWarning.create(RailPropertyKeys.CAN_NOT_RESOLVE_TRUCK_VISIT, null, inCvId));
				}
			}
		}

		return cv;
	}

	/**
	 * The release number is stored as the routing pin number. The change is made in a callback
	 * handed to updatePropertyGroup for the ROUTING group, so it only happens if the context runs
	 * the callback.
	 */
	private void postReleaseNbr(EdiPostingContext inEdiPostingContext, Unit inUnit, String inReleaseNbr) {
		inEdiPostingContext.updatePropertyGroup(inUnit, PropertyGroupEnum.ROUTING, new ICallBack() {
			public void execute() {
				Routing routing = inUnit.getUnitRouting();
				routing.setRtgPinNbr(inReleaseNbr);
				inUnit.setUnitRouting(routing);
			}
		});
	}


	/**
	 * The lookup order is: the live visit of the active unit at this facility; a carrier match
	 * when the category is not taken from the EDI; a unit from an IFT facility; and finally a new
	 * advised unit. A found visit whose inbound mode is truck and outbound mode is train gets a
	 * new advised unit when it has no time in or already has a time out. While it is in the
	 * facility, the result is null and the caller fails with UNIT_UFV_NOT_FOUND.
	 */
	private UnitFacilityVisit findOrCreateRailCarUnit(EdiPostingContext inEdiPostingContext, Facility inFacility, Container inContainer,
													  ScopedBizUnit inOperator, CarrierVisit inIbCv, CarrierVisit inOutCv,
													  RoutingPoint inPod, UnitCategoryEnum inCategory, boolean inEdiCategoryAccurate)
			throws BizViolation {
		Complex complex = inFacility.getFcyComplex();
		UnitFacilityVisit ufv = null;

		Unit unit = getUnitFinder().findActiveUnit(complex, inContainer);
		if (unit != null) {
			ufv = unit.getUfvForFacilityLiveOnly(inFacility);
		}
		// Check if unit already exists in yard
		if (ufv == null && !inEdiCategoryAccurate) {
			ufv = findUfvByCarrier(inIbCv, inOutCv, inFacility, inContainer, complex);
		}

		// Check for a live unit in an IFT facility and advise it to this facility
		if (ufv == null) {
			ufv = findAndAdviseIftUnit(inEdiPostingContext, complex, inContainer, inFacility, inIbCv, inOutCv);
		}

		// Advised unit does not yet exist, create it
		if (ufv == null) {
			ufv = createNewAdvisedUnit(inFacility, inContainer, inOperator, inIbCv, inOutCv, inPod, inCategory);
		} else {
			LocTypeEnum ibLocType  = ufv.getUfvActualIbCv().getCvCarrierMode();
			LocTypeEnum obLocType  = ufv.getUfvActualObCv().getCvCarrierMode();

			if (LocTypeEnum.TRUCK.equals(ibLocType) && LocTypeEnum.TRAIN.equals(obLocType)) {
				if (ufv.getUfvTimeIn() == null) {
					ufv = createNewAdvisedUnit(inFacility, inContainer, inOperator, inIbCv, inOutCv, inPod, inCategory);
				} else if (ufv.getUfvTimeOut() == null) {
					ufv = null;
				} else {
					ufv = createNewAdvisedUnit(inFacility, inContainer, inOperator, inIbCv, inOutCv, inPod, inCategory);
				}
			}
		}

		return ufv;
	}


	/**
	 * Up to four lookups run in order: by the given inbound visit, live by the given outbound
	 * visit, and then the same two with the generic train visit. Any match is kept only when
	 * isIbCvMatching confirms the given inbound visit. For example, with a null inbound visit the
	 * result is always null.
	 */
	@Nullable
	private UnitFacilityVisit findUfvByCarrier(CarrierVisit inIbCv, CarrierVisit inOutCv,
											   Facility inFacility, Container inContainer, Complex inComplex) {
		UnitFacilityVisit ufv = null;
		if (inIbCv != null) {
			ufv = getUnitFinder().findUfvByIbCarrier(inFacility, inContainer, inIbCv, false);
		}
		if (ufv == null && inOutCv != null) {
			ufv = getUnitFinder().findLiveUfvByObCarrier(inFacility, inContainer, inOutCv);
		}
		if (ufv == null) {
			// these calls are used when a unit has been advised, but the rr car has not yet arrived
			ufv = getUnitFinder().findUfvByIbCarrier(inFacility, inContainer, CarrierVisit.getGenericTrainVisit(inComplex), false);
		}
		if (ufv == null) {
			ufv = getUnitFinder().findLiveUfvByObCarrier(inFacility, inContainer, CarrierVisit.getGenericTrainVisit(inComplex));
		}

		boolean cvMatching = false;
		if (ufv != null) {
			cvMatching = isIbCvMatching(inIbCv, ufv);
		}

		if (!cvMatching) {
			ufv = null;
		}
		return ufv;
	}

	/**
	 * The given visit is compared with the visit's actual inbound carrier, or with the unit's
	 * declared inbound carrier when there is no actual one. If either argument is null, the result
	 * is false.
	 */
	protected boolean isIbCvMatching(CarrierVisit inCarrierVisit, UnitFacilityVisit inExistingUfv) {
		if (inCarrierVisit != null && inExistingUfv != null) {
			CarrierVisit actualCv = inExistingUfv.getUfvActualIbCv();
			if (actualCv != null) {
				return inCarrierVisit.equals(actualCv);
			} else {
				CarrierVisit decIbCv = inExistingUfv.getUfvUnit().getUnitDeclaredIbCv();
				return inCarrierVisit.equals(decIbCv);
			}
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	//////////////////////////  IFT CODE
	////////////////////////////////////////////////////////////////////////////


	@Nullable
	private UnitFacilityVisit findAndAdviseIftUnit(EdiPostingContext inEdiPostingContext, Complex inCpx, Equipment inCtr,
												   Facility inUfvFcy, CarrierVisit inIbCv, CarrierVisit inObCv)
			throws BizViolation {
		UnitFacilityVisit ufv = null;
		List<Facility> iftFcyList = getIftFacilitySetting(inEdiPostingContext, ArgoConfig.RC_USE_UNIT_IN_FACILITIES);
		UnitFacilityVisit adjacentFcyUfv = findLiveUfvByDepartureModes(inCpx, iftFcyList, inCtr, new LocTypeEnum[]{LocTypeEnum.VESSEL});
		if (adjacentFcyUfv != null) {
			Unit unit = adjacentFcyUfv.getUfvUnit();
			ufv = unit.adviseToFacility(inUfvFcy, LocPosition.createLocPosition(inIbCv, null, null), inObCv);
			activateUfv(ufv, inIbCv);
		}
		return ufv;
	}

	/**
	 * The visit is only activated once the inbound visit has moved past the CREATED phase. For a
	 * visit still in CREATED, it stays as adviseToFacility returned it.
	 */
	private void activateUfv(UnitFacilityVisit inUfv, CarrierVisit inIbCv) throws BizViolation {
		if (!CarrierVisitPhaseEnum.CREATED.equals(inIbCv.getCvVisitPhase())) {
			// activate the unit
			inUfv.makeActive();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//////////////////////////  End of IFT CODE
	////////////////////////////////////////////////////////////////////////////

	private UnitFacilityVisit createNewAdvisedUnit(Facility inFacility, Container inCtr, ScopedBizUnit inOperator,
												   CarrierVisit inIbCv, CarrierVisit inOutObCv, RoutingPoint inPod, UnitCategoryEnum inCategory)
			throws BizViolation {
		// The unit manager is given the container's full id and equipment type, the EDI consist
		// data source and the container equipment class.
		return getUnitMngr().findOrCreatePreadvisedUnitEdi(inFacility, inCtr.getEqIdFull(), inCtr.getEqEquipType(), inCtr,
                inCategory, inOperator, inIbCv, inOutObCv, DataSourceEnum.EDI_CNST, null, inPod, EquipClassEnum.CONTAINER);
	}


	/**
	 * BizFailure is thrown without a throws clause here, so it is an unchecked exception. At its
	 * call site, it ends the posting before the rail car element is read.
	 */
	private void throwBizFailure(String inMessage) {
		throw BizFailure.create(inMessage);
	}

	private static final Logger LOGGER = Logger.getLogger(RailConsistPosterPea.class);
	/**
	 * Compared case-insensitively with the transaction's message function to detect a replace
	 * message.
	 */
	private static final String MSG_FUNCTION_REPLACE = "X";

	private String getMsgFunction(RailConsistTransactionDocument.RailConsistTransaction inRCTrans) {
		return inRCTrans.getMsgFunction();
	}

	/**
	 * Units declared on the train are moved first, then the rail car visits are detached from the
	 * train.
	 */
	private void replaceRailConsist(TrainVisitDetails inTVDetails) {
		replaceRailcarContainers(inTVDetails);
		replaceRailcarVisits(inTVDetails);
	}

	private void replaceRailcarVisits(TrainVisitDetails inTVDetails) {

		// For an inbound train, each rail car visit loses its inbound train link. For an outbound
		// train, each loses its outbound link. A through train, or one with no direction, keeps
		// all links.
		TrainDirectionEnum trainDirection = inTVDetails.getRvdtlsdDirection();

		if (TrainDirectionEnum.INBOUND.equals(trainDirection)) {

			Set rcVisitsSet = inTVDetails.getRvdtlsInboundRailcarVisits();
			if (rcVisitsSet != null) {
				replaceRailcarVisitsForIBTrain(rcVisitsSet);  // Detach these rail car visits from the train

			}
		} else if (TrainDirectionEnum.OUTBOUND.equals(trainDirection)) {

			Set rcVisitsSet = inTVDetails.getRvdtlsOutboundRailcarVisits();
			if (rcVisitsSet != null) {
				replaceRailcarVisitsForOBTrain(rcVisitsSet);

			}
		} else if (TrainDirectionEnum.THROUGH.equals(trainDirection)) {

			// nothing is done for a through train
		}

	}


	private void replaceRailcarVisitsForIBTrain(Set inRailcarVisits) {

		// The set is not changed while it is iterated; only a field on each visit is set to null.
		for (Object inRailcarVisit : inRailcarVisits) {
			RailcarVisit rcv = (RailcarVisit) inRailcarVisit;
			rcv.setFieldValue(RailField.RCARV_TRAIN_VISIT_INBOUND, null);
		}

	}

	private void replaceRailcarVisitsForOBTrain(Set inRailcarVisits) {

		for (Object inRailcarVisit : inRailcarVisits) {
			RailcarVisit rcv = (RailcarVisit) inRailcarVisit;
			rcv.setFieldValue(RailField.RCARV_TRAIN_VISIT_OUTBOUND, null);
		}

	}

	/**
	 * On a replace message for an inbound train, moves the units declared on that train that are not yet
	 * in the yard back to the generic train.
	 */
	private void replaceRailcarContainers(TrainVisitDetails inTVDetails) {

		TrainDirectionEnum trainDirection = inTVDetails.getRvdtlsdDirection();

		if (TrainDirectionEnum.INBOUND.equals(trainDirection)) {
			// Every unit declared on this train is checked, but only its live visit at the train's
			// facility is moved.
			List onBoardUnits = getUnitFinder().findAllUnitsByDeclaredIbCarrier(inTVDetails.getCvdCv());
			if (onBoardUnits != null) {
				// One position on the generic train is built and shared by all moved units. Visits
				// at or after the S40 yard state keep their position.
				CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
				LocPosition pos = LocPosition.createTrainPosition(someTrain, "" ,"", null);
				Facility fcy = inTVDetails.getCvdCv().getCvFacility();
				for (Object onBoardUnit : onBoardUnits) {
					Unit unit = (Unit) onBoardUnit;
					UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(fcy);
					if (ufv != null && ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
						ufv.updatePositionForArrivingUnit(pos);
					}
				}
			}
		}
	}

	/**
	 * The car's current direction is taken from its inbound train details when it has them,
	 * otherwise from its outbound ones. Units are only moved when that direction's key matches the
	 * EDI direction, ignoring case. For example, a car on an inbound train that receives an
	 * inbound message has its pre-yard units moved to the generic train before it is re-linked. A
	 * car with no train link leaves its units where they are.
	 */
	public void updateAllUfvForCurrentRailcarVisit(RailcarVisit inRailCarVisit, String inEdiTrainDirection) {

		TrainVisitDetails inboundTVD = inRailCarVisit.getRcarvTrainVisitInbound();
		TrainVisitDetails outboundTVD = inRailCarVisit.getRcarvTrainVisitOutbound();

		TrainDirectionEnum existingRcDirection = null;

		if (inboundTVD != null) {
			existingRcDirection = inboundTVD.getRvdtlsdDirection();
		} else if (outboundTVD != null) {
			existingRcDirection = outboundTVD.getRvdtlsdDirection();
		}

		if (existingRcDirection != null && existingRcDirection.getKey().equalsIgnoreCase(inEdiTrainDirection)) {

			// Visits are matched on position location id equal to the rail car visit id, with no
			// filter on facility or transit state in the query. The transit state is checked in
			// the loop.
			DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_ID, inRailCarVisit.getRcarvId()));
			List onBoardUFVs = _hibernateApi.findEntitiesByDomainQuery(dq);
			CarrierVisit genTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
			LocPosition genTrainPos = LocPosition.createTrainPosition(genTrain,"","",null);
			for (ListIterator ufvListItr = onBoardUFVs.listIterator(); ufvListItr.hasNext(); ) {
				UnitFacilityVisit ufv = (UnitFacilityVisit)ufvListItr.next();
				if (ufv != null && ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
					ufv.updatePositionForArrivingUnit(genTrainPos);
				}
			}
		}
	}

	protected void postRailConsistRouting(EdiPostingContext inEdiPostingContext, final UnitFacilityVisit inUfv, EdiContainer inEdiContainer,
				CarrierVisit inIbCv, CarrierVisit inObCv, String inOrderNbr, ScopedBizUnit inScopedBizUnit)
			throws BizViolation {
		final CarrierVisit outboundCv = inObCv; // final copy for use in the callback
		final Unit unit = inUfv.getUfvUnit();
		Facility facility = inUfv.getUfvFacility();
		Complex complex = facility.getFcyComplex();
		RoutingPoint thisPort = facility.getFcyRoutingPoint();
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
		RoutingPoint pots = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getTransshipPort(), UnitField.UNIT_RTG_POD1);
		RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);
		Group group = extractGroupCode(inEdiContainer);
		IArgoEquipmentOrderManager argoOrderMgr;

		// Retrieve POL and POD from order
		if (pol == null || pod == null) {
			argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
			Serializable orderGkey;
			orderGkey = argoOrderMgr.getUniqueBookingGkey(inScopedBizUnit, inOrderNbr, inObCv);
			if (orderGkey != null) {
				ValueObject ordVO = argoOrderMgr.getOrderDetails(orderGkey.toString());
				if (ordVO != null) {
					if (pol == null) {
						Object ordpol = ordVO.getFieldValue(InventoryBizMetafield.EQO_POL_GKEY);
						if (ordpol != null) {
							pol = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, (Serializable) ordpol);
						}
					}
					if (pod == null) {
						Object ordpod = ordVO.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
						if (ordpod != null) {
							pod = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, (Serializable) ordpod);
						}
					}
				}
			}
		}

		CarrierVisit ibCvForUnit = inIbCv;
		CarrierVisit intendedObCarrierVisit;
		CarrierVisit declaredObCarrierVisit;
		// The inbound visit is used here without a null check, so callers must pass one.
		Facility ibCvFac = ibCvForUnit.getCvFacility();
		boolean isFacilityRelay = false;
		UnitCategoryEnum category = deriveCategory(inEdiPostingContext, inEdiContainer, pol, pod, thisPort, pots, ibCvForUnit);

		boolean isIbCvForNonOpFac = ibCvFac != null ? ibCvFac.isFcyNonOperational() : false;

		// A through unit leaves on its inbound visit, or on the generic vessel visit when that
		// visit's facility is non-operational. A transship unit without an intended outbound visit
		// gets the generic carrier visit as intended and the generic vessel visit as declared.
		// Otherwise both take the EDI outbound visit.
		if (UnitCategoryEnum.THROUGH.equals(category)) {
			if (isIbCvForNonOpFac) {
				intendedObCarrierVisit = CarrierVisit.getGenericVesselVisit(complex);
			} else {
				intendedObCarrierVisit = ibCvForUnit;
			}
			declaredObCarrierVisit = intendedObCarrierVisit;
		} else if (UnitCategoryEnum.TRANSSHIP.equals(category)) {
			if (inUfv.getUfvIntendedObCv() == null) {
				intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisit(complex);
				declaredObCarrierVisit = CarrierVisit.getGenericVesselVisit(complex);
			} else {
				intendedObCarrierVisit = inObCv;
				declaredObCarrierVisit = inObCv;
			}
		} else if (isFacilityRelay) {
			FacilityRelay relay = facility.findFacilityRelayToPoint(pod);
			LocTypeEnum mode = relay == null ? LocTypeEnum.TRUCK : relay.getFcyrelayCarrierModeDefault();
			if (inUfv.getUfvIntendedObCv() == null) {
				intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisitForMode(complex, mode);
				declaredObCarrierVisit = CarrierVisit.getGenericTruckVisit(complex);
			} else {
				intendedObCarrierVisit = inUfv.getUfvIntendedObCv();
				declaredObCarrierVisit = inUfv.getUfvIntendedObCv();
			}
		} else {
			// otherwise the outbound carrier visit is the designated one, or the generic truck visit
			if (inObCv != null) {
				intendedObCarrierVisit = inObCv;
			} else {
				intendedObCarrierVisit = CarrierVisit.getGenericTruckVisit(complex);
			}
			declaredObCarrierVisit = intendedObCarrierVisit;
		}

		// Routing changes are made on the object from getDefensiveCopy, or on a new Routing. They
		// are only attached to the unit inside the updateField callback below.
		Routing unitRouting = inUfv.getUfvUnit().getUnitRouting();
		if (unitRouting == null) {
			unitRouting = new Routing();
		} else {
			unitRouting = unitRouting.getDefensiveCopy();
		}

		// When stopRoutingUpdate is true, nothing is posted: no routing, category or outbound
		// visits.
		if (!inUfv.getUfvUnit().stopRoutingUpdate(inUfv.getUfvUnit().getUnitGkey())) {
			if (opl != null) {
				unitRouting.setRtgOPL(opl);
			}
			if (pol != null) {
				unitRouting.setRtgPOL(pol);
			}
			if (pod != null) {
				unitRouting.setRtgPOD1(pod);
			}
			if (pod2 != null) {
				unitRouting.setRtgPOD2(pod2);
			}
			if (opt1 != null) {
				unitRouting.setRtgOPT1(opt1);
			}
			if (opt2 != null) {
				unitRouting.setRtgOPT2(opt2);
			}
			if (opt3 != null) {
				unitRouting.setRtgOPT3(opt3);
			}

			// The declared visit is only replaced when canUpdateObCv allows it against the
			// outbound visit of the current declared visit.
			CarrierVisit declaredCv = unitRouting.getRtgDeclaredCv();
			if (declaredObCarrierVisit != null && canUpdateObCv(declaredObCarrierVisit, declaredCv == null ? null : declaredCv.getOutboundCv())) {
				unitRouting.setRtgDeclaredCv(declaredObCarrierVisit);
			}
			if (group != null) {
				unitRouting.setRtgGroup(group);
			}

			final Routing finalRouting = unitRouting;
			final UnitCategoryEnum unitCategory = category;
			// The callback sets the routing and category, then declared, actual and intended
			// outbound visits. Each outbound update is guarded by its own canUpdateObCv check, and
			// the intended one also calls updateObCv on the visit.
			inEdiPostingContext.updateField(unit, InventoryField.UNIT_ROUTING, finalRouting, true, new ICallBack() {
				public void execute() {
						unit.setUnitRouting(finalRouting);
					inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, unitCategory, false, null);
					// Update Declared Outbound Carrier Visit
					if (canUpdateObCv(outboundCv, declaredObCarrierVisit)) {
						inEdiPostingContext.updateField(unit, UnitField.UNIT_DECLARED_OB_CV, outboundCv);
					}
					// Update Actual Outbound Carrier Visit
					if (canUpdateObCv(outboundCv, inUfv.getUfvActualObCv())) {
						inEdiPostingContext.updateField(inUfv, InventoryField.UFV_ACTUAL_OB_CV, outboundCv);
					}
					if (canUpdateObCv(intendedObCarrierVisit, inUfv.getUfvIntendedObCv())) {
						inEdiPostingContext.updateField(inUfv, InventoryField.UFV_INTENDED_OB_CV, intendedObCarrierVisit, false, new ICallBack() {
							public void execute() {
								inUfv.updateObCv(intendedObCarrierVisit);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Unlike the inline check in postRailCarContainer, a trusted-category config with an empty EDI
	 * category throws CONTAINER_CATEGORY_REQUIRED here instead of deriving one. A null result from
	 * either path becomes IMPORT.
	 */
	private UnitCategoryEnum deriveCategory(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, RoutingPoint inPol, RoutingPoint inPod,
											RoutingPoint inCurrentPort, RoutingPoint inTranPort, CarrierVisit inCv) throws BizViolation {
		UnitCategoryEnum category;
		String containerCategory = inEdiContainer.getContainerCategory();
		String equipCategoryConfig = inEdiPostingContext.getConfigValue(ArgoConfig.RC_EQUIP_CATEGORY);
		if (getBooleanConfigValue(equipCategoryConfig)) {
			if (isEmpty(containerCategory)) {
				throw BizViolation.createFieldViolation(InventoryPropertyKeys.CONTAINER_CATEGORY_REQUIRED, null, null, containerCategory);
			}
			category = UnitCategoryEnum.getEnum(containerCategory);
		} else {
			category = getUnitMngr().deriveUnitCategory(inPol, inPod, inCurrentPort, inTranPort, inCv);
		}
		return category == null ? UnitCategoryEnum.IMPORT : category;
	}

	/**
	 * The facility must be known, and the train operator must resolve, otherwise a violation is
	 * thrown. A missing or unknown direction defaults to INBOUND, and null is passed for the two
	 * remaining arguments.
	 */
	private CarrierVisit createTrainVisit(EdiTrainVisit inEdiTrainVisit, Facility inFacility) throws BizViolation {
		throwViolationIfNull(inFacility, RailPropertyKeys.FACILITY_ID_MISSING);
		Railroad railRoad = getRailRoad(inEdiTrainVisit.getTrainOperator());
		String trainId = inEdiTrainVisit.getTrainId();
		TrainDirectionEnum directionEnum = TrainDirectionEnum.getEnum(inEdiTrainVisit.getTrainDirection());
		if (directionEnum == null) {
			directionEnum = TrainDirectionEnum.INBOUND;
		}
			TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(inFacility, trainId, railRoad, null, null, directionEnum);
			return tvd.getCvdCv();
	}

	/**
	 * The result is either the Railroad or a thrown violation: TRAIN_OPERATOR_MISSING when no code
	 * is given, or TRAIN_OPERATOR_NOT_FOUND with the code and agency when the code does not
	 * resolve.
	 */
	@Nullable
	private Railroad getRailRoad(RailRoad inEdiRailRoad) throws BizViolation {
		if (inEdiRailRoad != null && isNotEmpty(inEdiRailRoad.getRailRoadCode())) {
            ScopedBizUnit scopedBizUnit = ScopedBizUnit.resolveScopedBizUnit(inEdiRailRoad.getRailRoadCode(), inEdiRailRoad.getRailRoadCodeAgency(), BizRoleEnum.RAILROAD);
            if (scopedBizUnit != null) {
                return (Railroad) _hibernateApi.downcast(scopedBizUnit, Railroad.class);
			} else {
				throw BizViolation.create(RailPropertyKeys.TRAIN_OPERATOR_NOT_FOUND, null, inEdiRailRoad.getRailRoadCode(), inEdiRailRoad.getRailRoadCodeAgency());
			}
		} else {
			throw BizViolation.create(RailPropertyKeys.TRAIN_OPERATOR_MISSING, null);
		}
	}

	/**
	 * Id and type are trimmed. An unknown type falls back to the default type when
	 * RC_USE_DEFAULT_RAILCAR_TYPE is on, otherwise the posting stops with
	 * CAN_NOT_RESOLVE_CAR_TYPE, using "" for null values. An existing car is reused without
	 * changing its type or owner here. A new car gets the resolved type and owner.
	 */
	private Railcar resolveRailCar(EdiPostingContext inEdiPostingContext, EdiRailCar inEdiRc, Railroad inRailCarOwner) throws BizViolation {
        String rcId = inEdiRc.getRailCarId() != null ? inEdiRc.getRailCarId().trim() : null;
		String ediRcTypeStr = inEdiRc.getRailCarType() != null ? inEdiRc.getRailCarType().trim() : null;
		RailcarType railcarType = RailcarType.findRailcarType(ediRcTypeStr);
		if (railcarType == null) {
			Boolean userDefaultCarTypeFlag = getBooleanConfigValue(inEdiPostingContext.getConfigValue(ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE));
			if (userDefaultCarTypeFlag) {
				railcarType = RailcarType.getDefaultRailcarType();
			}
		}
		if (railcarType == null) {
			inEdiPostingContext.addViolation(
					BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_CAR_TYPE, null, ediRcTypeStr == null ? "" : ediRcTypeStr, rcId == null ? "" : rcId));
			inEdiPostingContext.throwIfAnyViolations();
		}
		Railcar rc = Railcar.findRailcar(rcId);

		if (rc == null) {
			rc = Railcar.findOrCreateRailcar(rcId, railcarType, inRailCarOwner);
		}
		RailManager rManager = (RailManager) Roastery.getBean("railManager");
        // When UPDATE_RAILCAR_TYPE is on and a type resolved, the car's template type is updated
        // from the raw EDI type string, even when the default type was used.
        Boolean isUpdateRailcarType = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.UPDATE_RAILCAR_TYPE);
        if (railcarType != null && isUpdateRailcarType) {
            rManager.updateRcarRailcarTemplateType(rcId, ediRcTypeStr);
        }
		return rc;
	}


	/**
	 * At both call sites above, exactly one of the two train visits is non-null, paired with its
	 * own sequence: inbound with the inbound sequence, or outbound with the outbound sequence.
	 */
	private RailcarVisit findOrCreateActiveRailcarVisit(final TrainVisitDetails inInboundTrainVisit, final TrainVisitDetails inOutboundTrainVisit, final Railcar inRc, final RoutingPoint inLoadPort, final RoutingPoint inDischargePort1, final Long inInboundSeq, final Long inOutboundSeq) {
		// The callback cannot assign locals of this method, so one-element arrays carry the visit
		// and any BizFailure out of the transaction. A BizFailure is rethrown here, after the
		// transaction has ended. Any other exception is logged and then rethrown the same way as
		// a BizFailure.
		final RailcarVisit[] railcarVisit = new RailcarVisit[1];
		final BizFailure[] bizFailure = new BizFailure[1];
		// This uses PersistenceTemplate, not the propagation-required variant that the container
		// postings use.
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
					RailManager rManager = (RailManager) Roastery.getBean("railManager");
					railcarVisit[0] = rManager.findOrCreateActiveRailcarVisit(inInboundTrainVisit, inOutboundTrainVisit, inRc, inLoadPort, inDischargePort1, inInboundSeq, inOutboundSeq);
				} catch (BizFailure e) {
					bizFailure[0] = e;
				} catch (Exception ex) {
					LOGGER.error("RailConsistPOsterPea: exception in findOrCreateActiveRailcarVisit: " + ex);
					bizFailure[0] = BizFailure.create("exception in findOrCreateActiveRailcarVisit: " + ex);
				}

            }
        });
		if (bizFailure[0] != null) {
			throw bizFailure[0];
		}
		return railcarVisit[0];
	}

}
