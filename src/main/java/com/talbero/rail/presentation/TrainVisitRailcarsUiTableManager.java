/*
 * Builds the rows of a table listing the railcar visits of one train visit, in the order the rail
 * facade returns them sorted by position and slot. It first fetches the ordered visit gkeys, then
 * runs the table's own domain query in batches restricted to those gkeys. It reassembles the rows
 * in the facade's order rather than query order. It also registers a natural-order string
 * comparator for the position-slot column.
 */
package com.talbero.rail.presentation;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.NaturalOrderStringComparator;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class TrainVisitRailcarsUiTableManager extends DefaultSharedUiTableManager {


    /**
     * Gets the custom value holders. These value holders will be stored in the session and allow events to send
     * ValueHolder objects which hold the table data.
     *
     * @param inArgs Parameters specified by the specific implementation of the manager
     * @return List of ValueHolders that will be stored in the session
     */
    @Nullable
    @Override
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {

        getTable().getQueryFields(getRequestContext());
        // The train visit comes from the table's source key. Without one there is nothing to list,
        // so an empty list is returned rather than an error.
        Serializable trainVisitGkey = getSourcePrimaryKey();

        if (trainVisitGkey == null) {
            LOGGER.error("Train Visit not found. Please contact administrator");
            return Collections.emptyList();

        }

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        IRailBizFacade railBizFacade = getRailBizFacade();

        // The facade reports problems through the collector instead of throwing, so the collector
        // is checked and its errors are rethrown before the list is used.
        List<Long> rcvGkeyList = railBizFacade.getRailcarsSortedByPosSlot(getRequestContext().getUserContext(), mc, trainVisitGkey);
        if (mc.hasError()) {
            throw new MessageCollectorWrapperException(mc);
        }

        if (rcvGkeyList.isEmpty()) {
            return Collections.emptyList();
        }

        // BatchKeys takes an array, so the ordered list is copied into one, and the result list is
        // presized to the total key count.
        Long[] rcarGkeys = rcvGkeyList.toArray(new Long[rcvGkeyList.size()]);
        List<ValueHolder> vo = new ArrayList<>(rcvGkeyList.size());
        BatchKeys br = new BatchKeys(rcarGkeys, RAILCAR_GKEYS_BATCH_SIZE);
        for (Iterator iterator = br.getIterator(); iterator.hasNext(); ) {
            Long[] railcarGkeys = (Long[]) iterator.next();
            // A fresh query is built for each batch so that the IN predicate added below applies
            // to this batch only and predicates do not pile up across iterations.
            DomainQuery query = (DomainQuery) super.createQuery();
            //restrict the query to the railcar visits of this batch
            query.addDqPredicate(PredicateFactory.in(RailField.RCARV_GKEY, railcarGkeys));
            // Rows come back in query order, so they are indexed by primary key and looked up per
            // gkey below.
            Map<Serializable, ValueHolder> voMap = new HashMap<Serializable, ValueHolder>();

            BizResponse response = CrudDelegate.doDomainQuery(
                    PresentationContextUtils.getRequestContext().getUserContext(), query);
            if (response.hasError()) {
                throw new MessageCollectorWrapperException(response);
            }
            QueryResult qr = response.getQueryResult();
            for (int i = 0; i < qr.getTotalResultCount(); i++) {
                ValueHolder vh = qr.getValueHolder(i);
                Serializable gkey = vh.getEntityPrimaryKey();
                voMap.put(gkey, vh);
            }
            //build list in rcvGkeys list order
            for (Long rcvGkey : railcarGkeys) {
                // Appending in the batch's key order keeps the facade's sort across batches. A
                // gkey with no returned row adds null at its position.
                vo.add(voMap.get(rcvGkey));
            }
        }
        return vo;
    }

    private  IRailBizFacade getRailBizFacade() {
        return (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    }
    @Override
    public Map getCustomComparators() {
        // Adds the comparator to the map that super returns, only when it is absent, then reads
        // the map from super again. This relies on super handing back the same map on each call.
        if (!super.getCustomComparators().containsKey(RailCompoundField.RCARV_POS_SLOT)) {
            super.getCustomComparators().put(RailCompoundField.RCARV_POS_SLOT, SORT_BY_TRACKPOS_SLOT);
        }
        return super.getCustomComparators();
    }
    private static final NaturalOrderStringComparator SORT_BY_TRACKPOS_SLOT = new NaturalOrderStringComparator();
    private static final int RAILCAR_GKEYS_BATCH_SIZE = 999;
    private static final Logger LOGGER = Logger.getLogger(TrainVisitRailcarsUiTableManager.class);

}
