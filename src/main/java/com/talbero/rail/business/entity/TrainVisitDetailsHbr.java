/*
 * Holds the rail fields of a train visit on top of VisitDetails as a plain persistent bean: each
 * getter returns its field as stored, and each setter assigns the given value with no check,
 * conversion or copy. Collections and the MoveCount are handed out by reference, so changes a
 * caller makes through them act on this entity directly. The two railcar visit sets start as empty
 * HashSets and the custom flex map starts null; the sets stay non-null only while no caller passes
 * null to their setters.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.rail.business.atoms.RailVisitPhaseCommentEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.schedule.MoveCount;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Persistent base of the train visit details: the carrier visit details (primary key cvdGkey) and the rail fields.
 * The inbound and outbound railcar visit sets are never null.
 */
public abstract class TrainVisitDetailsHbr extends VisitDetails implements Serializable {

    public String getRvdtlsId() {
        return rvdtlsId;
    }

    public void setRvdtlsId(String inV) {
        rvdtlsId = inV;
    }

    /**
     * The railroad is typed as Railroad, while the business unit next to it takes any
     * ScopedBizUnit; they are separate fields and nothing here keeps them in step.
     */
    public Railroad getRvdtlsRR() {
        return rvdtlsRR;
    }

    public void setRvdtlsRR(Railroad inV) {
        rvdtlsRR = inV;
    }

    public ScopedBizUnit getRvdtlsBizu() {
        return rvdtlsBizu;
    }

    public void setRvdtlsBizu(ScopedBizUnit inV) {
        rvdtlsBizu = inV;
    }

    /**
     * The direction and destination names carry an extra d after rvdtls, matched by the archive id
     * arRvdtlsdDirection; renaming this getter pair breaks that match.
     */
    public TrainDirectionEnum getRvdtlsdDirection() {
        return rvdtlsdDirection;
    }

    public void setRvdtlsdDirection(TrainDirectionEnum inV) {
        rvdtlsdDirection = inV;
    }

    public String getRvdtlsdDestination() {
        return rvdtlsdDestination;
    }

    public void setRvdtlsdDestination(String inV) {
        rvdtlsdDestination = inV;
    }

    public RailVisitPhaseCommentEnum getRvdtlsVisitPhaseComment() {
        return rvdtlsVisitPhaseComment;
    }

    public void setRvdtlsVisitPhaseComment(RailVisitPhaseCommentEnum inV) {
        rvdtlsVisitPhaseComment = inV;
    }

    public Boolean getRvdtlsIsDrayOff() {
        return rvdtlsIsDrayOff;
    }

    public void setRvdtlsIsDrayOff(Boolean inV) {
        rvdtlsIsDrayOff = inV;
    }

    public String getRvdtlsTrack() {
        return rvdtlsTrack;
    }

    public void setRvdtlsTrack(String inV) {
        rvdtlsTrack = inV;
    }

    /**
     * Start and end of work are set independently, so nothing here stops an end time earlier than
     * the start, or one time being set without the other.
     */
    public Date getRvdtlsTimeStartWork() {
        return rvdtlsTimeStartWork;
    }

    public void setRvdtlsTimeStartWork(Date inV) {
        rvdtlsTimeStartWork = inV;
    }

    public Date getRvdtlsTimeEndWork() {
        return rvdtlsTimeEndWork;
    }

    public void setRvdtlsTimeEndWork(Date inV) {
        rvdtlsTimeEndWork = inV;
    }

    /**
     * The archive id for this value is the one object shared by RailArchiveField and
     * RailVisitArchiveField.
     */
    public Date getRvdtlsTimeBeginReceive() {
        return rvdtlsTimeBeginReceive;
    }

    public void setRvdtlsTimeBeginReceive(Date inV) {
        rvdtlsTimeBeginReceive = inV;
    }

    public String getRvdtlsNotes() {
        return rvdtlsNotes;
    }

