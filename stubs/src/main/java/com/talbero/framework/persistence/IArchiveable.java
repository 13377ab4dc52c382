// Stand-in for the platform's archivable entity type: the purge archives it before deleting it.
package com.talbero.framework.persistence;

/**
 * An entity with an archive twin.
 */
public interface IArchiveable {

    Class getArchiveClass();

    /**
     * @return true where the entity is to be archived before it is purged
     */
    boolean doArchive();
}
