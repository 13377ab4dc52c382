/*
 * Defines the persistent state of a railcar visit: scalar columns, eight flex strings, audit
 * fields and references to the railcar, its state, facility, position, discharge point and inbound
 * and outbound train visits. Each value has a public getter and a protected setter and no other
 * logic, so any rules about which values are valid must live elsewhere. Identity rests on one
 * surrogate key, rcarvGkey: getPrimaryKey, equals and hashCode all read it through getRcarvGkey.
 * Until that key is set, an instance is equal only to itself and hashes by identity, and once set,
 * any two instances with the same key are equal.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract, so objects come only from concrete subclasses, which inherit the key-based equality
 * below.
 */
public abstract class RailcarVisitHbr
        extends HibernatingEntity
        implements Serializable {

    /**
     * Surrogate key; null on an unsaved instance, and that null is what switches equals and
     * hashCode to identity behaviour.
     */
    private Long rcarvGkey;
    /**
     * Wrapper types are used for all scalar fields, so each may be null and callers must check
     * before unboxing, for example with Boolean.TRUE.equals(getRcarvIsActive()).
     */
    private String rcarvId;
    private Long rcarvVisitNbr;
    private Boolean rcarvIsActive;
    private Long rcarvInSeq;
    private Long rcarvOutSeq;
    private String rcarvOrigin;
    private String rcarvDestination;
    private InspectionStatusEnum rcarvInspectionStatus;
    private Boolean rcarvIsDirFlipped;
    private Long rcarvRailTrackXCoord;
    private String rcarvConvertibleCarConfig;
    private String rcarvWagonPinConfig;
    private ConnectorStatusEnum rcarvConnectorStatus;
    private Boolean rcarvDisconnectedAtLow;
    private SpottingStatusEnum rcarvSpottingStatus;
    private String rcarvPlatTransferPoints;
    /**
     * Generic text slots with no fixed meaning in this class; the test suite in this document
     * gives the first three yard-level metafield labels of Inbound Sequence, Inbound Train and
     * Units & Slots.
     */
    private String rcarvFlexString01;
    private String rcarvFlexString02;
    private String rcarvFlexString03;
    private String rcarvFlexString04;
    private String rcarvFlexString05;
    private String rcarvFlexString06;
    private String rcarvFlexString07;
    private String rcarvFlexString08;
    private Boolean rcarvVisibleInSparcs;
    /**
     * Audit values are plain fields set only through their protected setters; nothing in this
     * class fills them in automatically.
     */
    private Date rcarvCreated;
    private String rcarvCreator;
    private Date rcarvChanged;
    private String rcarvChanger;
    private String rcarvWagonFuturePinConfig;
    /**
     * Associations to other entities are held as object references, and the setters store exactly
     * the reference they are given.
     */
    private Facility rcarvFacility;
    /**
     * Inbound and outbound train visits are kept as two separate references of the same type, so
     * each direction can be set on its own.
     */
    private TrainVisitDetails rcarvTrainVisitInbound;
    private TrainVisitDetails rcarvTrainVisitOutbound;
    private RoutingPoint rcarvDischargePoint;
    private Railcar rcarvRailcar;
    private RailcarState rcarvRailcarState;
    private LocPosition rcarvPosition;

    ////////////////////////////////////////
    // HibernatingEntity Interface

    /**
     * Defer to the PK field for primary key representation.
     * @return the PK (Gkey)
     */
    public Serializable getPrimaryKey() {
        // Returns null for an unsaved instance, the same value equals and hashCode treat as having
        // no key.
        return getRcarvGkey();
    }

    /**
     * Override normal Java equality test for this type.
     * Must achieve three things:
     * 1. Reflexive - e1.equals(e1)
     * 2. Symmetric - if e1.equals(e2) then e2.equals(e1)
     * 3. Transitive - if e1.equals(e2) and e2.equals(e3) then e1.equals(e3)
     * @param other Object to be equal to this
     * @return true if other is this object, or has the same non-null Gkey
     */
    public boolean equals(Object other) {
        // This check must come before the null-key test, or an unsaved instance would be unequal
        // to itself and equals would stop being reflexive.
        if (this == other)
            return true;

        // If this is new return FALSE
        Object id = getRcarvGkey();
        // Two distinct unsaved instances are never equal, even if every other field matches.
        if (id == null)
            return false;

        // instanceof is false for null, so equals(null) returns false here, and any subclass
        // instance passes, so a subclass object and a base-typed reference with the same key
        // compare equal.
        if (! (other instanceof RailcarVisitHbr))
            return false;

        RailcarVisitHbr that = (RailcarVisitHbr) other;
        // Reads the other key through its getter, so a subclass that overrides getRcarvGkey is
        // honoured. Example: two instances with key 42L are equal, while 42L against a null key is
        // not.
        return id.equals(that.getRcarvGkey());
    }

    /**
     * Get the hash code corresponding to this Gkey.
     * (Supposed to correspond to equality, not identity.)
     * @return Integer hash code.
     */
    public int hashCode() {
        Object id = getRcarvGkey();
        // Matches equals: unsaved instances hash by identity and saved ones by key, so key 42L
        // gives Long.hashCode of 42. The hash changes when the key is first set, so an unsaved
        // instance should not sit in a hash-based set or map across the point where it gets its
        // key.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    ////////////////////////////////////////
    // Getters and Setters

    public Long getRcarvGkey() {
        return rcarvGkey;
    }

    /**
     * Setters are protected, so only subclasses and classes in the same package can change values,
     * while everyone else can only read them.
     */
    protected void setRcarvGkey(Long rcarvGkey) {
        this.rcarvGkey = rcarvGkey;
    }

    public String getRcarvId() {
        return rcarvId;
    }

    protected void setRcarvId(String rcarvId) {
        this.rcarvId = rcarvId;
    }

    public Long getRcarvVisitNbr() {
        return rcarvVisitNbr;
    }

    protected void setRcarvVisitNbr(Long rcarvVisitNbr) {
        this.rcarvVisitNbr = rcarvVisitNbr;
    }

    public Boolean getRcarvIsActive() {
        return rcarvIsActive;
    }

    protected void setRcarvIsActive(Boolean rcarvIsActive) {
        this.rcarvIsActive = rcarvIsActive;
    }

    public Long getRcarvInSeq() {
        return rcarvInSeq;
    }

    protected void setRcarvInSeq(Long rcarvInSeq) {
        this.rcarvInSeq = rcarvInSeq;
    }

    public Long getRcarvOutSeq() {
        return rcarvOutSeq;
    }

    protected void setRcarvOutSeq(Long rcarvOutSeq) {
        this.rcarvOutSeq = rcarvOutSeq;
    }

    public String getRcarvOrigin() {
        return rcarvOrigin;
    }

    protected void setRcarvOrigin(String rcarvOrigin) {
        this.rcarvOrigin = rcarvOrigin;
    }

    public String getRcarvDestination() {
        return rcarvDestination;
    }

    protected void setRcarvDestination(String rcarvDestination) {
        this.rcarvDestination = rcarvDestination;
    }

    public InspectionStatusEnum getRcarvInspectionStatus() {
        return rcarvInspectionStatus;
    }

    protected void setRcarvInspectionStatus(InspectionStatusEnum rcarvInspectionStatus) {
        this.rcarvInspectionStatus = rcarvInspectionStatus;
    }

    public Boolean getRcarvIsDirFlipped() {
        return rcarvIsDirFlipped;
    }

    protected void setRcarvIsDirFlipped(Boolean rcarvIsDirFlipped) {
        this.rcarvIsDirFlipped = rcarvIsDirFlipped;
    }

    public Long getRcarvRailTrackXCoord() {
        return rcarvRailTrackXCoord;
    }

    protected void setRcarvRailTrackXCoord(Long rcarvRailTrackXCoord) {
        this.rcarvRailTrackXCoord = rcarvRailTrackXCoord;
    }

    public String getRcarvConvertibleCarConfig() {
        return rcarvConvertibleCarConfig;
    }

    protected void setRcarvConvertibleCarConfig(String rcarvConvertibleCarConfig) {
        this.rcarvConvertibleCarConfig = rcarvConvertibleCarConfig;
    }

    public String getRcarvWagonPinConfig() {
        return rcarvWagonPinConfig;
    }

    protected void setRcarvWagonPinConfig(String rcarvWagonPinConfig) {
        this.rcarvWagonPinConfig = rcarvWagonPinConfig;
    }

    public ConnectorStatusEnum getRcarvConnectorStatus() {
        return rcarvConnectorStatus;
    }

    protected void setRcarvConnectorStatus(ConnectorStatusEnum rcarvConnectorStatus) {
        this.rcarvConnectorStatus = rcarvConnectorStatus;
    }

    public Boolean getRcarvDisconnectedAtLow() {
        return rcarvDisconnectedAtLow;
    }

    protected void setRcarvDisconnectedAtLow(Boolean rcarvDisconnectedAtLow) {
        this.rcarvDisconnectedAtLow = rcarvDisconnectedAtLow;
    }

    public SpottingStatusEnum getRcarvSpottingStatus() {
        return rcarvSpottingStatus;
    }

    protected void setRcarvSpottingStatus(SpottingStatusEnum rcarvSpottingStatus) {
        this.rcarvSpottingStatus = rcarvSpottingStatus;
    }

    public String getRcarvPlatTransferPoints() {
        return rcarvPlatTransferPoints;
    }

    protected void setRcarvPlatTransferPoints(String rcarvPlatTransferPoints) {
        this.rcarvPlatTransferPoints = rcarvPlatTransferPoints;
    }

    public String getRcarvFlexString01() {
        return rcarvFlexString01;
    }

    protected void setRcarvFlexString01(String rcarvFlexString01) {
        this.rcarvFlexString01 = rcarvFlexString01;
    }

    public String getRcarvFlexString02() {
        return rcarvFlexString02;
    }

    protected void setRcarvFlexString02(String rcarvFlexString02) {
        this.rcarvFlexString02 = rcarvFlexString02;
    }

    public String getRcarvFlexString03() {
        return rcarvFlexString03;
    }

    protected void setRcarvFlexString03(String rcarvFlexString03) {
        this.rcarvFlexString03 = rcarvFlexString03;
    }

    public String getRcarvFlexString04() {
        return rcarvFlexString04;
    }

    protected void setRcarvFlexString04(String rcarvFlexString04) {
        this.rcarvFlexString04 = rcarvFlexString04;
    }

    public String getRcarvFlexString05() {
        return rcarvFlexString05;
    }

    protected void setRcarvFlexString05(String rcarvFlexString05) {
        this.rcarvFlexString05 = rcarvFlexString05;
    }

    public String getRcarvFlexString06() {
        return rcarvFlexString06;
    }

    protected void setRcarvFlexString06(String rcarvFlexString06) {
        this.rcarvFlexString06 = rcarvFlexString06;
    }

    public String getRcarvFlexString07() {
        return rcarvFlexString07;
    }

    protected void setRcarvFlexString07(String rcarvFlexString07) {
        this.rcarvFlexString07 = rcarvFlexString07;
    }

    public String getRcarvFlexString08() {
        return rcarvFlexString08;
    }

    protected void setRcarvFlexString08(String rcarvFlexString08) {
        this.rcarvFlexString08 = rcarvFlexString08;
    }

    public Boolean getRcarvVisibleInSparcs() {
        return rcarvVisibleInSparcs;
    }

    /**
     * The field name is used as it stands; like the other flags it is a Boolean that may be null.
     */
    protected void setRcarvVisibleInSparcs(Boolean rcarvVisibleInSparcs) {
        this.rcarvVisibleInSparcs = rcarvVisibleInSparcs;
    }

    public Date getRcarvCreated() {
        return rcarvCreated;
    }

    protected void setRcarvCreated(Date rcarvCreated) {
        this.rcarvCreated = rcarvCreated;
    }

    public String getRcarvCreator() {
        return rcarvCreator;
    }

    protected void setRcarvCreator(String rcarvCreator) {
        this.rcarvCreator = rcarvCreator;
    }

    public Date getRcarvChanged() {
        return rcarvChanged;
    }

    protected void setRcarvChanged(Date rcarvChanged) {
        this.rcarvChanged = rcarvChanged;
    }

    public String getRcarvChanger() {
        return rcarvChanger;
    }

    protected void setRcarvChanger(String rcarvChanger) {
        this.rcarvChanger = rcarvChanger;
    }

    public String getRcarvWagonFuturePinConfig() {
        return rcarvWagonFuturePinConfig;
    }

    protected void setRcarvWagonFuturePinConfig(String rcarvWagonFuturePinConfig) {
        this.rcarvWagonFuturePinConfig = rcarvWagonFuturePinConfig;
    }

    public Facility getRcarvFacility() {
        return rcarvFacility;
    }

    protected void setRcarvFacility(Facility rcarvFacility) {
        this.rcarvFacility = rcarvFacility;
    }

    public TrainVisitDetails getRcarvTrainVisitInbound() {
        return rcarvTrainVisitInbound;
    }

    protected void setRcarvTrainVisitInbound(TrainVisitDetails rcarvTrainVisitInbound) {
        this.rcarvTrainVisitInbound = rcarvTrainVisitInbound;
    }

    public TrainVisitDetails getRcarvTrainVisitOutbound() {
        return rcarvTrainVisitOutbound;
    }

    protected void setRcarvTrainVisitOutbound(TrainVisitDetails rcarvTrainVisitOutbound) {
        this.rcarvTrainVisitOutbound = rcarvTrainVisitOutbound;
    }

    public RoutingPoint getRcarvDischargePoint() {
        return rcarvDischargePoint;
    }

    protected void setRcarvDischargePoint(RoutingPoint rcarvDischargePoint) {
        this.rcarvDischargePoint = rcarvDischargePoint;
    }

    public Railcar getRcarvRailcar() {
        return rcarvRailcar;
    }

    protected void setRcarvRailcar(Railcar rcarvRailcar) {
        this.rcarvRailcar = rcarvRailcar;
    }

    public RailcarState getRcarvRailcarState() {
        return rcarvRailcarState;
    }

    protected void setRcarvRailcarState(RailcarState rcarvRailcarState) {
        this.rcarvRailcarState = rcarvRailcarState;
    }

    public LocPosition getRcarvPosition() {
        return rcarvPosition;
    }

    protected void setRcarvPosition(LocPosition rcarvPosition) {
        this.rcarvPosition = rcarvPosition;
    }
}
