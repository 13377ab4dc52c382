// Stand-in for the platform's reference entity: master data with a natural key that is unique within its scope.
package com.talbero.framework.persistence;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;

/**
 * Reference data: a natural key field, a scope field, and the scope the thread works in given on insert.
 */
public abstract class ReferenceEntity extends HibernatingEntity {

    public abstract MetafieldId getNaturalKeyField();

    public abstract MetafieldId getScopeFieldId();

    public abstract Object getMinimumScope();

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        return validateUniqueness(inChanges, super.validateChanges(inChanges));
    }

    /**
     * Puts the entity in the thread's scope where it has none.
     */
    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        super.preProcessInsert(inOutMoreChanges);
        if (getFieldValue(getScopeFieldId()) == null && TransactionParms.isBound()) {
            setSelfAndFieldChange(getScopeFieldId(), TransactionParms.getBoundParms().getScope(), inOutMoreChanges);
        }
    }

    /**
     * Adds a violation where another entity of the scope has the same natural key.
     */
    protected BizViolation validateUniqueness(FieldChanges inChanges, BizViolation inBizViolation) {
        MetafieldId key = getNaturalKeyField();
        if (!inChanges.hasFieldChange(key)) {
            return inBizViolation;
        }
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityName())
                .addDqPredicate(PredicateFactory.eq(key, getFieldValue(key)));
        Scope scope = (Scope) getField(getScopeFieldId());
        if (scope != null) {
            dq.addDqPredicate(PredicateFactory.eq(getScopeFieldId(), scope.getScopeKey()));
        }
        if (getPrimaryKey() != null) {
            dq.addDqPredicate(PredicateFactory.not(PredicateFactory.pkEq(getPrimaryKey())));
        }
        if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
            return BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, inBizViolation,
                    key, getFieldValue(key));
        }
        return inBizViolation;
    }
}
