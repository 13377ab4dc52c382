/*
 * Drives a form that adds empty railcars to a train visit. Submitting sends the
 * "ralAdvancedAddEmptyRailcars" request, with the first source key as the train-visit parameter.
 * On success it shows a message built from the first result row, then clears the railcar and
 * railcar-type fields and puts focus back on the railcar field for the next entry. A value
 * listener on the railcar field looks up that railcar's type. A type that is found is filled in
 * and locked; when none is found, the default type is filled in and left editable.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;
import java.util.List;

public class AddEmptyRailCarFormController extends DefaultShowUnitDigitsFormController{

    protected void configure() {
        super.configure();
        // Runs after super.configure() so the railcar widget can be looked up; when that widget is
        // absent, no listener is added.
        createRailcarListener();
    }

    protected void configureButtonPane() {
        super.configureButtonPane();
        // Drops the inspect action that the inherited button pane would otherwise show.
        getFormButtonView().removeButton(ArgoUserActions.INV_INSPECT_UFV);
    }

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new DefaultShowUnitDigitSubmitFormCommand(this, "ralAdvancedAddEmptyRailcars") {
            protected void augmentRequest(BizRequest inBizRequest) {
                // The "source" attribute must be a non-empty list; only its first key is sent, and
                // an empty list makes primaryKeys[0] throw ArrayIndexOutOfBoundsException.
                List<Serializable> itemGkeys = (List<Serializable>) getFormController().getAttribute("source");
                Serializable[] primaryKeys = itemGkeys.toArray(new Serializable[itemGkeys.size()]);
                inBizRequest.setParameter("TrainVisitDetailsGKey", primaryKeys[0]);
            }

            @Override
            protected void handleResponse(BizResponse inResponse) {
                // The inherited handling runs first; the extra steps below apply only when the
                // request did not fail.
                super.handleResponse(inResponse);
                if(!inResponse.hasRequestFailed()){
                    QueryResult qr = inResponse.getQueryResult();
                    Object railCar = qr.getValue(0, RailBizMetafield.UNIT_RAIL_CAR);
                    Object trainVisit = qr.getValue(0, RailBizMetafield.UNIT_I_B_RAIL_VISIT);
                    // The order matters: the railcar fills the message's first argument and the
                    // train visit its second.
                    Object[] parms = new Object[]{railCar, trainVisit};
                    String successMsg = FrameworkPresentationUtils.getTranslation(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_MSG, parms);
                    setSuccessMsg(successMsg);
                    FrameworkPresentationUtils.setStatusBarMessage(PropertyKeyFactory.valueOf(successMsg));

                    MetafieldId metafield = RailBizMetafield.UNIT_RAIL_CAR;
                    // Clearing both the railcar and its type resets the form so another railcar
                    // can be entered straight away.
                    assignField(metafield, null);
                    metafield = RailField.RCAR_RAILCAR_TEMPLATE_TYPE;
                    assignField(metafield, null);
                    focusOnField(RailBizMetafield.UNIT_RAIL_CAR);
                }
            }
        };
    }

    private void createRailcarListener(){
        final ICarinaWidget railcarWidget = getFormWidget(RailBizMetafield.UNIT_RAIL_CAR);
        if(railcarWidget != null){
            railcarWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // The widget value is read as the railcar id string and used as the lookup
                    // parameter.
                    String railcarId = (String) railcarWidget.getValue();
                    Serializable railcarTypeGKey = getRailcarTypeGKeyFromRailcarId(FrameworkPresentationUtils.getUserContext(), railcarId);
                    final ICarinaWidget railcarTypeComboBox = getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
                    if (railcarTypeComboBox != null) {
                        // A found type is set and the combo box disabled so it stays consistent
                        // with the existing railcar. Otherwise the default type is set and the
                        // user may change it.
                        if(railcarTypeGKey != null){
                            railcarTypeComboBox.setValue(railcarTypeGKey);
                            railcarTypeComboBox.setEnabled(false);
                        }else{
                            Serializable defaultRailcarTypeGKey = getDefaultRailcarTypeGKey(FrameworkPresentationUtils.getUserContext());
                            railcarTypeComboBox.setValue(defaultRailcarTypeGKey);
                            railcarTypeComboBox.setEnabled(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a parameterless request and returns the RCARTYP_GKEY field from row 0 of its result.
     */
    private static Serializable getDefaultRailcarTypeGKey(UserContext inUserContext){
        BizRequest request = new BizRequest(inUserContext);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeGKey");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        Serializable railcarTypeGKey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
        return railcarTypeGKey;
    }

    private static Serializable getRailcarTypeGKeyFromRailcarId(UserContext inUserContext, String inRailcarId){
        BizRequest request = new BizRequest(inUserContext);
        // The parameter name is the string form of RailField.RCAR_ID, and the request reads the id
        // under that name.
        request.setParameter(RailField.RCAR_ID.toString(), inRailcarId);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeGKeyFromRailcarId");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        // The listener takes a null key here to mean that no type is known for the entered id.
        Serializable railcarTypeGKey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
        return railcarTypeGKey;
    }
}
