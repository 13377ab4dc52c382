/*
 * Stores the values of an archived train visit detail record as private fields, each read and
 * written through one plain getter and setter pair. The class is abstract and extends
 * ArchiveVisitDetails, so it is only instantiated through a subclass, and it adds no logic of its
 * own. No accessor validates, copies or converts anything, so the next getter call returns exactly
 * what the last setter stored, including null.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.ArchiveVisitDetails;
import com.talbero.rail.business.atoms.RailVisitPhaseCommentEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Because the class implements Serializable, serializing an instance also writes every field
 * below; if a value stored in one of them, such as an entry in the custom flex field map, is not
 * serializable, serialization fails at runtime.
 */
public abstract class ArchiveTrainVisitDetailsHbr extends ArchiveVisitDetails implements Serializable {

    private String arRvdtlsBizuId;

    private String arRvdtlsId;

    /**
     * Both enum fields start as null until a setter runs, so callers that switch on them or call
     * methods on them must handle the unset case.
     */
    private RailVisitPhaseCommentEnum arRvdtlsVisitPhaseComment;

    private TrainDirectionEnum arRvdtlsdDirection;

    private String arRvdtlsdDestination;

    private String arRvdtlsRRId;

    private String arRvdtlsTrack;

    /**
     * The start and end work times are stored separately and never compared with each other, so
     * whatever order the caller supplies is kept as it is.
     */
    private Date arRvdtlsTimeStartWork;

    private Date arRvdtlsTimeEndWork;

    private String arRvdtlsNotes;

    /**
     * The four User fields, the three Cus fields and the eight FlexString fields are free-form
     * Strings with no length or format checks here; an empty string and null are stored and
     * returned as different values.
     */
    private String arRvdtlsUser1;

    private String arRvdtlsUser2;

    private String arRvdtlsUser3;

    private String arRvdtlsUser4;

    private String arRvdtlsCus1;

    private String arRvdtlsCus2;

    private String arRvdtlsCus3;

    private String arRvdtlsFlexString01;

    private String arRvdtlsFlexString02;

    private String arRvdtlsFlexString03;

    private String arRvdtlsFlexString04;

    private String arRvdtlsFlexString05;

    private String arRvdtlsFlexString06;

    private String arRvdtlsFlexString07;

    private String arRvdtlsFlexString08;

    /**
     * As a Boolean wrapper this field has three states (TRUE, FALSE and null); unboxing it
     * straight into a primitive boolean throws NullPointerException while it is unset.
     */
    private Boolean arRvdtlsIsDrayOff;

    /**
     * Both limits are nullable Double wrappers rather than primitives, so null stays distinct from
     * 0.0, and unboxing a null into a double throws NullPointerException.
     */
    private Double arRvdtlsMaxWeightKg;

    private Double arRvdtlsMaxLengthCm;

    private Date arRvdtlsTimeBeginReceive;

    /**
     * The on-board units are kept as one raw String; nothing in this class parses it or checks
     * that it is well-formed XML.
     */
    private String arRvdtlsOnBoardUnitsXML;

    /**
     * All Date fields hold the reference passed to their setter, and the getters return that same
     * reference, so a caller that mutates a returned Date (for example with setTime) changes the
     * value held by this record as well.
     */
    private Date arRvdtlsCreated;

    private String arRvdtlsCreator;

    private Date arRvdtlsChanged;

    private String arRvdtlsChanger;

    private Date arRvdtlsArchiveDate;

    /**
     * A nullable Long wrapper, so comparing two of these keys with == compares object identity,
     * not value; use equals instead.
     */
    private Long arRvdtlsOriginalGkey;

    /**
     * A raw Map with no declared key or value types, so callers must cast whatever they read from
     * it, and a wrong cast only fails at runtime.
     */
    private Map arRvdtlsCustomFlexFields;


    /* --- Accessor Methods --- */

    public String getArRvdtlsBizuId() {
        return this.arRvdtlsBizuId;
    }

    public void setArRvdtlsBizuId(String inArRvdtlsBizuId) {
        this.arRvdtlsBizuId = inArRvdtlsBizuId;
    }

    public String getArRvdtlsId() {
        return this.arRvdtlsId;
    }

    public void setArRvdtlsId(String inArRvdtlsId) {
        this.arRvdtlsId = inArRvdtlsId;
    }

    public RailVisitPhaseCommentEnum getArRvdtlsVisitPhaseComment() {
        return this.arRvdtlsVisitPhaseComment;
    }

    public void setArRvdtlsVisitPhaseComment(RailVisitPhaseCommentEnum inArRvdtlsVisitPhaseComment) {
        this.arRvdtlsVisitPhaseComment = inArRvdtlsVisitPhaseComment;
    }

    public TrainDirectionEnum getArRvdtlsdDirection() {
        return this.arRvdtlsdDirection;
    }

