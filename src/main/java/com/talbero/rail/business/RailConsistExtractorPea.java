package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.EdiExtractor;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.SuperContainerAccessor;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.business.model.RailConsistXmlObjectCreator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Builds the rail consist EDI extract. select turns a train's carrier visit into the gkeys of its
 * outbound railcar visits, and extractTransaction builds one consist transaction for one railcar
 * visit.
 */
public class RailConsistExtractorPea extends BaseSessionPea implements EdiExtractor {


	/**
	 * @param inEdiExtractDao gets the cv gkey to extract
	 * @throws BizViolation reports any errors
	 */
	public void select(EdiExtractDao inEdiExtractDao) throws BizViolation {
		// A missing end date is set to the current time, so the extract window always has an upper
		// bound. A date the caller already set is kept.
		Date toDate = inEdiExtractDao.getToDate();
		if(toDate == null) {
			inEdiExtractDao.setToDate(ArgoUtils.timeNow());
		}

		Serializable cvGkey = inEdiExtractDao.getCvGkey();
		CarrierVisit cv = (CarrierVisit)  _hibernateApi.load(CarrierVisit.class, cvGkey);
		if(cv == null) {
			//TODO: design the message
			throw BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_TV_VISIT, null);
		}

		// The carrier visit must resolve to train visit details. Otherwise the extract stops with
		// a violation naming the carrier visit id.
		TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
		if(tvd == null) {
			// TODO: design the message
			throw BizViolation.create(RailPropertyKeys.CAN_NOT_RESOLVE_TV_VISIT, null, cv.getCvId());
		}
		// The cars come back in ascending outbound sequence. The call throws when the train has
		// none, so select never sets an empty key array.
		List rcvs = findObRailcarVisitsOnTrain(tvd);

		Iterator itrRcvGkeys = rcvs.iterator();
		// LinkedHashSet keeps the outbound sequence order and drops any repeated gkey.
		Set setOfRcGkeys = new LinkedHashSet();

		while (itrRcvGkeys.hasNext()) {
			RailcarVisit rcv = (RailcarVisit) itrRcvGkeys.next();
			Long rcvGkey = rcv.getRcarvGkey();
			setOfRcGkeys.add(rcvGkey);
		}

