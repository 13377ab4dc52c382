// Stand-in for the platform's recorded event contract.
package com.talbero.argo.business.api;

/**
 * An event that was recorded on an entity.
 */
public interface IEvent {

    /**
     * @return the field changes that caused the event, one value object each (metafield id, previous and new value
     * under the EVENT_FIELD_CHANGE_ fields of ArgoBizMetafield); empty where none were given
     */
    java.util.List<com.talbero.framework.util.ValueObject> getEventFieldChanges();
}
