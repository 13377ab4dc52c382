/*
 * Supplies the derived railcar visit segment id field on demand: it reads the visit's gkey from
 * the value source, hydrates that RailcarVisit and returns its stored segment id.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Synthesizer to calculate the railcar visit segment id.
 */
public class RailSynthesizer extends AbstractFieldSynthesizer {

    @Nullable
    @Override
    public Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields, ValueSource inValueSource) {

        if (RailBizMetafield.RCARV_SEGMENT_ID.equals(inMetafieldId)) {
            // The gkey value is cast to Long, so the value source must hold a Long under
            // RCARV_GKEY or a ClassCastException is thrown.
            Serializable gkey = (Long)inValueSource.getFieldValue(RailField.RCARV_GKEY);
            RailcarVisit rcv = RailcarVisit.hydrate(gkey);
            return rcv.getRcarvSegmentId();
        }

        // Any other metafield is logged and answered with null instead of throwing, so the caller
        // sees an empty value.
        LOGGER.error(inMetafieldId + " not handled by RailSynthesizer");
        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(RailSynthesizer.class);
}
