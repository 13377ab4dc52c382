/*
 * Keeps a rail visit's itinerary in the route widget consistent with its carrier service and a
 * deviant-itinerary checkbox. The checkbox is set as the route widget's enabler. Any edit to the
 * route tree ticks the checkbox. While it is unticked, changing the service copies the service's
 * itinerary into the route widget. Unticking it asks the user whether to replace the itinerary
 * from the service, and ticks it again if they decline. All three listener groups are attached in
 * configure after the base configuration; a group whose widget is missing is skipped.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.CarrierField;
import com.talbero.argo.presentation.ui.IRouteWidget;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaTreeModelListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaTreeModelListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class TrainVisitPortRotationFormController extends FormController {

    /**
     * The tree listener attached to the route widget; it stays null when the form has no route
     * widget.
     */
    private ICarinaTreeModelListener _itineraryTreeModelListener;

    @Override
    protected void configure() {
        super.configure();
        createRouteListeners();
        createServiceListener();
        createItineraryTreeListener();
    }

    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        // Only the deviant checkbox is set through the two-argument setValue with true; every
        // other widget uses the base behaviour.
        if (inWidget.getMetafieldId().equals(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY)) {
            inWidget.setValue(inValue, true);
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }

    private void createRouteListeners() {
        // Final so the listener and the dialog command below can capture it.
        final ICarinaWidget deviantWidget = getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
        if (deviantWidget != null) {
            IRouteWidget routeWidget = getRouteWidget();
            if (routeWidget != null) {
                // disable the route widget when deviant itinerary is not checked
                routeWidget.setEnabler(deviantWidget);
            }

            // add value listener on deviant widget
            deviantWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                // Fires on every value change, but only acts when the box ends up unticked;
                // ticking it does nothing here.
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // set itinerary if switching deviant from checked to unchecked
                    if (!isDeviantCheckBoxChecked()) {
                        OptionDialog.showQuestion(
                                RailPropertyKeys.RAIL_VISIT_HAS_DEVIANT_ITINERARY,
                                RailPropertyKeys.RVDTLS_VISIT,
                                ButtonTypes.YES_NO,
                                new AbstractCarinaOptionCommand() {
                                    @Override
                                    protected void safeExecute(ButtonType inOption) {
                                        // YES replaces the itinerary from the service. Any other
                                        // answer sets the box back to TRUE, so the route is not
                                        // replaced. If that setValue fires this listener again,
                                        // the box is ticked and no second question appears.
                                        if (ButtonType.YES.equals(inOption)) {
                                            replaceItineraryFromService();
                                        } else {
                                            deviantWidget.setValue(Boolean.TRUE);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    private void createServiceListener() {
        ICarinaWidget serviceWidget = getFormWidget(ArgoField.CVD_SERVICE);
        if (serviceWidget != null) {
            serviceWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // While the box is ticked, a service change leaves the route widget untouched.
                    if (!isDeviantCheckBoxChecked()) {
                        replaceItineraryFromService();
                    }
                }
            });
        }
    }

    private boolean isDeviantCheckBoxChecked() {
        ICarinaWidget deviantWidget = getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
        Object value = deviantWidget == null ? null : deviantWidget.getValue();
        // A missing widget, a null value or a non-Boolean value all count as unticked. As a
        // result, with no checkbox on the form, every service change replaces the itinerary.
        return value instanceof Boolean && (Boolean) value;
    }

    private void replaceItineraryFromService() {
        try {
            IRouteWidget routeWidget = getRouteWidget();
            ICarinaWidget serviceWidget = getFormWidget(ArgoField.CVD_SERVICE);
            if (routeWidget != null && serviceWidget != null) {
                // The service widget's value is treated as the CarrierService primary key, and
                // that service's itinerary field is copied into the route widget.
                Long srvcPrimaryKey = (Long) serviceWidget.getValue();
                Object itinVao = FrameworkPresentationUtils.getEntityFieldValue("CarrierService", srvcPrimaryKey, CarrierField.SRVC_ITIN_VAO);
                routeWidget.setValue(itinVao);
            }
        } catch (Exception inEx) {
            LOGGER.error("replaceItineraryFromService failed with: " + inEx);
        }
    }

    @Nullable
    private IRouteWidget getRouteWidget() {
        // The result can be null, so every caller checks it before use.
        ICarinaWidget itinWidget = getFormWidget(CarrierField.CVD_ITIN_VAO);
        return IRouteWidget.castRoutingWidget(itinWidget);
    }

    private void treeHasBeenModified() {
        // Ticks the checkbox, which marks the route as deviating from the service itinerary.
        ICarinaWidget deviantWidget = getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
        if (deviantWidget != null) {
            deviantWidget.setValue(Boolean.TRUE);
        }
    }

    private void createItineraryTreeListener() {
        IRouteWidget routeWidget = getRouteWidget();
        if (routeWidget != null) {
            // add listener to link route widget itinerary updates to the deviant itinerary checkbox.
            _itineraryTreeModelListener = new AbstractCarinaTreeModelListener() {
                @Override
                public void safeTreeNodesChanged(CarinaUIEvent inEvent) {
                    treeHasBeenModified();
                }

                @Override
                public void safeTreeNodesInserted(CarinaUIEvent inEvent) {
                    treeHasBeenModified();
                }

                @Override
                public void safeTreeNodesRemoved(CarinaUIEvent inEvent) {
                    treeHasBeenModified();
                }

                @Override
                public void safeTreeStructureChanged(CarinaUIEvent inEvent) {
                    treeHasBeenModified();
                }
            };
            routeWidget.addTreeModelListener(_itineraryTreeModelListener);
        }
    }

    /**
     * Static, so replaceItineraryFromService can log from inside the listener and dialog
     * callbacks.
     */
    private static final Logger LOGGER = Logger.getLogger(TrainVisitPortRotationFormController.class);
}
