// Stand-in for the platform's recorded event contract.
package com.talbero.argo.business.api;

/**
 * An event that was recorded on an entity.
 */
public interface IEvent {
}
