// Stand-in for the platform's work instruction entity: one planned or running move of a unit.
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A move of a unit (through its unit yard visit) or of a TBD unit, from a position to the planned position
 * (wiPosition), in a work queue.
 */
public class WorkInstruction extends HibernatingEntity {

    /**
     * Writes derived carrier incompatibility reasons onto the units they are for. A key is "UFV" or "TBD" followed by
     * the gkey of a unit facility visit or TBD unit; the value is its reason. inIsTbdUnit and inEntityGkey name the
     * unit the reasons were derived for, which is only logged.
     */
    public static void updateIncompatibilityReason(Map<String, AtomizedEnum> inReasons, boolean inIsTbdUnit,
                                                   Long inEntityGkey) {
        LOGGER.debug("updating incompatibility reasons derived for " + (inIsTbdUnit ? TBD_PREFIX : UFV_PREFIX)
                + inEntityGkey + ": " + inReasons);
        for (Map.Entry<String, AtomizedEnum> entry : inReasons.entrySet()) {
            String key = entry.getKey();
            CarrierIncompatibilityReasonEnum reason = (CarrierIncompatibilityReasonEnum) entry.getValue();
            if (key.startsWith(UFV_PREFIX)) {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(Long.valueOf(key.substring(UFV_PREFIX.length())));
                if (ufv != null) {
                    ufv.setUfvCarrierIncompatibleReason(reason);
                    HibernateApi.getInstance().update(ufv);
                }
            } else if (key.startsWith(TBD_PREFIX)) {
                TbdUnit tbdu = (TbdUnit) HibernateApi.getInstance().get(TbdUnit.class,
                        Long.valueOf(key.substring(TBD_PREFIX.length())));
                if (tbdu != null) {
                    tbdu.setTbduCarrierIncompatibleReason(reason);
                    HibernateApi.getInstance().update(tbdu);
                }
            }
        }
    }

