/*
 * Default EDisplayConfigFieldInMobileRailInv callback whose getConfigValue returns null for any
 * gkey and metafield, so a subclass must override it to yield a value.
 */
package com.talbero.rail.external.rail;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

public class AbstractDisplayConfigFieldInMobileRailInv extends AbstractExtensionCallback implements EDisplayConfigFieldInMobileRailInv{

	
	@Override
	public String getConfigValue(Serializable ufvGkey, MetafieldId MetafieldId) {
		return null;
	}

}
