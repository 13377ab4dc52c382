package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;
import com.talbero.inventory.InvField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.rail.RailBizMetafield;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Synthesizes the planned position of a TBD unit from its rail load work instruction.
 */
public class TBDUnitPlannedSynthesizer extends AbstractFieldSynthesizer {

    /**
     * Returns the planned position for {@link RailBizMetafield#TBD_PLANNED_POSITION}; other fields are logged and yield null.
     *
     * @param inMetafieldId      field for which value has to be synthesized
     * @param inDependentFields  dependent fields
     * @param inValues           entity field values for which synthesizer is evaluated
     * @return the synthesized value, or null
     */
    public Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields, ValueSource inValues) {
        // Only the TBD planned position is synthesized; any other field is logged as an error and
        // yields null.
        if (RailBizMetafield.TBD_PLANNED_POSITION.equals(inMetafieldId)) {
            return getPlannedPosition(inValues);
        }

        LOGGER.error(inMetafieldId + " not handled by TrainSynthesizer");
        return null;
    }

    @Nullable
    protected static Object getPlannedPosition(ValueSource inValues) {
        Serializable gkey = (Long) inValues.getFieldValue(InvField.TBDU_GKEY);
        // The TBD unit's gkey selects its rail load work instruction; instructions of other move
        // kinds are ignored.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_TBD_UNIT, gkey))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.RailLoad));
        // A unique lookup is used, so at most one rail load instruction per TBD unit is expected.
        Entity wi = HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        // No rail load work instruction means no planned position
        if (wi == null) {
            return null;
        }
        // The position name recorded on the rail load work instruction is the planned position.
        return wi.getField(UnitField.WI_POS_NAME);
    }

    private static final Logger LOGGER = Logger.getLogger(TBDUnitPlannedSynthesizer.class);
}
