// Stand-in for the platform's archive test contract: a test whose entity the purge archives.
package com.talbero.argo.test;

import com.talbero.framework.persistence.HibernatingEntity;

/**
 * A test case whose entity is purged and archived when the test ends; the test base's invokePurgeBean with the
 * entity's key runs prepareForPurge, the purge, and then doCustomValidation on the archive it finds.
 */
public interface IArchiveTestCase {

    /**
     * Makes the test's entity old enough for the purge to take it.
     */
    void prepareForPurge();

    /**
     * Checks the archive the purge made of the test's entity, beyond its being there.
     */
    void doCustomValidation(HibernatingEntity inArchive);
}
