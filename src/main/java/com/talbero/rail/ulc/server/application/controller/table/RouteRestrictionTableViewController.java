/*
 * Provides the table controller for route restrictions. Its create and update commands both open
 * forms built by one inner view factory. When that factory configures a view, it attaches a
 * listener to the owner service field. Each time the service gets a value, the listener asks the
 * server for that service's routing point keys, narrows the pick lists of both hub fields to those
 * points, and sets the first hub to our own routing point. The same factory lays the form out in
 * two columns and gives the flat car style field COFC when it is empty.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.Map;

/**
 * Only the create and update commands are overridden; both variform ids go straight to the parent
 * constructor.
 */
public class RouteRestrictionTableViewController extends ReferenceVariformTableViewController {

    public RouteRestrictionTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /**
     * Sends the service key as the CarrierService parameter of a business request and reads
     * POINT_GKEY from the first result row, cast to a key array. The listener below uses that
     * array as the value list of an IN predicate on both hub pick lists.
     */
    private Serializable[] getRoutingPointGKeysFromServiceGKey(UserContext inUserContext, Serializable inServiceGKey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter("CarrierService", inServiceGKey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRoutingPointGKeysFromServiceGKey");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        Serializable[] routingPointGKeys = (Serializable[]) valueHolder.getFieldValue(ArgoRefField.POINT_GKEY);
        return routingPointGKeys;
    }

    /**
     * Sends a request with no parameters and returns POINT_GKEY from the first result row as a
     * single key. The start hub widget takes this as its value each time the owner service
     * changes.
     */
    private Serializable getOurRoutingPointGKey(UserContext inUserContext) {
        BizRequest request = new BizRequest(inUserContext);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetOurRoutingPointGKey");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        Serializable ourRoutingPointGKey = (Serializable) valueHolder.getFieldValue(ArgoRefField.POINT_GKEY);
        return ourRoutingPointGKey;
    }


    /**
     * The create form is built by RouteRestrictionMetafieldFormViewFactory, so a new restriction
     * gets the service listener and custom layout.
     */
    @Override
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new RouteRestrictionMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
    }

