// Stand-in for the platform's SNX exporter of business units (railroads, lines, agents).
package com.talbero.argo.business.snx;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import org.jdom.Element;
import org.jdom.Namespace;

import java.util.Map;

/**
 * Writes a business unit of one entity as an element named after the entity ("Railroad" gives "railroad") with the
 * attributes id, name, notes, scac and bic, as AbstractSnxBusinessUnitImporter reads them.
 */
public abstract class AbstractSnxBusinessUnitExporter extends AbstractSnxXmlExporter {

    protected AbstractSnxBusinessUnitExporter(Map inTranslations, Namespace inNamespace, String inEntityName) {
        super(inTranslations, inNamespace);
        _entityName = inEntityName;
    }

    @Override
    protected DomainQuery createScalarQuery() {
        return QueryUtils.createDomainQuery(_entityName).addDqField(BZU_GKEY).addDqField(ArgoRefField.BZU_ID)
                .addDqField(ArgoRefField.BZU_NAME).addDqField(ArgoRefField.BZU_NOTES).addDqField(ArgoRefField.BZU_SCAC)
                .addDqField(ArgoRefField.BZU_BIC);
    }

    @Override
    protected Element createOneEntityElement() {
        Element element = createElement(_entityName.replaceAll("(?<=[a-z0-9])(?=[A-Z])", "-").toLowerCase());
        setAttributeFromField(element, "id", ArgoRefField.BZU_ID);
        setOptionalAttributeFromField(element, "name", ArgoRefField.BZU_NAME);
        setOptionalAttributeFromField(element, AbstractSnxBusinessUnitImporter.NOTES, ArgoRefField.BZU_NOTES);
        setOptionalAttributeFromField(element, AbstractSnxBusinessUnitImporter.SCAC, ArgoRefField.BZU_SCAC);
        setOptionalAttributeFromField(element, AbstractSnxBusinessUnitImporter.BIC, ArgoRefField.BZU_BIC);
        return element;
    }

    @Override
    protected MetafieldId getLifeCycleStateField() {
        return BZU_LIFE_CYCLE_STATE;
    }

    /**
     * Appends "agent-representations" with an "agent-representation" (agent-id, start-date, end-date) for each agent
     * representation whose unit (at the field) is the current unit in the role; nothing where there is none.
     */
    protected void appendAgentRepElements(Element inElement, MetafieldId inRepresentedUnitField, BizRoleEnum inRole) {
        DomainQuery dq = QueryUtils.createDomainQuery("AgentRepresentation")
                .addDqField(AGENT_ID).addDqField(ArgoRefField.AGENTREP_START_DATE).addDqField(ArgoRefField.AGENTREP_END_DATE)
                .addDqPredicate(PredicateFactory.eq(inRepresentedUnitField, getProperty(BZU_GKEY)))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(inRepresentedUnitField,
                        ArgoRefField.BZU_ROLE), inRole));
        QueryResult reps = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        if (reps.getTotalResultCount() == 0) {
            return;
        }
        Element repsElement = createElement("agent-representations");
        for (int i = 0; i < reps.getTotalResultCount(); i++) {
            Element rep = createElement("agent-representation");
            setAttribute(rep, "agent-id", reps.getValue(i, AGENT_ID));
            setOptionalAttribute(rep, "start-date", reps.getValue(i, ArgoRefField.AGENTREP_START_DATE));
            setOptionalAttribute(rep, "end-date", reps.getValue(i, ArgoRefField.AGENTREP_END_DATE));
            repsElement.addContent(rep);
        }
        inElement.addContent(repsElement);
    }

    private final String _entityName;
    private static final MetafieldId BZU_GKEY = MetafieldIdFactory.valueOf("bzuGkey");
    private static final MetafieldId BZU_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("bzuLifeCycleState");
    private static final MetafieldId AGENT_ID = MetafieldIdFactory.valueOf("agentrepAgent.bzuId");
}
