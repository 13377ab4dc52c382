// Stand-in for the platform's archived visit details: what is kept of a visit and its carrier visit after the purge.
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.io.Serializable;
import java.util.Date;

/**
 * Archived visit details: the original key, the carrier visit flattened to its key, complex, id, facility id, phase and
 * times, and the service id. A subclass keeps the details of one carrier mode.
 */
public abstract class ArchiveVisitDetails extends HibernatingEntity implements IArchiveLifeCycle {

    @Override
    public Serializable getPrimaryKey() {
        return getArCvdGkey();
    }

    /**
     * Copies what is kept of the visit details and their carrier visit.
     */
    @Override
    public void onArchive(HibernatingEntity inEntity) {
        VisitDetails cvd = (VisitDetails) inEntity;
        setArCvdOriginalGkey(cvd.getCvdGkey());
        setArRvdtlsEta(cvd.getCvdETA());
        setArRvdtlsEtd(cvd.getCvdETD());
        setArRvdtlsServiceId(cvd.getCvdService() == null ? null : cvd.getCvdService().getSrvcId());
        CarrierVisit cv = cvd.getCvdCv();
        if (cv != null) {
            setArCvdCvGkey(cv.getCvGkey());
            setArCvdCvComplex(cv.getCvComplex());
            setArTvdId(cv.getCvId());
            setArRvdtlsFacilityId(cv.getCvFacility() == null ? null : cv.getCvFacility().getFcyId());
            setArRvdtlsPhase(cv.getCvVisitPhase());
            setArRvdtlsAta(cv.getCvATA());
            setArRvdtlsAtd(cv.getCvATD());
        }
        setArCvdArchiveDate(new Date());
    }

    public Long getArCvdGkey() {
        return arCvdGkey;
    }

    public void setArCvdGkey(Long inArCvdGkey) {
        arCvdGkey = inArCvdGkey;
    }

    public Long getArCvdOriginalGkey() {
        return arCvdOriginalGkey;
    }

    public void setArCvdOriginalGkey(Long inArCvdOriginalGkey) {
        arCvdOriginalGkey = inArCvdOriginalGkey;
    }

    public Long getArCvdCvGkey() {
        return arCvdCvGkey;
    }

    public void setArCvdCvGkey(Long inArCvdCvGkey) {
        arCvdCvGkey = inArCvdCvGkey;
    }

    public Complex getArCvdCvComplex() {
        return arCvdCvComplex;
    }

    public void setArCvdCvComplex(Complex inArCvdCvComplex) {
        arCvdCvComplex = inArCvdCvComplex;
    }

    public Date getArCvdArchiveDate() {
        return arCvdArchiveDate;
    }

    public void setArCvdArchiveDate(Date inArCvdArchiveDate) {
        arCvdArchiveDate = inArCvdArchiveDate;
    }

    public String getArTvdId() {
        return arTvdId;
    }

    public void setArTvdId(String inArTvdId) {
        arTvdId = inArTvdId;
    }

    public String getArRvdtlsFacilityId() {
        return arRvdtlsFacilityId;
    }

    public void setArRvdtlsFacilityId(String inArRvdtlsFacilityId) {
        arRvdtlsFacilityId = inArRvdtlsFacilityId;
    }

    public CarrierVisitPhaseEnum getArRvdtlsPhase() {
        return arRvdtlsPhase;
    }

    public void setArRvdtlsPhase(CarrierVisitPhaseEnum inArRvdtlsPhase) {
        arRvdtlsPhase = inArRvdtlsPhase;
    }

    public Date getArRvdtlsAta() {
        return arRvdtlsAta;
    }

    public void setArRvdtlsAta(Date inArRvdtlsAta) {
        arRvdtlsAta = inArRvdtlsAta;
    }

    public Date getArRvdtlsAtd() {
        return arRvdtlsAtd;
    }

    public void setArRvdtlsAtd(Date inArRvdtlsAtd) {
        arRvdtlsAtd = inArRvdtlsAtd;
    }

    public Date getArRvdtlsEta() {
        return arRvdtlsEta;
    }

    public void setArRvdtlsEta(Date inArRvdtlsEta) {
        arRvdtlsEta = inArRvdtlsEta;
    }

    public Date getArRvdtlsEtd() {
        return arRvdtlsEtd;
    }

    public void setArRvdtlsEtd(Date inArRvdtlsEtd) {
        arRvdtlsEtd = inArRvdtlsEtd;
    }

    public String getArRvdtlsServiceId() {
        return arRvdtlsServiceId;
    }

    public void setArRvdtlsServiceId(String inArRvdtlsServiceId) {
        arRvdtlsServiceId = inArRvdtlsServiceId;
    }

    private Long arCvdGkey;
    private Long arCvdOriginalGkey;
    private Long arCvdCvGkey;
    private Complex arCvdCvComplex;
    private Date arCvdArchiveDate;
    private String arTvdId;
    private String arRvdtlsFacilityId;
    private CarrierVisitPhaseEnum arRvdtlsPhase;
    private Date arRvdtlsAta;
    private Date arRvdtlsAtd;
    private Date arRvdtlsEta;
    private Date arRvdtlsEtd;
    private String arRvdtlsServiceId;
}