		inEdiExtractDao.setPrimaryKeys(
						 (Serializable[]) setOfRcGkeys.toArray(new Serializable[setOfRcGkeys.size()]));
	}

	/**
	 * Handler class for EDI extracts.
	 * @param inEdiExtractDao - tracking table for the edi extract session
	 * @param inRcvGkey - the railcar visit gkey
	 * @throws BizViolation reports any errors
	 */
	public void extractTransaction(EdiExtractDao inEdiExtractDao, Serializable inRcvGkey) throws BizViolation {
		// The builder is created on the first call only and reused after that, so consists from
		// later railcars in the same session go into the same builder.
		if(inEdiExtractDao.getXmlBuilder() == null) {
			RailConsistXmlObjectCreator railConsistObject = RailConsistXmlObjectCreator.create(inEdiExtractDao);
			inEdiExtractDao.setXmlBuilder(railConsistObject);
		}
		RailConsistXmlObjectCreator railConsistObject = (RailConsistXmlObjectCreator) inEdiExtractDao.getXmlBuilder();

		// A null key is rejected before any load is attempted, and is reported with the
		// no-containers message.
		if(inRcvGkey == null) {
			throw BizViolation.create(RailPropertyKeys.NO_CONTAINERS_ATTACHED_TO_RAILCARVISIT, null, inRcvGkey);
		}
		RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, inRcvGkey);

		// add the rail car ID to the transaction document
		inEdiExtractDao.addKeyword(rcv.getRcarvId());

		TrainVisitDetails rcarvTrainVisitOutbound = rcv.getRcarvTrainVisitOutbound();

		// also the outbound train if it exists
		if(rcarvTrainVisitOutbound != null) {
			inEdiExtractDao.addKeyword(rcarvTrainVisitOutbound.getCvdCv().getCvId());
		}

		//find all units on this rcv
		Set ufvGkeys = findAssociatedUnitsOnRailcar(rcv, inEdiExtractDao.getSavedPredicate(),
						 rcarvTrainVisitOutbound);

		// if the planned flag is set, look for units on WIs that are assigned to this railcarVisit for
		// loading or discharging on the outbound Cv
		if(inEdiExtractDao.isPlannedFlagSet()) {
			// Discharges are removed before loads are added. A unit with pending work of both
			// kinds therefore stays in the set.
			ufvGkeys.removeAll(findUfvGkeysForWiByRail(rcv, WiMoveKindEnum.RailDisch));  // remove units being discharged from rail
			ufvGkeys.addAll(findUfvGkeysForWiByRail(rcv, WiMoveKindEnum.RailLoad)); // add units being loaded onto rail
		}

		// One accessor per unit yard visit. This set is handed to the builder in a single call.
		Set superCtrAccessors = new HashSet();
		for (Iterator it = ufvGkeys.iterator(); it.hasNext();) {
			Serializable ufvGkey = (Serializable) it.next();
			UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
			// use the yard visit for the thread's yard; without a thread yard, take the first yard visit
			UnitYardVisit uyv;
			if (ContextHelper.getThreadYard() == null) {
				List uyvs = ufv.getUfvUyvList();
				if (uyvs == null || uyvs.isEmpty()) {
					// A unit with no yard visits fails the whole railcar transaction; it is not
					// skipped.
					throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_HAS_NO_YARD_VISITS, null, ufv.getUfvUnit().getUnitId(), ufv.getUfvFacility());
				}
				Iterator it1 = uyvs.iterator();
				uyv = (UnitYardVisit) it1.next();
			} else {
				uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
				if (uyv == null) {
					// Every unit on the car needs a visit in the thread's yard, or the transaction
					// fails.
					throw BizFailure.create(InventoryPropertyKeys.UNIT_UYV_NOT_FOUND, null, ufv.getUfvUnit().getUnitId(), ufv.getUfvFacility(), ContextHelper.getThreadYard());
				}
			}

			SuperContainerAccessor sca = new SuperContainerAccessor(uyv);
			superCtrAccessors.add(sca);
		}
		railConsistObject.addRailConsist(superCtrAccessors, null, inEdiExtractDao, inRcvGkey);
		// Both documents are read after the consist is added, so they include this railcar.
		inEdiExtractDao.setTransactionXmlDoc(railConsistObject.getTransactionDocument());
		inEdiExtractDao.setInterchangeXmlDoc(railConsistObject.getXmlObject());
	}

	/**
	 * This matches select, which supplies RailcarVisit gkeys as the primary keys.
	 */
	public Class getExtractorBaseEntityClass() {
		return RailcarVisit.class;
	}


	/**
	 * find outbound railcars for the train visit
	 * @param inRvdtls - train visit details
	 * @return list of rail car visits in outbound sequence order
	 * @throws BizViolation reports any errors
	 */
	public static List findObRailcarVisitsOnTrain(TrainVisitDetails inRvdtls) throws BizViolation {
		// An empty result throws with the train visit id instead of returning an empty list.
		DomainQuery dqOut = QueryUtils.createDomainQuery("RailcarVisit")
						.addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_OUTBOUND, inRvdtls.getCvdGkey()))
						.addDqOrdering(Ordering.asc(RailField.RCARV_OUT_SEQ));
		List rcvs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dqOut);
		if(rcvs.isEmpty()) {
			throw BizViolation.create(RailPropertyKeys.NO_RAILCARS_ATTACHED_TO_TRAINVISIT, null, inRvdtls.getRvdtlsId());
		} else {
			return rcvs;
		}
	}

	/**
	 * find inbound cars on a train visit
	 * @param inRvdtls - train visit details
	 * @return a list of rail car visits
	 * @throws BizViolation reports any errors
	 */
	public static List findIbRailcarGkeysOnTrain(TrainVisitDetails inRvdtls) throws BizViolation {
		// No ordering is applied here, unlike the outbound query. An empty result throws.
		DomainQuery dqIn = QueryUtils.createDomainQuery("RailcarVisit")
						.addDqPredicate(PredicateFactory.eq(RailField.RCARV_TRAIN_VISIT_INBOUND, inRvdtls.getCvdGkey()));
		List rcvs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dqIn);
		if(rcvs.isEmpty()) {
			throw BizViolation.create(RailPropertyKeys.NO_RAILCARS_ATTACHED_TO_TRAINVISIT, null, inRvdtls.getRvdtlsId());
		} else {
			return rcvs;
		}
	}



	/**
	 * find the units associated with the rcv that match the optional preicate
	 * set that is applied
	 * @param inSavedPredicate - predicate set by the user through the extract screen
	 * @return a set of ufv gkeys found on the railcar
	 */
	private Set findAssociatedUnitsOnRailcar(RailcarVisit inRcv, SavedPredicate inSavedPredicate, TrainVisitDetails inRcarvTrainVisitOutbound) {
		// Matching on both the position gkey and the location type keeps only units positioned on
		// this railcar visit.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_GKEY)
						.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inRcv.getRcarvGkey()))
						.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, inRcv.getLocType()));
		// When the car has an outbound train, only units whose actual outbound carrier visit is
		// that train are kept.
		if(inRcarvTrainVisitOutbound != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inRcarvTrainVisitOutbound.getCvdCv().getCvGkey()));
		}
		if(inSavedPredicate != null) {
			PredicateIntf predicate = inSavedPredicate.getExecutablePredicate();
			// A saved predicate with no executable form adds no filter.
			if(predicate != null) {
				dq.addDqPredicate(predicate);
			}
		}
		QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
		// A set, so each ufv gkey appears once however many rows match.
		Set unitsOnRcv = new HashSet();
		int n = result.getCurrentResultCount();
		LOGGER.info("findUnitsOnTrainVisit: for count <" + n + ">");
		for(int i = 0; i < n; i++) {
			Object ob = result.getValue(i, UnitField.UFV_GKEY);
			unitsOnRcv.add(ob);
		}
    return unitsOnRcv;
	}

  /**
   * Find all the UFV gkeys for units on pending work instructions to the given railcarvisit.
   * Specify the kind of work being moved: discharge from rail or load by rail.
   */
  private List findUfvGkeysForWiByRail(RailcarVisit inRcv, WiMoveKindEnum inMoveKind) {

    // Compound path from the work instruction's position to its location id. It is compared with
    // the railcar id for loads.
    final MetafieldId wiPosLocId = MetafieldIdFactory.getCompoundMetafieldId(
            MovesField.WI_POSITION, MovesField.POS_LOC_ID);
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
            .addDqField(UnitField.WI_UFV_GKEY).addDqField(MovesField.WI_WQ_PKEY)
            .addDqPredicate(PredicateFactory.eq(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.TRAIN))
            .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
            .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, inMoveKind));

    // Discharges match on the outbound carrier visit alone. Loads must also be positioned on this
    // railcar's id.
    if (WiMoveKindEnum.RailDisch.equals(inMoveKind)) {
      dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_CARRIER_LOC_ID, inRcv.getOutboundCv().getCvId()));
    } else if (WiMoveKindEnum.RailLoad.equals(inMoveKind)) {
      dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_CARRIER_LOC_ID, inRcv.getOutboundCv().getCvId()));
      dq.addDqPredicate(PredicateFactory.eq(wiPosLocId, inRcv.getRcarvId()));
    }

		QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);

		// The list is presized from the total count. Only the ufv gkey column is kept; the work
		// queue key is logged.
		List ufvGkeys = new ArrayList(qr.getTotalResultCount());
    for (Iterator iterator = qr.getIterator(); iterator.hasNext();) {
      Object[] v = (Object[]) iterator.next(); // element 0 will be ufv gkey; element 1 will be WorkQueue
      ufvGkeys.add(v[0]);
      if (LOGGER.isDebugEnabled())
        LOGGER.debug("findUfvGkeysForWiByRail: wq <"+v[1]+">, wi gkey <"+v[0]+">");
    }
    LOGGER.info("findUfvGkeysForWiByRail: rail visit <"+inRcv+">, move kind <"+inMoveKind.getKey()+">, count <"+ufvGkeys.size()+">");
		return ufvGkeys;

	}

	private static final Logger LOGGER = Logger.getLogger(RailConsistExtractorPea.class);
}
