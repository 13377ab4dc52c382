// Stand-in for the platform's event type contract.
package com.talbero.argo.business.api;

/**
 * A kind of event, known by its id.
 */
public interface IEventType {

    String getId();
}
