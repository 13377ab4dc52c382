// Stand-in for the platform's yard business facade (bean "argoYardBizFacade"): reads the bin models in the entity store.
package com.talbero.argo.portal;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoYardUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The yard services, on the bins of the entity store: a rail transfer zone block is a bin of type RAIL_TZ below the
 * bin model, its slots are its child bins, placed by their polygon or centerline (see ArgoYardUtils).
 */
public class ArgoYardBizFacade implements IArgoYardBizFacade {

    @Override
    public List<String> getNearestRailTzSlot(UserContext inUserContext, MessageCollector inOutMessageCollector,
                                             Point inPoint, Serializable inYardBinModelGkey, List<String> inBlockNames) {
        List<AbstractBin> slots = new ArrayList<>();
        AbstractBin model = inYardBinModelGkey == null ? null
                : (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inYardBinModelGkey);
        if (inPoint == null || model == null || inBlockNames == null) {
            return new ArrayList<>();
        }
        for (AbstractBin slot : ArgoYardUtils.findActiveBins()) {
            AbstractBin block = slot.getAbnParentBin();
            if (ArgoYardUtils.centreOf(slot) != null && block != null && isActive(block)
                    && ArgoYardUtils.isOfType(block, ArgoYardUtils.RAIL_TZ)
                    && inBlockNames.contains(block.getAbnName()) && ArgoYardUtils.isBelow(block, model)) {
                slots.add(slot);
            }
        }
        slots.sort(Comparator.comparingDouble((AbstractBin slot) -> ArgoYardUtils.centreOf(slot).distance(inPoint))
                .thenComparing(AbstractBin::getAbnName));
        List<String> names = new ArrayList<>();
        for (AbstractBin slot : slots) {
            names.add(slot.getAbnName());
        }
        return names;
    }

    @Override
    public boolean isTrackExist(UserContext inUserContext, MessageCollector inOutMessageCollector, String inTrackId) {
        return findTrack(inUserContext, inTrackId) != null;
    }

    @Override
    public boolean isTrackRelative(UserContext inUserContext, MessageCollector inOutMessageCollector, String inTrackId) {
        AbstractBin track = findTrack(inUserContext, inTrackId);
        return track != null && track.getAbnCenterline() == null;
    }

    @Override
    public boolean isValidTrackPosition(UserContext inUserContext, MessageCollector inOutMessageCollector, String inTrackId,
                                        String inPosition) {
        AbstractBin track = findTrack(inUserContext, inTrackId);
        if (track == null || track.getAbnCenterline() == null || inPosition == null || !inPosition.trim().matches("[0-9]+")) {
            return false;
        }
        long metres = Long.parseLong(inPosition.trim());
        return metres > 0 && metres * CM_PER_M <= track.getAbnCenterline().getLength();
    }

    private static AbstractBin findTrack(UserContext inUserContext, String inTrackId) {
        Serializable yardKey = ContextHelper.getYardKey(inUserContext);
        Yard yard = yardKey == null ? null : (Yard) HibernateApi.getInstance().get(Yard.class, yardKey);
        if (yard == null || yard.getYrdBinModel() == null || inTrackId == null) {
            return null;
        }
        IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        return yardUtils.findRailTrack(inTrackId, yard.getYrdBinModel().getAbnGkey());
    }

    private static boolean isActive(AbstractBin inBin) {
        return !LifeCycleStateEnum.OBSOLETE.equals(inBin.getAbnLifeCycleState());
    }

    private static final long CM_PER_M = 100;
}
