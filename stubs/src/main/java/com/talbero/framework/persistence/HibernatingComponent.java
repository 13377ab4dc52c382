// Stand-in for the platform's persistent component: a value part of an entity, with no key of its own.
package com.talbero.framework.persistence;

/**
 * A component of an entity.
 */
public abstract class HibernatingComponent {
}
