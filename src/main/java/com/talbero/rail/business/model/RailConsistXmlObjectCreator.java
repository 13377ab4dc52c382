/*
 * Builds a rail consist EDI XML document from a railcar visit and the containers on it. One
 * instance holds one growing document, and each addRailConsist call appends a transaction to it. A
 * call fills the interchange header, the train visit, the facility and the next facility from the
 * carrier visit whose key the extract DAO holds, then the railcar visit from the given key, and
 * finally one container entry per container accessor. The container helpers read the current
 * accessor and container entry from instance fields set just before them, so they only work inside
 * that loop. The load and next facility are also fields: the train-visit step finds them and the
 * facility steps that follow read them.
 */
package com.talbero.rail.business.model;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.Dimension;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiFlexFields;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.EdiNextFacility;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiOwner;
import com.talbero.argo.EdiRailCar;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiWayBill;
import com.talbero.argo.Interchange;
import com.talbero.argo.OrganizationCodes;
import com.talbero.argo.Port;
import com.talbero.argo.PortCodes;
import com.talbero.argo.RailConsistTransactionDocument;
import com.talbero.argo.RailConsistTransactionsDocument;
import com.talbero.argo.RailRoad;
import com.talbero.argo.Temperature;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ISuperContainerAccessor;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.UnLocCode;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.Atom;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.units.SuperContainerAccessor;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarDetails;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.Railroad;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * getXmlObject returns the whole document with every transaction added so far, while
 * getTransactionDocument wraps only the most recent transaction.
 */
public class RailConsistXmlObjectCreator {

	public static RailConsistXmlObjectCreator create(EdiExtractDao inEdiExtractDao) {
		return new RailConsistXmlObjectCreator(inEdiExtractDao);
	}

	/**
	 * Copies the interchange number, batch number, recipient id and sender id from the DAO once,
	 * as strings. Every later addRailConsist call reuses them, so changes made to the DAO
	 * afterwards are not seen here. The batch number becomes each transaction's message reference
	 * number.
	 */
	public RailConsistXmlObjectCreator(EdiExtractDao inOutEdiExtractDao) {
		_interchangeNbr = inOutEdiExtractDao.getInterchangeNbr();
		_msgReferenceNbr = inOutEdiExtractDao.getBatchNbr();
		_recipientId = inOutEdiExtractDao.getInterchangeRecipientId();
		_senderId = inOutEdiExtractDao.getInterchangeSenderId();
	}

	/**
	 * Returns the root document holding every transaction that addRailConsist has appended on this
	 * instance. Before the first call it holds only an empty transactions element.
	 */
	public RailConsistTransactionsDocument getXmlObject() {
		return _railConsistXmlObject;
	}

	/**
	 * Wraps only the transaction from the latest addRailConsist call in a new single-transaction
	 * document. Calling it before the first addRailConsist passes a null transaction to the
	 * setter.
	 */
	public RailConsistTransactionDocument getTransactionDocument() {
		RailConsistTransactionDocument doc = RailConsistTransactionDocument.Factory.newInstance();
		doc.setRailConsistTransaction(_railConsistTransaction);
		return doc;
	}

	/**
	 * Appends one transaction for a railcar visit and its containers, in a fixed order. The DAO
	 * must be stored before addEdiTrainVisit reads the carrier visit key and the time zone from
	 * it. addEdiTrainVisit must run before the two facility steps because it sets the load and
	 * next facility fields they read. The produced time is the event time, or the DAO's end date
	 * when there is no event, expressed in the DAO's time zone.
	 */
	public void addRailConsist(
			Collection inSuperCtrAccessors,
			Event inEvent,
			EdiExtractDao inEdiExtractDao,
			Serializable inRcvGkey) throws BizViolation {
		_railConsistTransaction = _railConsistTransactions.addNewRailConsistTransaction();
		_railConsistTransaction.addNewEdiTrainVisit();
		_railCarVisit = _railConsistTransaction.addNewEdiRailCarVisit();
		// The message function is the string form of _task, or an empty string while _task is
		// null.
		_railConsistTransaction.setMsgFunction(_task == null ? "" : String.valueOf(_task));
		Date eventTime;
		if (inEvent != null) {
			eventTime = inEvent.getEventTime();

		} else {
			eventTime = inEdiExtractDao.getToDate();
		}

		TimeZone timeZone = inEdiExtractDao.getTimeZone();
		GregorianCalendar c = new GregorianCalendar(timeZone);
		c.setTime(eventTime);
		_railConsistTransaction.setMsgProducedDateTime(c);

		// Numbers transactions within one extract. A null count on the DAO starts at 1, otherwise
		// the count is incremented, so 5 becomes 6. The new value is written back, so the next
		// call on the same DAO continues from it.
		Long transactionSetNbr = inEdiExtractDao.getTransactionSetNbr();
		transactionSetNbr = transactionSetNbr == null ? 1 : transactionSetNbr + 1;
		_railConsistTransaction.setTransactionSetNbr(String.valueOf(transactionSetNbr));
		inEdiExtractDao.setTransactionSetNbr(transactionSetNbr);

		_ediExtractDao = inEdiExtractDao;
		_railConsistTransaction.setMsgReferenceNbr(String.valueOf(_msgReferenceNbr));
		// Must follow setMsgProducedDateTime, because the header reads that value back to decide
		// whether to stamp a date and time.
		addInterchangeHeader();
		addEdiTrainVisit();
		addEdiFacilityId();
		addEdiFacility();
		addEdiNextFacility();
		addEdiRailCarVisit(inRcvGkey);

		// Nulls in the collection are skipped, and any other element must be a
		// SuperContainerAccessor or the cast fails. _railConsist points at each element in turn,
		// and every container helper reads it rather than taking it as an argument. After the loop
		// it still holds the last element.
		for (Object inSuperCtrAccessor : inSuperCtrAccessors) {
			_railConsist = (SuperContainerAccessor) inSuperCtrAccessor;
			if (_railConsist != null) {
				addEdiRailCarContainer(_railConsist);
			}
		}
	}


	/**
	 * Sub method to create the Unit
	 *
	 * @param inRailConsist
	 */
	private void addEdiRailCarContainer(ISuperContainerAccessor inRailConsist) {
		// Creates a fresh container entry in the current transaction and stores it in
		// _railCarContainer, which the bundle, hazard, commodity and waybill steps append to.
		// addEdiContainer must run before attachHazard, because attachHazard reads the container
		// element it creates.
		_railCarContainer = _railConsistTransaction.addNewEdiRailCarContainer();
		addEdiContainer();
		attachBundleEquipment();
		attachHazard();
		setCommodity();
		setWayBillDetails();
		addRailCarContainerFlexFields(inRailConsist);
	}

	/**
	 * Fills the interchange block of the current transaction, creating it on first use, with the
	 * number and party ids captured by the constructor.
	 */
	protected void addInterchangeHeader() {
		Interchange interchange = getInterchange();
		interchange.setInterchangeNumber(_interchangeNbr);
		interchange.setInterchangeReceipientId(_recipientId);
		interchange.setInterchangeSenderId(_senderId);

		// Setting the same value of recipientId and senderId to respective recipient and sender
		interchange.setInterchangeReceipient(_recipientId);
		interchange.setInterchangeSender(_senderId);
		// The date and time are set only when the produced time reads back as a Calendar, which
		// addRailConsist stores before this call. They come from the current clock in the JVM
		// default time zone, not from the DAO time zone used for the produced time, so the two can
		// differ by the zone offset.
		Object msgDateTime = _railConsistTransaction.getMsgProducedDateTime();
		if (msgDateTime instanceof Calendar) {
			Calendar dt = (Calendar) msgDateTime;
			//Setting the current date and time instead of using service producing date and time.
			Date currentDate = Calendar.getInstance().getTime();
			// Date and time are formatted separately: a four-digit year, two-digit month and
			// two-digit day joined by hyphens, and a 24-hour clock with seconds.
			SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
			String strCurrentDate = formatterDate.format(currentDate);
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String strCurrentTime = formatterTime.format(currentDate);
			interchange.setDate(strCurrentDate);
			interchange.setTime(strCurrentTime);
		}
	}

	/**
	 * Get-or-create: returns the current transaction's interchange, or adds one, so repeated calls
	 * never add a second.
	 */
	protected Interchange getInterchange() {
		Interchange interchange = _railConsistTransaction.getInterchange();
		if (interchange == null) {
			interchange = _railConsistTransaction.addNewInterchange();
		}
		return interchange;
	}


	/**
	 * Expects _loadFacility to have been set by addEdiTrainVisit in this or an earlier call. The
	 * field is never cleared, so a carrier visit without a facility keeps the previous call's
	 * facility. If no call has set it, the dereference fails with a null pointer.
	 */
	protected void addEdiFacilityId() {
		_railConsistTransaction.setFacilityId(_loadFacility.getFcyId());
	}


