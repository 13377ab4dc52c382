/*
 * Finds or builds one stack position on a railcar section and refreshes its names and tier range.
 * updateOrCreateRailcarStack looks up an active stack by the section's key and column index. If
 * there is none, it creates and saves one under a stowage bin context and a level-4 bin type. On
 * every call it then rebuilds the standard and alternate names from the section name, the platform
 * number and the column within that platform. Both name helpers downcast the parent bin to a
 * RailcarSection and read the railcar details' Max20sPerPlatform value, so the parent must already
 * be set when they run.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;

import org.jetbrains.annotations.Nullable;

public class RailcarStack extends RailcarStackHbr {

    //**** PUBLIC STATIC METHODS ********//

    public static RailcarStack updateOrCreateRailcarStack(
            RailcarSection inSection, long inColumnIndex, long inFirstTier, long inLastTier) {

        // The lookup returns null when no active stack matches, which is what routes control into
        // the create branch.
        RailcarStack railcarStack = findRailcarStackFromSectionAndColumnIndex(inSection, inColumnIndex);
        if (railcarStack == null) {
            // The context and the bin type are resolved only when a stack must be created; the
            // level 4L passed here matches the value getBinLevel returns.
            BinContext binContext = BinContext.findOrCreateBinContext(
                    "STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
            BinType binType = BinType.findOrCreateBinType(
                    "ABM_STACK", true, "ABM_STACK", 4L, binContext, true);
            railcarStack = new RailcarStack();
            // The parent has to be set before the name helpers below run, because they downcast it
            // to reach the railcar.
            railcarStack.setParentBin(inSection);
            railcarStack.setAstColIndex(inColumnIndex);
            railcarStack.setAbnBinType(binType);
            HibernateApi.getInstance().save(railcarStack);
        }

        // Example: section name S1, column index 5, Max20sPerPlatform 4 gives platform 2 and
        // column 1, so the name is "S1.21". getColumnName does not read the name type, so both
        // names get the same text.
        String abnName = inSection == null ? "" : inSection.getAbnName();
        railcarStack.updateName(abnName + "." + railcarStack.getPlatformName() +
                railcarStack.getColumnName(BinNameTypeEnum.STANDARD));
        railcarStack.updateNameAlt(abnName + "." + railcarStack.getPlatformName() +
                railcarStack.getColumnName(BinNameTypeEnum.ALTERNATE));
        // The tier range is overwritten on every call, including when an existing stack was found.
        railcarStack.setAbnZIndexMin(inFirstTier);
        railcarStack.setAbnZIndexMax(inLastTier);

        railcarStack.setAbnBinLevel(railcarStack.getBinLevel());

        return railcarStack;
    }

    @Nullable
    public static RailcarStack findRailcarStackFromSectionAndColumnIndex(RailcarSection inSection, long inColumnIndex) {
        // With a null section, the query searches for parent key 0.
        long abnGkey = 0L;
        if (inSection != null) {
            abnGkey = inSection.getAbnGkey();
        }
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarStack")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey))
                .addDqPredicate(PredicateFactory.eq(BlockField.AST_COL_INDEX, inColumnIndex));
        // Only active stacks can match, so a stack that has become obsolete is not returned.
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return (RailcarStack) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * B maps to 1, T maps to 2 and any other character maps to 0; for example, "12T1" yields 2. A
     * name shorter than two characters makes substring throw.
     */
    public Long getTierIndexFromInternalSlotString(String inSlotName) {
        // The tier label (B or T) is the second-to-last character of the slot name
        int slotNameLength = inSlotName.length();
        String tierLabel = inSlotName.substring(slotNameLength - 2, slotNameLength - 1);
        if (tierLabel.equals("B")) {
            return 1L;
        } else if (tierLabel.equals("T")) {
            return 2L;
        } else {
            return 0L;
        }
    }

    /**
     * This is the inverse of the slot-string parse; the comparison unboxes inTier, so null throws
     * NullPointerException, and any value other than 1 or 2 gives an empty string.
     */
    public String getTierName(Long inTier) {
        if (inTier == 1L) {
            return "B";
        } else if (inTier == 2L) {
            return "T";
        } else {
            return "";
        }
    }

    public String getColumnName(BinNameTypeEnum inBinNameType) {
        RailcarSection railcarSection = (RailcarSection) HibernateApi.getInstance().downcast(getAbnParentBin(), RailcarSection.class);
        Railcar railcar = railcarSection.getRailcarSectionRailcar();
        long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
        // The column is 1-based within its platform. With a max of 4, indexes 1, 2 and 3 give 1, 2
        // and 3, index 4 leaves remainder 0 and maps to 4, and index 5 gives 1. A max of 0 throws
        // ArithmeticException.
        long indexMod20sPerPlatform = getAstColIndex() % max20sPerPlatform;
        long platformColumnIndex = indexMod20sPerPlatform > 0 ? indexMod20sPerPlatform : max20sPerPlatform;
        return Long.toString(platformColumnIndex);
    }

    public String getPlatformName() {
        Railcar railcar = ((RailcarSection) HibernateApi.getInstance().downcast(getAbnParentBin(), RailcarSection.class)).getRailcarSectionRailcar();
        long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
        // Integer division groups the indexes by platform: with a max of 4, indexes 1–4 are
        // platform 1 and 5–8 are platform 2.
        return Long.toString(1 + (getAstColIndex() - 1) / max20sPerPlatform);
    }

    /**
     * Returns the bin level for this bin.
     *
     * @return the bin level
     */
    public long getBinLevel() {
        return 4;
    }
}
