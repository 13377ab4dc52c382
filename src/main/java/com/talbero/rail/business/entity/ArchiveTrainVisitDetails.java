/*
 * Archived copy of train visit details that, when archived, also snapshots related data into
 * archive tables. onArchive first runs the inherited archiving and stamps both archive dates. It
 * then saves an ArchiveHoldsPermissions for each impediment and an ArchiveEvent for each event of
 * the source entity. Finally it stores, as XML, the unit facility visits tied to the train's
 * carrier visit. The two biz-unit setters copy only the id and ignore null arguments, and a static
 * lookup finds an existing archive by its original gkey.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.business.api.ArgoServicesUtils;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.ArchiveOnBoardUnitsXML;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.TransitStateQueryUtil;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.ArchiveHoldsPermissions;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ArchiveTrainVisitDetails extends ArchiveTrainVisitDetailsHbr implements IArchiveLifeCycle {

    /**
     * Declared transient, so Java serialization skips this field.
     */
    public transient TrainVisitDetails _originalEntity;
    /**
     * Set the biz unit id for the passed in organization
     */
    public void setArRvdtlsBizu(ScopedBizUnit inRvdtlsBizu) {
        // A null argument leaves the stored id unchanged rather than clearing it.
        if (inRvdtlsBizu != null) {
            super.setArRvdtlsBizuId(inRvdtlsBizu.getBzuId());
        }
    }

    /**
     * Finds the archived train visit details whose original gkey is the given one.
     */
    public static ArchiveTrainVisitDetails getExistArchiveTrainVisitDetails(Serializable inGkey) {
        // Filters on AR_CVD_ORIGINAL_GKEY and asks for a unique entity, so each original gkey is
        // expected to map to at most one archive row.
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails").
                addDqPredicate(PredicateFactory.eq(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY, inGkey));
        return (ArchiveTrainVisitDetails)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }


    /**
     * Set the biz unit id for the passed in railroad
     */
    public void setArRvdtlsRR(Railroad inRvdtlsRR) {
        if (inRvdtlsRR != null) {
            super.setArRvdtlsRRId(inRvdtlsRR.getBzuId());
        }
    }


    @Override
    public void onArchive(HibernatingEntity inEntity) {
        // The superclass archiving runs first, before the dates and related archive records are
        // written.
        super.onArchive(inEntity);
        // The two separate new Date() calls can produce archive dates that differ by a few
        // milliseconds.
        setArCvdArchiveDate(new Date());
        setArRvdtlsArchiveDate(new Date());
        ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
        // inEntity is cast to LogicalEntity here and to Serviceable and VisitDetails below. An
        // entity lacking any of these types causes a ClassCastException partway through archiving.
        Collection impedimentInfos = servicesMgr.getImpedimentsForEntity((LogicalEntity) inEntity);

        List flagTypesVaoList = ArgoServicesUtils.createVosForImpediments(impedimentInfos);

        Iterator it = flagTypesVaoList.iterator();
        while (it.hasNext()) {
            ValueObject vo = (ValueObject) it.next();
            // Saves one archive record for each impediment value object.
            ArchiveHoldsPermissions hp = new ArchiveHoldsPermissions(vo);
            HibernateApi.getInstance().save(hp);
        }

        List events = servicesMgr.getEventHistory((Serviceable) inEntity);
        Iterator eventIterator = events.iterator();
        while (eventIterator.hasNext()) {
            Event event = (Event) eventIterator.next();
            ArchiveEvent archiveEvent = new ArchiveEvent();
            // Each event is copied into a new ArchiveEvent and saved on its own.
            archiveEvent.copyFrom(event);
            HibernateApi.getInstance().save(archiveEvent);
        }

        // units that came in or went out on this train
        Long cvGkey = ((VisitDetails) inEntity).getCvdCv().getCvGkey();
        // A unit matches if it is advised or inbound with this visit as its actual inbound
        // carrier, or loaded or departed with this visit as its actual outbound carrier.
        Junction onTrainDisjunction = PredicateFactory.disjunction().add(
                PredicateFactory.conjunction().add(TransitStateQueryUtil.ADVISE_OR_INBOUND_UFV_PREDICATE)
                        .add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, cvGkey))
        ).add(
                PredicateFactory.conjunction().add(TransitStateQueryUtil.LOADED_OR_DEPARTED_UFV_PREDICATE)
                        .add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, cvGkey))
        );
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(onTrainDisjunction);

        List<UnitFacilityVisit> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // The result overwrites any XML set earlier on this archive.
        String onboardUnits = ArchiveOnBoardUnitsXML.toXml(list);
        setArRvdtlsOnBoardUnitsXML(onboardUnits);
    }

}
