// Stand-in for the platform's yard test helper contract (bean "argoYardTestUtils"): builds and removes test track plans.
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.portal.UserContext;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.Serializable;

/**
 * Builds the platform's test yard data: track plans, origin transforms, crane tracks and bin polygons.
 */
public interface IArgoYardTestUtils {

    void purgeExistingTrackPlan(AbstractBin inYardBinModel, String inTrackPlanName);

    void createTrackPlan(String inTrackPlanName);

    Serializable findBinEntityGkey(String inBinEntityName, String inBinName);

    Serializable createOriginTransform(UserContext inUserContext, Serializable inYardBinModelGkey, String inTransformId,
                                       double inX, double inY, double inRotation);

    void createCraneTrack(UserContext inUserContext, Serializable inTrackPlanGkey, Serializable inOriginTransformGkey,
                          String inCraneTrackName, String inOriginTransformId, Coordinate[] inCoordinates);

    void purgeCraneTrack(String inTrackPlanName, String inCraneTrackName);

    void purgeExistingOriginTransform(String inTransformId);

    void setUpYardFakeBinPolygonsAndYardMapReferencePoints(UserContext inUserContext, Yard inYard);
}
