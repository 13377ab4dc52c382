/*
 * Archived copy of a railcar. Its setters turn live railcar references into stored ids or copies,
 * a static finder locates an existing archive row by the live railcar's key, and onArchive stamps
 * the archive time.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.rail.RailArchiveField;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class ArchiveRailcar extends ArchiveRailcarHbr implements IArchiveLifeCycle {

    public void setArRcarRailcarTemplateType(RailcarType inRcarRailcarTemplateType) {
        // A null argument is ignored, so the stored id keeps its earlier value rather than being
        // cleared; the owner setter below behaves the same way.
        if (inRcarRailcarTemplateType != null) {
            setArRcarRailcarTemplateTypeId(inRcarRailcarTemplateType.getRcartypId());
        }
    }

    public void setArRcarOwner(Railroad inRcarOwner) {
        if (inRcarOwner != null) {
            super.setArRcarOwnerId(inRcarOwner.getBzuId());
        }
    }

    /**
     * Builds a new RailcarDetails and copies eight fields into it, so the archive row never shares
     * the caller's details object. Any field not copied here keeps the new object's default.
     */
    public void updateArRcarRailcarDetails(RailcarDetails inRcarRailcarDetails) {
        if (inRcarRailcarDetails != null) {
            RailcarDetails clone = new RailcarDetails();
            clone.setRcdFlatCarType(inRcarRailcarDetails.getRcdFlatCarType());
            clone.setRcdFloorHeightCm(inRcarRailcarDetails.getRcdFloorHeightCm());
            clone.setRcdIsHighSide(inRcarRailcarDetails.getRcdIsHighSide());
            clone.setRcdLengthCm(inRcarRailcarDetails.getRcdLengthCm());
            clone.setRcdMax20sPerPlatform(inRcarRailcarDetails.getRcdMax20sPerPlatform());
            clone.setRcdMaxTiersPerPlatform(inRcarRailcarDetails.getRcdMaxTiersPerPlatform());
            clone.setRcdSafeWeightKg(inRcarRailcarDetails.getRcdSafeWeightKg());
            clone.setRcdTareWeightKg(inRcarRailcarDetails.getRcdTareWeightKg());
            super.setArRcarRailcarDetails(clone);
        }
    }

    /**
     * Searches on the stored original gkey, which ArchiveRailcarVisit sets from the live railcar's
     * gkey when it clones one.
     */
    public static ArchiveRailcar existArchiveRailcar(Serializable inOriginalGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveRailcar")
                .addDqPredicate(PredicateFactory.eq(RailArchiveField.AR_RCAR_ORIGINAL_GKEY, inOriginalGkey));
        return (ArchiveRailcar) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * The argument is not read; the only effect is setting the archive date to the current time.
     */
    public void onArchive(HibernatingEntity inEntity) {
        this.setArRcarArchiveDate(new Date());
    }
}
