/*
 * Archived copy of a railcar visit. Its setters turn live references into stored ids, keys or
 * archive copies. onArchive, given the live visit, stamps the archive date, records the units on
 * that railcar as XML, and copies the visit's event history into archive events. The railcar
 * setter reuses an archive railcar already saved for the same live railcar, or clones and saves
 * one, so one archive railcar can serve several visits.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.ArchiveOnBoardUnitsXML;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;

import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class ArchiveRailcarVisit extends ArchiveRailcarVisitHbr implements IArchiveLifeCycle {

	/**
	 * Marked transient, so Java serialization leaves it out.
	 */
	public transient RailcarVisit _originalEntity;

    public void setArRcarvRailcar(Railcar inRcarvRailcar) {
		if (inRcarvRailcar != null) {
			// Looks up by the live railcar's gkey first, so a later visit of the same railcar
			// reuses the saved archive row instead of cloning it again.
			ArchiveRailcar exist = ArchiveRailcar.existArchiveRailcar(inRcarvRailcar.getRcarGkey());
			if (exist == null) {
				exist = (ArchiveRailcar) ArgoDatabasePurgeBean.cloneArchiveObject(inRcarvRailcar);
				// The clone is saved before it is linked, so the visit refers to a persisted
				// archive railcar.
				HibernateApi.getInstance().save(exist);
			}
			setArRcarvArRailcar(exist);
		}
	}

    public void setArRcarvRailcarState(RailcarState inRcarvRailcarState) {
        if (inRcarvRailcarState != null) {
            setArRcarvRailcarStateGkey(inRcarvRailcarState.getRcarsttGkey());
        }
    }

    public void setArRcarvTrainVisitInbound(
            TrainVisitDetails inRcarvTrainVisitInbound) {
        if (inRcarvTrainVisitInbound != null) {
            super.setArRcarvTrainVisitInboundId(inRcarvTrainVisitInbound.getRvdtlsId());
            // Stores both the readable id and the primary key. The cast requires the primary key
            // to be a Long, or a ClassCastException is thrown; the outbound setter does the same.
            super.setArRcarvTrainVisitInboundGkey((Long) inRcarvTrainVisitInbound.getPrimaryKey());
        }
    }

    public void setArRcarvTrainVisitOutbound(
            TrainVisitDetails inRcarvTrainVisitOutbound) {
        if (inRcarvTrainVisitOutbound != null) {
            super.setArRcarvTrainVisitOutboundId(
                    inRcarvTrainVisitOutbound.getRvdtlsId());
            super.setArRcarvTrainVisitOutboundGkey((Long) inRcarvTrainVisitOutbound.getPrimaryKey());
        }
    }

    public void setArRcarvDischargePoint(RoutingPoint inRcarvDischargePoint) {
        if (inRcarvDischargePoint != null) {
            super.setArRcarvDischargePointId(inRcarvDischargePoint.getPointId());
        }
    }

    public void setArRcarvPosition(LocPosition inRcarvPosition) {
        if (inRcarvPosition != null) {
            // The position is cloned into an archive copy and stored as a component; a null
            // position leaves the stored one unchanged.
            ArchiveLocPosition position = (ArchiveLocPosition) ArgoDatabasePurgeBean.cloneArchiveObject(inRcarvPosition);
            super.setArRcarvPositionComp(position);
        }
    }

    /**
     * inEntity must be both a RailcarVisit and a Serviceable, because the casts below depend on
     * it.
     */
    public void onArchive(HibernatingEntity inEntity) {
        this.setArRcarvArchiveDate(new Date());

        // Write on-board units
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_CURRENT_POSITION_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_LOC_GKEY), ((RailcarVisit) inEntity).getRcarvGkey()));
        // Finds unit visits whose current position type is RAILCAR and whose last known position
        // location key equals the live visit's gkey, such as the units still on that railcar when
        // it is archived.
        List<UnitFacilityVisit> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        String onboardUnits = ArchiveOnBoardUnitsXML.toXml(list);
        setArRcarvOnBoardUnitsXML(onboardUnits);

        // Copy event history
        ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
        List events = servicesMgr.getEventHistory((Serviceable) inEntity);
        // Each event is copied into a new ArchiveEvent and saved separately; an empty history
        // saves nothing.
        for (Object obj : events) {
            Event event = (Event) obj;
            ArchiveEvent archiveEvent = new ArchiveEvent();
            archiveEvent.copyFrom(event);
            HibernateApi.getInstance().save(archiveEvent);
        }
    }
}
