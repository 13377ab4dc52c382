// Stand-in for the platform's transit-state query helper: ready-made predicates on a unit facility visit's transit state.
package com.talbero.inventory.util;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Predicates for queries on "UnitFacilityVisit".
 */
public class TransitStateQueryUtil {

    private TransitStateQueryUtil() {
    }

    /**
     * The visit is advised or inbound: not yet in the facility.
     */
    public static final PredicateIntf ADVISE_OR_INBOUND_UFV_PREDICATE = PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE,
            new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND});

    /**
     * The visit is loaded on its outbound carrier or has departed.
     */
    public static final PredicateIntf LOADED_OR_DEPARTED_UFV_PREDICATE = PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE,
            new Object[]{UfvTransitStateEnum.S60_LOADED, UfvTransitStateEnum.S70_DEPARTED});

    /**
     * The archived visit was advised or inbound.
     */
    public static final PredicateIntf ADVISE_OR_INBOUND_AR_UFV_PREDICATE = PredicateFactory.in(
            MetafieldIdFactory.valueOf("arUfvTransitState"), new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND});

    /**
     * The archived visit was loaded on its outbound carrier or had departed.
     */
    public static final PredicateIntf LOADED_OR_DEPARTED_AR_UFV_PREDICATE = PredicateFactory.in(
            MetafieldIdFactory.valueOf("arUfvTransitState"), new Object[]{UfvTransitStateEnum.S60_LOADED, UfvTransitStateEnum.S70_DEPARTED});
}