	/**
	 * Sub method to add Facility
	 */
	protected void addEdiFacility() {
		// Builds the facility element from the load facility's routing point, reusing any
		// facility, port and port-code elements already present. The port id and UnLoc code come
		// from the point's UnLoc id, with the convention fixed to UNLOCCODE, while the port name
		// is filled with the point id. The Schedule D code is written only when it is not blank,
		// but the Schedule K code is written whenever it is non-null, so an empty K code is still
		// written.
		EdiFacility ediFacility = _railConsistTransaction.getFacility();

		if (ediFacility == null) {
			ediFacility = _railConsistTransaction.addNewFacility();
		}

		Port ediFacilityPort = ediFacility.getFacilityPort();

		if (ediFacilityPort == null) {
			ediFacilityPort = ediFacility.addNewFacilityPort();
		}

		PortCodes ediPortCodes = ediFacilityPort.getPortCodes();
		if (ediPortCodes == null) {
			ediPortCodes = ediFacilityPort.addNewPortCodes();
		}

		RoutingPoint facilityRoutingPoint = _loadFacility.getFcyRoutingPoint();
		ediPortCodes.setSplcCode(facilityRoutingPoint.getPointSplcCode());
		String scheduleDcode = facilityRoutingPoint.getPointScheduleDCode();
		if (StringUtils.isNotBlank(scheduleDcode)) {
			ediPortCodes.setScheduleDCode(scheduleDcode);
		}
		String scheduleKCode = facilityRoutingPoint.getPointScheduleKCode();
		if (scheduleKCode != null) {
			ediPortCodes.setScheduleKCode(scheduleKCode.toString());
		}
		ediPortCodes.setId(facilityRoutingPoint.getPointId());
		ediPortCodes.setUnLocCode(facilityRoutingPoint.getPointUnlocId());
		ediFacilityPort.setPortCodes(ediPortCodes);
		ediFacilityPort.setPortId(facilityRoutingPoint.getPointUnlocId());
		ediFacilityPort.setPortIdConvention("UNLOCCODE");
		ediFacilityPort.setPortName(facilityRoutingPoint.getPointId());
		ediFacility.setFacilityId(_loadFacility.getFcyId());
		ediFacility.setFacilityPort(ediFacilityPort);
		_railConsistTransaction.setFacility(ediFacility);
	}

	/**
	 * Sub method to add Next Facility
	 */
	protected void addEdiNextFacility() {
		// The next facility is optional. Its element is always created and set, but it stays empty
		// while _nextFacility is null. When present it gets the same mapping as addEdiFacility.
		// _nextFacility keeps the value from an earlier call when the current carrier visit has no
		// next facility.
		EdiNextFacility ediNextFacility = _railConsistTransaction.getNextFacility();

		if (ediNextFacility == null) {
			ediNextFacility = _railConsistTransaction.addNewNextFacility();
		}
		if (_nextFacility != null) {
			Port ediFacilityPort = ediNextFacility.getFacilityPort();

			if (ediFacilityPort == null) {
				ediFacilityPort = ediNextFacility.addNewFacilityPort();
			}

			PortCodes ediPortCodes = ediFacilityPort.getPortCodes();
			if (ediPortCodes == null) {
				ediPortCodes = ediFacilityPort.addNewPortCodes();
			}

			RoutingPoint facilityRoutingPoint = _nextFacility.getFcyRoutingPoint();
			ediPortCodes.setSplcCode(facilityRoutingPoint.getPointSplcCode());
			String scheduleDcode = facilityRoutingPoint.getPointScheduleDCode();
			if (StringUtils.isNotBlank(scheduleDcode)) {
				ediPortCodes.setScheduleDCode(scheduleDcode);
			}
			String scheduleKCode = facilityRoutingPoint.getPointScheduleKCode();
			if (scheduleKCode != null) {
				ediPortCodes.setScheduleKCode(scheduleKCode.toString());
			}
			ediPortCodes.setId(facilityRoutingPoint.getPointId());
			ediPortCodes.setUnLocCode(facilityRoutingPoint.getPointUnlocId());
			ediFacilityPort.setPortCodes(ediPortCodes);
			ediFacilityPort.setPortId(facilityRoutingPoint.getPointUnlocId());
			ediFacilityPort.setPortIdConvention("UNLOCCODE");
			ediFacilityPort.setPortName(facilityRoutingPoint.getPointId());
			ediNextFacility.setFacilityId(_nextFacility.getFcyId());
			ediNextFacility.setFacilityPort(ediFacilityPort);

		}

		_railConsistTransaction.setNextFacility(ediNextFacility);
	}


	/**
	 * Sub method to add Edi Container
	 *
	 * @return Edi Container
	 */
	private EdiContainer addEdiContainer() {
		// Adds a new container element under the current container entry; the overload below fills
		// it.
		EdiContainer ediContainer = _railCarContainer.addNewEdiContainer();
		addEdiContainer(ediContainer);
		return ediContainer;
	}

	/**
	 * Reads the identity fields from _railConsist, the accessor of the current loop step, then
	 * delegates the remaining details.
	 */
	private EdiContainer addEdiContainer(EdiContainer inEdiCtr) {
		inEdiCtr.setContainerNbr(_railConsist.getContainerargoEquipmentId());
		inEdiCtr.setContainerISOcode(_railConsist.getContainerargoEquipmentType());
		inEdiCtr.setEquipmentClass(_railConsist.getContainerargoEquipmentClass());
		inEdiCtr.setContainerRfrType(_railConsist.getContainerargoEquipmentRfrType());
		inEdiCtr.setContainerCheckDigit(_railConsist.getContainerargoEquipmentCheckDigit());
		inEdiCtr.setContainerECNNumber(_railConsist.getContainerargoECNNbr());
		addEdiContainerDetails(inEdiCtr);
		return inEdiCtr;
	}

	/**
	 * Sub method to add details like status, comodity, operators, owners, etc. of edi Container
	 *
	 * @param inEdiCtr
	 * @return
	 */
	private EdiContainer addEdiContainerDetails(EdiContainer inEdiCtr) {
		// The line operator comes first, so when no operator is found the exception ends the whole
		// addRailConsist call before any other detail of this container is written. Each later
		// call writes its own part of the container and does not read another call's output.
		setLineOperator(inEdiCtr);
		setCategory(inEdiCtr);
		setPosition(inEdiCtr);
		setGrossWeight(inEdiCtr);
		addVerifiedGrossMass(inEdiCtr);
		setFreightKind(inEdiCtr);
		setRouting(inEdiCtr);
		setReeferRequirements(inEdiCtr);
		setOogDimension(inEdiCtr);
		setOwnershipDetails(inEdiCtr);
		setSealNbrs(inEdiCtr);
		setContainerHeight(inEdiCtr);
		return inEdiCtr;
	}

	/**
	 * A null container is rejected with a BizFailure. A verified gross mass element is added only
	 * for a positive weight; null, zero or negative leaves it out. For example, 28500 gives an
	 * element with weight "28500", plus the entity and verification date as read.
	 */
	private void addVerifiedGrossMass(EdiContainer inEdiContainer) {
		if (inEdiContainer == null) {
			throw BizFailure.create("inEdiContainer object is null");
		}
		Long ediVgmWeight = _railConsist.getContainerargoVGMWeight();
		if (ediVgmWeight != null && ediVgmWeight > 0) {
			EdiVerifiedGrossMass ediVerifiedGrossMass = inEdiContainer.addNewContainerVerifiedGrossMass();
			ediVerifiedGrossMass.setVerifiedGrossWt(String.valueOf(ediVgmWeight));
			ediVerifiedGrossMass.setVgmEntity(_railConsist.getContainerargoVGMEntity());
			ediVerifiedGrossMass.setVgmVerifiedDate(_railConsist.getContainerargoVGMVerifiedDate());
			inEdiContainer.setContainerVerifiedGrossMass(ediVerifiedGrossMass);
		}
	}

	/**
	 * Height is written as its decimal string only when present, and no unit is attached to it.
	 */
	private void setContainerHeight(EdiContainer inEdiContainer) {
		Long height = _railConsist.getContainerargoEquipmentHeight();
		if (height != null) {
			inEdiContainer.setContainerHeight(String.valueOf(height));
		}

	}

