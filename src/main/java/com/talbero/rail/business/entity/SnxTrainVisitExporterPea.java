/*
 * Writes a train visit's details as a sparse XML tree for reporting-style exchanges by giving the
 * base reflecting exporter a table of field ids and XML names. createEntityElement makes the root
 * train-visit element and has the base class fill it in place. postProcessElement adjusts elements
 * by name: it adds the service name to the train-visit element and normalises the sequence
 * attributes on inbound and outbound railcar elements. Every read, write and removal there uses
 * the processed element's own namespace.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.snx.AbstractReflectingHydratingXmlExporter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Exports TrainVisitDetails in a very simple and sparse format.
 * Intended to be used for reporting style exchanges.
 */
public class SnxTrainVisitExporterPea extends AbstractReflectingHydratingXmlExporter
        implements SnxTrainVisitBase {

    /**
     * Pairs a persisted field id with the XML name it is written under; rows whose second entry is
     * null list a field without giving it a name here. The railcar visit collections map to the
     * singular railcar element names, and the two breakbulk move-count fields map to move-count
     * attribute names.
     */
    private static final String[][] FIELD_MAP = {
            {ArgoField.CVD_SERVICE.getFieldId(),                A_TVD_SERVICE_ID},
            {ArgoField.CVD_ITINERARY.getFieldId(),              A_TVD_ITINERARY_ID},
            {RailField.RVDTLS_R_R.getFieldId(),                 A_TVD_RR},
            {RailField.RVDTLS_INBOUND_RAILCAR_VISITS.getFieldId(),  E_INBOUND_RAILCAR},
            {RailField.RVDTLS_OUTBOUND_RAILCAR_VISITS.getFieldId(), E_OUTBOUND_RAILCAR},
            {RailField.RCARV_RAILCAR.getFieldId(),              null},
            {RailField.RCARV_VISIT_NBR.getFieldId(),            null},
            {RailField.RCARV_POSITION.getFieldId(),             null},
            {RailField.RCARV_FACILITY.getFieldId(),             null},
            {RailField.RCARV_IS_ACTIVE.getFieldId(),            null},
            {RailField.RCARV_TRAIN_VISIT_INBOUND.getFieldId(),  null},
            {RailField.RCARV_TRAIN_VISIT_OUTBOUND.getFieldId(), null},
            {ArgoField.CV_CARRIER_MODE.getFieldId(),            null},
            {ArgoField.CVD_GKEY.getFieldId(),                   null},
            {ArgoField.CV_VISIT_NBR.getFieldId(),               null},
            {ArgoField.CV_CVD.getFieldId(),                     null},
            {ArgoField.CV_FACILITY.getFieldId(),                null},
            {ArgoField.CV_COMPLEX.getFieldId(),                 null},
            {ArgoField.CVD_ITINERARY.getFieldId(),              null},
            {ArgoField.CVD_LIFE_CYCLE_STATE.getFieldId(),       null},
            {ArgoField.CV_OPERATOR.getFieldId(),                null},
            {ArgoField.CVD_DATA_SOURCE.getFieldId(),            null},
            {RailCompoundField.CVD_CV_PHASE.getFieldId(),               A_TVD_VISIT_PHASE},
            {ArgoField.CVD_IN_CALL_NUMBER.getFieldId(),         A_TVD_IN_CALL_NBR},
            {ArgoField.CVD_OUT_CALL_NUMBER.getFieldId(),        A_TVD_OUT_CALL_NBR},
            {RailField.RVDTLS_VISIT_PHASE_COMMENT.getFieldId(), A_TVD_VISIT_PHASE_COMMENT},
            {RailField.RVDTLS_TIME_START_WORK.getFieldId(),     A_TVD_TIME_START_WORK},
            {RailField.RVDTLS_TIME_END_WORK.getFieldId(),       A_TVD_TIME_END_WORK},
            {RailField.RVDTLS_IS_DRAY_OFF.getFieldId(),         A_TVD_IS_DRAY_OFF},
            {RailField.RVDTLS_TIME_BEGIN_RECEIVE.getFieldId(),  A_TVD_TIME_BEGIN_RECEIVE},
            {RailField.RVDTLS_EST_MOVE_COUNT.getFieldId(),      E_MOVECOUNT},
            {RailCompoundField.MC_BBK_DISCHARGE.getFieldId(),                  A_MOVECOUNT_BREAKBULK_DISCHARGE},
            {RailCompoundField.MC_BBK_LOAD.getFieldId(),                       A_MOVECOUNT_BREAKBULK_LOAD}
    };

    public SnxTrainVisitExporterPea() {
        // The entity name and FIELD_MAP go to the base exporter, which drives the field-to-XML
        // work from them.
        super("TrainVisitDetails", FIELD_MAP);
    }

    /**
     * Top level entity methods ensure that the entity is exported as a root XML element.
     */
    public Element createEntityElement(HibernatingEntity inEntity) {
        Element eEntity = createElement(E_TRAIN_VISIT);
        // The base class fills the pre-made root in place, so the returned element is the same
        // object created on the line above.
        generateEntityElement(eEntity, inEntity);
        return eEntity;
    }

    protected void postProcessElement(Element inElement, HibernatingEntity inEntity) {

        // Using this one namespace for every get, set and remove below makes them address the same
        // qualified attribute.
        Namespace ns = inElement.getNamespace();

        // If the element is the train visit one, generate the service name
        // and set it against an attribute.
        if (E_TRAIN_VISIT.equals(inElement.getName()) && inEntity instanceof VisitDetails) {

            // The cast is guarded by the instanceof check. The name comes from the visit's service
            // object because the field map carries only the service id.
            VisitDetails cvd = (VisitDetails)inEntity;
            CarrierService service = cvd.getCvdService();
            
            // A visit with no service gets no service-name attribute at all, rather than an empty
            // one.
            if (service != null) {
                inElement.setAttribute(A_TVD_SERVICE_NAME, service.getSrvcName(), ns);
            }
        }

        // If an in-bound railcar carries an out-seq, move it to the in-seq
        // (unless one is already set) and clear the out-seq attribute.
        if (E_INBOUND_RAILCAR.equals(inElement.getName())) {

            // A null result from either read is treated as that attribute being absent.
            Long ibSeq = XmlUtil.getAttributeLongValue(inElement, A_RAILCAR_IN_SEQ, ns);
            Long obSeq = XmlUtil.getAttributeLongValue(inElement, A_RAILCAR_OUT_SEQ, ns);

            // Example: with in-seq absent and out-seq="7", the result is in-seq="7" and no
            // out-seq. With in-seq="3" and out-seq="7", in-seq stays 3 and out-seq is still
            // removed. With no out-seq, nothing changes.
            if (obSeq != null) {

                if (ibSeq == null) {
                    inElement.setAttribute(A_RAILCAR_IN_SEQ, String.valueOf(obSeq), ns);
                }

                // Removed in both branches, so an inbound railcar element never leaves here
                // carrying out-seq.
                inElement.removeAttribute(A_RAILCAR_OUT_SEQ, ns);
            }
        }

        // Similar to the inbound case, but opposite. If an out-bound railcar carries
        // an in-seq, move it to the out-seq (unless one is already set) and clear the in-seq.
        if (E_OUTBOUND_RAILCAR.equals(inElement.getName())) {

            Long ibSeq = XmlUtil.getAttributeLongValue(inElement, A_RAILCAR_IN_SEQ, ns);
            Long obSeq = XmlUtil.getAttributeLongValue(inElement, A_RAILCAR_OUT_SEQ, ns);

            // Example: with out-seq absent and in-seq="4", the result is out-seq="4". An existing
            // out-seq wins over in-seq, which is dropped either way.
            if (ibSeq != null) {

                if (obSeq == null) {
                    inElement.setAttribute(A_RAILCAR_OUT_SEQ, String.valueOf(ibSeq), ns);
                }

                // After this, an outbound railcar element carries at most out-seq.
                inElement.removeAttribute(A_RAILCAR_IN_SEQ, ns);
            }
        }


    }
}
