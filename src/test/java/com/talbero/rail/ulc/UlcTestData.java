package com.talbero.rail.ulc;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCHtmlPane;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data the back-office screen tests start from, with ids unique in the JVM, and helpers to work the open form.
 */
final class UlcTestData {

    private UlcTestData() {
    }

    static String uid(String inPrefix) {
        return inPrefix + "U" + COUNTER.incrementAndGet();
    }

    static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTestVisit(uid("TV"), inDirection);
    }

    static TrainVisitDetails departedTrain() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.OUTBOUND);
        tvd.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
        tvd.getCvdCv().setCvATD(new Date(System.currentTimeMillis() - 3600L * 1000L));
        return tvd;
    }

    /**
     * @return a departed outbound train whose next facility is the facility, and the inbound train there (in the phase)
     * that took over its railcar
     */
    static TrainVisitDetails[] departedWithRelay(Facility inNext, CarrierVisitPhaseEnum inNextPhase) {
        TrainVisitDetails departed = departedTrain();
        departed.getCvdCv().setCvNextFacility(inNext);
        RailcarVisit rcv = car(null, departed, 1L);
        rcv.updateRcarvIsActive(Boolean.FALSE);
        TrainVisitDetails nextTrain = TrainVisitDetails.findOrCreateTrainVisit(inNext, uid("NX"), null, null, null,
                TrainDirectionEnum.INBOUND);
        nextTrain.getCvdCv().setCvVisitPhase(inNextPhase);
        railManager().findOrCreateActiveRailcarVisit(nextTrain, null, rcv.getRcarvRailcar(), null, null, 1L, null);
        return new TrainVisitDetails[]{departed, nextTrain};
    }

    static Facility facility() {
        Facility facility = new Facility();
        facility.setFcyId(uid("FC"));
        facility.setFcyComplex(ContextHelper.getThreadComplex());
        facility.setFcyRoutingPoint(point());
        HibernateApi.getInstance().save(facility);
        return facility;
    }

    static RoutingPoint point() {
        RoutingPoint point = new RoutingPoint();
        point.setPointId(uid("RP"));
        HibernateApi.getInstance().save(point);
        return point;
    }

    /**
     * @return a new service with a new itinerary
     */
    static CarrierService service() {
        CarrierItinerary itinerary = new CarrierItinerary();
        itinerary.setItinId(uid("IT"));
        HibernateApi.getInstance().save(itinerary);
        CarrierService service = new CarrierService();
        service.setSrvcId(uid("SV"));
        service.setSrvcItinerary(itinerary);
        HibernateApi.getInstance().save(service);
        return service;
    }

    static RailcarType carType() {
        return RailcarType.createFlatCarType(uid("FLAT"), 2L, true, true, false);
    }

    /**
     * @return the active visit of a new railcar on the inbound and/or outbound train at the sequence
     */
    static RailcarVisit car(TrainVisitDetails inIbTrain, TrainVisitDetails inObTrain, Long inSeq) {
        TrainVisitDetails any = inIbTrain != null ? inIbTrain : inObTrain;
        Railcar railcar = Railcar.findOrCreateRailcar(uid("CAR"), carType(), any.getRvdtlsRR());
        return railManager().findOrCreateActiveRailcarVisit(inIbTrain, inObTrain, railcar, null, null, inSeq, inSeq);
    }

    /**
     * @return the visit of a new unit arriving on the inbound train
     */
    static UnitFacilityVisit unitArriving(TrainVisitDetails inIbTrain) throws BizViolation {
        UnitManager um = (UnitManager) Host.bean("unitManager");
        return um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("CTRU"), null,
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, inIbTrain.getCvdCv(), null, DataSourceEnum.USER_LCL,
                null, null);
    }

    /**
     * @return the visit of a new unit active in the yard of this facility
     */
    static UnitFacilityVisit yardUnit() throws BizViolation {
        UnitManager um = (UnitManager) Host.bean("unitManager");
        UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), uid("CTRY"), null,
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, null, null, DataSourceEnum.USER_LCL, null, null);
        ufv.makeActive();
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        ufv.setUfvLastKnownPosition(LocPosition.createLocPosition(Host.yard(), "B01", null));
        return ufv;
    }

    /**
     * @return the visit of a new unit arriving on the railcar's inbound train at the slot
     */
    static UnitFacilityVisit unitOnRailcar(RailcarVisit inRcv, String inSlot) throws BizViolation {
        UnitFacilityVisit ufv = unitArriving(inRcv.getRcarvTrainVisitInbound());
        ufv.updatePositionForArrivingUnit(LocPosition.createRailcarPosition(inRcv, inSlot, null));
        return ufv;
    }

    static RailManager railManager() {
        return (RailManager) Host.bean("railManager");
    }

    /**
     * @return the form opened last, with no other window opened after it
     */
    static MetafieldFormView openForm() {
        List<Object> opened = Windows.getOpened();
        Object last = opened.isEmpty() ? null : opened.get(opened.size() - 1);
        return last instanceof MetafieldFormView ? (MetafieldFormView) last : null;
    }

    /**
     * @return the command of the variform id opened last
     */
    static VariformUiCommand variform(String inVariformId) {
        List<Object> opened = Windows.getOpened();
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i) instanceof VariformUiCommand && inVariformId.equals(((VariformUiCommand) opened.get(i)).getVariformId())) {
                return (VariformUiCommand) opened.get(i);
            }
        }
        return null;
    }

    static void set(MetafieldFormView inView, MetafieldId inField, Object inValue) {
        inView.getForm().getFormWidget(inField).setValue(inValue);
    }

    static Object value(MetafieldFormView inView, MetafieldId inField) {
        return inView.getForm().getFormWidget(inField).getValue();
    }

    /**
     * @return the names of the named components under the component, depth first: a form layout's panels (their
     * title keys) and field widgets (their field ids) in the order laid out
     */
    static String names(ULCComponent inComponent) {
        StringBuilder names = new StringBuilder();
        collect(inComponent, names);
        return names.toString();
    }

    /**
     * @return the text of the form's message pane
     */
    static String message(MetafieldFormView inView) {
        ULCHtmlPane pane = find(inView.getContent(), ULCHtmlPane.class);
        return pane == null ? null : pane.getText();
    }

    private static <T> T find(ULCComponent inComponent, Class<T> inKind) {
        if (inKind.isInstance(inComponent)) {
            return inKind.cast(inComponent);
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                T found = find(child, inKind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(ULCComponent inComponent, StringBuilder inOutNames) {
        if (inComponent.getName() != null) {
            inOutNames.append(inOutNames.length() == 0 ? "" : " ").append(inComponent.getName());
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                collect(child, inOutNames);
            }
        }
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();
}
