// Stand-in for the platform's mobile form populator: fills mobile forms from an entity's fields.
package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;

/**
 * A populator of mobile forms; a subclass names the entity field each mobile field shows.
 */
public abstract class AbstractMobileFormPopulator {

    /**
     * @return the entity field the mobile field shows; null where none
     */
    protected abstract MetafieldId getMetafieldId(MetafieldId inMobileFieldId);
}
