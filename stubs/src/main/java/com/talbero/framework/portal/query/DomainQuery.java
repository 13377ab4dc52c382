// Stand-in for the platform's domain query: an entity name with predicates, fields, orderings and a limit.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A query on the entities of one name. The entity store (HibernateApi) runs it.
 */
public class DomainQuery implements DataQuery {

    public DomainQuery(String inEntityName) {
        _entityName = inEntityName;
    }

    public String getEntityName() {
        return _entityName;
    }

    public DomainQuery addDqPredicate(PredicateIntf inPredicate) {
        _predicates.add(inPredicate);
        return this;
    }

    public DomainQuery addDqField(MetafieldId inField) {
        _fields.add(inField);
        return this;
    }

    /**
     * Asks for the aggregate of the field over the entities found, grouped by the plain fields.
     */
    public DomainQuery addDqAggregateField(AggregateFunctionType inFunction, MetafieldId inField) {
        _aggregateFields.add(Tuple.create(inFunction, inField));
        return this;
    }

    public DomainQuery addDqOrdering(Ordering inOrdering) {
        _orderings.add(inOrdering);
        return this;
    }

    public DomainQuery setFilter(PredicateIntf inFilter) {
        _filter = inFilter;
        return this;
    }

    public DomainQuery setMaxResults(int inMaxResults) {
        _maxResults = inMaxResults;
        return this;
    }

    public DomainQuery setRequireTotalCount(boolean inRequire) {
        return this;
    }

    public DomainQuery setScopingEnabled(boolean inEnabled) {
        return this;
    }

    /**
     * Rows whose joined path is null are kept either way here: a path with a null step reads as null.
     */
    public DomainQuery setFullLeftOuterJoin(boolean inFullLeftOuterJoin) {
        return this;
    }

    public void setQueryParameter(String inName, Object inValue) {
        _parameters.put(inName, inValue);
    }

    public Object getQueryParameter(String inName) {
        return _parameters.get(inName);
    }

    public List<PredicateIntf> getPredicates() {
        List<PredicateIntf> all = new ArrayList<>(_predicates);
        if (_filter != null) {
            all.add(_filter);
        }
        return all;
    }

    public List<MetafieldId> getFields() {
        return _fields;
    }

    public List<Tuple<AggregateFunctionType, MetafieldId>> getAggregateFields() {
        return _aggregateFields;
    }

    public List<Ordering> getOrderings() {
        return _orderings;
    }

    public int getMaxResults() {
        return _maxResults;
    }

    @Override
    public String toString() {
        return "DomainQuery[" + _entityName + "]";
    }

    private final String _entityName;
    private final List<PredicateIntf> _predicates = new ArrayList<>();
    private final List<MetafieldId> _fields = new ArrayList<>();
    private final List<Tuple<AggregateFunctionType, MetafieldId>> _aggregateFields = new ArrayList<>();
    private final List<Ordering> _orderings = new ArrayList<>();
    private final Map<String, Object> _parameters = new HashMap<>();
    private PredicateIntf _filter;
    private int _maxResults;
}
