// Stand-in for the platform's job list handler (bean "jobListHandlerPea"): the jobs of a crane's work queues.
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.portal.IJobListResult;
import com.talbero.inventory.portal.InventoryBizFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Lists the work instructions of the work queues named as the crane (in move order; completed ones only where asked)
 * with their move kind, stage and position, and their unit's (or TBD unit's) fields.
 */
public class JobListHandler implements IJobListHandler {

    @Override
    public IJobListResult getJobList(UserContext inUserContext, Map inCheMap, Object inFilter, boolean inIncludePlanned,
                                     boolean inIncludeCompleted, boolean inSorted) {
        List<ValueObject> jobs = new ArrayList<>();
        Object craneName = inCheMap == null ? null : inCheMap.get(InventoryBizFacade.CHE_SHORT_NAME);
        List found = craneName == null ? new ArrayList() : HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("WorkInstruction")
                        .addDqPredicate(PredicateFactory.eq(WI_QUEUE_NAME, craneName))
                        .addDqOrdering(Ordering.asc(WI_MOVE_NUMBER)));
        for (Object o : found) {
            WorkInstruction wi = (WorkInstruction) o;
            if (!inIncludeCompleted && WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                continue;
            }
            ValueObject job = new ValueObject("WorkInstruction", wi.getWiGkey());
            job.setFieldValue(MovesField.WI_MOVE_KIND, wi.getWiMoveKind());
            job.setFieldValue(MovesField.WI_MOVE_STAGE, wi.getWiMoveStage());
            job.setFieldValue(MovesField.WI_POSITION, wi.getWiPosition());
            UnitFacilityVisit ufv = wi.getWiUfv();
            if (ufv != null) {
                job.setFieldValue(UnitField.UFV_POS_NAME, QueryUtils.readValue(ufv, UnitField.UFV_POS_NAME));
                job.setFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH, QueryUtils.readValue(ufv, UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH));
                for (MetafieldId field : UNIT_FIELDS) {
                    job.setFieldValue(field, ufv.getUfvUnit() == null ? null : QueryUtils.readValue(ufv.getUfvUnit(), field));
                }
            } else if (wi.getWiTbdUnit() != null) {
                job.setFieldValue(InventoryField.TBDU_GKEY, wi.getWiTbdUnit().getTbduGkey());
                for (MetafieldId field : TBD_FIELDS) {
                    job.setFieldValue(field, QueryUtils.readValue(wi.getWiTbdUnit(), field));
                }
            }
            jobs.add(job);
        }
        return () -> jobs;
    }

    private static final MetafieldId WI_QUEUE_NAME = MetafieldIdFactory.valueOf("wiWorkQueue.wqName");
    private static final MetafieldId WI_MOVE_NUMBER = MetafieldIdFactory.valueOf("wiMoveNumber");
    private static final List<MetafieldId> UNIT_FIELDS = Arrays.asList(InventoryField.UNIT_ID, UnitField.UNIT_CATEGORY,
            UnitField.UNIT_GOODS_AND_CTR_WT_KG, UnitField.UNIT_LINE_OPERATOR_ID, UnitField.UNIT_REQUIRES_POWER);
    private static final List<MetafieldId> TBD_FIELDS = Arrays.asList(InventoryField.TBDU_CATEGORY);
}
