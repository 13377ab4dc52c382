/*
 * Builds a snapshot of one railcar visit for the rail UI. It reads from the visit's value holder,
 * optionally the railcar's holder, and its platform holders. Most fields are final. The track
 * gkey, track name, slot and x offset have setters, so a view can reposition the car after
 * construction. The position slot string is split at its first hyphen into a track part and a slot
 * part.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("squid:S1192")
public class RailCarVisitModel {

    private final Long _rcarvViewModelGkey;
    private final String _railcarVisitId;
    private final Long _rcarvViewModelInSeq;
    private final Long _rcarvViewModelOutSeq;
    private final Long _rcarvViewModelIbTvGkey;
    private final Long _rcarvViewModelObTvGkey;
    /**
     * These four fields are the mutable position state; every other field is fixed at
     * construction.
     */
    private Long _rcarvViewModelTrackGkey;
    private String _rcarvViewModelTrack;
    private String _rcarvViewModelTrackSlot;
    private Long _rcarvTrackXOffsetCm;
    private final Double _rcarvCarLengthCm;
    private final String _rcarvDestination;
    private final Boolean _rcarvIsDamaged;
    private final String _rcarvDamagedNotes;
    private final Long _rcarvMax20sPerPlatform;

    @NotNull
    private final List<RailCarPlatformModel> _rcarvPlatforms;

    public RailCarVisitModel(@NotNull ValueHolder inRailcarVisitData, @Nullable ValueHolder inRailcarData, @Nullable List<ValueHolder> inRailcarPlfList) {
        this._rcarvViewModelGkey = (Long) inRailcarVisitData.getFieldValue(RailField.RCARV_GKEY);
        this._railcarVisitId = (String) inRailcarVisitData.getFieldValue(RailField.RCARV_ID);
        this._rcarvViewModelInSeq = (Long) inRailcarVisitData.getFieldValue(RailField.RCARV_IN_SEQ);
        this._rcarvViewModelOutSeq = (Long) inRailcarVisitData.getFieldValue(RailField.RCARV_OUT_SEQ);
        this._rcarvViewModelIbTvGkey = (Long) inRailcarVisitData.getFieldValue(RailField.RCARV_TRAIN_VISIT_INBOUND);
        this._rcarvViewModelObTvGkey = (Long) inRailcarVisitData.getFieldValue(RailField.RCARV_TRAIN_VISIT_OUTBOUND);
        this._rcarvTrackXOffsetCm = (Long) inRailcarVisitData.getFieldValue(RailField.RCARV_RAIL_TRACK_X_COORD);
        this._rcarvViewModelTrackGkey = (Long) inRailcarVisitData.getFieldValue(RailCompoundField.RCARV_POS_BIN);
        String posSlot = (String) inRailcarVisitData.getFieldValue(RailCompoundField.RCARV_POS_SLOT);
        // Splits the slot at the first hyphen. "T1-05" gives index 2, so the track is "T1" and
        // rightLength is 5-2-1=2, giving slot "05". "ABC" has no hyphen: index is -1, the track is
        // null and the slot is the whole string. "-05" gives a null track, "T1-" gives a null
        // slot, and a null slot string gives null for both.
        int indexSeparator = posSlot != null ? posSlot.indexOf('-') : -1;
        this._rcarvViewModelTrack = indexSeparator > 0 ? StringUtils.left(posSlot, indexSeparator) : null;
        int rightLength = posSlot != null ? posSlot.length() - indexSeparator - 1 : 0;
        this._rcarvViewModelTrackSlot = rightLength > 0 ? StringUtils.right(posSlot, rightLength) : null;
        this._rcarvCarLengthCm = (Double)inRailcarVisitData.getFieldValue(RailCompoundField.RCARV_RCAR_RCD_LENGTH_CM);
        this._rcarvDestination = (String)inRailcarVisitData.getFieldValue(RailField.RCARV_DESTINATION);
        this._rcarvIsDamaged = (Boolean)inRailcarVisitData.getFieldValue(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        this._rcarvDamagedNotes = (String)inRailcarVisitData.getFieldValue(RailCompoundField.RCARV_RAILCAR_DAMAGE_NOTES);
        // Stays null when no railcar holder is supplied.
        this._rcarvMax20sPerPlatform = inRailcarData != null ?
                (Long)inRailcarData.getFieldValue(RailCompoundField.RCAR_RCD_MAX20S_PER_PLATFORM) : null;
        // The platform list is never null; a null input list leaves it empty.
        this._rcarvPlatforms = new ArrayList<>();
        if(inRailcarPlfList != null ) {
            _rcarvPlatforms.addAll(RailCarPlatformModel.create(inRailcarPlfList));
        }
    }

    @NotNull
    public static RailCarVisitModel create(@NotNull ValueHolder inRailcarVisitData, @Nullable ValueHolder inRailcarData, @Nullable List<ValueHolder> inRailcarPlfList) {
        return new RailCarVisitModel(inRailcarVisitData, inRailcarData, inRailcarPlfList);
    }

    public Long getRailcarVisitGkey() {
        return _rcarvViewModelGkey;
    }

    public String getRailcarVisitId() {
        return _railcarVisitId;
    }

    public Long getRailcarViewModelTrackGkey() {
        return _rcarvViewModelTrackGkey;
    }

    public void setRcarvViewModelTrackGkey(@NotNull Long inTrackBinGkey) {
        this._rcarvViewModelTrackGkey = inTrackBinGkey;
    }

    public void setRcarvViewModelTrack(@NotNull String inTrack) {
        this._rcarvViewModelTrack = inTrack;
    }

    public String getRcarvViewModelTrack() {
        return _rcarvViewModelTrack;
    }

    public void setRcarvViewModelTrackSlot(@NotNull String inTrackSlot) {
        this._rcarvViewModelTrackSlot = inTrackSlot;
    }

    public String getRcarvViewModelTrackSlot() {
        return _rcarvViewModelTrackSlot;
    }

    public void setRcarvTrackXOffsetCm(@NotNull Long inOffset) {
        this._rcarvTrackXOffsetCm = inOffset;
    }

    public  Long getRcarvTrackXOffsetCm() {
        return _rcarvTrackXOffsetCm;
    }

    public Double getRailcarVisitCarLengthCm() {
        return _rcarvCarLengthCm;
    }
}
