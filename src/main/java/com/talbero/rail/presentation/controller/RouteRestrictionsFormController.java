/*
 * Manages the route-restriction form. New records start with the TOFC/COFC hub field set to COFC.
 * A listener on the owner service widget narrows the hub A and hub B lists to the routing points
 * that a server request returns for the chosen service. Each service change also sets hub A to the
 * routing point returned by a second request. Both requests use the current user context and read
 * the first row of their query results.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;

import java.io.Serializable;

public class RouteRestrictionsFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        createServiceListener();
    }

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // The COFC default applies only to new records; edited records keep their stored value.
        if (FormAction.CREATE.equals(getFormAction())) {
            ICarinaWidget flatStyleWidget = getFormWidget(RailField.ROUTRES_TOFC_COFC_HUB);
            if (flatStyleWidget != null) {
                flatStyleWidget.setValue(FlatCarTypeEnum.COFC);
            }
        }
    }

    private void createServiceListener() {
        final ICarinaWidget ownerServiceWidget = getFormWidget(RailField.ROUTRES_OWNER_SERVICE);
        if (ownerServiceWidget != null) {
            ownerServiceWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Object value = ownerServiceWidget.getValue();
                    // Clearing the service leaves both lists and both hub values unchanged.
                    if (value != null) {

                        // The cast assumes the service widget holds a Long gkey.
                        Long ownerServiceGKey = (Long) value;
                        Serializable[] routingPointGKeys = getRoutingPointGKeysFromServiceGKey(FrameworkPresentationUtils.getUserContext(), ownerServiceGKey);

                        ICarinaLovWidget startPointWidget = (ICarinaLovWidget) getFormWidget(RailField.ROUTRES_HUB_A);
                        if (startPointWidget != null) {
                            // A null or empty key array switches to EMPTY_LOV, so no hub can be
                            // picked; otherwise the list shows POINT_ID for routing points whose
                            // gkey is in the returned set.
                            if (routingPointGKeys != null && routingPointGKeys.length > 0) {
                                DomainQuery dq = QueryUtils.createDomainQuery("RoutingPoint");
                                dq.addDqField(ArgoRefField.POINT_ID);
                                PredicateIntf predicate = PredicateFactory.in(ArgoRefField.POINT_GKEY, routingPointGKeys);
                                dq.addDqPredicate(predicate);
                                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                                startPointWidget.setLovKey(lovKey);
                            } else {
                                startPointWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
                            }
                            // Hub A is reset on every service change, whichever list branch was
                            // taken above.
                            startPointWidget.setValue(getOurRoutingPointGKey(FrameworkPresentationUtils.getUserContext()));
                        }

                        // Hub B gets the same list filter as hub A, but its current value is left
                        // as it was.
                        ICarinaLovWidget endPointWidget = (ICarinaLovWidget) getFormWidget(RailField.ROUTRES_HUB_B);
                        if (endPointWidget != null) {
                            if (routingPointGKeys != null && routingPointGKeys.length > 0) {
                                DomainQuery dq = QueryUtils.createDomainQuery("RoutingPoint");
                                dq.addDqField(ArgoRefField.POINT_ID);
                                PredicateIntf predicate = PredicateFactory.in(ArgoRefField.POINT_GKEY, routingPointGKeys);
                                dq.addDqPredicate(predicate);
                                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                                endPointWidget.setLovKey(lovKey);
                            } else {
                                endPointWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Sends the service gkey as the "CarrierService" parameter and reads POINT_GKEY from the first
     * result row as an array of gkeys.
     */
    private Serializable[] getRoutingPointGKeysFromServiceGKey(UserContext inUserContext, Serializable inServiceGKey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter("CarrierService", inServiceGKey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRoutingPointGKeysFromServiceGKey");
        QueryResult result = (response.getQueryResult());

        ValueHolder valueHolder = result.getValueHolder(0);
        Serializable[] routingPointGKeys = (Serializable[]) valueHolder.getFieldValue(ArgoRefField.POINT_GKEY);

        return routingPointGKeys;
    }

    /**
     * Sends no parameters and reads a single POINT_GKEY from the first result row.
     */
    private Serializable getOurRoutingPointGKey(UserContext inUserContext) {
        BizRequest request = new BizRequest(inUserContext);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetOurRoutingPointGKey");
        QueryResult result = (response.getQueryResult());

        ValueHolder valueHolder = result.getValueHolder(0);
        Serializable ourRoutingPointGKey = (Serializable) valueHolder.getFieldValue(ArgoRefField.POINT_GKEY);

        return ourRoutingPointGKey;
    }
}
