/*
 * Restricts the track priority table for users whose context has no yard. init records that
 * condition once and shows an information dialog. From then on, isGrantedBySecurity limits those
 * users to the VIEW and HELP actions.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TrackPriorityUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Stays at its default false until init runs, so any permission check made before init simply
     * returns the base security result.
     */
    private boolean _isUserLoggedInAtFacilityOrHigherScope;

    @Override
    protected void init() {
        super.init();
        UserContext userContext = getRequestContext().getUserContext();
        Serializable yardGkey = ContextHelper.getYardKey(userContext);
        // no yard in the user context means the user is logged in at facility scope or above
        this._isUserLoggedInAtFacilityOrHigherScope = yardGkey == null;

        // The dialog appears every time the table is initialised for such a user, and the table
        // still opens afterwards.
        if (_isUserLoggedInAtFacilityOrHigherScope) {
            OptionDialog.showInformation(RailPropertyKeys.INVALID_TRACK_PRIORITY_SCOPE, RailPropertyKeys.INVALID_TRACK_PRIORITY_SCOPE_LABEL);
        }
    }

    @Override
    public boolean isGrantedBySecurity(UserAction inAction) {
        boolean isAllowedBySecurity = super.isGrantedBySecurity(inAction);
        // Scope can only narrow the base result: an action the base denies stays denied. When the
        // flag is set, any granted action other than VIEW or HELP becomes false, while a granted
        // VIEW stays true.
        if (_isUserLoggedInAtFacilityOrHigherScope && isAllowedBySecurity) {
            return FrameworkUserActions.VIEW == inAction || FrameworkUserActions.HELP == inAction;
        } else {
            return isAllowedBySecurity;
        }
    }

}
