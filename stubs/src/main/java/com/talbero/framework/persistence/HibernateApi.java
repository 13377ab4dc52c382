// Stand-in for the platform's entity store: entities kept in memory by class, primary keys from one sequence.
package com.talbero.framework.persistence;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Saves, loads, deletes and queries entities. A save assigns the primary key at once and runs a new entity's insert
 * callback; queries see every saved entity; an entity name matches its class and each superclass by simple name. A
 * parent's inverse set holds the saved entities that refer to it, as the database loads them. A new entity's null
 * collections stay null until its transaction commits.
 */
public class HibernateApi {

    public static HibernateApi getInstance() {
        return INSTANCE;
    }

    public void save(Object inEntity) {
        HibernatingEntity entity = (HibernatingEntity) inEntity;
        if (entity.getPrimaryKey() == null) {
            assignPrimaryKey(entity);
        }
        if (_entities.put(new Key(entity), entity) == null) {
            _added.add(entity);
            entity.preProcessInsertOnce(new FieldChanges());
        }
        linkInverseSets(entity);
        if (hasUpdateCallback(entity)) {
            _states.put(new Key(entity), state(entity));
        }
    }

    public void saveOrUpdate(Object inEntity) {
        save(inEntity);
    }

    public void update(Object inEntity) {
        save(inEntity);
    }

    /**
     * Deletes the entity; where forced, an obsoletable one too, else as {@link #delete(Object)}.
     */
    public void delete(Object inEntity, boolean inForce) {
        boolean prior = _obsoletableDeleteEnabled;
        _obsoletableDeleteEnabled = prior && !inForce;
        try {
            delete(inEntity);
        } finally {
            _obsoletableDeleteEnabled = prior;
        }
    }

    /**
     * Deletes the entity; an obsoletable one is made obsolete instead while obsoletable delete is enabled. The entity
     * leaves its parents' inverse sets when the transaction commits.
     */
    public void delete(Object inEntity) {
        if (inEntity instanceof IObsoleteable && _obsoletableDeleteEnabled) {
            ((IObsoleteable) inEntity).setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
            return;
        }
        if (inEntity != null) {
            _entities.remove(new Key((HibernatingEntity) inEntity));
            _deleted.add((HibernatingEntity) inEntity);
        }
    }

    /**
     * Brings the inverse sets up to the references changed since the entities were saved.
     */
    public void flush() {
        for (HibernatingEntity entity : new ArrayList<>(_entities.values())) {
            linkInverseSets(entity);
        }
    }

    /**
     * Ends the running transaction: each entity changed since it was last saved, updated or committed gets its update
     * callback (preProcessUpdate) with those changes; the next transaction sees the entities as the database loads
     * them, the null collections of those added made empty and those deleted out of their parents' inverse sets.
     */
    public void commit() {
        for (Map.Entry<Key, Map<String, Object>> saved : new ArrayList<>(_states.entrySet())) {
            HibernatingEntity entity = _entities.get(saved.getKey());
            if (entity == null) {
                continue;
            }
            FieldChanges changes = new FieldChanges();
            for (Map.Entry<String, Object> now : state(entity).entrySet()) {
                Object prior = saved.getValue().get(now.getKey());
                if (!Objects.equals(prior, now.getValue())) {
                    changes.setFieldChange(MetafieldId.valueOf(now.getKey()), prior, now.getValue());
                }
            }
            if (changes.getFieldChangeCount() > 0) {
                entity.preProcessUpdate(changes, new FieldChanges());
                _states.put(saved.getKey(), state(entity));
            }
        }
        for (HibernatingEntity entity : _added) {
            initCollections(entity);
        }
        for (HibernatingEntity entity : _deleted) {
            if (_entities.get(new Key(entity)) != entity) {
                unlinkInverseSets(entity);
                _states.remove(new Key(entity));
            }
        }
        _added.clear();
        _deleted.clear();
    }

    public void setObsoletableDeleteEnabled(boolean inEnabled) {
        _obsoletableDeleteEnabled = inEnabled;
    }

    public boolean getObsoletableDeleteEnabled() {
        return _obsoletableDeleteEnabled;
    }

