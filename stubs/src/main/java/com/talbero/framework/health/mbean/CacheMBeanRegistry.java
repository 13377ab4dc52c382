// Stand-in for the platform's registry of cache monitoring beans: nothing is monitored here.
package com.talbero.framework.health.mbean;

/**
 * Where caches would be registered for monitoring.
 */
public class CacheMBeanRegistry {
}
