// Stand-in for the platform's reflecting SNX exporter: writes a loaded entity's persistent fields, found by reflection,
// as an element, named by a field map.
package com.talbero.argo.business.snx;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.framework.util.AtomizedEnum;
import org.jdom.Element;
import org.jdom.Namespace;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an entity by its persistent fields (the fields of its classes, not static, not named _x). The field map pairs
 * a field id with the name it is written under; a null name leaves the field out; a field not in the map is written
 * under its name without the lower-case prefix, hyphenated ("rvdtlsTimeStartWork" as "time-start-work"). Where a field
 * id is in the map twice, the later row counts. A simple value (text, number, boolean, date, enumeration) is an
 * attribute; a reference is an attribute holding the referenced entity's id, except the other half of a one-to-one
 * pair (a visit details' carrier visit, which refers back), whose fields are written into the same element, looked up
 * by their path ("cvdCv.cvVisitPhase") and then by their own id; a collection of entities gives a child element of
 * each member, written the same way; another object of the platform or a module (a component) gives a child element
 * of its fields; other objects (maps, geometries) are left out. postProcessElement is called for each element and each
 * entity written into it, once its fields are in.
 */
public abstract class AbstractReflectingHydratingXmlExporter {

    protected AbstractReflectingHydratingXmlExporter(String inEntityName, String[][] inFieldMap) {
        _entityName = inEntityName;
        for (String[] row : inFieldMap) {
            _names.put(row[0], row[1]);
        }
    }

    /**
     * @return the element of the entity of the primary key
     */
    public Element exportEntity(Serializable inPrimaryKey) {
        HibernateApi store = HibernateApi.getInstance();
        return createEntityElement((HibernatingEntity) store.load(store.getEntityClass(_entityName), inPrimaryKey));
    }

    /**
     * @return the element of the entity, named after the entity
     */
    public Element createEntityElement(HibernatingEntity inEntity) {
        Element element = createElement(hyphenate(_entityName));
        generateEntityElement(element, inEntity);
        return element;
    }

    protected Element createElement(String inName) {
        return new Element(inName, Namespace.NO_NAMESPACE);
    }

    /**
     * Writes the entity's fields into the element.
     */
    protected void generateEntityElement(Element inElement, HibernatingEntity inEntity) {
        write(inElement, inEntity, "", new IdentityHashMap<>());
    }

    /**
     * Called for each element and each entity written into it.
     */
    protected void postProcessElement(Element inElement, HibernatingEntity inEntity) {
    }

    private void write(Element inElement, Object inObject, String inPath, Map<Object, Boolean> inOutWritten) {
        inOutWritten.put(inObject, Boolean.TRUE);
        for (Field field : persistentFields(inObject.getClass())) {
            String id = field.getName();
            boolean mapped = _names.containsKey(inPath + id) || _names.containsKey(id);
            String name = _names.containsKey(inPath + id) ? _names.get(inPath + id) : mapped ? _names.get(id) : defaultName(id);
            Object value = read(field, inObject);
            if (name == null || value == null || inOutWritten.containsKey(value)) {
                continue;
            }
            if (value instanceof Collection) {
                for (Object member : (Collection) value) {
                    if (member instanceof HibernatingEntity && !inOutWritten.containsKey(member)) {
                        Element child = createElement(name);
                        write(child, member, "", inOutWritten);
                        inElement.addContent(child);
                    }
                }
            } else if (value instanceof Entity) {
                if (!mapped && refersBack((Entity) value, inObject)) {
                    write(inElement, value, inPath + id + ".", inOutWritten);
                } else {
                    inElement.setAttribute(name, idOf((Entity) value));
                }
            } else if (isSimple(value)) {
                inElement.setAttribute(name, SnxValues.format(value));
            } else if (value.getClass().getName().startsWith(COMPONENT_PACKAGE)) {
                Element child = createElement(name);
                write(child, value, "", inOutWritten);
                inElement.addContent(child);
            }
        }
        if (inObject instanceof HibernatingEntity) {
            postProcessElement(inElement, (HibernatingEntity) inObject);
        }
    }

    private static boolean refersBack(Entity inReferenced, Object inReferrer) {
        for (Field field : persistentFields(inReferenced.getClass())) {
            if (field.getType().isInstance(inReferrer) && read(field, inReferenced) == inReferrer) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the natural key of a reference entity, else its first text field named ...Id, else its primary key
     */
    private static String idOf(Entity inEntity) {
        if (inEntity instanceof ReferenceEntity) {
            return SnxValues.format(((ReferenceEntity) inEntity).getFieldValue(((ReferenceEntity) inEntity).getNaturalKeyField()));
        }
        for (Field field : persistentFields(inEntity.getClass())) {
            if (field.getType() == String.class && field.getName().endsWith("Id")) {
                return SnxValues.format(read(field, inEntity));
            }
        }
        return SnxValues.format(inEntity.getPrimaryKey());
    }

    private static Object read(Field inField, Object inTarget) {
        try {
            return inField.get(inTarget);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isSimple(Object inValue) {
        return inValue instanceof String || inValue instanceof Number || inValue instanceof Boolean
                || inValue instanceof Date || inValue instanceof AtomizedEnum || inValue instanceof Character;
    }

    private static List<Field> persistentFields(Class inClass) {
        return FIELDS.computeIfAbsent(inClass, c -> {
            List<Field> fields = new ArrayList<>();
            List<Class> hierarchy = new ArrayList<>();
            for (Class k = c; k != null && k != HibernatingEntity.class && k != Object.class; k = k.getSuperclass()) {
                hierarchy.add(0, k);
            }
            for (Class k : hierarchy) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.getName().startsWith("_")
                            && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    /**
     * @return the field name without its lower-case prefix, hyphenated and in lower case
     */
    private static String defaultName(String inFieldId) {
        int start = 0;
        while (start < inFieldId.length() && Character.isLowerCase(inFieldId.charAt(start))) {
            start++;
        }
        return start == inFieldId.length() ? inFieldId : hyphenate(inFieldId.substring(start));
    }

    private static String hyphenate(String inName) {
        return inName.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", "-").toLowerCase();
    }

    private final String _entityName;
    private static final String COMPONENT_PACKAGE = "com.talbero.";
    private final Map<String, String> _names = new HashMap<>();
    private static final Map<Class, List<Field>> FIELDS = new java.util.concurrent.ConcurrentHashMap<>();
}
