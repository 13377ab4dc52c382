// Stand-in for the platform's XPS route restriction accessor: what the planning-system interface reads of a route restriction.
package com.talbero.argo.business.xps.mediators;

/**
 * A route restriction as the planning system reads it.
 */
public interface IXpeRouteRestrictionAccessor {

    Long getRouterestrictionGkey();

    Long getRouterestrictionPkey();

    String getRouterestrictionOwnerService();

    String getRouterestrictionHubA();

    String getRouterestrictionHubB();

    Long getRouterestrictionWeightLimit();

    Long getRouterestrictionHeightLimit();

    Long getRouterestrictionWidthLimit();

    Long getRouterestrictionTofcCofcHub();

    Long getRouterestrictionCarLengthLimit();

    Boolean getRouterestrictionDoubleStackCarOk();

    String getRouterestrictionCarSeries();
}
