// Stand-in for the platform's purge bean: here, the part that makes the archive copy of an entity before it is purged.
package com.talbero.argo.business;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.util.BizFailure;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Archive copies by property name: each property X of the entity whose archive class has a setter setArX taking its
 * value is copied; every setAr...OriginalGkey setter gets the entity's primary key; an archive that implements
 * IArchiveLifeCycle is then told of the entity.
 */
public class ArgoDatabasePurgeBean {

    /**
     * @return a new, unsaved instance of the archive class of the entity (or component) filled from it
     */
    public static Object cloneArchiveObject(Object inEntity) {
        if (!(inEntity instanceof IArchiveable)) {
            throw BizFailure.create("no archive class for " + inEntity);
        }
        Class archiveClass = ((IArchiveable) inEntity).getArchiveClass();
        Object archive;
        try {
            archive = archiveClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a " + archiveClass.getName(), e);
        }
        Serializable primaryKey = inEntity instanceof Entity ? ((Entity) inEntity).getPrimaryKey() : null;
        for (Method setter : archiveClass.getMethods()) {
            String name = setter.getName();
            if (!name.startsWith(ARCHIVE_SETTER_PREFIX) || setter.getParameterCount() != 1
                    || Modifier.isStatic(setter.getModifiers())) {
                continue;
            }
            String property = name.substring(ARCHIVE_SETTER_PREFIX.length());
            if (property.endsWith(ORIGINAL_GKEY)) {
                set(archive, setter, primaryKey);
                continue;
            }
            Method getter = findGetter(inEntity.getClass(), property);
            if (getter == null) {
                continue;
            }
            Object value = invoke(getter, inEntity);
            if (value == null || primaryKey != null && property.endsWith(GKEY) && value.equals(primaryKey)) {
                continue;
            }
            set(archive, setter, value);
        }
        if (archive instanceof IArchiveLifeCycle && inEntity instanceof HibernatingEntity) {
            ((IArchiveLifeCycle) archive).onArchive((HibernatingEntity) inEntity);
        }
        return archive;
    }

    private static void set(Object inArchive, Method inSetter, Object inValue) {
        Class type = inSetter.getParameterTypes()[0];
        if (inValue == null || type.isInstance(inValue)) {
            invoke(inSetter, inArchive, inValue);
        } else if (inValue instanceof Number && (type == Long.class || type == long.class)) {
            invoke(inSetter, inArchive, ((Number) inValue).longValue());
        }
    }

    private static Method findGetter(Class inClass, String inProperty) {
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method getter = inClass.getMethod(prefix + inProperty);
                if (!Modifier.isStatic(getter.getModifiers()) && getter.getReturnType() != void.class) {
                    return getter;
                }
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }

    private static Object invoke(Method inMethod, Object inTarget, Object... inArgs) {
        try {
            return inMethod.invoke(inTarget, inArgs);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String ARCHIVE_SETTER_PREFIX = "setAr";
    private static final String ORIGINAL_GKEY = "OriginalGkey";
    private static final String GKEY = "Gkey";
}
