// Stand-in for the platform's service order manager bean ("serviceOrderManager"): keeps service orders in the entity store.
package com.talbero.argo.business.api;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ServiceOrder;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Creates service orders (ServiceOrder entities) for carrier visits that have not departed. An event type is given by
 * its primary key or by its id.
 */
public class ServiceOrderManager implements IArgoServiceOrderManager {

    /**
     * @throws BizViolation where the visit is departed (or closed, canceled, archived), a required value is missing or
     *                      an event type is unknown
     */
    @Override
    public void createServiceOrderThroughCarrierVisit(CarrierVisit inCarrierVisit, String inOrderNbr,
                                                      ScopedBizUnit inBillingParty, ScopedBizUnit inLine,
                                                      Date inCompletionDate, String inNotes,
                                                      Serializable[] inEventTypeKeys) throws BizViolation {
        if (inCarrierVisit == null || inOrderNbr == null || inBillingParty == null || inEventTypeKeys == null
                || inEventTypeKeys.length == 0) {
            throw BizViolation.create(ArgoPropertyKeys.MISSING_REQD_PARM, null, inCarrierVisit, inOrderNbr,
                    inBillingParty, inEventTypeKeys);
        }
        if (CLOSED_PHASES.contains(inCarrierVisit.getCvVisitPhase())) {
            throw BizViolation.create(ArgoPropertyKeys.ERRKEY_CANNOT_CREATE_CVSO_CARRIER_VISIT_DEPARTED, null,
                    inCarrierVisit.getCvId());
        }
        List<EventType> eventTypes = new ArrayList<>();
        for (Serializable key : inEventTypeKeys) {
            eventTypes.add(findEventType(key));
        }
        ServiceOrder order = new ServiceOrder();
        order.setSrvoNbr(inOrderNbr);
        order.setSrvoCarrierVisit(inCarrierVisit);
        order.setSrvoBillingParty(inBillingParty);
        order.setSrvoLine(inLine);
        order.setSrvoCompletionDate(inCompletionDate);
        order.setSrvoNotes(inNotes);
        order.setSrvoEventTypes(eventTypes);
        HibernateApi.getInstance().save(order);
    }

    @Override
    public Object findServiceOrderForRv(String inOrderNbr, CarrierVisit inCarrierVisit) {
        DomainQuery dq = QueryUtils.createDomainQuery("ServiceOrder")
                .addDqPredicate(PredicateFactory.eq(SRVO_NBR, inOrderNbr))
                .addDqPredicate(PredicateFactory.eq(SRVO_CARRIER_VISIT, inCarrierVisit == null ? null : inCarrierVisit.getCvGkey()));
        return HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    private static EventType findEventType(Serializable inKey) throws BizViolation {
        EventType eventType;
        if (inKey instanceof Number) {
            eventType = (EventType) HibernateApi.getInstance().get(EventType.class, ((Number) inKey).longValue());
        } else {
            DomainQuery dq = QueryUtils.createDomainQuery("EventType")
                    .addDqPredicate(PredicateFactory.eq(EVNTTYPE_ID, String.valueOf(inKey)));
            eventType = (EventType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        }
        if (eventType == null) {
            throw BizViolation.create(ArgoPropertyKeys.MISSING_REQD_PARM, null, inKey);
        }
        return eventType;
    }

    private static final List<CarrierVisitPhaseEnum> CLOSED_PHASES = Arrays.asList(CarrierVisitPhaseEnum.DEPARTED,
            CarrierVisitPhaseEnum.CLOSED, CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.ARCHIVED);
    private static final MetafieldId SRVO_NBR = MetafieldIdFactory.valueOf("srvoNbr");
    private static final MetafieldId SRVO_CARRIER_VISIT = MetafieldIdFactory.valueOf("srvoCarrierVisit");
    private static final MetafieldId EVNTTYPE_ID = MetafieldIdFactory.valueOf("evnttypeId");
}