    /**
     * The update form uses the same factory, so editing an existing restriction gets the same
     * filtering and layout as creating one.
     */
    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowUpdateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new RouteRestrictionMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
    }

    /**
     * Inner rather than static, so its listeners can call the outer controller's private lookup
     * methods.
     */
    private class RouteRestrictionMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

        private RouteRestrictionMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        @Override
        protected void configureView(IMetafieldFormView inView) {
            // The default configuration runs first, and the listener is then added to the form
            // taken from the configured view.
            super.configureView(inView);
            IMetafieldForm form = inView.getForm();
            createServiceListener(form);
        }

        /**
         * start & end point LovFormWidgets should be limited to display only the valid
         * routing points once a service is selected
         */
        private void createServiceListener(IMetafieldForm inForm) {
            // If the form has no owner service field, no listener is attached and the hub widgets
            // keep whatever lists they were given.
            final IFormWidget ownerServiceWidget = inForm.getFormWidget(RailField.ROUTRES_OWNER_SERVICE);
            if (ownerServiceWidget != null) {
                ownerServiceWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(FormValueEvent inEvent) {
                        // The value is read from the widget rather than the event. A cleared
                        // service (null) leaves the hub lists as they were.
                        Object value = ownerServiceWidget.getValue();
                        if (value != null) {
                            // The cast assumes the service widget holds a Long key; a value of
                            // another type would throw ClassCastException.
                            Long ownerServiceGKey = (Long) value;
                            // The keys are fetched once per change and shared by both visitors
                            // below; they must be final to be captured by the anonymous classes.
                            final Serializable[] routingPointGKeys = getRoutingPointGKeysFromServiceGKey(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(),
                                    ownerServiceGKey);

                            IFormWidget startPointWidget = inForm.getFormWidget(RailField.ROUTRES_HUB_A);
                            if (startPointWidget != null) {
                                // Only the AbstractLovFormWidget overload of visit is written
                                // here, so the filtering takes effect when the hub widget is a
                                // pick list.
                                startPointWidget.accept(new AbstractFormWidgetVisitor() {
                                    public void visit(AbstractLovFormWidget inTarget) {
                                        //only show routing points for this service
                                        DomainQuery dq = QueryUtils.createDomainQuery("RoutingPoint");
                                        dq.addDqField(ArgoRefField.POINT_ID);
                                        // Example: if the service returns keys {11, 12}, the list
                                        // query selects RoutingPoint rows whose POINT_GKEY is in
                                        // (11, 12) and shows their POINT_ID.
                                        PredicateIntf predicate = PredicateFactory.in(ArgoRefField.POINT_GKEY, routingPointGKeys);
                                        dq.addDqPredicate(predicate);
                                        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                                        // A new key replaces the widget's list on every service
                                        // change, so switching services swaps the choices offered.
                                        inTarget.setLovKey(lovKey);
                                        //default the start point to our own routing point
                                        inTarget.setValue(getOurRoutingPointGKey(UlcRequestContextFactory.currentUlcRequestContext().getUserContext()));

                                    }
                                });
                            }
                            // The end hub gets the same filter but no default value, so whatever
                            // it already holds is left as is.
                            IFormWidget endPointWidget = inForm.getFormWidget(RailField.ROUTRES_HUB_B);
                            if (endPointWidget != null) {
                                endPointWidget.accept(new AbstractFormWidgetVisitor() {
                                    public void visit(AbstractLovFormWidget inTarget) {
                                        //only show routing points for this service
                                        DomainQuery dq = QueryUtils.createDomainQuery("RoutingPoint");
                                        dq.addDqField(ArgoRefField.POINT_ID);
                                        PredicateIntf predicate = PredicateFactory.in(ArgoRefField.POINT_GKEY, routingPointGKeys);
                                        dq.addDqPredicate(predicate);
                                        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                                        inTarget.setLovKey(lovKey);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }


        /**
         * Fields are placed in the order added, alternating between the left and right columns:
         * owner service beside hub A, hub B beside weight limit, and so on, with double stack last
         * on the left.
         */
        protected ILayoutStrategy createLayout() {
            return new NullSafeLayoutStrategy() {
                @Override
                @SuppressWarnings("unchecked")
                protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                    // The panel is built from the ordered widget map passed in; the same map is
                    // used below to look up the flat car style widget.
                    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
                    panel.addLeftFieldAndLabel(RailField.ROUTRES_OWNER_SERVICE);
                    panel.addRightFieldAndLabel(RailField.ROUTRES_HUB_A);
                    panel.addLeftFieldAndLabel(RailField.ROUTRES_HUB_B);
                    panel.addRightFieldAndLabel(RailField.ROUTRES_WEIGHT_LIMIT);
                    panel.addLeftFieldAndLabel(RailField.ROUTRES_WIDTH_LIMIT);
                    panel.addRightFieldAndLabel(RailField.ROUTRES_HEIGHT_LIMIT);
                    panel.addLeftFieldAndLabel(RailField.ROUTRES_CAR_LENGTH_LIMIT);
                    panel.addRightFieldAndLabel(RailField.ROUTRES_TOFC_COFC_HUB);
                    panel.addLeftFieldAndLabel(RailField.ROUTRES_DOUBLE_STACK_CAR_OK);

                    // Runs each time the layout is built, on create and update forms alike, and
                    // defaults the flat car style to COFC when it has no value. It is skipped when
                    // the field is absent from the form.
                    IFormWidget flatStyleWidget = (IFormWidget) inOrderedFormWidgets.get(RailField.ROUTRES_TOFC_COFC_HUB);
                    // The null check keeps a style already loaded on an update form; only an empty
                    // field gets the default.
                    if (flatStyleWidget != null && flatStyleWidget.getValue() == null) {
                        flatStyleWidget.setValue(FlatCarTypeEnum.COFC);
                    }

                    // The default is set before the component is returned, so the form first shows
                    // with COFC already filled in.
                    return panel.getComponent();
                }
            };
        }
    }
}
