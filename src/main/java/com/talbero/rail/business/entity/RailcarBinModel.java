/*
 * Top-level railcar stowage bin, level 1, of which one active instance is looked up by domain
 * query and created on first use. It is created under the STOWAGE_CONTAINERS bin context with an
 * ABM_MODEL bin type. RailcarBlock hangs its level-2 block beneath it. It also maps internal slot
 * strings to bin names by dropping a tier letter.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.spatial.business.api.IBinModel;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;

import org.jetbrains.annotations.Nullable;

public class RailcarBinModel extends RailcarBinModelHbr implements IBinModel {

    public static final String RAILCAR_MODEL_NAME = "RM";
    public static final String BOTTOM_TIER_NAME = "B";
    public static final String TOP_TIER_NAME = "T";

    public static final String BIN_CONTEXT = "STOWAGE_CONTAINERS";

    public RailcarBinModel() {
    	super();
    }

    public long getBinLevel() {
        return 1;
    }

    /**
     * Each call, whether the model was found or just created, resets the name and alternate name
     * to "RM" and the bin level to 1. Any other values on an existing record are overwritten.
     */
    @SuppressWarnings("unused")
	public static RailcarBinModel findOrCreateRailcarBinModel () {

    	RailcarBinModel railcarBinModel = findRailcarBinModel();
    	if (railcarBinModel == null) {

    		BinContext binContext = BinContext.findOrCreateBinContext(BIN_CONTEXT, true, BIN_CONTEXT, true);
			// The bin type is created with level 1, the same value getBinLevel returns.
			BinType binType = BinType.findOrCreateBinType("ABM_MODEL",true,"ABM_MODEL", (long)1, binContext, true);

			railcarBinModel = new RailcarBinModel();
			railcarBinModel.setAbnBinType(binType);

			HibernateApi hapi = HibernateApi.getInstance();
			// Only a newly built model is saved here; a model that was found is just updated in
			// place below.
			hapi.save(railcarBinModel);

    	}

		railcarBinModel.updateName(RAILCAR_MODEL_NAME);
		railcarBinModel.updateNameAlt(RAILCAR_MODEL_NAME);
		railcarBinModel.setAbnBinLevel(railcarBinModel.getBinLevel());

		return railcarBinModel;
    }

    @Nullable
    public static RailcarBinModel findRailcarBinModel () {

    	// The show-active filter makes obsolete models invisible. The method returns null when no
    	// active model exists, which is what triggers creation in findOrCreateRailcarBinModel.
    	DomainQuery dq = QueryUtils.createDomainQuery("RailcarBinModel");
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return (RailcarBinModel)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Removes the character second from the end when it is "T" or "B". For example, "12T3" has
     * tierLabelIndex 2, and 'T' there gives "12" + "3" = "123". A string shorter than two
     * characters, or with any other letter in that place, is returned unchanged. The input must
     * not be null.
     */
    protected String computeBinNameFromInternalSlotString (String inInternalSlotString) {
        String binName = inInternalSlotString;
        int tierLabelIndex = inInternalSlotString.length() -2;
        if (tierLabelIndex >= 0) {
            String tierString = binName.substring(tierLabelIndex, tierLabelIndex+1);
            if (tierString.equals(TOP_TIER_NAME) || tierString.equals(BOTTOM_TIER_NAME)) {
                binName = inInternalSlotString.substring(0, tierLabelIndex) + inInternalSlotString.substring(tierLabelIndex + 1, inInternalSlotString.length());
            }
        }
        return binName;
    }
}
