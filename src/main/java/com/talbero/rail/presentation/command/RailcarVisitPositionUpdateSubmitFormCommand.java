/*
 * Validates an edited railcar-visit track position of the form track-slot and passes the parsed
 * track, slot and resequence flag to the rail facade, collecting messages in one BizResponse.
 * Malformed input never reaches the facade. It produces a severe message in the response instead
 * of an exception.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.Suppliers;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Updates railcar's trackspot position
 */

@SuppressWarnings("unused")
public class RailcarVisitPositionUpdateSubmitFormCommand extends SubmitFormCommand {

    /**
     * Lets callers supply the facade and the response factory, which the tests use to pass in
     * mocks.
     */
    public RailcarVisitPositionUpdateSubmitFormCommand(@NotNull IFormController inFormController,
                                                       @NotNull IRailBizFacade inBizFacade,
                                                       @NotNull Supplier<BizResponse> inBizResponseSupplier) {
        super(inFormController);
        this._railBizFacade = inBizFacade;
        _bizResponseSupplier = inBizResponseSupplier;
    }

    /**
     * Without arguments, the facade is looked up as the railBizFacade bean and each submit gets a
     * new BizResponse from its constructor.
     */
    public RailcarVisitPositionUpdateSubmitFormCommand() { //Default constructor
        this._railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        _bizResponseSupplier = Suppliers.fromConstructor(BizResponse.class);
    }

    /**
     * Builds new response and delegates changes for persisting to the bizFacade
     * @param inEntityName entity name
     * @param inEntityGkey entity gkey
     * @param inOutFieldChanges relevant field changes to be persisted to db
     * @return response
     */
    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        UserContext uc = getUserContext();
        BizResponse bizResponse = _bizResponseSupplier.get();
        String trackPosition = null;
        // If the position field was not changed, trackPosition stays null and the submit falls
        // through to the invalid-position message.
        if(inOutFieldChanges.hasFieldChange(RailCompoundField.RCARV_POS_SLOT)) {
            trackPosition = (String) inOutFieldChanges.getFieldChange(RailCompoundField.RCARV_POS_SLOT).getNewValue();
        }

        if(trackPosition != null && trackPosition.contains("-")) {
            // Splits at the last dash, so a track name may itself hold dashes: "A-12-3" gives
            // track "A-12" and slot "3", while "A-" gives an empty slot, which is rejected.
            String track = trackPosition.substring(0, trackPosition.lastIndexOf('-'));
            String trackSlot = trackPosition.substring(trackPosition.lastIndexOf('-') + 1);
            if (trackSlot.isEmpty() || !isPositiveSlot(trackSlot)) {
                bizResponse.appendMessage(MessageLevel.SEVERE,
                     RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_SPOT, null, null);
                return bizResponse;
            }
            FieldChange reSequence = inOutFieldChanges.getFieldChange(RailGuiMetafield.RCAR_RESEQUENCE);
            // An untouched check box is no change, and the other cars then stay where they are.
            Boolean reSequenceOtherCars = reSequence == null ? Boolean.FALSE : (Boolean) reSequence.getNewValue();
            // The facade receives the same bizResponse that is returned, so anything it records
            // there reaches the caller.
            _railBizFacade.railcarVisitUpdatePosition(uc, bizResponse, inEntityGkey, track, trackSlot,
                    reSequenceOtherCars);
        }
        else{
            bizResponse.appendMessage(MessageLevel.SEVERE,
                    RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_POSITION, null, null);
        }
        return bizResponse;
    }

    /**
     * Accepts only a whole number above zero that fits in a long: "3" and "+3" pass, while "0",
     * "-2", "1.5" and values past Long.MAX_VALUE fail, the last through NumberFormatException.
     */
    private static boolean isPositiveSlot(String inSlot) {
        try {
            return Long.parseLong(inSlot) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected UserContext getUserContext() {
        return getRequestContext().getUserContext();
    }

    private IRailBizFacade _railBizFacade;
    private Supplier<BizResponse> _bizResponseSupplier;
}
