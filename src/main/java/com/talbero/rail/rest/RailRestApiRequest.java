package com.talbero.rail.rest;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rail REST API request (bean "railRestApiRequest"): the platform's REST API dispatcher hands it the rail
 * resources. The units of a platform are those on it and those planned to be loaded on it.
 */
public class RailRestApiRequest extends AbstractN4RailRestApiRequest {

    @NotNull
    @Override
    protected List<ValueHolder> getRailcarPlatformUfvs(@NotNull UserContext inUserContext,
                                                       @NotNull MessageCollector inOutMessageCollector,
                                                       @NotNull Long inRcarvGkey, @NotNull String inPlfId) {
        return doScalarQuery(inUserContext, inOutMessageCollector,
                getOutboundUfvsForRcvPlatform(inRcarvGkey, inPlfId, ContextHelper.getFacilityKey(inUserContext)));
    }
}
