// Stand-in for the platform's XPS car platform record: one platform of a railcar as the planning system sees it.
package com.talbero.argo.business.xps.model;

/**
 * A railcar platform: label, tare and weight limits (kg), height (cm), which container lengths it takes below and
 * above, its pin geometry code and whether it needs cones.
 */
public class XpeCarPlatformInfo {

    public char getCarplatforminfoPlatformLabel() {
        return _platformLabel;
    }

    public void setCarplatforminfoPlatformLabel(char inPlatformLabel) {
        _platformLabel = inPlatformLabel;
    }

    public void setCarplatforminfoPlatformTare(long inPlatformTare) {
        _platformTare = inPlatformTare;
    }

    public void setCarplatforminfoWeight20Limit(long inWeight20Limit) {
        _weight20Limit = inWeight20Limit;
    }

    public void setCarplatforminfoWeight40Limit(long inWeight40Limit) {
        _weight40Limit = inWeight40Limit;
    }

    public void setCarplatforminfoCenterWeightLimit20(long inCenterWeightLimit20) {
        _centerWeightLimit20 = inCenterWeightLimit20;
    }

    public void setCarplatforminfoCenterWeightLimit40(long inCenterWeightLimit40) {
        _centerWeightLimit40 = inCenterWeightLimit40;
    }

    public void setCarplatforminfoPlatformHeight(long inPlatformHeight) {
        _platformHeight = inPlatformHeight;
    }

    public Boolean getCarplatforminfoAllowLower20() {
        return _allowLower20;
    }

    public void setCarplatforminfoAllowLower20(Boolean inAllowLower20) {
        _allowLower20 = inAllowLower20;
    }

    public Boolean getCarplatforminfoAllowLower40() {
        return _allowLower40;
    }

    public void setCarplatforminfoAllowLower40(Boolean inAllowLower40) {
        _allowLower40 = inAllowLower40;
    }

    public Boolean getCarplatforminfoAllowLower45() {
        return _allowLower45;
    }

    public void setCarplatforminfoAllowLower45(Boolean inAllowLower45) {
        _allowLower45 = inAllowLower45;
    }

    public void setCarplatforminfoAllowLower48(Boolean inAllowLower48) {
        _allowLower48 = inAllowLower48;
    }

    public void setCarplatforminfoAllowLower53(Boolean inAllowLower53) {
        _allowLower53 = inAllowLower53;
    }

    public void setCarplatforminfoAllowLowerReefer(Boolean inAllowLowerReefer) {
        _allowLowerReefer = inAllowLowerReefer;
    }

    public void setCarplatforminfoAllowUpper20(Boolean inAllowUpper20) {
        _allowUpper20 = inAllowUpper20;
    }

    public void setCarplatforminfoAllowUpper40(Boolean inAllowUpper40) {
        _allowUpper40 = inAllowUpper40;
    }

    public void setCarplatforminfoAllowUpper45(Boolean inAllowUpper45) {
        _allowUpper45 = inAllowUpper45;
    }

    public void setCarplatforminfoAllowUpper48(Boolean inAllowUpper48) {
        _allowUpper48 = inAllowUpper48;
    }

    public void setCarplatforminfoAllowUpper53(Boolean inAllowUpper53) {
        _allowUpper53 = inAllowUpper53;
    }

    public void setCarplatforminfoAllowUpperReefer(Boolean inAllowUpperReefer) {
        _allowUpperReefer = inAllowUpperReefer;
    }

    public void setCarplatforminfoPlatformPinGeometry(Long inPlatformPinGeometry) {
        _platformPinGeometry = inPlatformPinGeometry;
    }

    public void setCarplatforminfoPlatformConesRequired(boolean inPlatformConesRequired) {
        _platformConesRequired = inPlatformConesRequired;
    }

    private char _platformLabel;
    private long _platformTare;
    private long _weight20Limit;
    private long _weight40Limit;
    private long _centerWeightLimit20;
    private long _centerWeightLimit40;
    private long _platformHeight;
    private Boolean _allowLower20;
    private Boolean _allowLower40;
    private Boolean _allowLower45;
    private Boolean _allowLower48;
    private Boolean _allowLower53;
    private Boolean _allowLowerReefer;
    private Boolean _allowUpper20;
    private Boolean _allowUpper40;
    private Boolean _allowUpper45;
    private Boolean _allowUpper48;
    private Boolean _allowUpper53;
    private Boolean _allowUpperReefer;
    private Long _platformPinGeometry;
    private boolean _platformConesRequired;
}
