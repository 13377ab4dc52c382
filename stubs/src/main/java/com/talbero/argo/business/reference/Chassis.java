// Stand-in for the platform's chassis entity: equipment a container rides on over the road.
package com.talbero.argo.business.reference;

/**
 * A chassis, known by its full id.
 */
public class Chassis extends Equipment {
}
