// Stand-in for the platform's business-tier bean lookup: the same Spring context as PortalApplicationContext.
package com.talbero.framework.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;

/**
 * Finds business beans by name.
 */
public class Roastery {

    private Roastery() {
    }

    public static Object getBean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    public static HibernateApi getHibernateApi() {
        return HibernateApi.getInstance();
    }
}
