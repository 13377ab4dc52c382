/*
 * Holds one platform's fit flags, weights and sequence, with defaults that accept no container
 * length on either tier and require cones. Platforms are ordered by sequence.
 */
package com.talbero.rail.business.entity;

public class RailcarPlatformDetails
    extends RailcarPlatformDetailsHbr implements Comparable<RailcarPlatformDetails> {

	/**
	 * All fit flags start false, so a new platform accepts nothing until they are set; sequence
	 * and label are not set here.
	 */
	public RailcarPlatformDetails() {
		setPlfdIsFwdTrailerDoorFwd(Boolean.FALSE);
		setPlfdIsAftTrailerDoorFwd(Boolean.FALSE);
		setPlfdIsLower20(Boolean.FALSE);
		setPlfdIsLower40(Boolean.FALSE);
		setPlfdIsLower45(Boolean.FALSE);
		setPlfdIsLower48(Boolean.FALSE);
		setPlfdIsLower53(Boolean.FALSE);
		setPlfdIsLowerReefer(Boolean.FALSE);
		setPlfdIsUpper20(Boolean.FALSE);
		setPlfdIsUpper40(Boolean.FALSE);
		setPlfdIsUpper45(Boolean.FALSE);
		setPlfdIsUpper48(Boolean.FALSE);
		setPlfdIsUpper53(Boolean.FALSE);
		setPlfdIsUpperReefer(Boolean.FALSE);
		setPlfdConesReq(Boolean.TRUE);	
	}
	
	/**
	 * Orders by sequence, ascending. Two platforms with equal sequences compare as 0 even when
	 * their labels differ.
	 */
	@Override
	public int compareTo(RailcarPlatformDetails inRcarPlfDetails) {
		if (getPlfdSequence() < inRcarPlfDetails.getPlfdSequence()) {
			return -1;
		}
		if (getPlfdSequence() > inRcarPlfDetails.getPlfdSequence()){
			return 1;
		}
		return 0;
	}
}
