// Stand-in for the platform's XPS mediator factory (bean "xpsMediatorFactory"): creates the registered mediators.
package com.talbero.argo.business.xps.mediators;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizFailure;
import org.springframework.context.ApplicationContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Creates the accessor or mutator registered (by an XpsMediatorRegistration bean) for the class of an entity or its
 * nearest registered superclass, through its constructor taking the entity, or the thread's yard and the entity.
 */
public class XpsMediatorFactory {

    /**
     * @return the accessor the planning system reads the entity through
     */
    public Object createAccessor(Object inEntity) {
        return create(inEntity, true);
    }

    /**
     * @return the mutator the planning system writes an update of the entity through
     */
    public Object createMutator(Object inEntity) {
        return create(inEntity, false);
    }

    /**
     * Writes an update from the planning system onto the entity: each value through the mutator's setter of the name
     * (e.g. "CarTrack" calls setCarTrack), in the order given, then finishUpdate where the mutator has one.
     */
    public void applyUpdate(Object inEntity, Map<String, ?> inValues) {
        Object mutator = createMutator(inEntity);
        for (Map.Entry<String, ?> value : inValues.entrySet()) {
            invoke(mutator, findSetter(mutator.getClass(), "set" + value.getKey()), value.getValue());
        }
        for (Method method : mutator.getClass().getMethods()) {
            if ("finishUpdate".equals(method.getName()) && method.getParameterCount() == 0) {
                invoke(mutator, method);
            }
        }
    }

    private static Object create(Object inEntity, boolean inAccessor) {
        for (Class c = inEntity.getClass(); c != null; c = c.getSuperclass()) {
            ApplicationContext context = PortalApplicationContext.getContext();
            for (String name : context.getBeanNamesForType(XpsMediatorRegistration.class, false, false)) {
                XpsMediatorRegistration registration = (XpsMediatorRegistration) context.getBean(name);
                String mediator = (inAccessor ? registration.getAccessors() : registration.getMutators()).get(c.getName());
                if (mediator != null) {
                    return instantiate(mediator, inEntity);
                }
            }
        }
        throw BizFailure.create("no XPS " + (inAccessor ? "accessor" : "mutator") + " registered for " + inEntity);
    }

    private static Object instantiate(String inMediatorClass, Object inEntity) {
        try {
            for (Constructor constructor : Class.forName(inMediatorClass).getConstructors()) {
                Class[] types = constructor.getParameterTypes();
                if (types.length == 1 && types[0].isInstance(inEntity)) {
                    return constructor.newInstance(inEntity);
                }
                if (types.length == 2 && types[0] == Yard.class && types[1].isInstance(inEntity)) {
                    return constructor.newInstance(ContextHelper.getThreadYard(), inEntity);
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("cannot create XPS mediator " + inMediatorClass, e);
        }
        throw BizFailure.create("no constructor of " + inMediatorClass + " takes " + inEntity);
    }

    private static Method findSetter(Class inClass, String inName) {
        for (Method method : inClass.getMethods()) {
            if (method.getName().equals(inName) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw BizFailure.create("no " + inName + " on " + inClass.getSimpleName());
    }

    private static Object invoke(Object inTarget, Method inMethod, Object... inArgs) {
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
}
