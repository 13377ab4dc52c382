// Stand-in for the platform's service order entity: services ordered for a carrier visit.
package com.talbero.argo.business.model;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A service order: its number, the carrier visit it is for, the billing party and line, the date it is due, notes, and
 * the services (event types) ordered.
 */
public class ServiceOrder extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getSrvoGkey();
    }

    public Long getSrvoGkey() {
        return srvoGkey;
    }

    public String getSrvoNbr() {
        return srvoNbr;
    }

    public void setSrvoNbr(String inSrvoNbr) {
        srvoNbr = inSrvoNbr;
    }

    public CarrierVisit getSrvoCarrierVisit() {
        return srvoCarrierVisit;
    }

    public void setSrvoCarrierVisit(CarrierVisit inSrvoCarrierVisit) {
        srvoCarrierVisit = inSrvoCarrierVisit;
    }

    public ScopedBizUnit getSrvoBillingParty() {
        return srvoBillingParty;
    }

    public void setSrvoBillingParty(ScopedBizUnit inSrvoBillingParty) {
        srvoBillingParty = inSrvoBillingParty;
    }

    public ScopedBizUnit getSrvoLine() {
        return srvoLine;
    }

    public void setSrvoLine(ScopedBizUnit inSrvoLine) {
        srvoLine = inSrvoLine;
    }

    public Date getSrvoCompletionDate() {
        return srvoCompletionDate;
    }

    public void setSrvoCompletionDate(Date inSrvoCompletionDate) {
        srvoCompletionDate = inSrvoCompletionDate;
    }

    public String getSrvoNotes() {
        return srvoNotes;
    }

    public void setSrvoNotes(String inSrvoNotes) {
        srvoNotes = inSrvoNotes;
    }

    public List<EventType> getSrvoEventTypes() {
        return srvoEventTypes;
    }

    public void setSrvoEventTypes(List<EventType> inSrvoEventTypes) {
        srvoEventTypes = inSrvoEventTypes;
    }

    private Long srvoGkey;
    private String srvoNbr;
    private CarrierVisit srvoCarrierVisit;
    private ScopedBizUnit srvoBillingParty;
    private ScopedBizUnit srvoLine;
    private Date srvoCompletionDate;
    private String srvoNotes;
    private List<EventType> srvoEventTypes;
}
