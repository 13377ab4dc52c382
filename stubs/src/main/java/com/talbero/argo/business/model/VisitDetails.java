// Stand-in for the platform's visit details entity: what a carrier visit carries beyond its phase and times.
package com.talbero.argo.business.model;

import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

import java.io.Serializable;
import java.util.Date;

/**
 * The details of a carrier visit: service, itinerary, estimated times, data source. A subclass holds the details of
 * one carrier mode. The carrier visit is both the inbound and the outbound visit.
 */
public abstract class VisitDetails extends HibernatingEntity implements Lifecycle {

    protected VisitDetails() {
        setCvdLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getCvdGkey();
    }

    public CarrierVisit getInboundCv() {
        return getCvdCv();
    }

    public CarrierVisit getOutboundCv() {
        return getCvdCv();
    }

    /**
     * Gives the visit a deviant itinerary of its own, with the points of its current itinerary.
     *
     * @return the new itinerary
     */
    public CarrierItinerary createDeviantItinerary() {
        CarrierItinerary current = getCvdItinerary();
        CarrierItinerary deviant = new CarrierItinerary();
        deviant.setItinId(getCvdCv() == null ? null : getCvdCv().getCvId());
        deviant.setItinOwnerCv(getCvdCv());
        deviant.updateRoute(current);
        HibernateApi.getInstance().save(deviant);
        setCvdItinerary(deviant);
        return deviant;
    }

    /**
     * Puts the visit back on its service's itinerary and deletes the deviant one it had.
     *
     * @return the service's itinerary, null without a service
     */
    public CarrierItinerary revertToProformaItinerary() {
        CarrierItinerary current = getCvdItinerary();
        CarrierItinerary proforma = getCvdService() == null ? null : getCvdService().getSrvcItinerary();
        setCvdItinerary(proforma);
        if (current != null && current != proforma && current.isDeviant()) {
            HibernateApi.getInstance().delete(current);
        }
        return proforma;
    }

    /**
     * @return the violations given, with a required-field violation added where the field has no value (or blank text)
     */
    public BizViolation checkRequiredField(BizViolation inBv, MetafieldId inField) {
        Object value = getFieldValue(inField);
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            return BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, inBv, inField);
        }
        return inBv;
    }

    /**
     * @return the position on this visit's inbound carrier visit that the outbound position becomes on the next
     * cycle: same slot and orientation
     */
    public LocPosition createInboundPosition(LocPosition inOutboundPosition) {
        return LocPosition.createLocPosition(getInboundCv(), inOutboundPosition.getPosSlot(),
                inOutboundPosition.getPosOrientation());
    }

    /**
     * Removes the visit for good: purged as an entity is, then its carrier visit is deleted.
     */
    @Override
    public void purge() {
        CarrierVisit cv = getCvdCv();
        super.purge();
        if (cv != null && cv.getCvCvd() == this) {
            HibernateApi.getInstance().delete(cv);
        }
    }

    /**
     * @return the complex of the carrier visit
     */
    public Complex getLogEntityComplex() {
        return getCvdCv() == null ? null : getCvdCv().getCvComplex();
    }

    /**
     * @return null: flags may be applied to any visit
     */
    public BizViolation verifyApplyFlagToEntityAllowed() {
        return null;
    }

    public void postEventCreation(IEvent inEventCreated) {
    }

    @Override
    public boolean onSave(Session inSession) throws CallbackException {
        return NO_VETO;
    }

    @Override
    public boolean onUpdate(Session inSession) throws CallbackException {
        return NO_VETO;
    }

    @Override
    public boolean onDelete(Session inSession) throws CallbackException {
        return NO_VETO;
    }

    @Override
    public void onLoad(Session inSession, Serializable inId) {
    }

    public Long getCvdGkey() {
        return cvdGkey;
    }

    public void setCvdGkey(Long inCvdGkey) {
        cvdGkey = inCvdGkey;
    }

    public CarrierVisit getCvdCv() {
        return cvdCv;
    }

    public void setCvdCv(CarrierVisit inCvdCv) {
        cvdCv = inCvdCv;
    }

    public CarrierService getCvdService() {
        return cvdService;
    }

    public void setCvdService(CarrierService inCvdService) {
        cvdService = inCvdService;
    }

    public CarrierItinerary getCvdItinerary() {
        return cvdItinerary;
    }

    public void setCvdItinerary(CarrierItinerary inCvdItinerary) {
        cvdItinerary = inCvdItinerary;
    }

    /**
     * @return the itinerary as the screens edit it (the itinerary itself here)
     */
    public CarrierItinerary getCvdItinVao() {
        return getCvdItinerary();
    }

    public void setCvdItinVao(CarrierItinerary inItinerary) {
        setCvdItinerary(inItinerary);
    }

    public DataSourceEnum getCvdDataSource() {
        return cvdDataSource;
    }

    public void setCvdDataSource(DataSourceEnum inCvdDataSource) {
        cvdDataSource = inCvdDataSource;
    }

    public Date getCvdETA() {
        return cvdETA;
    }

    protected void setCvdETA(Date inCvdETA) {
        cvdETA = inCvdETA;
    }

    public Date getCvdETD() {
        return cvdETD;
    }

    protected void setCvdETD(Date inCvdETD) {
        cvdETD = inCvdETD;
    }

    public String getCvdInCallNumber() {
        return cvdInCallNumber;
    }

    public void setCvdInCallNumber(String inCvdInCallNumber) {
        cvdInCallNumber = inCvdInCallNumber;
    }

    public String getCvdOutCallNumber() {
        return cvdOutCallNumber;
    }

    public void setCvdOutCallNumber(String inCvdOutCallNumber) {
        cvdOutCallNumber = inCvdOutCallNumber;
    }

    public LifeCycleStateEnum getCvdLifeCycleState() {
        return cvdLifeCycleState;
    }

    public void setCvdLifeCycleState(LifeCycleStateEnum inCvdLifeCycleState) {
        cvdLifeCycleState = inCvdLifeCycleState;
    }

    private Long cvdGkey;
    private CarrierVisit cvdCv;
    private CarrierService cvdService;
    private CarrierItinerary cvdItinerary;
    private DataSourceEnum cvdDataSource;
    private Date cvdETA;
    private Date cvdETD;
    private String cvdInCallNumber;
    private String cvdOutCallNumber;
    private LifeCycleStateEnum cvdLifeCycleState;
}