    public void setRvdtlsNotes(String inV) {
        rvdtlsNotes = inV;
    }

    /**
     * The four user strings, three cus strings and eight flex strings are free text with no length
     * or format check here.
     */
    public String getRvdtlsUser1() {
        return rvdtlsUser1;
    }

    public void setRvdtlsUser1(String inV) {
        rvdtlsUser1 = inV;
    }

    public String getRvdtlsUser2() {
        return rvdtlsUser2;
    }

    public void setRvdtlsUser2(String inV) {
        rvdtlsUser2 = inV;
    }

    public String getRvdtlsUser3() {
        return rvdtlsUser3;
    }

    public void setRvdtlsUser3(String inV) {
        rvdtlsUser3 = inV;
    }

    public String getRvdtlsUser4() {
        return rvdtlsUser4;
    }

    public void setRvdtlsUser4(String inV) {
        rvdtlsUser4 = inV;
    }

    public String getRvdtlsCus1() {
        return rvdtlsCus1;
    }

    public void setRvdtlsCus1(String inV) {
        rvdtlsCus1 = inV;
    }

    public String getRvdtlsCus2() {
        return rvdtlsCus2;
    }

    public void setRvdtlsCus2(String inV) {
        rvdtlsCus2 = inV;
    }

    public String getRvdtlsCus3() {
        return rvdtlsCus3;
    }

    public void setRvdtlsCus3(String inV) {
        rvdtlsCus3 = inV;
    }

    /**
     * Eight numbered flex strings, 01 to 08, each have their own field and pair of accessors.
     */
    public String getRvdtlsFlexString01() {
        return rvdtlsFlexString01;
    }

    public void setRvdtlsFlexString01(String inV) {
        rvdtlsFlexString01 = inV;
    }

    public String getRvdtlsFlexString02() {
        return rvdtlsFlexString02;
    }

    public void setRvdtlsFlexString02(String inV) {
        rvdtlsFlexString02 = inV;
    }

    public String getRvdtlsFlexString03() {
        return rvdtlsFlexString03;
    }

    public void setRvdtlsFlexString03(String inV) {
        rvdtlsFlexString03 = inV;
    }

    public String getRvdtlsFlexString04() {
        return rvdtlsFlexString04;
    }

    public void setRvdtlsFlexString04(String inV) {
        rvdtlsFlexString04 = inV;
    }

    public String getRvdtlsFlexString05() {
        return rvdtlsFlexString05;
    }

    public void setRvdtlsFlexString05(String inV) {
        rvdtlsFlexString05 = inV;
    }

    public String getRvdtlsFlexString06() {
        return rvdtlsFlexString06;
    }

    public void setRvdtlsFlexString06(String inV) {
        rvdtlsFlexString06 = inV;
    }

    public String getRvdtlsFlexString07() {
        return rvdtlsFlexString07;
    }

    public void setRvdtlsFlexString07(String inV) {
        rvdtlsFlexString07 = inV;
    }

    public String getRvdtlsFlexString08() {
        return rvdtlsFlexString08;
    }

    public void setRvdtlsFlexString08(String inV) {
        rvdtlsFlexString08 = inV;
    }

    /**
     * Both limits are nullable Doubles in the units their names give, kilograms and centimetres;
     * null is stored as is and no range is checked.
     */
    public Double getRvdtlsMaxWeightKg() {
        return rvdtlsMaxWeightKg;
    }

    public void setRvdtlsMaxWeightKg(Double inV) {
        rvdtlsMaxWeightKg = inV;
    }

    public Double getRvdtlsMaxLengthCm() {
        return rvdtlsMaxLengthCm;
    }

    public void setRvdtlsMaxLengthCm(Double inV) {
        rvdtlsMaxLengthCm = inV;
    }

    /**
     * Returns the stored MoveCount itself, not a copy.
     */
    public MoveCount getRvdtlsEstMoveCount() {
        return rvdtlsEstMoveCount;
    }

