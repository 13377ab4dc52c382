/*
 * Adapts a TrainVisitDetails and its CarrierVisit to the IXpeTrainVisitAccessor getters. Most
 * values pass straight through. Enums are translated to numeric codes: the visit phase maps to the
 * SPARCS_TRAIN_VISIT_PHASE constants, and the phase comment maps to 1 through 4, with 0 for
 * anything else. The line operator falls back to the railroad ID when no business unit is set.
 * Several getters return fixed values (0, null, the epoch Date, false) without reading the visit.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.mediators.IXpeTrainVisitAccessor;
import com.talbero.rail.business.atoms.RailVisitPhaseCommentEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * A train visit accessor class for the XPS interface.
 *
 */
public class XprTrainVisit implements IXpeTrainVisitAccessor {
    private TrainVisitDetails _tvd;
    /**
     * Taken from inTvd.getCvdCv() once in the constructor, so inTvd must be non-null there. The
     * getters for train ref, ATA, ATD and terminal code read this cached reference.
     */
    private CarrierVisit _cv;

    public XprTrainVisit(TrainVisitDetails inTvd) {
        _tvd = inTvd;
        _cv = inTvd.getCvdCv();
    }

    public Long getTrainvisitGkey() {
        return _tvd.getCvdGkey();
    }

    public Long getTrainvisitPkey() {
        // Always 0, whatever the visit holds.
        return 0L;
    }

    public String getTrainvisitTrainRef() {
        return _cv.getCvId();
    }

    public Boolean getTrainvisitInBound() {
        // True only for INBOUND. Any other direction, or a null direction, gives false because
        // equals is called on the constant.
        return TrainDirectionEnum.INBOUND.equals(_tvd.getRvdtlsdDirection());
    }

    public String getTrainvisitTrack() {
        return _tvd.getRvdtlsTrack();
    }

    public String getTrainvisitDestination() {
        return _tvd.getRvdtlsdDestination();
    }

    @Nullable
    public Long getTrainvisitServiceReference() {
        CarrierService cs = _tvd.getCvdService();
        if (cs != null) {
            // Null when the visit has no service.
            return cs.getSrvcPkey();
        } else {
            return null;
        }
    }

    @Nullable
    public Long getTrainvisitServiceGkey() {
        CarrierService cs = _tvd.getCvdService();
        if (cs != null) {
            // Returns the gkey of the service's itinerary, not a key of the service itself.
            return cs.getSrvcItinerary().getItinGkey();
        } else {
            return null;
        }
    }

    @Nullable
    public String getTrainvisitLineOp() {
        // With no line operator set, this returns the railroad's ID, which can itself be null.
        ScopedBizUnit lineOp = _tvd.getRvdtlsBizu();
        if (lineOp == null) {
            return getTrainvisitTrainRailOp();
        } else {
            return lineOp.getBzuId();
        }
    }

    public String getTrainvisitTrainName() {
        return _tvd.getRvdtlsId();
    }

    public String getTrainvisitTrainCusName1() {
        return _tvd.getRvdtlsCus1();
    }

    public String getTrainvisitTrainCusName2() {
        return _tvd.getRvdtlsCus2();
    }

    public Date getTrainvisitArrivalOffPort() {
        // The epoch Date (0 ms), not null.
        return new Date(0L);
    }

    public Date getTrainvisitEta() {
        return _tvd.getCvdETA();
    }

    public Date getTrainvisitStartWork() {
        return _tvd.getRvdtlsTimeStartWork();
    }

    public Date getTrainvisitStopWork() {
        return _tvd.getRvdtlsTimeEndWork();
    }

    public Date getTrainvisitEtd() {
        return _tvd.getCvdETD();
    }

    public Date getTrainvisitLeaveOffPort() {
        return new Date(0L);
    }

    public Long getTrainvisitVisitPhase() {
        // Reads the phase through _tvd.getCvdCv() again rather than through the cached _cv.
        CarrierVisitPhaseEnum phase = _tvd.getCvdCv().getCvVisitPhase();
        // Each phase maps to its own constant; for example, ARRIVED gives 10. ARCHIVED shares
        // CLOSED's 14, and a phase matching none of the branches gives INBOUND's 9.
        if (phase.equals(CarrierVisitPhaseEnum.CREATED)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4CREATED;
        } else if (phase.equals(CarrierVisitPhaseEnum.INBOUND)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4INBOUND;
        } else if (phase.equals(CarrierVisitPhaseEnum.ARRIVED)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4ARRIVED;
        } else if (phase.equals(CarrierVisitPhaseEnum.WORKING)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4WORKING;
        } else if (phase.equals(CarrierVisitPhaseEnum.COMPLETE)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4COMPLETE;
        } else if (phase.equals(CarrierVisitPhaseEnum.DEPARTED)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4DEPARTED;
        } else if (phase.equals(CarrierVisitPhaseEnum.CLOSED)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4CLOSED;
        } else if (phase.equals(CarrierVisitPhaseEnum.ARCHIVED)) {
            // we have no corresponding phase, so pass through CLOSED
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4CLOSED;
        } else if (phase.equals(CarrierVisitPhaseEnum.CANCELED)) {
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4CANCELED;
        } else {
            // unknown phase: treat it as inbound
            return (long) SPARCS_TRAIN_VISIT_PHASE_N4INBOUND;
        }
    }

