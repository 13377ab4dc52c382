package com.talbero.rail.presentation.inspector;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.rail.RailField;

import java.io.Serializable;

public interface IRailInspectorLayoutStrategyHelper {

	/**
	 * Get the value of RailCarrivalActive field attribute in the db.
	 *
	 * @param inPrimaryKey
	 * @return true when isActive value is set to true false when isActive value is set to false
	 */
	public static boolean isActive(Serializable inPrimaryKey) {
		Boolean isActive = (Boolean) FrameworkPresentationUtils.getEntityFieldValue("RailcarVisit", inPrimaryKey, RailField.RCARV_IS_ACTIVE);
		// A missing value counts as inactive, so a null field is never unboxed into a
		// NullPointerException.
		return null != isActive && isActive;
	}
	
}