    public void setRvdtlsEstMoveCount(MoveCount inV) {
        rvdtlsEstMoveCount = inV;
    }

    /**
     * This class does not fill in the created and changed stamps; they hold whatever a caller last
     * set.
     */
    public Date getRvdtlsCreated() {
        return rvdtlsCreated;
    }

    public void setRvdtlsCreated(Date inV) {
        rvdtlsCreated = inV;
    }

    public String getRvdtlsCreator() {
        return rvdtlsCreator;
    }

    public void setRvdtlsCreator(String inV) {
        rvdtlsCreator = inV;
    }

    public Date getRvdtlsChanged() {
        return rvdtlsChanged;
    }

    public void setRvdtlsChanged(Date inV) {
        rvdtlsChanged = inV;
    }

    public String getRvdtlsChanger() {
        return rvdtlsChanger;
    }

    public void setRvdtlsChanger(String inV) {
        rvdtlsChanger = inV;
    }

    /**
     * Raw Set, so the element type is unchecked; the getter returns the live set, so adding to it
     * changes this visit's inbound collection.
     */
    public Set getRvdtlsInboundRailcarVisits() {
        return rvdtlsInboundRailcarVisits;
    }

    /**
     * Replaces the whole set reference; callers keep the set non-null by never passing null.
     */
    public void setRvdtlsInboundRailcarVisits(Set inV) {
        rvdtlsInboundRailcarVisits = inV;
    }

    public Set getRvdtlsOutboundRailcarVisits() {
        return rvdtlsOutboundRailcarVisits;
    }

    public void setRvdtlsOutboundRailcarVisits(Set inV) {
        rvdtlsOutboundRailcarVisits = inV;
    }

    /**
     * Unlike the railcar visit sets, this map has no initial value, so a fresh instance returns
     * null here.
     */
    public Map getRvdtlsCustomFlexFields() {
        return rvdtlsCustomFlexFields;
    }

    public void setRvdtlsCustomFlexFields(Map inV) {
        rvdtlsCustomFlexFields = inV;
    }

    private String rvdtlsId;
    private Railroad rvdtlsRR;
    private ScopedBizUnit rvdtlsBizu;
    private TrainDirectionEnum rvdtlsdDirection;
    private String rvdtlsdDestination;
    private RailVisitPhaseCommentEnum rvdtlsVisitPhaseComment;
    private Boolean rvdtlsIsDrayOff;
    private String rvdtlsTrack;
    private Date rvdtlsTimeStartWork;
    private Date rvdtlsTimeEndWork;
    private Date rvdtlsTimeBeginReceive;
    private String rvdtlsNotes;
    private String rvdtlsUser1;
    private String rvdtlsUser2;
    private String rvdtlsUser3;
    private String rvdtlsUser4;
    private String rvdtlsCus1;
    private String rvdtlsCus2;
    private String rvdtlsCus3;
    private String rvdtlsFlexString01;
    private String rvdtlsFlexString02;
    private String rvdtlsFlexString03;
    private String rvdtlsFlexString04;
    private String rvdtlsFlexString05;
    private String rvdtlsFlexString06;
    private String rvdtlsFlexString07;
    private String rvdtlsFlexString08;
    private Double rvdtlsMaxWeightKg;
    private Double rvdtlsMaxLengthCm;
    private MoveCount rvdtlsEstMoveCount;
    private Date rvdtlsCreated;
    private String rvdtlsCreator;
    private Date rvdtlsChanged;
    private String rvdtlsChanger;
    /**
     * Initialised here so that a new instance has empty, not null, inbound and outbound sets
     * before any setter runs.
     */
    private Set rvdtlsInboundRailcarVisits = new HashSet();
    private Set rvdtlsOutboundRailcarVisits = new HashSet();
    private Map rvdtlsCustomFlexFields;
}
