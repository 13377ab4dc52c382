// Stand-in for the platform's location loader contract (bean "locationLoader"), which a module provides.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.ILocation;

import java.io.Serializable;

/**
 * Loads the location of a carrier mode by its primary key.
 */
public interface ILocationLoader {

    ILocation loadCarrierByGkey(LocTypeEnum inCarrierMode, Serializable inGkey);
}
