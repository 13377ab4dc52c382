// Stand-in for the platform's archive entity callback.
package com.talbero.framework.persistence;

/**
 * An archive entity, told of the entity it was made from.
 */
public interface IArchiveLifeCycle {

    void onArchive(HibernatingEntity inEntity);
}