	/**
	 * Looks up the carrier visit by the key held in the DAO. With no key, or no visit found, the
	 * train visit element stays as addRailConsist created it and neither facility field changes.
	 * Each facility field is overwritten only when the visit has that facility. Train details are
	 * added only when the carrier mode is TRAIN and the details resolve.
	 */
	protected EdiTrainVisit addEdiTrainVisit() throws BizViolation {
		EdiTrainVisit ediTrainVisit = getEdiTrainVisit();
		Serializable cvGkey = _ediExtractDao.getCvGkey();
		CarrierVisit cv = null;

		if (cvGkey != null) {
			cv = (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, cvGkey);
		}
		if (cv != null) {

			if (cv.getCvFacility() != null) {
				Facility fcy = cv.getCvFacility();
				if (fcy == null) {
					throw new IllegalArgumentException("facility is null");
				}
				_loadFacility = cv.getCvFacility();
			}
			if (cv.getCvNextFacility() != null) {
				Facility nextFcy = cv.getCvNextFacility();
				if (nextFcy == null) {
					throw new IllegalArgumentException("next facility is null");
				}
				_nextFacility = cv.getCvNextFacility();
			}
			if (LocTypeEnum.TRAIN.equals(cv.getCvCarrierMode())) {
				TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
				if (tvd != null) {
					updateTrainVisit(ediTrainVisit, tvd);
				}
			}
		}
		return ediTrainVisit;
	}

	/**
	 * Copies the train id, the operator and the direction. An operator element is added only when
	 * the details have a railroad.
	 */
	private void updateTrainVisit(EdiTrainVisit inEdiTV, TrainVisitDetails inTvd) {
		if (inTvd != null) {
			inEdiTV.setTrainId(inTvd.getRvdtlsId());
			Railroad rr = inTvd.getRvdtlsRR();
			if (rr != null) {
				RailRoad railRoad = inEdiTV.addNewTrainOperator();

				if (rr.getBzuScac() != null) {
					railRoad.setRailRoadCode(rr.getBzuScac());
					railRoad.setRailRoadCodeAgency("SCAC");
				} else if (rr.getBzuBic() != null) {
					railRoad.setRailRoadCode(rr.getBzuBic());
					railRoad.setRailRoadCodeAgency("BIC");
				} else {
					railRoad.setRailRoadCode(rr.getBzuId());
				}
				railRoad.setRailRoadId(rr.getBzuId());

				OrganizationCodes orgCodes = railRoad.addNewOrganizationCodes();
				if (orgCodes != null) {
					orgCodes.setId(rr.getBzuId());
					orgCodes.setBicCode(rr.getBzuBic());
					orgCodes.setScacCode(rr.getBzuScac());
				}

			}
			TrainDirectionEnum dir = inTvd.getRvdtlsdDirection();
			if (dir != null) {
				inEdiTV.setTrainDirection(dir.getKey());
			}

			// The actual times are read from the carrier visit behind the details, and the
			// estimated times from the details themselves. Each is converted to local time in the
			// DAO's time zone and written only when non-null.
			if (inTvd.getCvdCv().getCvATA() != null) {
				inEdiTV.setActualTimeArrival(DateUtil.convertDateToLocalTime(inTvd.getCvdCv().getCvATA(), _ediExtractDao.getTimeZone()));
			}
			if (inTvd.getCvdETA() != null) {
				inEdiTV.setEstimatedTimeArrival(DateUtil.convertDateToLocalTime(inTvd.getCvdETA(), _ediExtractDao.getTimeZone()));
			}
			if (inTvd.getCvdCv().getCvATD() != null) {
				inEdiTV.setActualTimeDeparture(DateUtil.convertDateToLocalTime(inTvd.getCvdCv().getCvATD(), _ediExtractDao.getTimeZone()));
			}
			if (inTvd.getCvdETD() != null) {
				inEdiTV.setEstimatedTimeDeparture(DateUtil.convertDateToLocalTime(inTvd.getCvdETD(), _ediExtractDao.getTimeZone()));
			}

		}

	}

	/**
	 * Loads the railcar visit by the given key and maps its outbound sequence, railcar,
	 * destination, city, state, routing and flex fields. The sequence is written as its decimal
	 * string, so 7 gives "7", and it is left out when null.
	 */
	private void addEdiRailCarVisit(Serializable inRcvGkey) {
		RailcarVisit railcarVisit = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, inRcvGkey);
		Long obRailCarSeq = railcarVisit.getRcarvOutSeq();
		if (obRailCarSeq != null) {
			_railCarVisit.addNewRailCarSequence().setStringValue(Long.toString(obRailCarSeq));
		}
		Railcar railCar = railcarVisit.getRcarvRailcar();
		if (railCar != null) {
			EdiRailCar ediRailCar = getEdiRailCar();
			setEdiRailcar(ediRailCar, railCar);
			setRailRoad(ediRailCar,railCar);
		}

		// The destination string is also the routing point id used to look up city and state. Both
		// come from that point's UnLoc entry and are written only when they are not blank after
		// trimming.
		String dest = railcarVisit.getRcarvDestination();

		if (StringUtils.isNotBlank(dest)) {
			_railCarVisit.setRailCarDestination(dest);
		}

		RoutingPoint routingPoint = RoutingPoint.findRoutingPoint(dest);

