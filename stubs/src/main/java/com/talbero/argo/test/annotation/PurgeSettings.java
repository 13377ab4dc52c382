// Stand-in for the platform's purge settings annotation: the purge entities an archive test case takes part in.
package com.talbero.argo.test.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an archive test case class: the purge entities its purge covers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PurgeSettings {

    PurgeEntity[] value();
}