    public void setArRvdtlsdDirection(TrainDirectionEnum inArRvdtlsdDirection) {
        this.arRvdtlsdDirection = inArRvdtlsdDirection;
    }

    public String getArRvdtlsdDestination() {
        return this.arRvdtlsdDestination;
    }

    public void setArRvdtlsdDestination(String inArRvdtlsdDestination) {
        this.arRvdtlsdDestination = inArRvdtlsdDestination;
    }

    public String getArRvdtlsRRId() {
        return this.arRvdtlsRRId;
    }

    public void setArRvdtlsRRId(String inArRvdtlsRRId) {
        this.arRvdtlsRRId = inArRvdtlsRRId;
    }

    public String getArRvdtlsTrack() {
        return this.arRvdtlsTrack;
    }

    public void setArRvdtlsTrack(String inArRvdtlsTrack) {
        this.arRvdtlsTrack = inArRvdtlsTrack;
    }

    public Date getArRvdtlsTimeStartWork() {
        // Returns the stored Date object itself, so a later setTime on the result is visible
        // through this record and is saved along with it.
        return this.arRvdtlsTimeStartWork;
    }

    public void setArRvdtlsTimeStartWork(Date inArRvdtlsTimeStartWork) {
        this.arRvdtlsTimeStartWork = inArRvdtlsTimeStartWork;
    }

    public Date getArRvdtlsTimeEndWork() {
        return this.arRvdtlsTimeEndWork;
    }

    public void setArRvdtlsTimeEndWork(Date inArRvdtlsTimeEndWork) {
        this.arRvdtlsTimeEndWork = inArRvdtlsTimeEndWork;
    }

    public String getArRvdtlsNotes() {
        return this.arRvdtlsNotes;
    }

    public void setArRvdtlsNotes(String inArRvdtlsNotes) {
        this.arRvdtlsNotes = inArRvdtlsNotes;
    }

    public String getArRvdtlsUser1() {
        return this.arRvdtlsUser1;
    }

    public void setArRvdtlsUser1(String inArRvdtlsUser1) {
        this.arRvdtlsUser1 = inArRvdtlsUser1;
    }

    public String getArRvdtlsUser2() {
        return this.arRvdtlsUser2;
    }

    public void setArRvdtlsUser2(String inArRvdtlsUser2) {
        this.arRvdtlsUser2 = inArRvdtlsUser2;
    }

    public String getArRvdtlsUser3() {
        return this.arRvdtlsUser3;
    }

    public void setArRvdtlsUser3(String inArRvdtlsUser3) {
        this.arRvdtlsUser3 = inArRvdtlsUser3;
    }

    public String getArRvdtlsUser4() {
        return this.arRvdtlsUser4;
    }

    public void setArRvdtlsUser4(String inArRvdtlsUser4) {
        this.arRvdtlsUser4 = inArRvdtlsUser4;
    }

    public String getArRvdtlsCus1() {
        return this.arRvdtlsCus1;
    }

    public void setArRvdtlsCus1(String inArRvdtlsCus1) {
        this.arRvdtlsCus1 = inArRvdtlsCus1;
    }

    public String getArRvdtlsCus2() {
        return this.arRvdtlsCus2;
    }

    public void setArRvdtlsCus2(String inArRvdtlsCus2) {
        this.arRvdtlsCus2 = inArRvdtlsCus2;
    }

    public String getArRvdtlsCus3() {
        return this.arRvdtlsCus3;
    }

    public void setArRvdtlsCus3(String inArRvdtlsCus3) {
        this.arRvdtlsCus3 = inArRvdtlsCus3;
    }

    public String getArRvdtlsFlexString01() {
        return this.arRvdtlsFlexString01;
    }

    public void setArRvdtlsFlexString01(String inArRvdtlsFlexString01) {
        this.arRvdtlsFlexString01 = inArRvdtlsFlexString01;
    }

    public String getArRvdtlsFlexString02() {
        return this.arRvdtlsFlexString02;
    }

    public void setArRvdtlsFlexString02(String inArRvdtlsFlexString02) {
        this.arRvdtlsFlexString02 = inArRvdtlsFlexString02;
    }

    public String getArRvdtlsFlexString03() {
        return this.arRvdtlsFlexString03;
    }

    public void setArRvdtlsFlexString03(String inArRvdtlsFlexString03) {
        this.arRvdtlsFlexString03 = inArRvdtlsFlexString03;
    }

    public String getArRvdtlsFlexString04() {
        return this.arRvdtlsFlexString04;
    }

    public void setArRvdtlsFlexString04(String inArRvdtlsFlexString04) {
        this.arRvdtlsFlexString04 = inArRvdtlsFlexString04;
    }

    public String getArRvdtlsFlexString05() {
        return this.arRvdtlsFlexString05;
    }

