/*
 * Holds the inputs of one rail auto-stow request: a train visit, a start work time kept as a
 * string, a car-mode flag, optional comma-joined rail car and track id lists, a crane count, four
 * Boolean options and a string-to-string map. The two package-private constructors need the three
 * mandatory values, and everything else is filled in afterwards through setters. Id lists can be
 * given either as a ready string or as a Set, which is joined with commas before it is stored.
 * Unset optional fields stay null, so callers must handle null from every getter except the three
 * mandatory ones.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.CarrierVisit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RailAutoStowTransactionHolder {
    private CarrierVisit    _trainVisit;
    /**
     * Always a string: the Date constructor formats it as fourteen digits, while the String
     * constructor and setStartWorkTime store whatever text they are given without checking its
     * format.
     */
    private String          _startWorkTime;
    private Boolean         _isCarMode;

    /**
     * Null until set; both setRailCarIds overloads overwrite it, and the Set overload stores the
     * comma-joined form.
     */
    private String          _railCarIds;
    private String          _trackIds;

    private Integer         _numRailCranes;
    private Boolean         _createMultipleWQs;
    private Boolean         _performHubAssignment;
    private Boolean         _ignorePinCompatibility;
    private Boolean         _planSpecialHandlingBox;


    /**
     * Kept by reference: getRasParameters returns the same map that was passed in, so changes made
     * through either reference are shared.
     */
    private Map<String, String> _rasParameters;

    /**
     * Create a RailAutoStowTransactionHolder with mandatory fields:
     *
     * @param inTrainVisit : the train visit
     * @param inStartWorkTime : start work time, stored formatted as yyyyMMddHHmmss
     * @param inIsCarMode : whether car mode is used
     */
    RailAutoStowTransactionHolder(@NotNull CarrierVisit inTrainVisit, @NotNull Date inStartWorkTime, @NotNull Boolean inIsCarMode) {
        _trainVisit   = inTrainVisit;

        // A fresh formatter per call, so no instance is shared between threads; it uses the JVM
        // default time zone and writes a four-digit year followed by two digits each for month,
        // day, 24-hour hour, minute and second.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        _startWorkTime = df.format(inStartWorkTime);

        _isCarMode    = inIsCarMode;
    }

    RailAutoStowTransactionHolder(@NotNull CarrierVisit inTrainVisit, @NotNull String inStartWorkTime, @NotNull Boolean inIsCarMode) {
        _trainVisit   = inTrainVisit;
        _startWorkTime = inStartWorkTime;
        _isCarMode    = inIsCarMode;
    }

    public CarrierVisit getTrainVisit() {
        return _trainVisit;
    }

    public void setTrainVisit(@NotNull CarrierVisit inTrainVisit) {
        this._trainVisit = inTrainVisit;
    }

    public String getStartWorkTime() {
        return _startWorkTime;
    }

    public void setStartWorkTime(@NotNull String inStartWorkTime) {
        this._startWorkTime = inStartWorkTime;
    }

    public Boolean isCarMode() {
        return _isCarMode;
    }

    public void setIsCarMode(@NotNull Boolean inIsCarMode) {
        this._isCarMode = inIsCarMode;
    }

    public String getRailCarIds() {
        return _railCarIds;
    }

    public void setRailCarIds(String inRailCarIds) {
        this._railCarIds = inRailCarIds;
    }

    public String getTrackIds() {
        return _trackIds;
    }

    public void setTrackIds(String inTrackIds) {
        this._trackIds = inTrackIds;
    }

    public Integer getNumRailCranes() {
        return _numRailCranes;
    }

    public void setNumRailCranes(Integer inNumRailCranes) {
        this._numRailCranes = inNumRailCranes;
    }

    public Boolean isCreatingMultipleWQs() {
        return _createMultipleWQs;
    }

    public void setCreateMultipleWQs(Boolean inCreateMultipleWQs) {
        this._createMultipleWQs = inCreateMultipleWQs;
    }

    public Boolean isPerformingHubAssignment() {
        return _performHubAssignment;
    }

    public void setPerformHubAssignment(Boolean inPerformHubAssignment) {
        this._performHubAssignment = inPerformHubAssignment;
    }

    public Boolean isIgnoringPinCompatibility() {
        return _ignorePinCompatibility;
    }

    public void setIgnorePinCompatibility(Boolean inIgnorePinCompatibility) {
        this._ignorePinCompatibility = inIgnorePinCompatibility;
    }

    public Boolean isPlanSpecialHandlingBox() {
        return _planSpecialHandlingBox;
    }

    public void setPlanSpecialHandlingBox(Boolean inPlanSpecialHandlingBox) {
        this._planSpecialHandlingBox = inPlanSpecialHandlingBox;
    }

    public Map<String, String> getRasParameters() {
        return _rasParameters;
    }

    public void setRasParameters(Map<String, String> inRasParameters) {
        this._rasParameters = inRasParameters;
    }

    /**
     * Raw Set: every element is cast to String while joining, so a non-String element throws
     * ClassCastException; a literal null argument will not compile because it matches both
     * overloads.
     */
    public void setRailCarIds(@NotNull Set inSet) {
        this._railCarIds = getCommaSeparatedStringFromSet(inSet);
    }

    public void setTrackIds(@NotNull Set inSet) {
        this._trackIds = getCommaSeparatedStringFromSet(inSet);
    }

    @NotNull
    private String getCommaSeparatedStringFromSet(@NotNull Set inSet) {
        StringBuilder retVal = new StringBuilder();
        for (Iterator iterator = inSet.iterator(); iterator.hasNext(); ) {
            String rCarId = (String) iterator.next();
            retVal.append(rCarId);
            if (iterator.hasNext()) {
                retVal.append(",");
            }
        }

        return retVal.toString();
    }

}
