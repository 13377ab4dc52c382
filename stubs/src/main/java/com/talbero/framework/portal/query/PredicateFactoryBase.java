// Stand-in for the platform's predicate factory: predicates on entity fields, evaluated in memory.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.util.AtomizedEnum;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Makes predicates. A field is read by its id (a property path); an entity compared with a key compares its primary key.
 */
public class PredicateFactoryBase {

    protected PredicateFactoryBase() {
    }

    public static PredicateIntf eq(MetafieldId inField, Object inValue) {
        return e -> same(FieldPaths.read(e, inField), inValue);
    }

    public static PredicateIntf ne(MetafieldId inField, Object inValue) {
        return not(eq(inField, inValue));
    }

    public static PredicateIntf in(MetafieldId inField, Object[] inValues) {
        return in(inField, Arrays.asList(inValues));
    }

    public static PredicateIntf in(MetafieldId inField, Collection inValues) {
        return e -> {
            Object actual = FieldPaths.read(e, inField);
            for (Object value : inValues) {
                if (same(actual, value)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * SQL LIKE: % is any text, _ any one character.
     */
    public static PredicateIntf like(MetafieldId inField, String inPattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : inPattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return e -> {
            Object actual = FieldPaths.read(e, inField);
            return actual != null && pattern.matcher(String.valueOf(actual)).matches();
        };
    }

    public static PredicateIntf lt(MetafieldId inField, Object inValue) {
        return e -> {
            Object actual = FieldPaths.read(e, inField);
            return actual != null && inValue != null && compare(actual, inValue) < 0;
        };
    }

    public static PredicateIntf isNull(MetafieldId inField) {
        return e -> FieldPaths.read(e, inField) == null;
    }

    public static PredicateIntf isNotNull(MetafieldId inField) {
        return e -> FieldPaths.read(e, inField) != null;
    }

    public static PredicateIntf not(PredicateIntf inPredicate) {
        return e -> !inPredicate.matches(e);
    }

    public static PredicateIntf pkEq(Object inPrimaryKey) {
        return e -> same(((Entity) e).getPrimaryKey(), inPrimaryKey);
    }

    public static PredicateIntf eqProperty(MetafieldId inField, MetafieldId inOtherField) {
        return e -> same(FieldPaths.read(e, inField), FieldPaths.read(e, inOtherField));
    }

    /**
     * In a subquery: the field equals the field of the outer query's entity being tested.
     */
    public static PredicateIntf eqProperty(MetafieldId inField, OuterQueryMetafieldId inOuterField) {
        return e -> same(FieldPaths.read(e, inField), FieldPaths.read(OUTER_ENTITIES.get().peek(), inOuterField.getField()));
    }

    /**
     * @return a predicate true where the subquery finds an entity, the tested entity being its outer entity
     */
    public static PredicateIntf subQueryExists(DomainQuery inSubQuery) {
        return e -> {
            OUTER_ENTITIES.get().push(e);
            try {
                return com.talbero.framework.persistence.HibernateApi.getInstance().existsByDomainQuery(inSubQuery);
            } finally {
                OUTER_ENTITIES.get().pop();
            }
        };
    }

    public static Junction conjunction() {
        return new Junction(true);
    }

    public static Junction disjunction() {
        return new Disjunction();
    }

    /**
     * Equality as the database sees it: an entity by its primary key, an enumeration by its key, numbers by value.
     */
    static boolean same(Object inActual, Object inValue) {
        if (inActual == null || inValue == null) {
            return inActual == inValue;
        }
        if (inActual instanceof Entity && !(inValue instanceof Entity)) {
            return same(((Entity) inActual).getPrimaryKey(), inValue);
        }
        if (inValue instanceof Entity && !(inActual instanceof Entity)) {
            return same(inActual, ((Entity) inValue).getPrimaryKey());
        }
        if (inActual instanceof AtomizedEnum && inValue instanceof String) {
            return ((AtomizedEnum) inActual).getKey().equals(inValue);
        }
        if (inActual instanceof Number && inValue instanceof Number) {
            return compare(inActual, inValue) == 0;
        }
        return inActual.equals(inValue);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object inLeft, Object inRight) {
        if (inLeft instanceof Number && inRight instanceof Number) {
            return Double.compare(((Number) inLeft).doubleValue(), ((Number) inRight).doubleValue());
        }
        return ((Comparable) inLeft).compareTo(inRight);
    }

    /** The entities of the enclosing queries being tested, innermost first. */
    private static final ThreadLocal<java.util.Deque<Object>> OUTER_ENTITIES = ThreadLocal.withInitial(java.util.ArrayDeque::new);
}
