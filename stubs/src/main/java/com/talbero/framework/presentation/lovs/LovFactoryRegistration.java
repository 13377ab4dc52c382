// Stand-in for the platform's list-of-values factory registration: a module's factory for the keys of its prefix.
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;


/**
 * Registers a module's factory for the keys "prefix.*": a bean of this class in a module's bean file (lazy, made when
 * a key of its prefix is first asked for).
 */
public class LovFactoryRegistration {

    public void setKeyPrefix(String inKeyPrefix) {
        _keyPrefix = inKeyPrefix;
    }

    public String getKeyPrefix() {
        return _keyPrefix;
    }

    public void setLovFactory(LovFactory inLovFactory) {
        _lovFactory = inLovFactory;
    }

    public LovFactory getLovFactory() {
        return _lovFactory;
    }

    /**
     * The platform's factory.
     */
    static final LovFactory PLATFORM_FACTORY = new LovFactory() {
        @Override
        public Lov fetchLov(LovKey inKey, RequestContext inContext) {
            Lov own = inKey.createLov();
            if (own != null) {
                return own;
            }
            String key = inKey.getKey();
            String prefix = key.indexOf('.') < 0 ? key : key.substring(0, key.indexOf('.'));
            LovFactory registered = registeredFactory(prefix);
            if (registered != null) {
                return registered.fetchLov(inKey, inContext);
            }
            return CORE.fetchLov(inKey, inContext);
        }
    };

    /**
     * @return the factory a module registered for the prefix; null where none is, or it cannot be made
     */
    private static LovFactory registeredFactory(String inPrefix) {
        ApplicationContext context = PortalApplicationContext.getContext();
        if (!(context instanceof ConfigurableApplicationContext)) {
            return null;
        }
        ConfigurableListableBeanFactory beans = ((ConfigurableApplicationContext) context).getBeanFactory();
        for (String name : beans.getBeanNamesForType(LovFactoryRegistration.class, false, false)) {
            PropertyValue prefix = beans.getBeanDefinition(name).getPropertyValues().getPropertyValue("keyPrefix");
            if (prefix != null && inPrefix.equals(String.valueOf(((TypedStringValue) prefix.getValue()).getValue()))) {
                try {
                    return ((LovFactoryRegistration) beans.getBean(name)).getLovFactory();
                } catch (BeansException e) {
                    LOGGER.warn("the list-of-values factory of " + inPrefix + " cannot be made: " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(LovFactoryRegistration.class);
    private static final LovFactory CORE = new CoreLovFactory();
    private String _keyPrefix;
    private LovFactory _lovFactory;
}