		if (routingPoint != null) {
			UnLocCode routingPointUnLoc = routingPoint.getPointUnLoc();
			String placeName = routingPointUnLoc.getUnlocPlaceName();
			if(isNotEmpty(placeName)){
				_railCarVisit.setRailCarCity(placeName);
			}
			String subDiv = routingPointUnLoc.getUnlocSubDiv();
			if(isNotEmpty(subDiv)){
				_railCarVisit.setRailCarState(subDiv);
			}
		}
		setRailcarVisitRouting(railcarVisit);
		addRailCarFlexFields(railcarVisit);
	}

	/**
	 * The routing element is created even when the visit has no discharge point, in which case it
	 * stays empty.
	 */
	private void setRailcarVisitRouting(RailcarVisit inRailcarVisit) {
		EdiRouting routing = _railCarVisit.getRailCarRouting();
		if (routing == null) {
			routing = _railCarVisit.addNewRailCarRouting();
		}
		RoutingPoint dischargePoint = inRailcarVisit.getRcarvDischargePoint();
		if (dischargePoint != null) {
			setPortOfDischarge1(dischargePoint, routing);
		}
	}

	/**
	 * Adds the railcar's owner with the same SCAC, then BIC, then id preference used for the train
	 * operator. Nothing is added when the railcar has no owner.
	 */
	private void setRailRoad(EdiRailCar inEdiRailCar, Railcar inEailCar) {
		Railroad rr = inEailCar.getRcarOwner();
		if (rr != null) {
			RailRoad railRoad = inEdiRailCar.addNewRailCarOwner();
			OrganizationCodes orgCodes;
			if (rr.getBzuScac() != null) {
				railRoad.setRailRoadCode(rr.getBzuScac());
				railRoad.setRailRoadCodeAgency("SCAC");
			} else if (rr.getBzuBic() != null) {
				railRoad.setRailRoadCode(rr.getBzuBic());
				railRoad.setRailRoadCodeAgency("BIC");
			} else {
				railRoad.setRailRoadCode(rr.getBzuId());
			}
			railRoad.setRailRoadId(rr.getBzuId());
			orgCodes = railRoad.addNewOrganizationCodes();
			if (orgCodes != null) {
				orgCodes.setId(rr.getBzuId());
				orgCodes.setBicCode(rr.getBzuBic());
				orgCodes.setScacCode(rr.getBzuScac());
			}
		}
	}


	/**
	 * The railcar id is always written. The railcar type is written only when the template type
	 * exists, and the flat car type also needs railcar details on that type.
	 */
	private void setEdiRailcar(EdiRailCar inEdiRailcar, Railcar inRailcar) {

		inEdiRailcar.setRailCarId(inRailcar.getRcarId());
		RailcarType railcarType = inRailcar.getRcarRailcarTemplateType();
		if(railcarType != null){
			inEdiRailcar.setRailCarType(railcarType.getRcartypId());
			RailcarDetails rcd = railcarType.getRcartypRailcarDetails();
			if(rcd != null){
				inEdiRailcar.setRailCarFlatType(rcd.getRcdFlatCarType().getKey());
			}
		}
	}

	/**
	 * Sub method to get Edi Train Visit
	 *
	 * @return
	 */
	protected EdiTrainVisit getEdiTrainVisit() {
		// Returns the train visit element that addRailConsist already added, so addEdiTrainVisit
		// fills that element rather than creating a second one.
		EdiTrainVisit ediTrainVisit = _railConsistTransaction.getEdiTrainVisit();
		if (ediTrainVisit == null) {
			ediTrainVisit = _railConsistTransaction.addNewEdiTrainVisit();
		}
		return ediTrainVisit;
	}

	protected EdiRailCar getEdiRailCar() {
		// Get-or-create on the current railcar visit, so the railcar id, type and owner all land
		// in one railcar element.
		EdiRailCar ediRailCar = _railCarVisit.getRailCar();
		if (ediRailCar == null) {
			ediRailCar = _railCarVisit.addNewRailCar();
		}
		return ediRailCar;
	}


	/**
	 * Sub method to add Owner Details in Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setOwnershipDetails(EdiContainer inEdiContainer) {
		// Always adds an owner element, whatever the owner value, then copies the CSC expiry,
		// condition and MnR status as read.
		EdiOwner ediOwner = inEdiContainer.addNewContainerOwner();
		ediOwner.setOwner(_railConsist.getContainerargoOwner());
		inEdiContainer.setContainerCSCExpiry(_railConsist.getContainerargoEquipmentCSCExpiry());
		inEdiContainer.setContainerCondition(_railConsist.getContainerargoCondition());
		inEdiContainer.setContainerMnRStatus(_railConsist.getContainerargoMnRStatus());
	}


	/**
	 * Sub method to set Line operator of Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setLineOperator(EdiContainer inEdiContainer) {

		// The operator id is passed to the DAO's addKeyword before the lookup, so it is passed
		// even when the lookup then finds nothing.
		String operator = _railConsist.getContainerargoLineOperator();
		if (_ediExtractDao != null) {
			_ediExtractDao.addKeyword(operator);
		}
		// Resolves the id to a business unit in the line operator role. The operator element is
		// added before the test, so when no unit is found it remains empty in the container. The
		// container number, or an empty string when it is null, becomes the message argument of
		// the failure.
		ScopedBizUnit lineoperator = ScopedBizUnit.findScopedBizUnit(operator, BizRoleEnum.LINEOP);
		EdiOperator ediOperator;
		ediOperator = inEdiContainer.addNewContainerOperator();
		//If line operator is null, throw an exception through which the requirement for a valid line operator can be enforced.
		if(lineoperator == null){
			String containerNbr = inEdiContainer.getContainerNbr();
			throw BizFailure.create(ArgoPropertyKeys.LINE_OPERATOR_REQUIRED, null, containerNbr == null ? "" : containerNbr);
		}

		// Same SCAC, then BIC, then plain id preference as for railroads; only the first two set
		// an agency.
		if (lineoperator.getBzuScac() != null) {
			ediOperator.setOperator(lineoperator.getBzuScac());
			ediOperator.setOperatorCodeAgency("SCAC");
		} else if (lineoperator.getBzuBic() != null) {
			ediOperator.setOperator(lineoperator.getBzuBic());
			ediOperator.setOperatorCodeAgency("BIC");
		} else
			ediOperator.setOperator(lineoperator.getBzuId());


		OrganizationCodes orgCodes = ediOperator.addNewOrganizationCodes();
		if (orgCodes != null) {
			orgCodes.setId(lineoperator.getBzuId());
			orgCodes.setBicCode(lineoperator.getBzuBic());
			orgCodes.setScacCode(lineoperator.getBzuScac());
		}
	}


	/**
	 * Sub method to set Category of Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setCategory(EdiContainer inEdiContainer) {
		inEdiContainer.setContainerCategory(_railConsist.getContainerargoCategoryEnumKey());
	}


	private void setPosition(EdiContainer inEdiContainer) {
		// When the position's location type is 'R', the current slot comes from the last known
		// position instead of from the position's own slot. The location type must not be null,
		// because its char value is read. The arrived slot is copied in either case.
		if ('R' == _railConsist.getContainerpositionLocType().charValue()) {
			inEdiContainer.setContainerCurrentPositionSlot(_railConsist.getContainerLastKnownPosition().getPosSlot());
		} else {
			inEdiContainer.setContainerCurrentPositionSlot(_railConsist.getContainerpositionLocSlot());
		}

		inEdiContainer.setContainerArrivedPositionSlot(_railConsist.getContainerargoArrivedSlot());
	}

	/**
	 * Sub method to set Edi Container Gross weight
	 *
	 * @param inEdiContainer
	 */
	private void setGrossWeight(EdiContainer inEdiContainer) {
		// Gross weight falls back to the tare weight when the status key equals the MTY key and no
		// weight is known. For example, with tare 3800 and weight null, both tare and gross are
		// written as "3800" in KG. For any other status a null weight leaves gross out.
		Long tareWeight = _railConsist.getContainerargoTareWeight();
		Long weight = _railConsist.getContainerargoWeight();
		if (FreightKindEnum.MTY.getKey().equals(_railConsist.getContainerargoStatusEnumKey()) && weight == null) {
			weight = tareWeight;
		}
		if (tareWeight != null) {
			inEdiContainer.setContainerTareWt(String.valueOf(tareWeight));
			inEdiContainer.setContainerTareWtUnit(CONTAINER_WT_UNIT);
		}
		if (weight != null) {
			inEdiContainer.setContainerGrossWt(String.valueOf(weight));
			inEdiContainer.setContainerGrossWtUnit(CONTAINER_WT_UNIT);
		}

		// The gate, yard, booked and safe weights are copied as given when non-null, each tagged
		// with the same KG unit.
		if (_railConsist.getContainerWeightAssignedAtGate() != null) {
			inEdiContainer.setContainerAssignedGateWt(_railConsist.getContainerWeightAssignedAtGate());
			inEdiContainer.setContainerAssignedGateWtUnit(CONTAINER_WT_UNIT);
		}

		if (_railConsist.getContainerWeightAssignedAtYard() != null) {
			inEdiContainer.setContainerAssignedYardWt(_railConsist.getContainerWeightAssignedAtYard());
			inEdiContainer.setContainerAssignedYardWtUnit(CONTAINER_WT_UNIT);
		}

		if (_railConsist.getContainerBookedWeight() != null) {
			inEdiContainer.setContainerBookedWt(_railConsist.getContainerBookedWeight());
			inEdiContainer.setContainerBookedWtUnit(CONTAINER_WT_UNIT);
		}

		if (_railConsist.getContainerSafeWeight() != null) {
			inEdiContainer.setContainerSafeWt(_railConsist.getContainerSafeWeight());
			inEdiContainer.setContainerSafeWtUnit(CONTAINER_WT_UNIT);
		}

	}


	/**
	 * Sub method to set Edi Container status
	 *
	 * @param inEdiContainer
	 */
	private void setFreightKind(EdiContainer inEdiContainer) {
		// The status written here is the same key that setGrossWeight compares against MTY.
		inEdiContainer.setContainerStatus(_railConsist.getContainerargoStatusEnumKey());
	}


	/**
	 * Sub method to set Edi Container Routing details
	 *
	 * @param inEdiContainer
	 */
	private void setRouting(EdiContainer inEdiContainer) {

		// Each port helper fills its own port element of the container. The load port and both
		// discharge ports are always created. The original load port and the three optional
		// discharge ports are skipped when their UnLoc code is empty.
		setOutboundCarrier(inEdiContainer);
		setPOL(inEdiContainer);
		setOPL(inEdiContainer);
		setPOD1(inEdiContainer);
		setPOD2(inEdiContainer);
		setOPD1(inEdiContainer);
		setOPD2(inEdiContainer);
		setOPD3(inEdiContainer);
		setGroup(inEdiContainer);
	}

	private void setOutboundCarrier(EdiContainer inEdiContainer) {
		inEdiContainer.setContainerIntendedOutboundMode(_railConsist.getContainerIntendedObMode());
		inEdiContainer.setContainerIntendedOutboundId(_railConsist.getContainerIntendedObId());
	}


	private void setPOL(EdiContainer inEdiContainer) {
		// Get-or-create means the load port and its codes exist even when every value below is
		// empty. Each value is copied only when it is not blank after trimming, so a blank value
		// leaves its field unset.
		Port pol = getLoadPort(inEdiContainer);
		String loadPort = _railConsist.getContainerargoLoadPortUnLoc();
		PortCodes portCodes = pol.getPortCodes();
		if (isNotEmpty(loadPort)) {
			pol.setPortId(loadPort);
			portCodes.setUnLocCode(loadPort);
		}
		String id = _railConsist.getContainerargoLoadPortId();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoLoadPortScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoLoadPortScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoLoadPortSplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoLoadPortName();
		if (isNotEmpty(portName)) {
			pol.setPortName(portName);
		}

	}


	private Port getOriginalLoadPort(EdiContainer inEdiContainer) {
		Port originalLoadPort = inEdiContainer.getOriginalLoadPort();
		if (originalLoadPort == null) {
			originalLoadPort = inEdiContainer.addNewOriginalLoadPort();
		}
		PortCodes portCodes = originalLoadPort.getPortCodes();
		if (portCodes == null) {
			portCodes = originalLoadPort.addNewPortCodes();
		}
		return originalLoadPort;
	}

	private void setOPL(EdiContainer inEdiContainer) {
		// Returns early when the original load port UnLoc code is blank after trimming, so no
		// element is created for it. Otherwise the mapping matches setPOL.
		if (isEmpty(_railConsist.getContainerargoOriginalLoadPortUnLoc())) {
			return;
		}
		Port pol = getOriginalLoadPort(inEdiContainer);
		PortCodes portCodes = pol.getPortCodes();
		String originalLoadPort = _railConsist.getContainerargoOriginalLoadPortUnLoc();
		if (isNotEmpty(originalLoadPort)) {
			pol.setPortId(originalLoadPort);
			portCodes.setUnLocCode(originalLoadPort);
		}
		String id = _railConsist.getContainerargoOriginalLoadPortId();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoOriginalLoadPortScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoOriginalLoadPortScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoOriginalLoadPortSplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoOriginalLoadPortName();
		if (isNotEmpty(portName)) {
			pol.setPortName(portName);
		}

	}


	private void setPOD1(EdiContainer inEdiContainer) {
		// Same mapping as setPOL for the first discharge port, whose element is always created.
		Port pod1 = getDischargePort1(inEdiContainer);
		PortCodes portCodes = pod1.getPortCodes();
		String dischargePort1 = _railConsist.getContainerargoDischargePort1UnLoc();
		if (isNotEmpty(dischargePort1)) {
			pod1.setPortId(dischargePort1);
			portCodes.setUnLocCode(dischargePort1);

		}
		String id = _railConsist.getContainerargoDischargePort1Id();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoDischargePort1ScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoDischargePort1ScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoDischargePort1SplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoDischargePort1Name();
		if (isNotEmpty(portName)) {
			pod1.setPortName(portName);
		}
	}
	/**
	 * Fills the routing's first discharge port from a routing point rather than from the container
	 * accessor. It tests with isNotBlank, sets the UNLOCCODE convention alongside the port id, and
	 * takes the name from the point's UnLoc place name. The point must therefore have a UnLoc
	 * entry.
	 */
	private void setPortOfDischarge1(RoutingPoint inDischargePoint, EdiRouting inOutRouting) {
		Port pod = getRailcarVisitDischargePort1(inOutRouting);
		PortCodes portCodes = pod.getPortCodes();
		String dischargePort = inDischargePoint.getPointUnlocId();
		if (StringUtils.isNotBlank(dischargePort)) {
			pod.setPortId(dischargePort);
			pod.setPortIdConvention("UNLOCCODE");
			portCodes.setUnLocCode(dischargePort);

		}
		String id = inDischargePoint.getPointId();
		if (StringUtils.isNotBlank(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = inDischargePoint.getPointScheduleKCode();
		if (StringUtils.isNotBlank(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = inDischargePoint.getPointScheduleDCode();
		if (StringUtils.isNotBlank(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = inDischargePoint.getPointSplcCode();
		if (StringUtils.isNotBlank(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = inDischargePoint.getPointUnLoc().getUnlocPlaceName();
		if (StringUtils.isNotBlank(portName)) {
			pod.setPortName(portName);
		}
	}


	private void setPOD2(EdiContainer inEdiContainer) {
		// Second discharge port, created in every case, like the first.
		Port pod2 = getDischargePort2(inEdiContainer);
		PortCodes portCodes = pod2.getPortCodes();
		String dischargePort2 = _railConsist.getContainerargoDischargePort2UnLoc();
		if (isNotEmpty(dischargePort2)) {
			pod2.setPortId(dischargePort2);
			portCodes.setUnLocCode(dischargePort2);

		}
		String id = _railConsist.getContainerargoDischargePort2Id();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoDischargePort2ScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoDischargePort2ScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoDischargePort2SplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoDischargePort2Name();
		if (isNotEmpty(portName)) {
			pod2.setPortName(portName);
		}


	}


	private void setOPD1(EdiContainer inEdiContainer) {
		// The guard uses StringUtils.isEmpty, which does not trim, while the copy below uses the
		// trimming isNotEmpty. A code made only of spaces therefore creates the optional port
		// element but leaves its id and UnLoc code unset.
		if (StringUtils.isEmpty(_railConsist.getContainerargoOpdPort1UnLoc())) {
			return;
		}

		Port opd1 = getOptionalDischargePort1(inEdiContainer);
		PortCodes portCodes = opd1.getPortCodes();
		String optionalDischargePort1 = _railConsist.getContainerargoOpdPort1UnLoc();
		if (isNotEmpty(optionalDischargePort1)) {
			opd1.setPortId(optionalDischargePort1);
			portCodes.setUnLocCode(optionalDischargePort1);

		}
		String id = _railConsist.getContainerargoOptionalDischargePort1Id();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoOptionalDischargePort1ScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoOptionalDischargePort1ScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoOptionalDischargePort1SplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoOptionalDischargePort1Name();
		if (isNotEmpty(portName)) {
			opd1.setPortName(portName);
		}
	}


	private void setOPD2(EdiContainer inEdiContainer) {
		// Same guard and mapping as setOPD1, applied to the second optional port.
		if (StringUtils.isEmpty(_railConsist.getContainerargoOpdPort2UnLoc())) {
			return;
		}

		Port opd2 = getOptionalDischargePort2(inEdiContainer);
		PortCodes portCodes = opd2.getPortCodes();
		String optionalDischargePort2 = _railConsist.getContainerargoOpdPort2UnLoc();
		if (isNotEmpty(optionalDischargePort2)) {
			opd2.setPortId(optionalDischargePort2);
			portCodes.setUnLocCode(optionalDischargePort2);

		}
		String id = _railConsist.getContainerargoOptionalDischargePort2Id();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoOptionalDischargePort2ScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoOptionalDischargePort2ScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoOptionalDischargePort2SplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoOptionalDischargePort2Name();
		if (isNotEmpty(portName)) {
			opd2.setPortName(portName);
		}
	}


	private void setOPD3(EdiContainer inEdiContainer) {

		// Same guard and mapping as setOPD1, applied to the third optional port.
		if (StringUtils.isEmpty(_railConsist.getContainerargoOpdPort3UnLoc())) {
			return;
		}

		Port opd3 = getOptionalDischargePort3(inEdiContainer);
		PortCodes portCodes = opd3.getPortCodes();
		String optionalDischargePort3 = _railConsist.getContainerargoOpdPort3UnLoc();
		if (isNotEmpty(optionalDischargePort3)) {
			opd3.setPortId(optionalDischargePort3);
			portCodes.setUnLocCode(optionalDischargePort3);

		}
		String id = _railConsist.getContainerargoOptionalDischargePort3Id();
		if (isNotEmpty(id)) {
			portCodes.setId(id);
		}
		String scheduleKCode = _railConsist.getContainerargoOptionalDischargePort3ScheduleKCode();
		if (isNotEmpty(scheduleKCode)) {
			portCodes.setScheduleKCode(scheduleKCode);
		}
		String scheduleDCode = _railConsist.getContainerargoOptionalDischargePort3ScheduleDCode();
		if (isNotEmpty(scheduleDCode)) {
			portCodes.setScheduleDCode(scheduleDCode);
		}
		String splcCode = _railConsist.getContainerargoOptionalDischargePort3SplcCode();
		if (isNotEmpty(splcCode)) {
			portCodes.setSplcCode(splcCode);
		}
		String portName = _railConsist.getContainerargoOptionalDischargePort3Name();
		if (isNotEmpty(portName)) {
			opd3.setPortName(portName);
		}
	}

	private void setGroup(EdiContainer inEdiContainer) {
		inEdiContainer.setContainerGroupCode(_railConsist.getContainerargoGroup());
	}


	//	Utility methods to add Port Obj within edi container

	private Port getLoadPort(EdiContainer inEdiContainer) {
		// Get-or-create for the load port and its port codes, so callers can read getPortCodes on
		// the result without a null test. The other port helpers below follow the same pattern for
		// their own elements.
		Port loadPort = inEdiContainer.getLoadPort();
		if (loadPort == null) {
			loadPort = inEdiContainer.addNewLoadPort();
		}
		PortCodes portCodes = loadPort.getPortCodes();
		if (portCodes == null) {
			portCodes = loadPort.addNewPortCodes();
		}
		return loadPort;
	}


	private Port getDischargePort1(EdiContainer inEdiContainer) {
		Port dischargePort1 = inEdiContainer.getDischargePort1();
		if (dischargePort1 == null) {
			dischargePort1 = inEdiContainer.addNewDischargePort1();
		}
		PortCodes portCodes = dischargePort1.getPortCodes();
		if (portCodes == null) {
			portCodes = dischargePort1.addNewPortCodes();
		}
		return dischargePort1;
	}

	/**
	 * Same pattern, applied to the railcar routing instead of a container; setPortOfDischarge1
	 * uses it.
	 */
	private Port getRailcarVisitDischargePort1(EdiRouting inOutRouting) {
		Port port = inOutRouting.getDischargePort1();
		if (port == null) {
			port = inOutRouting.addNewDischargePort1();
		}
		PortCodes portCodes = port.getPortCodes();
		if (portCodes == null) {
			port.addNewPortCodes();
		}
		return port;
	}

	private Port getDischargePort2(EdiContainer inEdiContainer) {
		Port dischargePort2 = inEdiContainer.getDischargePort2();
		if (dischargePort2 == null) {
			dischargePort2 = inEdiContainer.addNewDischargePort2();
		}
		PortCodes portCodes = dischargePort2.getPortCodes();
		if (portCodes == null) {
			portCodes = dischargePort2.addNewPortCodes();
		}
		return dischargePort2;
	}

	private Port getOptionalDischargePort1(EdiContainer inEdiActivityContainer) {
		Port optionalDischargePort1 = inEdiActivityContainer.getOptionalPort1();
		if (optionalDischargePort1 == null) {
			optionalDischargePort1 = inEdiActivityContainer.addNewOptionalPort1();
		}
		PortCodes portCodes = optionalDischargePort1.getPortCodes();
		if (portCodes == null) {
			portCodes = optionalDischargePort1.addNewPortCodes();
		}
		return optionalDischargePort1;
	}


	private Port getOptionalDischargePort2(EdiContainer inEdiContainer) {
		Port optionalDischargePort2 = inEdiContainer.getOptionalPort2();
		if (optionalDischargePort2 == null) {
			optionalDischargePort2 = inEdiContainer.addNewOptionalPort2();
		}
		PortCodes portCodes = optionalDischargePort2.getPortCodes();
		if (portCodes == null) {
			portCodes = optionalDischargePort2.addNewPortCodes();
		}
		return optionalDischargePort2;
	}


	private Port getOptionalDischargePort3(EdiContainer inEdiContainer) {
		Port optionalDischargePort3 = inEdiContainer.getOptionalPort3();
		if (optionalDischargePort3 == null) {
			optionalDischargePort3 = inEdiContainer.addNewOptionalPort3();
		}
		PortCodes portCodes = optionalDischargePort3.getPortCodes();
		if (portCodes == null) {
			portCodes = optionalDischargePort3.addNewPortCodes();
		}
		return optionalDischargePort3;
	}


	/**
	 * Sub method to set Destination of Edi Container Comodity
	 *
	 * @param inEdiCommodity
	 */
	private void setDestination(EdiCommodity inEdiCommodity) {

		// Destination, origin, consignee and shipper are each written only when non-empty, without
		// trimming, so a value made of spaces is still copied.
		if (StringUtils.isEmpty(_railConsist.getContainerargoDestination())) {
			return;
		}
		inEdiCommodity.setDestination(_railConsist.getContainerargoDestination());	
	}

	/**
	 * Sub method to set Origin of Edi Container Comodity
	 *
	 * @param inEdiCommodity
	 */
	private void setOrigin(EdiCommodity inEdiCommodity) {
		if (StringUtils.isEmpty(_railConsist.getContainerargoOrigin())) {
			return;
		}
		inEdiCommodity.setOrigin(_railConsist.getContainerargoOrigin());
	}

	/**
	 * Sub method to set Consignee of Edi Container Comodity
	 *
	 * @param inEdiCommodity
	 */
	private void setConsignee(EdiCommodity inEdiCommodity) {
		if (StringUtils.isEmpty(_railConsist.getContainerargoConsignee())) {
			return;
		}
		inEdiCommodity.setConsignee(_railConsist.getContainerargoConsignee());
	}

	/**
	 * Sub method to set Shipper of Edi Container Comodity
	 *
	 * @param inEdiCommodity
	 */
	private void setShipper(EdiCommodity inEdiCommodity) {
		String shipper = _railConsist.getContainerargoShipper();
		if (StringUtils.isEmpty(shipper)) {
			return;
		}
		inEdiCommodity.setShipper(shipper);
	}

	/**
	 * Sub method to set Seal Numbers of Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setSealNbrs(EdiContainer inEdiContainer) {
		// All four seal numbers are copied as read, in order, with no emptiness test and no
		// compacting of the slots.
		inEdiContainer.setContainerSealNumber1(_railConsist.getContainerargoSealNbr1());
		inEdiContainer.setContainerSealNumber2(_railConsist.getContainerargoSealNbr2());
		inEdiContainer.setContainerSealNumber3(_railConsist.getContainerargoSealNbr3());
		inEdiContainer.setContainerSealNumber4(_railConsist.getContainerargoSealNbr4());
	}


	/**
	 * Sub method to set Reefer Requirements of Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setReeferRequirements(EdiContainer inEdiContainer) {
		setTempSetPoint(inEdiContainer);
	}

	/**
	 * Sub method to set Temperature of Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setTempSetPoint(EdiContainer inEdiContainer) {
		// A temperature element is written only when the reefer temperature string is non-empty.
		// The preferred temperature is that string as given. The maximum and minimum are Float
		// values rendered by toString, so 5.0 gives "5.0". All three carry the Celsius unit key.
		if (StringUtils.isEmpty(_railConsist.getContainerargoReeferTempAsString())) {
			return;
		}
		Temperature temp = getTemperature(inEdiContainer);
		temp.setPreferredTemperature(_railConsist.getContainerargoReeferTempAsString());
		temp.setPreferredTemperatureUnit(TemperatureUnitEnum.C.getKey());

		Float maxTemp = _railConsist.getContainerargoUpperReeferTemp();
		if (maxTemp != null) {
			temp.setMaxTemperature(maxTemp.toString());
			temp.setMaxTemperatureUnit(TemperatureUnitEnum.C.getKey());
		}
		Float minTemp = _railConsist.getContainerargoLowerReeferTemp();
		if (minTemp != null) {
			temp.setMinTemperature(minTemp.toString());
			temp.setMinTemperatureUnit(TemperatureUnitEnum.C.getKey());
		}

	}


	/**
	 * Sub method to get Temperature of Edi Container
	 *
	 * @param inEdiContainer
	 * @return
	 */
	private Temperature getTemperature(EdiContainer inEdiContainer) {
		Temperature temp = inEdiContainer.getTemperature();
		if (temp == null) {
			temp = inEdiContainer.addNewTemperature();
		}
		return temp;
	}

	/**
	 * Sub method to set Oog Dimension of Edi Container
	 *
	 * @param inEdiContainer
	 */
	private void setOogDimension(EdiContainer inEdiContainer) {
		// Each side is written only when non-null and non-zero, and any such side sets isOog. For
		// example, with back 30 and every other side 0 or null, one dimension element gets back
		// "30" and isOog is true. With no such side, no dimension element is added and isOog is
		// false.
		Boolean isOog = false;
		Long backCm = _railConsist.getContainerargoOverdimensionBack();
		if (backCm != null && backCm != 0) {
			Dimension dimension = getDimension(inEdiContainer);
			dimension.setBack(String.valueOf(backCm));
			isOog = true;
		}
		Long frontCm = _railConsist.getContainerargoOverdimensionFront();
		if (frontCm != null && frontCm != 0) {
			Dimension dimension = getDimension(inEdiContainer);
			dimension.setFront(String.valueOf(frontCm));
			isOog = true;
		}
		Long leftCm = _railConsist.getContainerargoOverdimensionLeft();
		if (leftCm != null && leftCm != 0) {
			Dimension dimension = getDimension(inEdiContainer);
			dimension.setLeft(String.valueOf(leftCm));
			isOog = true;
		}
		Long rightCm = _railConsist.getContainerargoOverdimensionRight();
		if (rightCm != null && rightCm != 0) {
			Dimension dimension = getDimension(inEdiContainer);
			dimension.setRight(String.valueOf(rightCm));
			isOog = true;
		}
		Long topCm = _railConsist.getContainerargoOverdimensionTop();
		if (topCm != null && topCm != 0) {
			Dimension dimension = getDimension(inEdiContainer);
			dimension.setTop(String.valueOf(topCm));
			isOog = true;
		}
		inEdiContainer.setIsOog(isOog);

	}


	/**
	 * Get-or-create, so that several sides land in one dimension element.
	 */
	private Dimension getDimension(EdiContainer inEdiContainer) {
		Dimension dimension = inEdiContainer.getDimension();
		if (dimension == null) {
			dimension = inEdiContainer.addNewDimension();
		}
		return dimension;
	}


	/**
	 * Trims before testing, so null, "" and "  " all count as empty. StringUtils.isEmpty, used
	 * elsewhere in this class, does not trim.
	 */
	protected boolean isEmpty(String inStr) {
		return inStr == null || StringUtils.isEmpty(inStr.trim());
	}

	/**
	 * Exact negation of isEmpty: true only when at least one character remains after trimming.
	 */
	protected boolean isNotEmpty(String inStr) {
		return inStr != null && StringUtils.isNotEmpty(inStr.trim());
	}

	/**
	 * Sub method to attach Hazards with Edi Container
	 */
	private void attachHazard() {
		// With no hazard items, or an empty array, the container is marked non-hazardous and no
		// hazard entries are added. Otherwise each item becomes one hazard entry and the flag is
		// set to true. The container element is read through _railCarContainer, so addEdiContainer
		// must already have run for this entry.
		ValueHolder[] hazItems = (ValueHolder[]) (_railConsist.getContainerargoHazItemsVao());
		EdiContainer ediContainer = _railCarContainer.getEdiContainer();
		if (hazItems == null || hazItems.length == 0) {
			ediContainer.setIsHazardous(Boolean.FALSE);
			return;
		}
		for (ValueHolder hazItem : hazItems) {
			EdiHazard ediHazard = _railCarContainer.addNewEdiHazard();
			Atom imdgId = (Atom) hazItem.getFieldValue(UnitField.HZRDI_IMDG_CLASS);
			if (imdgId != null) {
				ediHazard.setImdgClass(imdgId.getKey());
			}
			ediHazard.setUnNbr((String) hazItem.getFieldValue(UnitField.HZRDI_U_NNUM));
			// Limited quantity is copied only when the value is a Boolean, and other types are
			// ignored. The packing group and marine pollutant values are cast directly.
			Object limitedQty = hazItem.getFieldValue(UnitField.HZRDI_LTD_QTY);
			if (limitedQty instanceof Boolean) {
				ediHazard.setLimitedQty((Boolean) limitedQty);
			}
			if (hazItem.getFieldValue(UnitField.HZRDI_PACKING_GROUP) != null) {
				ediHazard.setPackingGroup(((HazardPackingGroupEnum) hazItem.getFieldValue(UnitField.HZRDI_PACKING_GROUP)).getKey());
			}
			if (hazItem.getFieldValue(UnitField.HZRDI_MARINE_POLLUTANTS) != null) {
				ediHazard.setMarinePollutants((Boolean) hazItem.getFieldValue(UnitField.HZRDI_MARINE_POLLUTANTS));
			}
			ediHazard.setHazardProperName((String) hazItem.getFieldValue(UnitField.HZRDI_PROPER_NAME));
			ediHazard.setHazardTechnicalName((String) hazItem.getFieldValue(UnitField.HZRDI_TECH_NAME));
			if (hazItem.getFieldValue(UnitField.HZRDI_QUANTITY) != null) {
				// Quantity, weight and flash point are rendered with toString or String.valueOf,
				// so any numeric type is accepted and written in its default string form.
				ediHazard.setHazardQuantity(hazItem.getFieldValue(UnitField.HZRDI_QUANTITY).toString());
			}
			ediHazard.setPackingInstruction((String) hazItem.getFieldValue(UnitField.HZRDI_PACKAGE_TYPE));
			if (hazItem.getFieldValue(UnitField.HZRDI_WEIGHT) != null) {
				ediHazard.setHazardWt(String.valueOf(hazItem.getFieldValue(UnitField.HZRDI_WEIGHT)));
			}
			if (hazItem.getFieldValue(UnitField.HZRDI_FLASH_POINT) != null) {
				ediHazard.setFlashPoint(String.valueOf(hazItem.getFieldValue(UnitField.HZRDI_FLASH_POINT)));
			}
			ediHazard.setExplosiveClass((String) hazItem.getFieldValue(UnitField.HZRDI_EXPLOSIVE_CLASS));
			ediHazard.setMedicalFirstAidGuideNbr((String) hazItem.getFieldValue(UnitField.HZRDI_M_F_A_G));
			ediHazard.setEmergencyScheduleNbr((String) hazItem.getFieldValue(UnitField.HZRDI_E_M_S_NUMBER));
			ediHazard.setImdgPageNbr((String) hazItem.getFieldValue(UnitField.HZRDI_PAGE_NUMBER));
			// Placards may arrive as a ValueHolder array or as a List of value objects, each
			// handled by its own overload; any other type is ignored.
			if (hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY) != null) {
				Object placards = hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
				if (placards instanceof ValueHolder[]) {
					setPlacards(ediHazard, (ValueHolder[]) placards);
				} else if (placards instanceof List) {
					setPlacards(ediHazard, (List) placards);
				}
			}
			// addNewEdiHazard appended the entry at the end, so count - 1 is its index, and the
			// set writes that same entry back into the last slot.
			int count = _railCarContainer.getEdiHazardArray().length;
			_railCarContainer.setEdiHazardArray(count - 1, ediHazard);
			ediContainer.setIsHazardous(Boolean.TRUE);
		}
	}


	/**
	 * A null hazard is rejected. The labels of the first three placards go into label 1, 2 and 3
	 * in order, and later placards are counted but dropped. For example, four placards fill all
	 * three labels and lose the fourth.
	 */
	private void setPlacards(EdiHazard inEdiHazard, ValueHolder[] inPlacards) {
		if (inEdiHazard == null) {
			throw new IllegalArgumentException("null inEdiHazard");
		}
		int placardCount = 0;
		for (ValueHolder placard : inPlacards) {
			String hazardLabel = (String) placard.getFieldValue(UnitField.HZRDIP_PLACARD);
			switch (placardCount) {
			case 0:
				inEdiHazard.setHazardLabel1(hazardLabel);
				break;
			case 1:
				inEdiHazard.setHazardLabel2(hazardLabel);
				break;
			case 2:
				inEdiHazard.setHazardLabel3(hazardLabel);
				break;
			default:
				break;
			}
			placardCount++;
		}
	}

	/**
	 * Same mapping as the array overload, for a List; each element must be a ValueObject.
	 */
	private void setPlacards(EdiHazard inEdiHazard, List inPlacards) {
		if (inEdiHazard == null) {
			throw new IllegalArgumentException("null inEdiHazard");
		}
		int placardCount = 0;
		for (Object inPlacard : inPlacards) {
			ValueObject placard = (ValueObject) inPlacard;
			String hazardLabel = (String) placard.getFieldValue(UnitField.HZRDIP_PLACARD);
			switch (placardCount) {
			case 0:
				inEdiHazard.setHazardLabel1(hazardLabel);
				break;
			case 1:
				inEdiHazard.setHazardLabel2(hazardLabel);
				break;
			case 2:
				inEdiHazard.setHazardLabel3(hazardLabel);
				break;
			default:
				break;
			}
			placardCount++;
		}
	}

	/**
	 * Sub method to attach Bundles with Edi Container
	 */
	private void attachBundleEquipment() {
		// Adds one attached-equipment entry per bundle id, classed as a container and given the
		// parent container's equipment type and reefer type. A null array adds nothing, and count
		// - 1 again indexes the entry just appended.
		String[] bundles = _railConsist.getContainerargoBundles();
		if (bundles != null) {
			for (String bundle : bundles) {
				EdiAttachedEquipment ediAe = _railCarContainer.addNewEdiAttachedEquipment();
				ediAe.setAttachedEquipmentNbr(bundle);
				ediAe.setAttachedEquipmentClass(EquipClassEnum.CONTAINER.getKey());
				ediAe.setAttachedEquipmentType(_railConsist.getContainerargoEquipmentType());
				ediAe.setAttachedEquipmentRfrType(_railConsist.getContainerargoEquipmentRfrType());
				int count = _railCarContainer.getEdiAttachedEquipmentArray().length;
				_railCarContainer.setEdiAttachedEquipmentArray(count - 1, ediAe);
			}

		}
	}

	/**
	 * Sub method to add Commodity with Edi Container
	 */
	private void setCommodity() {
		// A commodity entry is added only when the commodity code is non-empty. Its description
		// falls back to the short name when the description is empty; for example, a null
		// description with short name X gives X.
		if (StringUtils.isEmpty(_railConsist.getContainerargoCommodity())) {
			return;
		}
		EdiCommodity commodity = _railCarContainer.addNewEdiCommodity();
		commodity.setCommodityCode(_railConsist.getContainerargoCommodity());
		String commodityDescription = _railConsist.getContainerargoCommodityDescription();
		if (StringUtils.isEmpty(commodityDescription)) {
			commodityDescription = _railConsist.getContainerargoCommodityShortName();
		}
		commodity.setCommodityDescription(commodityDescription);
		setDestination(commodity);
		setOrigin(commodity);
		setConsignee(commodity);
		setShipper(commodity);
	}

	/**
	 * Sub method to attach Way Bill Details with Edi Container
	 */
	private void setWayBillDetails() {
		// A waybill entry is added only for a non-empty number. The date is optional and is
		// converted to a local date in the DAO's time zone.
		if (StringUtils.isEmpty(_railConsist.getContainerargoWayBillNbr())) {
			return;
		}
		EdiWayBill ediWayBill = _railCarContainer.addNewEdiWayBill();
		ediWayBill.setWayBillNbr(_railConsist.getContainerargoWayBillNbr());
		Date wayBillDate = _railConsist.getContainerargoWayBillDate();
		if (wayBillDate != null) {
			ediWayBill.setWayBillDate(ArgoEdiUtils.convertToLocalDate(wayBillDate, _ediExtractDao.getTimeZone()));
		}
	}


	/**
	 * Reuses the railcar visit's flex block when one exists, otherwise adds it. It then copies
	 * each of the eight flex strings that is not blank after trimming and leaves blank ones unset.
	 */
	protected void addRailCarFlexFields(RailcarVisit inRcv) {
		RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarVisit.RailCarFlexFields rcFlexFields = _railCarVisit.getRailCarFlexFields();
		if (rcFlexFields == null) {
			rcFlexFields = _railCarVisit.addNewRailCarFlexFields();
		}
		if (isNotEmpty(inRcv.getRcarvFlexString01())) {
			rcFlexFields.setRcarvFlexString01(inRcv.getRcarvFlexString01());
		}

		if (isNotEmpty(inRcv.getRcarvFlexString02())) {
			rcFlexFields.setRcarvFlexString02(inRcv.getRcarvFlexString02());
		}

		if (isNotEmpty(inRcv.getRcarvFlexString03())) {
			rcFlexFields.setRcarvFlexString03(inRcv.getRcarvFlexString03());
		}

		if (isNotEmpty(inRcv.getRcarvFlexString04())) {
			rcFlexFields.setRcarvFlexString04(inRcv.getRcarvFlexString04());
		}
		if (isNotEmpty(inRcv.getRcarvFlexString05())) {
			rcFlexFields.setRcarvFlexString05(inRcv.getRcarvFlexString05());
		}

		if (isNotEmpty(inRcv.getRcarvFlexString06())) {
			rcFlexFields.setRcarvFlexString06(inRcv.getRcarvFlexString06());
		}
		if (isNotEmpty(inRcv.getRcarvFlexString07())) {
			rcFlexFields.setRcarvFlexString07(inRcv.getRcarvFlexString07());
		}

		if (isNotEmpty(inRcv.getRcarvFlexString08())) {
			rcFlexFields.setRcarvFlexString08(inRcv.getRcarvFlexString08());
		}


	}

	protected void addRailCarContainerFlexFields(ISuperContainerAccessor inCtr) {
		// Adds a new flex block for every container entry. Fifteen unit strings and ten Ufv
		// strings are copied when not blank after trimming. Eight Ufv dates are copied when
		// non-null, each converted to a local date in the DAO's time zone.
		EdiFlexFields ediFlexFields = _railCarContainer.addNewEdiFlexFields();
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString01())) {
			ediFlexFields.setUnitFlexString01(inCtr.getContainerargoUnitFlexString01());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString02())) {
			ediFlexFields.setUnitFlexString02(inCtr.getContainerargoUnitFlexString02());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString03())) {
			ediFlexFields.setUnitFlexString03(inCtr.getContainerargoUnitFlexString03());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString04())) {
			ediFlexFields.setUnitFlexString04(inCtr.getContainerargoUnitFlexString04());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString05())) {
			ediFlexFields.setUnitFlexString05(inCtr.getContainerargoUnitFlexString05());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString06())) {
			ediFlexFields.setUnitFlexString06(inCtr.getContainerargoUnitFlexString06());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString07())) {
			ediFlexFields.setUnitFlexString07(inCtr.getContainerargoUnitFlexString07());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString08())) {
			ediFlexFields.setUnitFlexString08(inCtr.getContainerargoUnitFlexString08());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString09())) {
			ediFlexFields.setUnitFlexString09(inCtr.getContainerargoUnitFlexString09());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString10())) {
			ediFlexFields.setUnitFlexString10(inCtr.getContainerargoUnitFlexString10());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString11())) {
			ediFlexFields.setUnitFlexString11(inCtr.getContainerargoUnitFlexString11());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString12())) {
			ediFlexFields.setUnitFlexString12(inCtr.getContainerargoUnitFlexString12());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString13())) {
			ediFlexFields.setUnitFlexString13(inCtr.getContainerargoUnitFlexString13());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString14())) {
			ediFlexFields.setUnitFlexString14(inCtr.getContainerargoUnitFlexString14());
		}
		if (isNotEmpty(inCtr.getContainerargoUnitFlexString15())) {
			ediFlexFields.setUnitFlexString15(inCtr.getContainerargoUnitFlexString15());
		}


		if (isNotEmpty(inCtr.getContainerargoUfvFlexString01())) {
			ediFlexFields.setUfvFlexString01(inCtr.getContainerargoUfvFlexString01());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString02())) {
			ediFlexFields.setUfvFlexString02(inCtr.getContainerargoUfvFlexString02());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString03())) {
			ediFlexFields.setUfvFlexString03(inCtr.getContainerargoUfvFlexString03());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString04())) {
			ediFlexFields.setUfvFlexString04(inCtr.getContainerargoUfvFlexString04());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString05())) {
			ediFlexFields.setUfvFlexString05(inCtr.getContainerargoUfvFlexString05());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString06())) {
			ediFlexFields.setUfvFlexString06(inCtr.getContainerargoUfvFlexString06());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString07())) {
			ediFlexFields.setUfvFlexString07(inCtr.getContainerargoUfvFlexString07());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString08())) {
			ediFlexFields.setUfvFlexString08(inCtr.getContainerargoUfvFlexString08());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString09())) {
			ediFlexFields.setUfvFlexString09(inCtr.getContainerargoUfvFlexString09());
		}
		if (isNotEmpty(inCtr.getContainerargoUfvFlexString10())) {
			ediFlexFields.setUfvFlexString10(inCtr.getContainerargoUfvFlexString10());
		}

		if (inCtr.getContainerargoUfvFlexDate1() != null) {
			ediFlexFields.setUfvFlexDate01(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate1(), _ediExtractDao.getTimeZone()));
		}

		if (inCtr.getContainerargoUfvFlexDate2() != null) {
			ediFlexFields.setUfvFlexDate02(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate2(), _ediExtractDao.getTimeZone()));
		}

		if (inCtr.getContainerargoUfvFlexDate3() != null) {
			ediFlexFields.setUfvFlexDate03(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate3(), _ediExtractDao.getTimeZone()));
		}

		if (inCtr.getContainerargoUfvFlexDate4() != null) {
			ediFlexFields.setUfvFlexDate04(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate4(), _ediExtractDao.getTimeZone()));
		}

		if (inCtr.getContainerargoUfvFlexDate5() != null) {
			ediFlexFields.setUfvFlexDate05(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate5(), _ediExtractDao.getTimeZone()));
		}

		if (inCtr.getContainerargoUfvFlexDate6() != null) {
			ediFlexFields.setUfvFlexDate06(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate6(), _ediExtractDao.getTimeZone()));
		}
		if (inCtr.getContainerargoUfvFlexDate7() != null) {
			ediFlexFields.setUfvFlexDate07(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate7(), _ediExtractDao.getTimeZone()));
		}
		if (inCtr.getContainerargoUfvFlexDate8() != null) {
			ediFlexFields.setUfvFlexDate08(ArgoEdiUtils.convertToLocalDate(inCtr.getContainerargoUfvFlexDate8(), _ediExtractDao.getTimeZone()));
		}
	}

	/**
	 * Root document for the lifetime of the instance. It is declared before
	 * _railConsistTransactions because field initializers run in textual order, and that field's
	 * initializer calls into this one.
	 */
	private RailConsistTransactionsDocument _railConsistXmlObject = RailConsistTransactionsDocument.Factory.newInstance();
	/**
	 * Elements under construction: each addRailConsist call replaces the transaction and railcar
	 * visit, and each container replaces the container entry.
	 */
	private RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarVisit _railCarVisit;
	private RailConsistTransactionDocument.RailConsistTransaction.EdiRailCarContainer _railCarContainer;
	private RailConsistTransactionDocument.RailConsistTransaction _railConsistTransaction ;
	private RailConsistTransactionsDocument.RailConsistTransactions _railConsistTransactions = _railConsistXmlObject.addNewRailConsistTransactions();
	/**
	 * Set only from the carrier visit in addEdiTrainVisit and never reset, so values carry over
	 * into later addRailConsist calls whose visit lacks them.
	 */
	private Facility _loadFacility;
	private Facility _nextFacility;
	/**
	 * Assigned by addRailConsist. Helpers read its time zone and carrier visit key, so they only
	 * work after that assignment.
	 */
	private EdiExtractDao _ediExtractDao;
	/**
	 * Source of the message function; an empty string is written while it is null.
	 */
	private String _task;
	private String _interchangeNbr;
	private String _msgReferenceNbr;
	private String _recipientId;
	private String _senderId;
	/**
	 * Unit written beside every container weight in setGrossWeight.
	 */
	private static final String CONTAINER_WT_UNIT = "KG";
	/**
	 * Accessor for the container being mapped, set by the loop in addRailConsist.
	 */
	private ISuperContainerAccessor _railConsist;
}
