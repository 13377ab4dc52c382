// Stand-in for the platform's groovy event handler contract (bean "servicesGroovyEventHandler"): runs site code on an event.
package com.talbero.services.business.event;

import com.talbero.argo.business.api.Serviceable;

/**
 * Runs a site's groovy code for an event on an entity.
 */
public interface IGroovyEventHandler {

    void invoke(String inCustomCode, Event inEvent, Serviceable inServiceable) throws Exception;
}
