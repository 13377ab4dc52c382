/*
 * Level-2 railcar stowage bin that sits under a RailcarBinModel, with one active block looked up
 * per parent model by the parent's gkey. When none exists, it is created with an ABM_BLOCK bin
 * type in the same STOWAGE_CONTAINERS context the model uses. Callers are expected to obtain the
 * model first, for example through findOrCreateRailcarBinModel, and pass it in.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;

import org.jetbrains.annotations.Nullable;

public class RailcarBlock extends RailcarBlockHbr {

	public static final String RAILCAR_BLOCK_NAME = "RB";

	public RailcarBlock() {
		super();
	}

	/**
	 * The name "RB" is set only when a block is created. The parent, alternate name and level are
	 * reapplied on every call, so an existing block is re-linked to the given model each time.
	 */
	@SuppressWarnings("unused")
	public static RailcarBlock findOrCreateRailcarBlock (RailcarBinModel inRailcarBinModel) {

		RailcarBlock railcarBlock = findRailcarBlockFromModel(inRailcarBinModel);

		if (railcarBlock == null) {

			BinContext binContext = BinContext.findOrCreateBinContext(RailcarBinModel.BIN_CONTEXT, true, RailcarBinModel.BIN_CONTEXT, true);
			// The bin type level is 2, one below the model's ABM_MODEL level of 1, and it matches
			// getBinLevel.
			BinType binType = BinType.findOrCreateBinType("ABM_BLOCK",true,"ABM_BLOCK", (long)2, binContext, true);

			railcarBlock = new RailcarBlock();
	    	railcarBlock.updateName(RAILCAR_BLOCK_NAME);
			railcarBlock.setAbnBinType(binType);

			HibernateApi hapi = HibernateApi.getInstance();
			hapi.save(railcarBlock);
		}

		railcarBlock.setParentBin(inRailcarBinModel);
		railcarBlock.updateNameAlt(RAILCAR_BLOCK_NAME);
		railcarBlock.setAbnBinLevel(railcarBlock.getBinLevel());

		return railcarBlock;
	}

	@Nullable
	public static RailcarBlock findRailcarBlockFromModel (RailcarBinModel inRailcarBinModel) {

    	// When the model is null, abnGkey stays 0L and the query still runs with that value rather
    	// than being skipped.
    	long abnGkey = 0L;
		if (inRailcarBinModel != null) {
			abnGkey = inRailcarBinModel.getAbnGkey();
		}

    	DomainQuery dq = QueryUtils.createDomainQuery("RailcarBlock")
    			.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        // Obsolete blocks are filtered out. The method returns null when no active block has this
        // parent, which makes findOrCreateRailcarBlock build one.
        return (RailcarBlock)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}


	public long getBinLevel() {
        return 2;
    }

}
