// Part of the entity store stand-in: reads and writes entity fields by field id, a property name or a dotted path.
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Property access by the platform's rule: the field id "a.b" is getA().getB(); the last name of a path is set through
 * its setter.
 */
public final class FieldPaths {

    private FieldPaths() {
    }

    /**
     * @return the value at the path, null where any step is null
     */
    public static Object read(Object inTarget, MetafieldId inFieldId) {
        Object value = inTarget;
        for (String property : inFieldId.getPath()) {
            if (value == null) {
                return null;
            }
            Method getter = findMethod(value.getClass(), "get" + capitalize(property), 0);
            if (getter == null) {
                getter = findMethod(value.getClass(), "is" + capitalize(property), 0);
            }
            if (getter == null) {
                throw BizFailure.create("no field " + property + " on " + value.getClass().getSimpleName());
            }
            value = invoke(getter, value);
        }
        return value;
    }

    /**
     * Sets the last property of the path on the object the rest of the path leads to. An entity-typed property given a
     * key loads the entity; an enumeration given its key looks it up.
     */
    public static void write(Object inTarget, MetafieldId inFieldId, Object inValue) {
        String[] path = inFieldId.getPath();
        Object owner = inTarget;
        for (int i = 0; i < path.length - 1 && owner != null; i++) {
            Object next = read(owner, MetafieldId.valueOf(path[i]));
            if (next == null) {
                next = newComponent(owner, path[i]);
            }
            owner = next;
        }
        if (owner == null) {
            return;
        }
        String property = path[path.length - 1];
        Method setter = findMethod(owner.getClass(), "set" + capitalize(property), 1);
        if (setter == null) {
            throw BizFailure.create("no settable field " + property + " on " + owner.getClass().getSimpleName());
        }
        invoke(setter, owner, convert(inValue, setter.getParameterTypes()[0]));
    }

    /**
     * @return a new component set on the owner where the property is a component (as a form fills a component's fields);
     * else null
     */
    private static Object newComponent(Object inOwner, String inProperty) {
        Method getter = findMethod(inOwner.getClass(), "get" + capitalize(inProperty), 0);
        Method setter = findMethod(inOwner.getClass(), "set" + capitalize(inProperty), 1);
        Class type = getter == null ? null : getter.getReturnType();
        if (setter == null || type == null || !HibernatingComponent.class.isAssignableFrom(type)
                || Modifier.isAbstract(type.getModifiers())) {
            return null;
        }
        try {
            Object component = type.getDeclaredConstructor().newInstance();
            invoke(setter, inOwner, component);
            return component;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object convert(Object inValue, Class inType) {
        if (inValue == null || inType.isInstance(inValue)) {
            return inValue;
        }
        if (HibernatingEntity.class.isAssignableFrom(inType) && inValue instanceof Serializable) {
            return HibernateApi.getInstance().load(inType, (Serializable) inValue);
        }
        if (AtomizedEnum.class.isAssignableFrom(inType) && inValue instanceof String) {
            for (Object e : org.apache.commons.lang.enums.EnumUtils.getEnumList(inType)) {
                if (((AtomizedEnum) e).getKey().equals(inValue)) {
                    return e;
                }
            }
        }
        if (inValue instanceof Number) {
            Number n = (Number) inValue;
            if (inType == Long.class || inType == long.class) {
                return n.longValue();
            }
            if (inType == Double.class || inType == double.class) {
                return n.doubleValue();
            }
            if (inType == Integer.class || inType == int.class) {
                return n.intValue();
            }
        }
        return inValue;
    }

    static Method findMethod(Class inClass, String inName, int inParams) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(inName) && m.getParameterCount() == inParams && !m.isBridge()
                        && !Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    static Object invoke(Method inMethod, Object inTarget, Object... inArgs) {
        try {
            return inMethod.invoke(inTarget, inArgs);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String capitalize(String inName) {
        return Character.toUpperCase(inName.charAt(0)) + inName.substring(1);
    }
}