    public void setArRvdtlsFlexString05(String inArRvdtlsFlexString05) {
        this.arRvdtlsFlexString05 = inArRvdtlsFlexString05;
    }

    public String getArRvdtlsFlexString06() {
        return this.arRvdtlsFlexString06;
    }

    public void setArRvdtlsFlexString06(String inArRvdtlsFlexString06) {
        this.arRvdtlsFlexString06 = inArRvdtlsFlexString06;
    }

    public String getArRvdtlsFlexString07() {
        return this.arRvdtlsFlexString07;
    }

    public void setArRvdtlsFlexString07(String inArRvdtlsFlexString07) {
        this.arRvdtlsFlexString07 = inArRvdtlsFlexString07;
    }

    public String getArRvdtlsFlexString08() {
        return this.arRvdtlsFlexString08;
    }

    public void setArRvdtlsFlexString08(String inArRvdtlsFlexString08) {
        this.arRvdtlsFlexString08 = inArRvdtlsFlexString08;
    }

    public Boolean getArRvdtlsIsDrayOff() {
        return this.arRvdtlsIsDrayOff;
    }

    public void setArRvdtlsIsDrayOff(Boolean inArRvdtlsIsDrayOff) {
        this.arRvdtlsIsDrayOff = inArRvdtlsIsDrayOff;
    }

    public Double getArRvdtlsMaxWeightKg() {
        return this.arRvdtlsMaxWeightKg;
    }

    public void setArRvdtlsMaxWeightKg(Double inArRvdtlsMaxWeightKg) {
        this.arRvdtlsMaxWeightKg = inArRvdtlsMaxWeightKg;
    }

    public Double getArRvdtlsMaxLengthCm() {
        return this.arRvdtlsMaxLengthCm;
    }

    public void setArRvdtlsMaxLengthCm(Double inArRvdtlsMaxLengthCm) {
        this.arRvdtlsMaxLengthCm = inArRvdtlsMaxLengthCm;
    }

    public Date getArRvdtlsTimeBeginReceive() {
        return this.arRvdtlsTimeBeginReceive;
    }

    public void setArRvdtlsTimeBeginReceive(Date inArRvdtlsTimeBeginReceive) {
        this.arRvdtlsTimeBeginReceive = inArRvdtlsTimeBeginReceive;
    }

    public String getArRvdtlsOnBoardUnitsXML() {
        return this.arRvdtlsOnBoardUnitsXML;
    }

    public void setArRvdtlsOnBoardUnitsXML(String inArRvdtlsOnBoardUnitsXML) {
        this.arRvdtlsOnBoardUnitsXML = inArRvdtlsOnBoardUnitsXML;
    }

    public Date getArRvdtlsCreated() {
        return this.arRvdtlsCreated;
    }

    public void setArRvdtlsCreated(Date inArRvdtlsCreated) {
        this.arRvdtlsCreated = inArRvdtlsCreated;
    }

    public String getArRvdtlsCreator() {
        // Reading the field without this. gives the same result as the other getters; there is no
        // local variable of that name to shadow it.
        return arRvdtlsCreator;
    }

    public void setArRvdtlsCreator(String inArRvdtlsCreator) {
        this.arRvdtlsCreator = inArRvdtlsCreator;
    }

    public Date getArRvdtlsChanged() {
        return this.arRvdtlsChanged;
    }

    public void setArRvdtlsChanged(Date inArRvdtlsChanged) {
        this.arRvdtlsChanged = inArRvdtlsChanged;
    }

    public String getArRvdtlsChanger() {
        return arRvdtlsChanger;
    }

    public void setArRvdtlsChanger(String inArRvdtlsChanger) {
        this.arRvdtlsChanger = inArRvdtlsChanger;
    }

    public Date getArRvdtlsArchiveDate() {
        return arRvdtlsArchiveDate;
    }

    public void setArRvdtlsArchiveDate(Date inArRvdtlsArchiveDate) {
        this.arRvdtlsArchiveDate = inArRvdtlsArchiveDate;
    }

    public Long getArRvdtlsOriginalGkey() {
        return arRvdtlsOriginalGkey;
    }

    public void setArRvdtlsOriginalGkey(Long inArRvdtlsOriginalGkey) {
        this.arRvdtlsOriginalGkey = inArRvdtlsOriginalGkey;
    }

    /**
     * Returns the live map held by the record, not a snapshot, so entries added or removed through
     * the result also change this record.
     */
    public Map getArRvdtlsCustomFlexFields() {
        return this.arRvdtlsCustomFlexFields;
    }

    /**
     * Keeps the caller's map instance itself, so later changes the caller makes to that map also
     * appear in this record.
     */
    public void setArRvdtlsCustomFlexFields(Map inArRvdtlsCustomFlexFields) {
        this.arRvdtlsCustomFlexFields = inArRvdtlsCustomFlexFields;
    }

}
