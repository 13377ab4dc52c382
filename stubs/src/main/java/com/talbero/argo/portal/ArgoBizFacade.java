// Stand-in for the platform's core business facade (bean "argoBizFacade"): reads the yards kept in the entity store.
package com.talbero.argo.portal;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.util.rest.ArgoRestUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

/**
 * The core services, on the entities of the entity store.
 */
public class ArgoBizFacade implements IArgoBizFacade {

    @Override
    public Serializable getBinModelGkeyForYard(UserContext inUserContext, MessageCollector inOutMessageCollector,
                                               String inOperatorId, String inComplexId, String inFacilityId,
                                               String inYardId) {
        Serializable yardGkey = ArgoRestUtils.findYardGkey(inOperatorId, inComplexId, inFacilityId, inYardId);
        Yard yard = yardGkey == null ? null : (Yard) HibernateApi.getInstance().get(Yard.class, yardGkey);
        if (yard == null || yard.getYrdBinModel() == null) {
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null,
                    new Object[]{"yardBinModel"});
            return null;
        }
        return yard.getYrdBinModel().getAbnGkey();
    }

    @Override
    public java.util.List<String> getRailTrackNamesInActiveYard(UserContext inUserContext,
                                                                 MessageCollector inOutMessageCollector) {
        Serializable yardGkey = com.talbero.argo.ContextHelper.getYardKey(inUserContext);
        Yard yard = yardGkey == null ? null : (Yard) HibernateApi.getInstance().get(Yard.class, yardGkey);
        if (yard == null || yard.getYrdBinModel() == null) {
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null,
                    new Object[]{"yardBinModel"});
            return new java.util.ArrayList<>();
        }
        return ((com.talbero.argo.business.api.ArgoYardUtils) com.talbero.framework.business.Roastery.getBean("argoYardUtils"))
                .getRailTrackNames(yard.getYrdBinModel().getAbnGkey());
    }
}
