// Stand-in for the platform's SNX importer of business units (railroads, lines, agents).
package com.talbero.argo.business.snx;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import org.jdom.Element;

/**
 * Reads the fields that every business unit element has.
 */
public abstract class AbstractSnxBusinessUnitImporter extends AbstractSnxEntityImporter {

    /**
     * Sets the unit's notes, SCAC, BIC and life-cycle state from the element's attributes where it has them.
     */
    protected void parseBusinessUnitFields(Element inElement, ScopedBizUnit inBizUnit) throws BizViolation {
        setOptionalStringProperty(inElement, NOTES, inBizUnit, ArgoRefField.BZU_NOTES);
        setOptionalStringProperty(inElement, SCAC, inBizUnit, ArgoRefField.BZU_SCAC);
        setOptionalStringProperty(inElement, BIC, inBizUnit, ArgoRefField.BZU_BIC);
        String lifeCycleState = getOptionalAttributeString(inElement, LIFE_CYCLE_STATE, null);
        if (lifeCycleState != null) {
            inBizUnit.setLifeCycleState((LifeCycleStateEnum) getRequiredAttributeValue(inElement, LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.class));
        }
    }

    static final String NOTES = "notes";
    static final String SCAC = "scac";
    static final String BIC = "bic";
    static final String LIFE_CYCLE_STATE = "life-cycle-state";
}
