/*
 * Builds the rail visit details form view by adding custom widgets and value listeners to the
 * default metafield form view. createView registers a widget factory for two fields. configureView
 * then attaches listeners for service, facility and estimated move counts. A service change either
 * shows a deviant-itinerary notice or looks up that service's itinerary and keeps it in
 * _updatedItinerary, which getUpdatedItinerary exposes. _previousServiceGKey carries the last
 * selected service between service events, and configureView resets it to null.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.CarrierField;
import com.talbero.argo.ulc.server.application.view.component.RouteWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LabelFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.ulc.server.application.view.component.RvdtlsLayoutStrategy;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class RvdtlsMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

    public RvdtlsMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        super(inForm, inFormAction);
    }

    @Override
    protected IMetafieldFormView createView() {
        IMetafieldFormView view = super.createView();
        // The factory is consulted per field usage, so its branches decide the widget for each
        // field it recognises.
        view.getForm().addFormWidgetFactory(new IFormWidgetFactory() {
            public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                MetafieldId metafieldId = inFieldUsage.getMetafieldId();
                if (CarrierField.CVD_ITIN_VAO.equals(metafieldId)) {
                    return new RouteWidget(inFieldUsage);
                } else if (RailField.RVDTLS_ID.equals(metafieldId) && RailConfig.RVFM_AUTO_CALCULATE_VISIT_REFERENCE.isOn(UlcRequestContextFactory.currentUlcRequestContext().getUserContext())) {
                    FieldUsageImp fieldUsageImp = (FieldUsageImp) inFieldUsage;
                    // The cast requires the usage to be a FieldUsageImp. With auto-calculation on,
                    // the visit id becomes a non-required label, so the form does not demand a
                    // value the user is not asked to type.
                    fieldUsageImp.setRequired(false);
                    return new LabelFormWidget(fieldUsageImp);
                } else {
                    // Null means this factory supplies no widget for any other field.
                    return null;
                }
            }
        });
        return view;
    }

    @Override
    protected ILayoutStrategy createLayout() {
        return new RvdtlsLayoutStrategy();
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {
        super.configureView(inView);
        final IMetafieldForm form = inView.getForm();
        createServiceListener(form);
        createFacilityListener(form);
        createTotalFieldListener(form);
    }

    private void createTotalFieldListener(final IMetafieldForm inForm) {
        // Entries are null when the form has no such field, so every later use of the array checks
        // for null.
        final IFormWidget[] widgets = new IFormWidget[]{
                inForm.getFormWidget(RailCompoundField.RVDTLS_ESTMC_LOAD),
                inForm.getFormWidget(RailCompoundField.RVDTLS_ESTMC_DISCHARGE),
                inForm.getFormWidget(RailCompoundField.RVDTLS_ESTMC_BBKLOAD),
                inForm.getFormWidget(RailCompoundField.RVDTLS_ESTMC_BBKDISCH)
        };

        IFormValueListener totalListener = new AbstractCarinaFormValueListener() {
            @Override
            protected void safeValueChanged(FormValueEvent inEvent) {
                // The sum is rebuilt from all four widgets on every change, so edits and cleared
                // fields never accumulate stale amounts. For example, load 10, discharge 5 and
                // both bulk fields empty give a total of 15. Each non-null value must be a Long
                // for the cast to succeed.
                long total = 0l;
                for (IFormWidget widget : widgets) {
                    if (widget != null && widget.getValue() != null) {
                        total += (Long) widget.getValue();
                    }
                }

                IFormWidget totalWidget = inForm.getFormWidget(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL);
                totalWidget.setValue(total);
            }
        };

        // One listener instance is shared by all four widgets, since any change needs the same
        // full recomputation.
        for (IFormWidget widget : widgets) {
            if (widget != null) {
                widget.addFormValueListener(totalListener);
            }
        }

    }

    private void createRouteListeners(final IMetafieldForm inForm) {
        final IFormWidget deviantWidget = inForm.getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
        final RouteWidget routeWidget = (RouteWidget) inForm.getFormWidget(CarrierField.CVD_ITIN_VAO);

        routeWidget.setEnabler(deviantWidget);

        deviantWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
            public void safeValueChanged(FormValueEvent inEvent) {
                // Only ask when the deviant checkbox has been unchecked
                if (!isDeviantCheckBoxChecked(inForm)) {
                    OptionDialog.showQuestion(RailPropertyKeys.RAIL_VISIT_USE_DEFAULT_ITINERARY, RailPropertyKeys.RVDTLS_VISIT, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {

                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            if (ButtonType.YES.equals(inOption)) {
                                replaceItineraryFromService(inForm); //replace current itinerary with default one for selected service
                            } else {
                                deviantWidget.setValue(Boolean.TRUE);
                            }
                        }
                    });
                }
            }
        });
    }

    private void createServiceListener(final IMetafieldForm inForm) {
        final IFormWidget serviceWidget = inForm.getFormWidget(ArgoField.CVD_SERVICE);
        // Clearing the remembered service means the first service event after configuration always
        // replaces the itinerary, even if a deviant itinerary is already flagged.
        _previousServiceGKey = null;
        serviceWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
            public void safeValueChanged(FormValueEvent inEvent) {
                ValueHolder valueHolder = inForm.getValues();
                Boolean hasDeviantItinerary = (Boolean) valueHolder.getFieldValue(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
                // The deviant-itinerary notice appears only when a service was selected before and
                // the flag is true. In every other case, including a null flag, the itinerary is
                // replaced from the newly selected service.
                if (_previousServiceGKey != null && hasDeviantItinerary != null && hasDeviantItinerary) {
                    OptionDialog.showInformation(RailPropertyKeys.RAIL_VISIT_HAS_DEVIANT_ITINERARY, RailPropertyKeys.RVDTLS_VISIT);
                } else {
                    replaceItineraryFromService(inForm);
                }
                // The service is recorded after the branch, so the check above compares against
                // the value from the previous event.
                _previousServiceGKey = (java.io.Serializable) valueHolder.getFieldValue(ArgoField.CVD_SERVICE);
            }
        });
    }

    /**
     * Reads the selected service key from the form and loads that carrier service's itinerary
     * value into _updatedItinerary. The value is held here, not written into a form widget. Any
     * exception is logged, and the previously stored itinerary stays unchanged.
     */
    private void replaceItineraryFromService(IMetafieldForm inForm) {
        IFormWidget serviceWidget = null;
        try {
            serviceWidget = inForm.getFormWidget(ArgoField.CVD_SERVICE);
            // The service widget value must be a Long key for this cast.
            Long srvcPrimaryKey = (Long) serviceWidget.getValue();
            Object itinVao = ViewHelper.getEntityFieldValue("CarrierService", srvcPrimaryKey, CarrierField.SRVC_ITIN_VAO);
            _updatedItinerary = itinVao;
        } catch (Exception e) {
            LOGGER.error("replaceItineraryFromService failed with: " + e);
        }
    }

    /**
     * Returns null until a service itinerary lookup has succeeded.
     */
    public Object getUpdatedItinerary() {
        return _updatedItinerary;
    }

    private boolean isDeviantCheckBoxChecked(IMetafieldForm inForm) {
        IFormWidget deviantWidget = inForm.getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
        Object value = deviantWidget.getValue();

        return (value instanceof Boolean && (Boolean) value);
    }


    /**
     * If we have a facility selected populate the routing point.
     *
     * @param inForm the rail visit form
     */
    private void createFacilityListener(final IMetafieldForm inForm) {
        // The widget is captured once here, and the listener reads its current value on each
        // change.
        final IFormWidget facilityWidget = inForm.getFormWidget(RailCompoundField.RVDTLS_FACILITY);
        facilityWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
            @Override
            public void safeValueChanged(FormValueEvent inEvent) {
                IFormWidget vvdPortCodeWidget;
                try {
                    // The facility key is used to fetch that facility's routing point, which is
                    // copied into the routing point widget. Any exception during the lookup is
                    // logged and leaves the routing point as it was.
                    Serializable fcyGkey = (Serializable) facilityWidget.getValue();
                    Object rtgPoint = ViewHelper.getEntityFieldValue("Facility", fcyGkey, ArgoField.FCY_ROUTING_POINT);
                    vvdPortCodeWidget = inForm.getFormWidget(RailBizMetafield.RVDTLS_ROUTING_POINT);
                    vvdPortCodeWidget.setValue(rtgPoint);
                } catch (Exception e) {
                    LOGGER.error("createFacilityListener failed with : " + e);
                }
            }
        });
    }

    private static final Logger LOGGER = Logger.getLogger(RvdtlsMetafieldFormViewFactory.class);
    /**
     * Holds the last itinerary loaded by replaceItineraryFromService, shared between the service
     * listener and getUpdatedItinerary.
     */
    private Object _updatedItinerary;
    /**
     * Holds the service key seen at the previous service change. Null means no earlier selection
     * since configureView ran.
     */
    private Serializable _previousServiceGKey;

}
