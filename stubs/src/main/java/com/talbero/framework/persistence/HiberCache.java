// Stand-in for the platform's entity metadata cache: the Java class of an entity field, by its id.
package com.talbero.framework.persistence;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Field classes, read from the getters of the entity classes (a dotted id follows its path). A field id alone is looked
 * up in the entity classes of the entity packages on the class path.
 */
public class HiberCache {

    private HiberCache() {
    }

    /**
     * @return the class of the field of this id of some entity class; null where no entity has the field
     */
    public static Class getFieldClass(String inFieldId) {
        return FIELD_CLASSES.computeIfAbsent(inFieldId, id -> {
            for (Class entityClass : entityClasses()) {
                Class fieldClass = getFieldClass(entityClass, id);
                if (fieldClass != null) {
                    return Optional.of(fieldClass);
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    /**
     * @return the entity class of the entity name, as the entity store resolves it
     */
    public static Class entityName2EntityClass(String inEntityName) {
        return HibernateApi.getInstance().getEntityClass(inEntityName);
    }

    /**
     * @return the class of the field (along a dotted path) of the class, primitives as their wrapper; null where a step
     * has no getter
     */
    public static Class getFieldClass(Class inEntityClass, String inFieldId) {
        Class type = inEntityClass;
        for (String property : inFieldId.split("\\.")) {
            Method getter = getter(type, property);
            if (getter == null) {
                return null;
            }
            type = getter.getReturnType();
        }
        return type.isPrimitive() ? wrapper(type) : type;
    }

    private static Method getter(Class inClass, String inProperty) {
        String name = Character.toUpperCase(inProperty.charAt(0)) + inProperty.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                return inClass.getMethod(prefix + name);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }

    private static Class wrapper(Class inPrimitive) {
        return inPrimitive == boolean.class ? Boolean.class : inPrimitive == long.class ? Long.class
                : inPrimitive == int.class ? Integer.class : inPrimitive == double.class ? Double.class : inPrimitive;
    }

    private static synchronized List<Class> entityClasses() {
        if (_entityClasses == null) {
            List<Class> classes = new ArrayList<>();
            ClassLoader loader = HiberCache.class.getClassLoader();
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(loader);
            for (String pkg : ENTITY_PACKAGES) {
                try {
                    for (Resource resource : resolver.getResources("classpath*:" + pkg.replace('.', '/') + "/*.class")) {
                        String file = resource.getFilename();
                        if (file == null || file.contains("$")) {
                            continue;
                        }
                        try {
                            Class c = Class.forName(pkg + "." + file.substring(0, file.length() - ".class".length()), false, loader);
                            if (HibernatingEntity.class.isAssignableFrom(c)) {
                                classes.add(c);
                            }
                        } catch (ClassNotFoundException | LinkageError e) {
                            // not a usable class
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("cannot list the classes of " + pkg, e);
                }
            }
            _entityClasses = classes;
        }
        return _entityClasses;
    }

    private static final String[] ENTITY_PACKAGES = {"com.talbero.rail.business.entity", "com.talbero.argo.business.model",
            "com.talbero.argo.business.reference", "com.talbero.inventory.business.units", "com.talbero.inventory.business.moves"};
    private static final Map<String, Optional<Class>> FIELD_CLASSES = new ConcurrentHashMap<>();
    private static List<Class> _entityClasses;
}
