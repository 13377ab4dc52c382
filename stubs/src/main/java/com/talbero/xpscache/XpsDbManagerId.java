// Stand-in for the planning server's registry of entity key spaces: which ids an entity's keys are drawn under.
package com.talbero.xpscache;

import org.apache.log4j.Logger;

/**
 * Registers entity classes with the planning server's key spaces. No planning server runs here: keys are drawn by
 * XpsPkeyGenerator from the entity store, so a registration is only logged.
 */
public class XpsDbManagerId {

    private XpsDbManagerId() {
    }

    /**
     * Registers the key-space id for the entity class; registering one twice is harmless.
     */
    public static void registerEntity(Class inEntityClass, int inDbManagerId) {
        LOGGER.debug("key space " + inDbManagerId + " registered for " + inEntityClass.getSimpleName());
    }

    private static final Logger LOGGER = Logger.getLogger(XpsDbManagerId.class);
}
