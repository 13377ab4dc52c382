/*
 * Abstract persistent component that holds the per-platform settings of a railcar: a sequence, a
 * label, door orientation flags, floor height, tare and maximum weights, centre weight limits,
 * flags for which container lengths and reefers fit on the lower and upper positions, pin geometry
 * and a cones-required flag. All fields use wrapper types, so any of them can be null, meaning not
 * set. The shown RailcarPlatformHbr holds one of these as its details. RailcarPlatformUfvUpdater
 * reads only the label, to match platforms to the slots of units on board.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;

import java.io.Serializable;

public abstract class RailcarPlatformDetailsHbr extends HibernatingComponent implements Serializable {


	

	/**
	 * Boxed Long with no default, so a platform whose sequence was never set reads back as null
	 * rather than zero.
	 */
	private Long plfdSequence;
	
	
	/**
	 * The label is what RailcarPlatformUfvUpdater compares with the label resolved from a unit's
	 * slot. It is also the key under which a sequence request is stored, so a null label makes
	 * that request drop out silently.
	 */
	private String plfdLabel;
	
	
	/**
	 * The forward and aft door flags are stored independently, and nothing here keeps the two
	 * consistent with each other.
	 */
	private Boolean plfdIsFwdTrailerDoorFwd;
	
	
	private Boolean plfdIsAftTrailerDoorFwd;
	
	
	/**
	 * Numeric settings are stored exactly as given, with no range or sign check, so zero, negative
	 * values and null all pass through unchanged.
	 */
	private Double plfdFloorHeightCm;
	
	
	private Double plfdTareWeightKg;
	
	
	private Double plfdWeightMax20InKg;
	
	
	private Double plfdWeightMax40InKg;
	

	
	
	/**
	 * The 20 and 40 centre limits are separate values, and neither is derived from the maximum
	 * weights above.
	 */
	private Double plfdCenterWeightLimit20InKg;
	
	private Double plfdCenterWeightLimit40InKg;

	
	
	/**
	 * There is one flag per container length and deck position, each set on its own. Any
	 * combination can be stored, including none or all of them.
	 */
	private Boolean plfdIsLower20;
	
	
	private Boolean plfdIsLower40;
	
	
	private Boolean plfdIsLower45;
	
	
	private Boolean plfdIsLower48;
	
	
	private Boolean plfdIsLower53;
	
	
	private Boolean plfdIsUpper20;
	
	
	private Boolean plfdIsUpper40;
	
	
	private Boolean plfdIsUpper45;
	
	
	private Boolean plfdIsUpper48;
	
	
	private Boolean plfdIsUpper53;
	
	
	/**
	 * The reefer flags are kept apart from the length flags, so a position can allow reefers
	 * without allowing any particular length.
	 */
	private Boolean plfdIsLowerReefer;
	
	
	private Boolean plfdIsUpperReefer;
	
	
	
	
	/**
	 * Null until a pin geometry value is assigned.
	 */
	private RailcarPinModelEnum plfdPinGeometry;
	
	
	private Boolean plfdConesReq;

	
	/**
	 * Every accessor below is a plain read or write of its field, with no validation, defaulting
	 * or side effects.
	 */
	public Long getPlfdSequence() {
		return plfdSequence;
	}
	
	public void setPlfdSequence(Long plfdSequence) {
		this.plfdSequence = plfdSequence;
	}
	
	public String getPlfdLabel() {
		return plfdLabel;
	}
	
	public void setPlfdLabel(String plfdLabel) {
		this.plfdLabel = plfdLabel;
	}
	
	public Boolean getPlfdIsFwdTrailerDoorFwd() {
		return plfdIsFwdTrailerDoorFwd;
	}
	
	public void setPlfdIsFwdTrailerDoorFwd(Boolean plfdIsFwdTrailerDoorFwd) {
		this.plfdIsFwdTrailerDoorFwd = plfdIsFwdTrailerDoorFwd;
	}
	
	public Boolean getPlfdIsAftTrailerDoorFwd() {
		return plfdIsAftTrailerDoorFwd;
	}
	
	public void setPlfdIsAftTrailerDoorFwd(Boolean plfdIsAftTrailerDoorFwd) {
		this.plfdIsAftTrailerDoorFwd = plfdIsAftTrailerDoorFwd;
	}
	
	public Double getPlfdFloorHeightCm() {
		return plfdFloorHeightCm;
	}
	
	public void setPlfdFloorHeightCm(Double plfdFloorHeightCm) {
		this.plfdFloorHeightCm = plfdFloorHeightCm;
	}
	
	public Double getPlfdTareWeightKg() {
		return plfdTareWeightKg;
	}
	
	public void setPlfdTareWeightKg(Double plfdTareWeightKg) {
		this.plfdTareWeightKg = plfdTareWeightKg;
	}
	
	public Double getPlfdWeightMax20InKg() {
		return plfdWeightMax20InKg;
	}
	
	public void setPlfdWeightMax20InKg(Double plfdWeightMax20InKg) {
		this.plfdWeightMax20InKg = plfdWeightMax20InKg;
	}
	
	public Double getPlfdWeightMax40InKg() {
		return plfdWeightMax40InKg;
	}
	
	public void setPlfdWeightMax40InKg(Double plfdWeightMax40InKg) {
		this.plfdWeightMax40InKg = plfdWeightMax40InKg;
	}
	
	public Double getPlfdCenterWeightLimit20InKg() {
		return plfdCenterWeightLimit20InKg;
	}
	
	public void setPlfdCenterWeightLimit20InKg(Double plfdCLim20) {
		this.plfdCenterWeightLimit20InKg = plfdCLim20;
	}
	
	public Double getPlfdCenterWeightLimit40InKg() {
		return plfdCenterWeightLimit40InKg;
	}
	
	public void setPlfdCenterWeightLimit40InKg(Double plfdCLim40) {
		this.plfdCenterWeightLimit40InKg = plfdCLim40;
	}

	
	
	
	
	public Boolean getPlfdIsLower20() {
		return plfdIsLower20;
	}
	
	public void setPlfdIsLower20(Boolean plfdIsLower20) {
		this.plfdIsLower20 = plfdIsLower20;
	}
	
	public Boolean getPlfdIsLower40() {
		return plfdIsLower40;
	}
	
	public void setPlfdIsLower40(Boolean plfdIsLower40) {
		this.plfdIsLower40 = plfdIsLower40;
	}
	
	public Boolean getPlfdIsLower45() {
		return plfdIsLower45;
	}
	
	public void setPlfdIsLower45(Boolean plfdIsLower45) {
		this.plfdIsLower45 = plfdIsLower45;
	}
	
	public Boolean getPlfdIsLower48() {
		return plfdIsLower48;
	}
	
	public void setPlfdIsLower48(Boolean plfdIsLower48) {
		this.plfdIsLower48 = plfdIsLower48;
	}
	
	public Boolean getPlfdIsLower53() {
		return plfdIsLower53;
	}
	
	public void setPlfdIsLower53(Boolean plfdIsLower53) {
		this.plfdIsLower53 = plfdIsLower53;
	}
	
	public Boolean getPlfdIsUpper20() {
		return plfdIsUpper20;
	}
	
	public void setPlfdIsUpper20(Boolean plfdIsUpper20) {
		this.plfdIsUpper20 = plfdIsUpper20;
	}
	
	public Boolean getPlfdIsUpper40() {
		return plfdIsUpper40;
	}
	
	public void setPlfdIsUpper40(Boolean plfdIsUpper40) {
		this.plfdIsUpper40 = plfdIsUpper40;
	}
	
	public Boolean getPlfdIsUpper45() {
		return plfdIsUpper45;
	}
	
	public void setPlfdIsUpper45(Boolean plfdIsUpper45) {
		this.plfdIsUpper45 = plfdIsUpper45;
	}
	
	public Boolean getPlfdIsUpper48() {
		return plfdIsUpper48;
	}
	
	public void setPlfdIsUpper48(Boolean plfdIsUpper48) {
		this.plfdIsUpper48 = plfdIsUpper48;
	}
	
	public Boolean getPlfdIsUpper53() {
		return plfdIsUpper53;
	}
	
	public void setPlfdIsUpper53(Boolean plfdIsUpper53) {
		this.plfdIsUpper53 = plfdIsUpper53;
	}
	
	public Boolean getPlfdIsLowerReefer() {
		return plfdIsLowerReefer;
	}
	
	public void setPlfdIsLowerReefer(Boolean plfdIsLReefer) {
		this.plfdIsLowerReefer = plfdIsLReefer;
	}
	
	public Boolean getPlfdIsUpperReefer() {
		return plfdIsUpperReefer;
	}
	
	public void setPlfdIsUpperReefer(Boolean plfdIsUReefer) {
		this.plfdIsUpperReefer = plfdIsUReefer;
	}
	
	
	
	
	public RailcarPinModelEnum getPlfdPinGeometry() {
		return plfdPinGeometry;
	}
	
	public void setPlfdPinGeometry(RailcarPinModelEnum plfdPinGeometry) {
		this.plfdPinGeometry = plfdPinGeometry;
	}

    public Boolean getPlfdConesReq() {
        return plfdConesReq;
    }

    public void setPlfdConesReq(Boolean plfdConesReq) {
        this.plfdConesReq = plfdConesReq;
    }
}
