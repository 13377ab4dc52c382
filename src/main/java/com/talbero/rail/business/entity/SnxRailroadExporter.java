/*
 * Exports a railroad as an SNX business-unit element. The superclass builds the common
 * business-unit element, whose entity name defaults to "Railroad". This class then appends the
 * agent representations scoped to that business unit under the RAILROAD role.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.snx.AbstractSnxBusinessUnitExporter;

import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxRailroadExporter extends AbstractSnxBusinessUnitExporter {

    protected SnxRailroadExporter() {
        this(null, null, "Railroad");
    }

    protected SnxRailroadExporter(Map inTranslations, Namespace inNamespace, String inEntityName) {
        super(inTranslations, inNamespace, inEntityName);
    }

    @Override
    protected Element createOneEntityElement() {
        Element entityElement = super.createOneEntityElement();

        // Appends to the element the superclass just built, so it depends on
        // super.createOneEntityElement returning a non-null element.
        appendAgentRepElements(entityElement, ArgoRefField.AGENTREP_SCOPED_BUSINESS_UNIT, BizRoleEnum.RAILROAD);

        return entityElement;
    }
}
