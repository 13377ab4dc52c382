package com.talbero.rail.portal;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.portal.query.DomainQuery;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rail portal's read queries (bean "railQueryProvider"). Each method only builds the query.
 */
public interface IRailQueryProvider {

    /**
     * @return the units on the platform (slot prefix) of the railcar visit
     */
    DomainQuery getUfvsOnRcvPlatformQuery(@NotNull Long inRcarvGkey, @NotNull String inPlfId);

    /**
     * @return the units on the platform of the railcar visit or planned to be loaded there, at the facility
     */
    DomainQuery getOutboundUfvsForRcvPlatform(@NotNull Long inRcarvGkey, @NotNull String inPlfId, @NotNull Serializable inFcyGkey);

    /**
     * @return the platforms of the railcar
     */
    DomainQuery getRailcarPlatformQuery(@NotNull Long inRcarGkey);

    /**
     * @return the active, shown and spotted railcar visits at the facility, on the track where one is given
     */
    DomainQuery getActiveRcvQuery(@Nullable String inTrackId, @NotNull Serializable inFcyKey);

    DomainQuery getRailDischargeWiQuery();

    DomainQuery getRailLoadWiQuery();

    DomainQuery getUnitsPlannedToRailcarQuery(LocTypeEnum[] inLocTypes);

    DomainQuery getUnitsOnRailcarQuery();

    DomainQuery getActiveTrainVisitQuery();

    /**
     * @return the train visit details of the gkey
     */
    DomainQuery getTrainVisitDetailsQuery(Long inTvdGkey);

    DomainQuery getAllActiveWisForTrainQuery(@NotNull String inTvId, @NotNull Serializable inFcyGkey);
}
