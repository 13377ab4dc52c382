// Stand-in for the platform's SNX exporter: writes entities as elements of an SNX document from a scalar query.
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import org.jdom.Element;
import org.jdom.Namespace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The exporter of one entity (see SnxService). The export runs the exporter's scalar query on the requested entities
 * and makes one element of each row; while the element is made, getProperty reads the row's fields (null for a field
 * the query does not select). A life-cycle state field, where the exporter names one, is selected as well and written
 * as "life-cycle-state". Values are written as SnxValues formats them.
 */
public abstract class AbstractSnxXmlExporter {

    /**
     * @param inTranslations not read here
     * @param inNamespace    the namespace of the elements; null for none
     */
    protected AbstractSnxXmlExporter(Map inTranslations, Namespace inNamespace) {
        _namespace = inNamespace == null ? Namespace.NO_NAMESPACE : inNamespace;
    }

    /**
     * @return the query of the fields the elements are made of
     */
    protected abstract DomainQuery createScalarQuery();

    /**
     * @return the element of the current row; null to write none
     */
    protected abstract Element createOneEntityElement();

    /**
     * @return the field of the entity's life-cycle state; null where it has none
     */
    protected MetafieldId getLifeCycleStateField() {
        return null;
    }

    /**
     * @return the elements of the entities of these primary keys, in the order the query finds them
     */
    public List<Element> exportEntities(Serializable[] inPrimaryKeys) {
        DomainQuery dq = createScalarQuery();
        MetafieldId lifeCycleState = getLifeCycleStateField();
        if (lifeCycleState != null && !dq.getFields().contains(lifeCycleState)) {
            dq.addDqField(lifeCycleState);
        }
        dq.addDqPredicate(PredicateFactory.in(MetafieldId.PRIMARY_KEY, Arrays.asList(inPrimaryKeys)));
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            _row = result.getValueHolder(i);
            Element element = createOneEntityElement();
            if (element != null) {
                if (lifeCycleState != null) {
                    setOptionalAttributeFromField(element, LIFE_CYCLE_STATE, lifeCycleState);
                }
                elements.add(element);
            }
        }
        _row = null;
        return elements;
    }

    protected Element createElement(String inName) {
        return new Element(inName, _namespace);
    }

    /**
     * @return the value of the field in the current row (an entity as its primary key); null where the query does not
     * select it
     */
    protected Object getProperty(MetafieldId inFieldId) {
        return _row == null ? null : _row.getFieldValue(inFieldId);
    }

    /**
     * Writes the field of the current row; an empty text where it is null.
     */
    protected void setAttributeFromField(Element inElement, String inAttributeName, MetafieldId inFieldId) {
        setAttribute(inElement, inAttributeName, getProperty(inFieldId));
    }

    /**
     * Writes the field of the current row where it is not null.
     */
    protected void setOptionalAttributeFromField(Element inElement, String inAttributeName, MetafieldId inFieldId) {
        setOptionalAttribute(inElement, inAttributeName, getProperty(inFieldId));
    }

    protected void setAttribute(Element inElement, String inAttributeName, Object inValue) {
        inElement.setAttribute(inAttributeName, inValue == null ? "" : SnxValues.format(inValue));
    }

    protected void setOptionalAttribute(Element inElement, String inAttributeName, Object inValue) {
        if (inValue != null) {
            inElement.setAttribute(inAttributeName, SnxValues.format(inValue));
        }
    }

    /**
     * Appends the entity's flags (holds and permissions). This host holds no flags, so the element is empty.
     */
    protected void appendFlagsElement(Element inElement, Object inEntity) {
        inElement.addContent(createElement(FLAGS));
    }

    private final Namespace _namespace;
    private ValueHolder _row;
    static final String LIFE_CYCLE_STATE = "life-cycle-state";
    private static final String FLAGS = "flags";
}
