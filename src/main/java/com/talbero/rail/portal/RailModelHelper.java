/*
 * Finds the names of the nearest rail TZ slots for a railcar visit from its anchor point. The gkey
 * overload loads the visit through Hibernate and delegates to the entity overload. That overload
 * takes the anchor from the visit's position, the bin model from the thread's yard and the
 * prestage block names from the rail biz facade, then asks the Argo yard facade for the slots. A
 * missing anchor or yard model logs an error and yields an empty list rather than null.
 */
package com.talbero.rail.portal;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * RailModelHelper is a dedicated helper utility class for Rail.
 *
 */
public class RailModelHelper {
    
    private static final Logger LOGGER = LogManager.getLogger(RailModelHelper.class);
    
    /**
     * Private Constructor
     */
    private RailModelHelper() {
    }

    /**
     * Finds the nearest available slot for the given Railcar Visit based on the current anchor point.
     *
     * @param inRailcarVisit
     * @return Tz Slot
     */
    public static List<String> findNearestRailTZSlot(@NotNull RailcarVisit inRailcarVisit) {
        List<String> result = new ArrayList<>();
        LocPosition locPosition = inRailcarVisit.getRcarvPosition();
        // A visit without a position and a position without an anchor both lead to the error
        // branch below.
        Point anchorPoint = locPosition != null ? locPosition.getPosAnchor() : null;

        if (anchorPoint != null) {
            IArgoYardBizFacade argoYardBizFacade = (IArgoYardBizFacade) PortalApplicationContext.getBean("argoYardBizFacade");
            // The facade calls run as the system user of the global scope, not as the caller's
            // user. They report to a fresh message collector whose messages are neither read nor
            // returned here.
            UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();

            // The yard comes from the current thread, so the lookup needs a yard set on the
            // calling thread.
            Yard yard = ContextHelper.getThreadYard();
            AbstractBin yardModel = yard != null ? yard.getYrdBinModel() : null;

            if (yardModel != null) {
                IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean(IRailBizFacade.BEAN_ID);
                List<String> blockNames = null;
                // This visit's prestage block names are passed to the slot search along with the
                // yard model's gkey, which narrows where the nearest slot is sought.
                blockNames = railBizFacade.getRailPrestageBlocks(userContext, mc, inRailcarVisit.getRcarvGkey());
                result = argoYardBizFacade.getNearestRailTzSlot(userContext, mc, anchorPoint, yardModel.getAbnGkey(), blockNames);
            } else {
                LOGGER.error("Yard or the Yard Model is null.");
            }
        } else {
            LOGGER.error("RailcarVisit is not resolved to a LocPosition");
        }
        return result;
    }

    public static List<String> findNearestRailTZSlot(@NotNull Serializable inRailcarVisitGkey) {
        List<String> result = new ArrayList<>();
        // If the load yields no visit, the null check returns the empty list without calling the
        // entity overload.
        RailcarVisit railcarVisit = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, inRailcarVisitGkey);
        if (railcarVisit != null) {
            result = findNearestRailTZSlot(railcarVisit);
        }
        return result;
    }



}
