// Stand-in for the platform's service order manager contract (bean "serviceOrderManager").
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Date;

/**
 * Creates service orders: work to be done (events of the given types) for a billing party.
 */
public interface IArgoServiceOrderManager {

    /**
     * Creates a service order of the number for the carrier visit: for the billing party and line, due by the date,
     * with the notes, one item for each event type (given by its key).
     */
    void createServiceOrderThroughCarrierVisit(CarrierVisit inCarrierVisit, String inOrderNbr,
                                               ScopedBizUnit inBillingParty, ScopedBizUnit inLine, Date inCompletionDate,
                                               String inNotes, Serializable[] inEventTypeKeys) throws BizViolation;

    /**
     * @return the service order of the number made for the carrier visit; null where there is none
     */
    Object findServiceOrderForRv(String inOrderNbr, CarrierVisit inCarrierVisit);
}