    /**
     * @return the work instructions of the unit facility visit, oldest first
     */
    public static List<WorkInstruction> findWorkInstructionsForUfv(UnitFacilityVisit inUfv) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(InventoryField.WI_UFV, inUfv.getUfvGkey()))
                .addDqOrdering(Ordering.asc(MovesField.WI_GKEY));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * @return the work instructions of the TBD unit, oldest first
     */
    public static List<WorkInstruction> findWorkInstructionsForTbdUnit(TbdUnit inTbdUnit) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_TBD_UNIT, inTbdUnit.getTbduGkey()))
                .addDqOrdering(Ordering.asc(MovesField.WI_GKEY));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * @return a new work instruction at the thread's facility, not saved
     */
    public static WorkInstruction createWorkInstruction() {
        WorkInstruction wi = new WorkInstruction();
        wi.setWiFacility(ContextHelper.getThreadFacility());
        return wi;
    }

    /**
     * @return a new planned work instruction to no position (as {@link #createWorkInstructionToPosition}) with the
     * sequence given in the queue, saved
     */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, double inMoveNumber, WorkQueue inWq,
                                                        int inSequence) {
        WorkInstruction wi = createWorkInstructionToPosition(inUyv, inMoveNumber, inWq, null);
        wi.setWiSequence((long) inSequence);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(wi);
        return wi;
    }

    /**
     * @return a new planned work instruction (not saved) that moves the unit of the yard visit from where it is to the
     * position, in the queue (at its end) with the move number given; its key comes from the planning server's
     * sequence for the unit's facility
     */
    public static WorkInstruction createWorkInstructionToPosition(UnitYardVisit inUyv, double inMoveNumber,
                                                                  WorkQueue inWq, LocPosition inPosition) {
        WorkInstruction wi = new WorkInstruction();
        UnitFacilityVisit ufv = inUyv.getUyvUfv();
        Facility facility = ufv == null ? ContextHelper.getThreadFacility() : ufv.getUfvFacility();
        wi.setWiUyv(inUyv);
        wi.setWiFacility(facility);
        wi.setWiFromPosition(ufv == null ? null : ufv.getUfvLastKnownPosition());
        wi.setWiPosition(inPosition);
        wi.setWiMoveNumber(inMoveNumber);
        wi.setWiMoveStage(WiMoveStageEnum.PLANNED);
        wi.setWiPkey(XpsPkeyGenerator.generate(0, MAX_PKEY, WI_DB_MANAGER_ID, "WorkInstruction", MovesField.WI_PKEY,
                MovesField.WI_FACILITY, facility == null ? null : facility.getPrimaryKey()));
        if (inWq != null) {
            wi.setWiSequence(inWq.getNextSequenceNbrForNewWi());
            wi.setWiWorkQueue(inWq);
        }
        return wi;
    }

    /**
     * @return the work instruction of the yard visit in the queue with the move number, else a new one to no position
     * (as {@link #createWorkInstructionToPosition}) with the sequence given, saved
     */
    public static WorkInstruction findOrCreateWorkInstruction(UnitYardVisit inUyv, double inMoveNumber, WorkQueue inWq,
                                                              int inSequence) {
        for (Object found : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("WorkInstruction"))) {
            WorkInstruction wi = (WorkInstruction) found;
            if (wi.getWiUyv() == inUyv && wi.getWiWorkQueue() == inWq && Double.valueOf(inMoveNumber).equals(wi.getWiMoveNumber())) {
                return wi;
            }
        }
        WorkInstruction wi = createWorkInstructionToPosition(inUyv, inMoveNumber, inWq, null);
        wi.setWiSequence((long) inSequence);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(wi);
        return wi;
    }

    /**
     * @return the work instruction of the planning key at the yard's facility, or null
     */
    public static WorkInstruction findByPkey(java.io.Serializable inYardKey, Long inPkey) {
        com.talbero.argo.business.model.Yard yard = (com.talbero.argo.business.model.Yard)
                com.talbero.framework.persistence.HibernateApi.getInstance().get(com.talbero.argo.business.model.Yard.class, inYardKey);
        for (Object found : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("WorkInstruction"))) {
            WorkInstruction wi = (WorkInstruction) found;
            if (inPkey != null && inPkey.equals(wi.getWiPkey()) && yard != null && yard.getYrdFacility() == wi.getWiFacility()) {
                return wi;
            }
        }
        return null;
    }

    /**
     * @return the equipment of the instruction's unit, or null
     */
    public com.talbero.argo.business.reference.Equipment getContainer() {
        UnitFacilityVisit ufv = getWiUyv() == null ? null : getWiUyv().getUyvUfv();
        return ufv == null || ufv.getUfvUnit() == null ? null : ufv.getUfvUnit().getUnitEquipment();
    }

    /**
     * @return the work instruction of the key, or null
     */
    public static WorkInstruction hydrate(java.io.Serializable inWiGkey) {
        return inWiGkey == null ? null
                : (WorkInstruction) com.talbero.framework.persistence.HibernateApi.getInstance().get(WorkInstruction.class, inWiGkey);
    }

    /**
     * @return the rail loads and discharges at the thread's facility that are not complete, oldest first
     */
    public static List<WorkInstruction> findWiForRailLoadDispatch() {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_KIND,
                        Arrays.asList(WiMoveKindEnum.RailLoad, WiMoveKindEnum.RailDisch)))
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqOrdering(Ordering.asc(MovesField.WI_GKEY));
        Facility facility = ContextHelper.getThreadFacility();
        if (facility != null) {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_FACILITY, facility.getPrimaryKey()));
        }
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getWiGkey();
    }

    /**
     * @return the unit facility visit moved, through the unit yard visit; null for a TBD unit's move
     */
    public UnitFacilityVisit getWiUfv() {
        return getWiUyv() == null ? null : getWiUyv().getUyvUfv();
    }

    /**
     * @return the position the move takes the unit to: the planned position
     */
    public LocPosition getWiToPosition() {
        return getWiPosition();
    }

    /**
     * @return a move number that places a new move just after this one in the unit's move chain: half way to the next
     * move, or one more than this where this is the last
     */
    public double calculateNewWiMoveNumberNext() {
        double own = moveNumberOf(this);
        Double next = null;
        for (WorkInstruction wi : chain()) {
            double number = moveNumberOf(wi);
            if (number > own && (next == null || number < next)) {
                next = number;
            }
        }
        return next == null ? own + 1 : (own + next) / 2;
    }

    /**
     * @return a move number that places a new move just before this one in the unit's move chain: half way to the
     * move before, or half of this where this is the first
     */
    public double calculateNewWiMoveNumberPrev() {
        double own = moveNumberOf(this);
        Double prior = null;
        for (WorkInstruction wi : chain()) {
            double number = moveNumberOf(wi);
            if (number < own && (prior == null || number > prior)) {
                prior = number;
            }
        }
        return prior == null ? own / 2 : (own + prior) / 2;
    }

    public void updateWiPosition(LocPosition inPosition) {
        setWiPosition(inPosition);
    }

    public void updateWiDoorDirection(DoorDirectionEnum inDoorDirection) {
        setWiDoorDirection(inDoorDirection);
    }

    public void updateWiSequence(long inSequence) {
        setWiSequence(inSequence);
    }

    public void updateWiWorkQueue(WorkQueue inWorkQueue) {
        setWiWorkQueue(inWorkQueue);
    }

    public void updateWiMoveNumber(double inMoveNumber) {
        setWiMoveNumber(inMoveNumber);
    }

    public void updateWiCarrierLocId(String inCarrierLocId) {
        setWiCarrierLocId(inCarrierLocId);
    }

    public void updateWiCarrierLocType(LocTypeEnum inCarrierLocType) {
        setWiCarrierLocType(inCarrierLocType);
    }

    public void updateWiMoveStage(WiMoveStageEnum inMoveStage) {
        setWiMoveStage(inMoveStage);
    }

    public void updateWiMoveKind(WiMoveKindEnum inMoveKind) {
        setWiMoveKind(inMoveKind);
    }

    /**
     * @return true where the move delivers the unit to the gate: a move to a truck, or a rail discharge while direct
     * delivery from rail is set to ALWAYS
     */
    public boolean isGateDelivery() {
        if (wiPosition != null && LocTypeEnum.TRUCK.equals(wiPosition.getPosLocType())) {
            return true;
        }
        return WiMoveKindEnum.RailDisch.equals(wiMoveKind) && com.talbero.inventory.InventoryConfig.DIRECT_DELIVERY_RAIL
                .isSetTo("ALWAYS", ContextHelper.getThreadUserContext());
    }

    /**
     * @return the moves of the same unit (through the yard visit) or TBD unit, this one included
     */
    private List<WorkInstruction> chain() {
        if (getWiUyv() != null) {
            return getWiUyv().getSortedMoveChain();
        }
        return getWiTbdUnit() == null ? Arrays.asList(this) : findWorkInstructionsForTbdUnit(getWiTbdUnit());
    }

    private static double moveNumberOf(WorkInstruction inWi) {
        return inWi.getWiMoveNumber() == null ? 0 : inWi.getWiMoveNumber();
    }

    public Long getWiGkey() {
        return wiGkey;
    }

    public void setWiGkey(Long inWiGkey) {
        wiGkey = inWiGkey;
    }

    public UnitYardVisit getWiUyv() {
        return wiUyv;
    }

    public void setWiUyv(UnitYardVisit inWiUyv) {
        wiUyv = inWiUyv;
    }

    public TbdUnit getWiTbdUnit() {
        return wiTbdUnit;
    }

    public void setWiTbdUnit(TbdUnit inWiTbdUnit) {
        wiTbdUnit = inWiTbdUnit;
    }

    public WiMoveKindEnum getWiMoveKind() {
        return wiMoveKind;
    }

    public void setWiMoveKind(WiMoveKindEnum inWiMoveKind) {
        wiMoveKind = inWiMoveKind;
    }

    public WiMoveStageEnum getWiMoveStage() {
        return wiMoveStage;
    }

    public void setWiMoveStage(WiMoveStageEnum inWiMoveStage) {
        wiMoveStage = inWiMoveStage;
    }

    public LocPosition getWiFromPosition() {
        return wiFromPosition;
    }

    public void setWiFromPosition(LocPosition inWiFromPosition) {
        wiFromPosition = inWiFromPosition;
    }

    public LocPosition getWiPosition() {
        return wiPosition;
    }

    public void setWiPosition(LocPosition inWiPosition) {
        wiPosition = inWiPosition;
    }

    public WorkQueue getWiWorkQueue() {
        return wiWorkQueue;
    }

    public void setWiWorkQueue(WorkQueue inWiWorkQueue) {
        wiWorkQueue = inWiWorkQueue;
    }

    public Long getWiPkey() {
        return wiPkey;
    }

    public void setWiPkey(Long inWiPkey) {
        wiPkey = inWiPkey;
    }

    public Facility getWiFacility() {
        return wiFacility;
    }

    public void setWiFacility(Facility inWiFacility) {
        wiFacility = inWiFacility;
    }

    public DoorDirectionEnum getWiDoorDirection() {
        return wiDoorDirection;
    }

    public void setWiDoorDirection(DoorDirectionEnum inWiDoorDirection) {
        wiDoorDirection = inWiDoorDirection;
    }

    public Double getWiMoveNumber() {
        return wiMoveNumber;
    }

    public void setWiMoveNumber(Double inWiMoveNumber) {
        wiMoveNumber = inWiMoveNumber;
    }

    public Long getWiSequence() {
        return wiSequence;
    }

    public void setWiSequence(Long inWiSequence) {
        wiSequence = inWiSequence;
    }

    public String getWiCarrierLocId() {
        return wiCarrierLocId;
    }

    public void setWiCarrierLocId(String inWiCarrierLocId) {
        wiCarrierLocId = inWiCarrierLocId;
    }

    public LocTypeEnum getWiCarrierLocType() {
        return wiCarrierLocType;
    }

    public void setWiCarrierLocType(LocTypeEnum inWiCarrierLocType) {
        wiCarrierLocType = inWiCarrierLocType;
    }

    /**
     * @return when the planning system expects the move to run; the planning stand-in sets none
     */
    public Date getWiEstimatedMoveTime() {
        return wiEstimatedMoveTime;
    }

    /**
     * @return the move this one is paired with (moved together); the planning stand-in pairs none
     */
    public String getWiPairWith() {
        return wiPairWith;
    }

    /**
     * @return the key of the CHE nominated for the move; none in the host, which keeps no CHE
     */
    public Long getWiNominatedChe() {
        return wiNominatedChe;
    }

    private Long wiGkey;
    private UnitYardVisit wiUyv;
    private TbdUnit wiTbdUnit;
    private WiMoveKindEnum wiMoveKind;
    private WiMoveStageEnum wiMoveStage;
    private LocPosition wiFromPosition;
    private LocPosition wiPosition;
    private WorkQueue wiWorkQueue;
    private Long wiPkey;
    private Facility wiFacility;
    private DoorDirectionEnum wiDoorDirection;
    private Double wiMoveNumber;
    private Long wiSequence;
    private String wiCarrierLocId;
    private LocTypeEnum wiCarrierLocType;
    private Date wiEstimatedMoveTime;
    private String wiPairWith;
    private Long wiNominatedChe;
    private static final long MAX_PKEY = 1073741823L;
    private static final int WI_DB_MANAGER_ID = 32;
    private static final String UFV_PREFIX = "UFV";
    private static final String TBD_PREFIX = "TBD";
    private static final Logger LOGGER = Logger.getLogger(WorkInstruction.class);
}
