// Stand-in for the platform's purge entity annotation: names one purge entity an archive test case takes part in.
package com.talbero.argo.test.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A purge entity, by its id; given within {@link PurgeSettings}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PurgeEntity {

    /**
     * @return the id of the purge entity
     */
    String value();
}
