/*
 * Holds one railcar platform's sequence and label, read from a value holder. Factories build
 * either a single model or a whole list of them.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.business.api.RailCompoundField;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RailCarPlatformModel {

    private final Long _rcarPlfSequence;
    private final String _rcarPlfLabel;

    public RailCarPlatformModel(@NotNull ValueHolder inRcarPlfData) {
        _rcarPlfSequence = (Long)(inRcarPlfData.getFieldValue(RailCompoundField.RCAR_PLF_SEQUENCE));
        _rcarPlfLabel = (String)(inRcarPlfData.getFieldValue(RailCompoundField.RCAR_PLF_LABEL));
    }

    @NotNull
    public static RailCarPlatformModel create(@NotNull ValueHolder inRcarPlfData) {
        return new RailCarPlatformModel(inRcarPlfData);
    }

    @NotNull
    public static List<RailCarPlatformModel> create(@NotNull List<ValueHolder> inRcarPlfData) {
        List<RailCarPlatformModel> retList = new ArrayList<>();
        inRcarPlfData.forEach( rcarPlf ->
            retList.add(create(rcarPlf))
        );
        return retList;
    }

}
