/*
 * Manages the bin that represents a railcar's section in the spatial model.
 * findOrCreateRailcarSection reuses the railcar's current section unless it is obsolete; otherwise
 * it builds a new section under the given block with a level-3 section bin type and saves it.
 * Either way it renames the section after the railcar. getRailcarSectionRailcar goes the other
 * way, querying for the active railcar that points at this section.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.rail.RailField;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/*
 * Section bin of a railcar, placed under a railcar block.
 */
public class RailcarSection extends RailcarSectionHbr {

   public static RailcarSection findOrCreateRailcarSection(final RailcarBlock inParentBlock, final Railcar inRailcar) {

      // A section that is obsolete is treated as absent, so a new one is created in its place.
      RailcarSection noLoadSection = inRailcar.getRcarRailcarSection();
      if (noLoadSection != null && LifeCycleStateEnum.OBSOLETE.equals(noLoadSection.getAbnLifeCycleState())) {
         noLoadSection = null;
      }

      if (noLoadSection == null) {
         BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
         BinType binType = BinType.findOrCreateBinType("ABM_SECTION", true, "ABM_SECTION", 3L, binContext, true);
         noLoadSection = new RailcarSection();
         // The parent block is set only on a newly created section. A reused section keeps its
         // existing parent even if inParentBlock differs.
         noLoadSection.setParentBin(inParentBlock);
         noLoadSection.setAbnBinType(binType);
         HibernateApi.getInstance().save(noLoadSection);

      }
      // Both names are refreshed on every call, so a renamed railcar renames its section too.
      noLoadSection.updateName(inRailcar.getRcarId());
      noLoadSection.updateNameAlt(inRailcar.getRcarId());
      noLoadSection.setAbnBinLevel(noLoadSection.getBinLevel());
      return noLoadSection;
   }


   @Nullable
   public Railcar getRailcarSectionRailcar() {
		// Matches active railcars whose section reference equals this bin's key. If several match,
		// the first returned is used, and null is returned when none match.
		DomainQuery dq = QueryUtils.createDomainQuery("Railcar")
					   .addDqPredicate(PredicateFactory.eq(RailField.RCAR_RAILCAR_SECTION, getAbnGkey()));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		List<Railcar> rcs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		if (!rcs.isEmpty()) {
			return rcs.get(0);
		}
		return null;
   }

   /**
    * The fixed level 3 matches the level given to the section bin type above, and
    * findOrCreateRailcarSection copies it into the stored bin level.
    */
   @Override
    public long getBinLevel() {
        return 3;
    }
}
