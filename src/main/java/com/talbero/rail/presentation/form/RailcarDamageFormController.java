/*
 * Validates the railcar damage form. It first runs the base form validation and keeps any
 * violation that validation throws. It then rejects damage notes unless the damaged flag is true.
 * Violations are chained, so a single throw carries the base failures together with the notes
 * failure. If either widget is absent from the form, only the base violation is rethrown, if there
 * is one.
 */
package com.talbero.rail.presentation.form;

import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;

import org.jetbrains.annotations.NotNull;

public class RailcarDamageFormController extends FormController {
    public RailcarDamageFormController(@NotNull RequestContext inRequestContext, @NotNull IPresentationHelper inPresentationHelper) {
        super(inRequestContext, inPresentationHelper);
    }

    public RailcarDamageFormController() {
        super();
    }

    @Override
    public void validate() throws BizViolation
    {
        BizViolation bizViolation = null;
        try {
            super.validate();
        } catch (BizViolation bViol) {
            // Catching the base violation instead of letting it propagate lets the damage check
            // still run, so both problems reach the user in one throw.
            bizViolation = bViol.appendToChain(bizViolation);
        }
        final ICarinaWidget damageWidget = getFormWidget(RailCompoundField.RCARV_RAILCAR_IS_DAMAGED);
        final ICarinaWidget damageNotesWidget = getFormWidget(RailCompoundField.RCARV_RAILCAR_DAMAGE_NOTES);
        if (damageWidget !=null && damageNotesWidget != null ) {
            final Boolean damage = (Boolean) damageWidget.getValue();
            final String damageNotes = (String) damageNotesWidget.getValue();
            // validateDamageNotes also throws the carried base violation when the notes are
            // acceptable, so the base failure is not lost on this path.
            validateDamageNotes(bizViolation, damage, damageNotes);
        } else if (bizViolation != null) {
            throw bizViolation;
        }

    }

    protected void validateDamageNotes(BizViolation inBizViolation, Boolean inDamage, String inDamageNotes) throws BizViolation {
        BizViolation bv = inBizViolation;
        // A null flag counts as not damaged, and any non-null notes fail, even an empty string.
        // For example, damage=false with notes "dent" adds RAIL_CANNOT_WRITE_DAMAGE_NOTES with the
        // notes as its argument, chained onto the base violation.
        if ((inDamage == null || inDamage.equals(false)) && inDamageNotes != null) {
            final BizViolation damageNotesViolation = BizViolation.create(RailPropertyKeys.RAIL_CANNOT_WRITE_DAMAGE_NOTES, null, inDamageNotes);
            bv =  damageNotesViolation.appendToChain(inBizViolation);
        }
        if (bv != null) {
            throw bv;
        }
    }
}
