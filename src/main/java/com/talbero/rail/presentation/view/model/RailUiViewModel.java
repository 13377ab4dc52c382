/*
 * Bundles everything one rail UI request needs: track plans, tracks, train visits, railcar visits,
 * work instructions, units and alerts. The constructor copies each input list into its own
 * ArrayList, and each getter returns a fresh copy. Callers therefore cannot change the held lists,
 * although the model objects inside are shared.
 */
package com.talbero.rail.presentation.view.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("squid:S1192")
public class RailUiViewModel implements Serializable {

    private List<TrackPlanModel> _railUiTrackPlans = new ArrayList<>();
    private List<RailTrackModel> _railUiRailTracks;
    private List<TrainVisitDetailModel> _railUiTrainVisits;
    private List<RailCarVisitModel> _railUiRailcarVisits;
    private List<RailWorkInstructionModel> _railUiWorkInstructions;
    private List<RailUnitModel> _railUiUnits;
    private List<TrainVisitAlertModel> _railUiAlerts;

    /**
     * Contains all the data needed for one request to the rail ui
     */
    public RailUiViewModel(@NotNull List<TrackPlanModel> inTrackPlans, @NotNull List<RailTrackModel> inRailTracks,
                           @NotNull List<TrainVisitDetailModel> inTrainVisits, @NotNull List<RailCarVisitModel> inRailcarVisits,
                           @NotNull List<RailWorkInstructionModel> inWorkInstructions, @NotNull List<RailUnitModel> inUnits, @NotNull List<TrainVisitAlertModel> inTrainVisitAlerts) {

        // Any null input list makes addAll throw a NullPointerException, so every argument must be
        // a list, possibly an empty one.
        this._railUiTrackPlans.addAll(inTrackPlans);
        this._railUiRailTracks = new ArrayList<>();
        this._railUiRailTracks.addAll(inRailTracks);
        this._railUiTrainVisits = new ArrayList<>();
        this._railUiTrainVisits.addAll(inTrainVisits);
        this._railUiRailcarVisits = new ArrayList<>();
        this._railUiRailcarVisits.addAll(inRailcarVisits);
        this._railUiUnits = new ArrayList<>();
        this._railUiUnits.addAll(inUnits);
        this._railUiWorkInstructions = new ArrayList<>();
        this._railUiWorkInstructions.addAll(inWorkInstructions);
        this._railUiAlerts = new ArrayList<>();
        this._railUiAlerts.addAll(inTrainVisitAlerts);
    }

    /**
     * Returns a new list on each call; adding to or removing from it does not affect this model.
     */
    @NotNull
    public List<TrackPlanModel> getTrackPlanModels() {
        return new ArrayList<>(_railUiTrackPlans);
    }

    @NotNull
    public List<RailTrackModel> getRailTrackModels() { return new ArrayList<>(_railUiRailTracks); }

    @NotNull
    public List<TrainVisitDetailModel> getTrainVisitModels() { return new ArrayList<>(_railUiTrainVisits); }

    @NotNull
    public List<RailCarVisitModel> getRailcarVisitModels() { return new ArrayList<>(_railUiRailcarVisits); }

    @NotNull
    public List<RailUnitModel> getRailcarUnitModels() { return new ArrayList<>(_railUiUnits); }

    @NotNull
    public List<RailWorkInstructionModel> getRailcarWiModels() { return new ArrayList<>(_railUiWorkInstructions); }

    @NotNull
    public List<TrainVisitAlertModel> getTrainVisitAlertModels() { return new ArrayList<>(_railUiAlerts); }
}