    /**
     * @return the entity of the class (or a subclass) with this key, null for no key (an optional field left empty);
     * a failure where there is none
     */
    public Object load(Class inClass, Serializable inPrimaryKey) {
        Object entity = get(inClass, inPrimaryKey);
        if (entity == null && inPrimaryKey != null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, inClass.getSimpleName(), inPrimaryKey);
        }
        return entity;
    }

    /**
     * @return the entity of the class (or a subclass) with this key (a whole number also given as text), or null
     */
    public Object get(Class inClass, Serializable inPrimaryKey) {
        if (inPrimaryKey == null) {
            return null;
        }
        Long key = inPrimaryKey instanceof Number ? Long.valueOf(((Number) inPrimaryKey).longValue())
                : inPrimaryKey instanceof String && ((String) inPrimaryKey).matches("[0-9]+") ? Long.valueOf((String) inPrimaryKey) : null;
        HibernatingEntity entity = _entities.get(new Key(key == null ? inPrimaryKey : key));
        return inClass.isInstance(entity) ? entity : null;
    }

    public Object downcast(Object inObject, Class inClass) {
        return inClass.cast(inObject);
    }

    public List findEntitiesByDomainQuery(DomainQuery inDq) {
        flush();
        List<HibernatingEntity> found = new ArrayList<>();
        for (HibernatingEntity entity : new ArrayList<>(_entities.values())) {
            if (isNamed(entity.getClass(), inDq.getEntityName()) && matchesAll(entity, inDq.getPredicates())) {
                found.add(entity);
            }
        }
        for (int i = inDq.getOrderings().size() - 1; i >= 0; i--) {
            Ordering ordering = inDq.getOrderings().get(i);
            Comparator<HibernatingEntity> byField = Comparator.comparing(
                    e -> (Comparable) comparable(FieldPaths.read(e, ordering.getField())),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(ordering.isAscending() ? byField : byField.reversed());
        }
        if (inDq.getMaxResults() > 0 && found.size() > inDq.getMaxResults()) {
            return new ArrayList<>(found.subList(0, inDq.getMaxResults()));
        }
        return found;
    }

    /**
     * @return the one entity found, null where none; a failure where several
     */
    public Entity getUniqueEntityByDomainQuery(DomainQuery inDq) {
        List found = findEntitiesByDomainQuery(inDq);
        if (found.size() > 1) {
            throw BizFailure.create(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, null, (long) found.size(), inDq);
        }
        return found.isEmpty() ? null : (Entity) found.get(0);
    }

    public Serializable[] findPrimaryKeysByDomainQuery(DomainQuery inDq) {
        List found = findEntitiesByDomainQuery(inDq);
        Serializable[] keys = new Serializable[found.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = ((Entity) found.get(i)).getPrimaryKey();
        }
        return keys;
    }

    /**
     * @return a row for each entity found, with the primary key and the query's fields (the key also under its own field id); with aggregate fields, a row
     * for each group of equal field values (one row where the query has no plain field, even when nothing is found)
     */
    public QueryResult findValuesByDomainQuery(DomainQuery inDq) {
        List<ValueObject> rows = new ArrayList<>();
        for (Object o : findEntitiesByDomainQuery(inDq)) {
            HibernatingEntity entity = (HibernatingEntity) o;
            ValueObject row = new ValueObject(entity.getEntityName(), entity.getPrimaryKey());
            for (MetafieldId field : inDq.getFields()) {
                Object value = FieldPaths.read(entity, field);
                row.setFieldValue(field, value instanceof Entity ? ((Entity) value).getPrimaryKey() : value);
            }
            for (Tuple<AggregateFunctionType, MetafieldId> aggregate : inDq.getAggregateFields()) {
                Object value = FieldPaths.read(entity, aggregate.getSecond());
                row.setFieldValue(aggregate.getSecond(), value instanceof Entity ? ((Entity) value).getPrimaryKey() : value);
            }
            MetafieldId keyField = primaryKeyField(entity);
            if (keyField != null && !row.isFieldPresent(keyField)) {
                row.setFieldValue(keyField, entity.getPrimaryKey());
            }
            rows.add(row);
        }
        List<MetafieldId> columns = new ArrayList<>(inDq.getFields());
        if (inDq.getAggregateFields().isEmpty()) {
            return new QueryResultImpl(rows, columns);
        }
        for (Tuple<AggregateFunctionType, MetafieldId> aggregate : inDq.getAggregateFields()) {
            columns.add(aggregate.getSecond());
        }
        Map<List<Object>, List<ValueObject>> groups = new LinkedHashMap<>();
        if (inDq.getFields().isEmpty()) {
            groups.put(new ArrayList<>(), new ArrayList<>());
        }
        for (ValueObject row : rows) {
            List<Object> groupKey = new ArrayList<>();
            for (MetafieldId field : inDq.getFields()) {
                groupKey.add(row.getFieldValue(field));
            }
            groups.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(row);
        }
        List<ValueObject> aggregated = new ArrayList<>();
        for (Map.Entry<List<Object>, List<ValueObject>> group : groups.entrySet()) {
            ValueObject row = new ValueObject(inDq.getEntityName());
            for (int i = 0; i < inDq.getFields().size(); i++) {
                row.setFieldValue(inDq.getFields().get(i), group.getKey().get(i));
            }
            for (Tuple<AggregateFunctionType, MetafieldId> aggregate : inDq.getAggregateFields()) {
                List<Object> values = new ArrayList<>();
                for (ValueObject member : group.getValue()) {
                    values.add(member.getFieldValue(aggregate.getSecond()));
                }
                row.setFieldValue(aggregate.getSecond(), aggregate.getFirst().aggregate(values));
            }
            aggregated.add(row);
        }
        return new QueryResultImpl(aggregated, columns);
    }

    /**
     * @return the id of the entity's primary key field (its ...Gkey field holding the key); null where none
     */
    private static MetafieldId primaryKeyField(HibernatingEntity inEntity) {
        for (Class c = inEntity.getClass(); c != HibernatingEntity.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Long.class && f.getName().endsWith("Gkey") && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        if (f.get(inEntity) != null && f.get(inEntity).equals(inEntity.getPrimaryKey())) {
                            return MetafieldId.valueOf(f.getName());
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    public int findCountByDomainQuery(DomainQuery inDq) {
        return findEntitiesByDomainQuery(inDq).size();
    }

    public boolean existsByDomainQuery(DomainQuery inDq) {
        return !findEntitiesByDomainQuery(inDq).isEmpty();
    }

    public void deleteByDomainQuery(DomainQuery inDq) {
        for (Object entity : findEntitiesByDomainQuery(inDq)) {
            _entities.remove(new Key((HibernatingEntity) entity));
        }
    }

    /**
     * @return the entity class of this name: a stored entity's class or superclass, else a class of that name in one of
     * the entity packages
     */
    public Class getEntityClass(String inEntityName) {
        for (HibernatingEntity entity : _entities.values()) {
            for (Class c = entity.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getSimpleName().equals(inEntityName)) {
                    return c;
                }
            }
        }
        for (String pkg : ENTITY_PACKAGES) {
            try {
                return Class.forName(pkg + "." + inEntityName);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        throw BizFailure.create("unknown entity " + inEntityName);
    }

    private static boolean matchesAll(Object inEntity, List<PredicateIntf> inPredicates) {
        for (PredicateIntf predicate : inPredicates) {
            if (!predicate.matches(inEntity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true where the class or a superclass has this simple name
     */
    static boolean isNamed(Class inClass, String inEntityName) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(inEntityName)) {
                return true;
            }
        }
        return false;
    }

    private static Object comparable(Object inValue) {
        if (inValue instanceof Entity) {
            return ((Entity) inValue).getPrimaryKey();
        }
        if (inValue instanceof org.apache.commons.lang.enums.Enum) {
            return ((org.apache.commons.lang.enums.Enum) inValue).getName();
        }
        return inValue;
    }

    /**
     * Sets the first Long field named ...Gkey, from the top of the class hierarchy, that the primary key reads.
     */
    private void assignPrimaryKey(HibernatingEntity inEntity) {
        List<Class> hierarchy = new ArrayList<>();
        for (Class c = inEntity.getClass(); c != HibernatingEntity.class && c != null; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Long key = _sequence.incrementAndGet();
        for (Class c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Long.class && f.getName().endsWith("Gkey") && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        if (f.get(inEntity) == null) {
                            f.set(inEntity, key);
                            if (key.equals(inEntity.getPrimaryKey())) {
                                return;
                            }
                            f.set(inEntity, null);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no primary key field on " + inEntity.getClass().getName());
    }

    /**
     * Keeps the parents' inverse sets as the database would load them: the entity joins the set of each entity it refers
     * to, and leaves the set of the one it referred to before.
     */
    private void linkInverseSets(HibernatingEntity inEntity) {
        List<Field> refs = referenceFields(inEntity.getClass());
        if (refs.isEmpty()) {
            return;
        }
        Map<Field, HibernatingEntity> parents = new HashMap<>();
        for (Field ref : refs) {
            HibernatingEntity parent = (HibernatingEntity) readField(ref, inEntity);
            Set set = parent == null ? null : inverseSet(parent, ref, inEntity.getClass());
            if (set != null && !set.contains(inEntity)) {
                set.add(inEntity);
            }
            parents.put(ref, parent);
        }
        Map<Field, HibernatingEntity> prior = _parents.put(new Key(inEntity), parents);
        if (prior != null) {
            for (Map.Entry<Field, HibernatingEntity> old : prior.entrySet()) {
                if (old.getValue() != null && old.getValue() != parents.get(old.getKey())) {
                    Set set = inverseSet(old.getValue(), old.getKey(), inEntity.getClass());
                    if (set != null) {
                        set.remove(inEntity);
                    }
                }
            }
        }
    }

    private void unlinkInverseSets(HibernatingEntity inEntity) {
        Map<Field, HibernatingEntity> parents = _parents.remove(new Key(inEntity));
        if (parents != null) {
            for (Map.Entry<Field, HibernatingEntity> ref : parents.entrySet()) {
                Set set = ref.getValue() == null ? null : inverseSet(ref.getValue(), ref.getKey(), inEntity.getClass());
                if (set != null) {
                    set.remove(inEntity);
                }
            }
        }
    }

    private static List<Field> referenceFields(Class inClass) {
        List<Field> refs = REFERENCE_FIELDS.get(inClass);
        if (refs != null) {
            return refs;
        }
        refs = new ArrayList<>();
        for (Class c = inClass; c != null && c != HibernatingEntity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && HibernatingEntity.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    refs.add(f);
                }
            }
        }
        REFERENCE_FIELDS.put(inClass, refs);
        return refs;
    }

    /**
     * @return the parent's set that holds the entities referring to it through this field, by the naming rule: the
     * set's last word ("...Platforms") names the child class ("RailcarTypePlatform"); of several such sets, the one
     * sharing most words with the reference ("rcarvTrainVisitInbound" - "rvdtlsInboundRailcarVisits"); null if none
     */
    private static Set inverseSet(HibernatingEntity inParent, Field inRef, Class inChildClass) {
        List<Object> cacheKey = Arrays.asList(inParent.getClass(), inRef, inChildClass);
        Field inverse = INVERSE_FIELDS.computeIfAbsent(cacheKey,
                k -> Optional.ofNullable(findInverseField(inParent.getClass(), inRef, inChildClass))).orElse(null);
        if (inverse == null) {
            return null;
        }
        Set set = (Set) readField(inverse, inParent);
        if (set == null) {
            set = new HashSet();
            try {
                inverse.set(inParent, set);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return set;
    }

    private static Field findInverseField(Class inParentClass, Field inRef, Class inChildClass) {
        Field best = null;
        int bestScore = 0;
        boolean tie = false;
        List<String> refWords = words(inRef.getName());
        for (Class c = inParentClass; c != null && c != HibernatingEntity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                List<String> setWords = words(f.getName());
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != Set.class || setWords.isEmpty()) {
                    continue;
                }
                String last = setWords.get(setWords.size() - 1);
                if (!last.endsWith("s") || !isNamedEnding(inChildClass, last.substring(0, last.length() - 1))) {
                    continue;
                }
                int score = 1;
                for (String w : setWords) {
                    score += refWords.contains(w) ? 1 : 0;
                }
                if (score > bestScore) {
                    best = f;
                    bestScore = score;
                    tie = false;
                } else if (score == bestScore) {
                    tie = true;
                }
            }
        }
        if (best == null || tie) {
            return null;
        }
        best.setAccessible(true);
        return best;
    }

    /**
     * @return the capitalized words of a field name after its lower-case prefix: "rcarvTrainVisitInbound" gives
     * Train, Visit, Inbound
     */
    private static List<String> words(String inName) {
        List<String> words = new ArrayList<>();
        for (String w : inName.split("(?=[A-Z])")) {
            if (!w.isEmpty() && Character.isUpperCase(w.charAt(0))) {
                words.add(w);
            }
        }
        return words;
    }

    private static boolean isNamedEnding(Class inClass, String inEnding) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().endsWith(inEnding)) {
                return true;
            }
        }
        return false;
    }

    private static Object readField(Field inField, Object inTarget) {
        try {
            return inField.get(inTarget);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void initCollections(HibernatingEntity inEntity) {
        for (Class c = inEntity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    if (f.get(inEntity) == null) {
                        if (f.getType() == Set.class || f.getType() == Collection.class) {
                            f.set(inEntity, new HashSet<>());
                        } else if (f.getType() == Map.class) {
                            f.set(inEntity, new HashMap<>());
                        } else if (f.getType() == List.class) {
                            f.set(inEntity, new ArrayList<>());
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * @return true where the entity's class has an update callback (preProcessUpdate) of its own
     */
    private static boolean hasUpdateCallback(HibernatingEntity inEntity) {
        try {
            return inEntity.getClass().getMethod("preProcessUpdate", FieldChanges.class, FieldChanges.class)
                    .getDeclaringClass() != HibernatingEntity.class;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the values of the entity's persistent fields other than collections, by field name
     */
    private static Map<String, Object> state(HibernatingEntity inEntity) {
        Map<String, Object> state = new HashMap<>();
        for (Class c = inEntity.getClass(); c != HibernatingEntity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0
                        && !Collection.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    state.put(f.getName(), readField(f, inEntity));
                }
            }
        }
        return state;
    }

    /**
     * The store's key: the primary key, numbers by value.
     */
    private static final class Key {
        private Key(HibernatingEntity inEntity) {
            this(inEntity.getPrimaryKey() instanceof Number ? ((Number) inEntity.getPrimaryKey()).longValue()
                    : inEntity.getPrimaryKey());
        }

        private Key(Object inValue) {
            _value = inValue;
        }

        @Override
        public boolean equals(Object inOther) {
            return inOther instanceof Key && _value.equals(((Key) inOther)._value);
        }

        @Override
        public int hashCode() {
            return _value.hashCode();
        }

        private final Object _value;
    }

    private static final String[] ENTITY_PACKAGES = {"com.talbero.rail.business.entity",
            "com.talbero.argo.business.model", "com.talbero.argo.business.reference", "com.talbero.inventory.business.units",
            "com.talbero.inventory.business.moves", "com.talbero.services.business.event", "com.talbero.spatial.business.model",
            "com.talbero.reference.business.locale"};
    private final Map<Key, HibernatingEntity> _entities = new LinkedHashMap<>();
    private static final Map<List<Object>, Optional<Field>> INVERSE_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class, List<Field>> REFERENCE_FIELDS = new ConcurrentHashMap<>();
    private final Map<Key, Map<Field, HibernatingEntity>> _parents = new HashMap<>();
    private final List<HibernatingEntity> _added = new ArrayList<>();
    private final List<HibernatingEntity> _deleted = new ArrayList<>();
    private final Map<Key, Map<String, Object>> _states = new HashMap<>();
    private final AtomicLong _sequence = new AtomicLong();
    private boolean _obsoletableDeleteEnabled = true;
    private static final HibernateApi INSTANCE = new HibernateApi();
}
