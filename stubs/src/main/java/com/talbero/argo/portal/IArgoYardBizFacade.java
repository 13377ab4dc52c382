// Stand-in for the platform's yard business facade contract (bean "argoYardBizFacade").
package com.talbero.argo.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.List;

/**
 * The yard services the rail module asks of the platform.
 */
public interface IArgoYardBizFacade {

    /**
     * @return the names of the slots of the named rail transfer zone blocks of the bin model, nearest the point first
     */
    List<String> getNearestRailTzSlot(UserContext inUserContext, MessageCollector inOutMessageCollector, Point inPoint,
                                      Serializable inYardBinModelGkey, List<String> inBlockNames);

    /**
     * @return true where the user's yard has a rail track of this name
     */
    boolean isTrackExist(UserContext inUserContext, MessageCollector inOutMessageCollector, String inTrackId);

    /**
     * @return true where the rail track's positions are relative (the track has no centerline to place them on)
     */
    boolean isTrackRelative(UserContext inUserContext, MessageCollector inOutMessageCollector, String inTrackId);

    /**
     * @return true where the position is a whole number of metres from the start of the rail track, within its length
     */
    boolean isValidTrackPosition(UserContext inUserContext, MessageCollector inOutMessageCollector, String inTrackId,
                                 String inPosition);
}
