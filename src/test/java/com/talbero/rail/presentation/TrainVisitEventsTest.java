/*
 * Tests the forms that record service orders and events on train and railcar visits. Each test
 * builds a train or a railcar with PresentationTestData and takes a new event type from
 * eventType(). It then opens the form by id, entity name and key, sets its fields and submits. The
 * results are read back through the events helper, or through a domain query on ServiceOrder by
 * number.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.business.model.ServiceOrder;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.eventType;
import static com.talbero.rail.presentation.PresentationTestData.events;
import static com.talbero.rail.presentation.PresentationTestData.railcar;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static com.talbero.rail.presentation.PresentationTestData.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Service orders and events recorded on train visits and railcar visits.
 */
public class TrainVisitEventsTest extends BaseRailHostTest {

    @Test
    public void createServiceOrderDefaultsTheCompletionToTheEtdAndCreatesTheOrderOnTheTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        // The ETD is one day ahead and is stored before the form opens, so the completion date
        // widget can be checked against it.
        Date etd = new Date(System.currentTimeMillis() + 86400L * 1000L);
        Host.update("TrainVisitDetails", tvd.getCvdGkey(), "cvdETD", etd);
        EventType type = eventType();
        // uid gives a distinct order number, so the query by number below can expect exactly one
        // match.
        String nbr = uid("SO");
        FormController form = Host.openForm("TRAIN_VISIT_CREATE_SERVICE_ORDER", "TrainVisitDetails", tvd.getCvdGkey());
        assertEquals(etd, form.getFormWidget(RailBizMetafield.CVSO_COMPLETION_DATE).getValue());

        Host.setField(form, "cvsoNbr", nbr);
        // The billing party is the primary key of the train's railroad.
        Host.setField(form, "cvsoBillingParty", tvd.getRvdtlsRR().getPrimaryKey());
        // The event types are passed as an array of gkeys, here only one.
        Host.setField(form, "cvsoEvntTypeArray", new Serializable[]{type.getEvnttypeGkey()});
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        List orders = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ServiceOrder")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("srvoNbr"), nbr)));
        assertEquals(1, orders.size());
        // The order is expected on the train's carrier visit, with the completion date still equal
        // to the ETD.
        assertEquals(tvd.getCvdCv(), ((ServiceOrder) orders.get(0)).getSrvoCarrierVisit());
        assertEquals(etd, ((ServiceOrder) orders.get(0)).getSrvoCompletionDate());
    }

    @Test
    public void recordEventRecordsTheChosenEventOnTheTrainVisit() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        EventType type = eventType();
        // The event history form is opened directly on the train visit key.
        FormController form = Host.openForm("FORM_TVISIT_EVENT_HISTORY", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "evntEventType", type.getEvnttypeGkey());
        Host.setField(form, "evntNote", "checked");
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        // Exactly one event is expected, carrying the chosen type and the note typed on the form.
        List recorded = events("TrainVisitDetails", tvd.getCvdGkey());
        assertEquals(1, recorded.size());
        assertEquals(type, ((Event) recorded.get(0)).getEvntEventType());
        assertEquals("checked", ((Event) recorded.get(0)).getEvntNote());
    }

    @Test
    public void recordServiceEventRecordsOnTheTrainVisitsOfTheListItWasOpenedFrom() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        EventType type = eventType();
        // Only the event type is set before submitting the RAL014 form.
        FormController form = Host.openForm("RAL014", "TrainVisitDetails", tvd.getCvdGkey());

        Host.setField(form, "evntEventType", type.getEvnttypeGkey());
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(1, events("TrainVisitDetails", tvd.getCvdGkey()).size());
    }

    @Test
    public void railcarVisitEventHistoryRecordsOnTheRailcarVisitsOfItsList() {
        RailcarVisit rcv = railcar(train(TrainDirectionEnum.INBOUND), 1);
        EventType type = eventType();
        // The form is opened on the railcar visit, so the event is looked up on the RailcarVisit
        // key and not on the train.
        FormController form = Host.openForm("FORM_RAILCAR_VISIT_EVENT_HISTORY", "RailcarVisit", rcv.getRcarvGkey());

        Host.setField(form, "evntEventType", type.getEvnttypeGkey());
        BizResponse response = Host.submit(form);

        assertFalse(String.valueOf(response), response.hasError());
        assertEquals(1, events("RailcarVisit", rcv.getRcarvGkey()).size());
    }
}
