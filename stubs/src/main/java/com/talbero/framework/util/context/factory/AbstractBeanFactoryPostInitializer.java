// Stand-in for the platform's bean factory post-initializer: work a bean does once the context's beans are defined.
package com.talbero.framework.util.context.factory;

import org.springframework.beans.factory.ListableBeanFactory;

/**
 * A bean whose postInitialize the platform calls with the bean factory once the context is up (the host does so on
 * boot).
 */
public abstract class AbstractBeanFactoryPostInitializer {

    public abstract void postInitialize(ListableBeanFactory inBF);
}
