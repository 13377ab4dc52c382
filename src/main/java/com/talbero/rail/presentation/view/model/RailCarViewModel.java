/*
 * Extends the railcar visit model with display state for a track view: a highlight flag and a
 * target track, target slot and target x offset. The defaults (false, empty strings, zero) mean
 * "unset". merge relies on them to copy over only the values the other model has actually set,
 * overwriting this model's own values. The current track and offset are merged through the
 * parent's setters.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.framework.util.ValueHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailCarViewModel extends RailCarVisitModel {

    private boolean _isHighLighted = false;
    /**
     * The empty string, not null, is the unset marker. merge calls isEmpty on these fields without
     * a null check, which is why the setters take non-null values.
     */
    private String _rcarvViewModelTargetTrack = "";
    private String _rcarViewModelTargetTrackSlot = "";
    private Long _rcarvTargetTrackXOffsetCm = 0L;

    public RailCarViewModel(@NotNull ValueHolder inRailcarVisitData, @Nullable ValueHolder inRailcarData, @Nullable List<ValueHolder> inRailcarPlfList) {
        super(inRailcarVisitData, inRailcarData, inRailcarPlfList);
    }

    @NotNull
    public static RailCarViewModel create(@NotNull ValueHolder inRailcarVisitData, @Nullable ValueHolder inRailcarData, @Nullable List<ValueHolder> inRailcarPlfList) {
        return new RailCarViewModel(inRailcarVisitData, inRailcarData, inRailcarPlfList);
    }

    public void setHighLighted(boolean inIsHighLighted) {
        _isHighLighted = inIsHighLighted;
    }


    public boolean isHighLighted() {
        return _isHighLighted;
    }

    public void setRcarvViewModelTargetTrack(@NotNull String inTargetTrack) {
        _rcarvViewModelTargetTrack = inTargetTrack;
    }

    public  String getRcarvViewModelTargetTrack() {
        return _rcarvViewModelTargetTrack;
    }

    public void setRcarvTargetTrackXOffsetCm(@NotNull Long inRcarvTargetTrackXOffsetCm) {
        _rcarvTargetTrackXOffsetCm = inRcarvTargetTrackXOffsetCm;
    }

    public  Long getRcarvTargetTrackXOffsetCm() {
        return _rcarvTargetTrackXOffsetCm;
    }

    public String getRcarViewModelTargetTrackSlot() {
        return _rcarViewModelTargetTrackSlot;
    }

    public void setRcarViewModelTargetTrackSlot(@NotNull String inRcarViewModelTargetTrackSlot) {
        _rcarViewModelTargetTrackSlot = inRcarViewModelTargetTrackSlot;
    }

    /**
     * Highlighting can only be switched on by a merge, never off. Example: with this target offset
     * at 500, another offset of 0 leaves 500, while 800 replaces it with 800.
     */
    public void merge(@NotNull RailCarViewModel inCarToMergeWith) {
        if(inCarToMergeWith.isHighLighted()) {
            setHighLighted(true);
        }
        if(inCarToMergeWith.getRcarvViewModelTrack() != null && !inCarToMergeWith.getRcarvViewModelTrack().isEmpty()) {
            setRcarvViewModelTrack(inCarToMergeWith.getRcarvViewModelTrack());
        }
        // The inherited offset comes from data and may be null, so it is null-checked. The target
        // offset defaults to 0L and is compared directly.
        if(inCarToMergeWith.getRcarvTrackXOffsetCm() != null && inCarToMergeWith.getRcarvTrackXOffsetCm() > 0) {
            setRcarvTrackXOffsetCm(inCarToMergeWith.getRcarvTrackXOffsetCm());
        }
        if(!inCarToMergeWith.getRcarvViewModelTargetTrack().isEmpty()) {
            setRcarvViewModelTargetTrack(inCarToMergeWith.getRcarvViewModelTargetTrack());
        }
        if( inCarToMergeWith.getRcarvTargetTrackXOffsetCm() > 0) {
            setRcarvTargetTrackXOffsetCm(inCarToMergeWith.getRcarvTargetTrackXOffsetCm());
        }
        if(!inCarToMergeWith.getRcarViewModelTargetTrackSlot().isEmpty()) {
            setRcarViewModelTargetTrackSlot(inCarToMergeWith.getRcarViewModelTargetTrackSlot());
        }
    }

}
