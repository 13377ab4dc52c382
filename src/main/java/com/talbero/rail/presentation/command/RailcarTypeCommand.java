/*
 * Makes the railcar type behind the first selected key the default type. execute looks up that
 * type's id and the current default id through two named business requests. If no default exists,
 * it sets the new one at once and refreshes the table controller stored under the "controller"
 * attribute. Otherwise it asks a yes/no question naming both ids. YES sets the default and
 * refreshes through TableControllerHelper; any other answer only puts a cancel message on the
 * status bar.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

public class RailcarTypeCommand extends AbstractBaseCommand {

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {

        // Held in a final local so the anonymous option callback below can pass it to
        // setDefaultRailcarType.
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();

        // Only the first primary key is read; any further selected keys are ignored.
        final String newDefaultRailcarTypeId = getRailcarTypeIdFromRailcarGKey(
                FrameworkPresentationUtils.getUserContext(), inPrimaryKeys[0]);
        final String defaultRailcarTypeId = getDefaultRailcarId(FrameworkPresentationUtils.getUserContext());

        // A null default means none is set yet, so the new type is applied without asking the
        // user.
        if (defaultRailcarTypeId == null) {
            setDefaultRailcarType(userContext, newDefaultRailcarTypeId);
            // This branch refreshes through the "controller" attribute, while the confirmed branch
            // refreshes through refresh() and TableControllerHelper.
            ITableController controller = (ITableController) getAttribute("controller");
            controller.refresh();
        } else {
            // The message gets the current default id first and the proposed new id second.
            Object[] messageParams = new Object[] { defaultRailcarTypeId, newDefaultRailcarTypeId };
            OptionDialog.showMessage( RailPropertyKeys.SET_DEFAULT_RAILCAR_MSG,
                    messageParams, RailPropertyKeys.SET_DEFAULT_RAILCAR_TITLE,
                    "questionMessage", ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            BizResponse response = new BizResponse();
                            // Any answer other than YES, including NO or a closed dialog, is
                            // treated as a cancel and changes nothing.
                            if (!ButtonType.YES.equals(inOption)) {
                                PropertyKey message = RailPropertyKeys.SET_DEFAULT_RAILCAR_CANCEL;
                                ControllerHelper.setStatusBarMessage(message);
                            } else {

                                // Qualified with the outer class because inside the anonymous
                                // callback a plain this is the callback itself.
                                RailcarTypeCommand.this.setDefaultRailcarType(userContext, newDefaultRailcarTypeId);
                                RailcarTypeCommand.this.refresh();
                            }

                        }
                    });
        }

    }

    public void refresh() {
        TableControllerHelper.refreshTableFromCommand(this);
    }

    @Override
    public int getPrimaryKeySupport() {
        return 2;
    }

        /**
         * Sends the selected key under the RCARTYP_GKEY parameter name and returns the RCARTYP_ID
         * field of the first row of the query result. The code reads row 0 without checking, so
         * the request is expected to return at least one row.
         */
        private String getRailcarTypeIdFromRailcarGKey(final UserContext inUserContext, final Serializable inRailcarGKey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RailField.RCARTYP_GKEY.toString(), inRailcarGKey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeIdFromRailcarGKey");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = (ValueHolder) result.getValueHolder(0);
        String railcarTypeGKey = (String)valueHolder.getFieldValue(RailField.RCARTYP_ID);
        return (railcarTypeGKey);
    }

        /**
         * Sends a request with no parameters and returns RCARTYP_ID from the first result row. A
         * null return is what execute takes to mean that no default is set.
         */
        private String getDefaultRailcarId(final UserContext inUserContext) {
        BizRequest request = new BizRequest(inUserContext);
        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeId");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = (ValueHolder) result.getValueHolder(0);
        String defaultRailcarId = (String) valueHolder.getFieldValue(RailField.RCARTYP_ID);
        return defaultRailcarId;
    }

        /**
         * Passes the chosen type id under the RCARTYP_ID parameter to the named set-default
         * request; the response is not read.
         */
        private void setDefaultRailcarType(final UserContext inUserContext, String inDefaultRailcarTypeId) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RailField.RCARTYP_ID.toString(), inDefaultRailcarTypeId);
        CrudDelegate.executeBizRequest(request, "ralAdvancedSetDefaultRailcarTypeById");
    }

}
