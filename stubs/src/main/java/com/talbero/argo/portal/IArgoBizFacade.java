// Stand-in for the platform's core business facade contract (bean "argoBizFacade").
package com.talbero.argo.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

/**
 * The core services the rail module asks of the platform.
 */
public interface IArgoBizFacade {

    /**
     * @return the key of the bin model of the yard of these ids; null (and an error in the collector) where there is no
     * such yard or it has no bin model
     */
    Serializable getBinModelGkeyForYard(UserContext inUserContext, MessageCollector inOutMessageCollector,
                                        String inOperatorId, String inComplexId, String inFacilityId, String inYardId);

    /**
     * @return the names of the rail tracks of the user's yard, by name; empty (and an error in the collector) where the
     * yard has no bin model
     */
    java.util.List<String> getRailTrackNamesInActiveYard(UserContext inUserContext, MessageCollector inOutMessageCollector);
}