    @Nullable
    public Date getTrainvisitPeriodicStart() {
        return null;
    }

    @Nullable
    public Date getTrainvisitPeriodicEnd() {
        return null;
    }

    @Nullable
    public Long getTrainvisitPeriodicRecur() {
        // Returns 0 rather than null, even though the periodic start and end are null.
        return 0L;
    }

    @Nullable
    public Long getTrainvisitEstLoads() {
        return null;
    }

    @Nullable
    public Long getTrainvisitEstDischarges() {
        return null;
    }

    public Date getTrainvisitAta() {
        return _cv.getCvATA();
    }

    public Date getTrainvisitAtd() {
        return _cv.getCvATD();
    }

    public Long getTrainvisitVisitPhaseComment() {
        // convert the N4 enum to the SPARCS code.
        RailVisitPhaseCommentEnum phase = _tvd.getRvdtlsVisitPhaseComment();
        // REQUEST_FOR_ARRIVAL gives 1, REQUEST_FOR_DEPARTURE 2, ARRIVAL_ALLOWED 3 and
        // DEPARTURE_ALLOWED 4. Any other comment gives 0.
        if (phase.equals(RailVisitPhaseCommentEnum.REQUEST_FOR_ARRIVAL)) {
            return 1L;
        } else if (phase.equals(RailVisitPhaseCommentEnum.REQUEST_FOR_DEPARTURE)) {
            return 2L;
        } else if (phase.equals(RailVisitPhaseCommentEnum.ARRIVAL_ALLOWED)) {
            return 3L;
        } else if (phase.equals(RailVisitPhaseCommentEnum.DEPARTURE_ALLOWED)) {
            return 4L;
        } else {
            return 0L;
        }
    }

    public String getTrainvisitTrainCusName3() {
        return _tvd.getRvdtlsCus3();
    }

    @Nullable
    public Long getTrainvisitTrainMaxWeight() {
        Double weight = _tvd.getRvdtlsMaxWeightKg();
        // longValue drops the fraction, so 1234.9 kg reports as 1234. A null weight stays null.
        return weight == null ? null : weight.longValue();
    }

    @Nullable
    public Long getTrainvisitTrainMaxLength() {
        Double length = _tvd.getRvdtlsMaxLengthCm();
        // Same truncation as the weight, in centimetres.
        return length == null ? null : length.longValue();
    }

    @Nullable
    public String getTrainvisitTrainTerminalCode() {
        Facility fcy = _cv.getCvFacility();
        // Null when the carrier visit has no facility.
        return fcy == null ? null : fcy.getFcyId();
    }

    public Boolean getTrainvisitHostDeletedThisTrain() {
        // Always false; the visit is not read.
        return Boolean.FALSE;
    }

    public String getTrainvisitTrainUser1() {
        return _tvd.getRvdtlsUser1();
    }

    public String getTrainvisitTrainUser2() {
        return _tvd.getRvdtlsUser2();
    }

    public String getTrainvisitTrainUser3() {
        return _tvd.getRvdtlsUser3();
    }

    public String getTrainvisitTrainUser4() {
        return _tvd.getRvdtlsUser4();
    }

    @Nullable
    public String getTrainvisitTrainRailOp() {
        Railroad rr = _tvd.getRvdtlsRR();
        // Also used as the fallback by getTrainvisitLineOp.
        return rr == null ? null : rr.getBzuId();
    }

    /**
     * ARCHIVED has no constant of its own and maps to CLOSED's value.
     */
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4CREATED   =  8;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4INBOUND   =  9;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4ARRIVED   = 10;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4WORKING   = 11;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4COMPLETE  = 12;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4DEPARTED  = 13;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4CLOSED    = 14;
    private static final int SPARCS_TRAIN_VISIT_PHASE_N4CANCELED  = 15;
}
