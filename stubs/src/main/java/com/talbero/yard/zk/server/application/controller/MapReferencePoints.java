// Stand-in for the platform's web map reference points: where the map is placed on the yard (the rail module passes it on).
package com.talbero.yard.zk.server.application.controller;

/**
 * The reference points of the web map.
 */
public class MapReferencePoints {
}
