/*
 * Reference entity for railcar types, looked up by a trimmed id and created with default flat-car
 * details. createRailcarType sets both the id and the name to the trimmed id, attaches new details
 * marked COFC and high side, and saves. findOrCreateRailcarType and createFlatCarType reuse any
 * existing type with the same id. createFlatCarType also sets the per-platform capacity and a
 * single tier, then adds one platform. getDefaultRailcarType prefers a type flagged as default and
 * otherwise falls back to any type.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.extension.business.ICodeExtensibleEntity;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailcarType extends RailcarTypeHbr implements
        IObsoleteable,
        ICodeExtensibleEntity {

      public RailcarType() {
          // Set default state to Active.
          setRcartypLifeCycleState(LifeCycleStateEnum.ACTIVE);
      }

    /**
     * These two methods map the IObsoleteable life-cycle accessors onto the persisted field.
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setRcartypLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getRcartypLifeCycleState();
    }

    public static RailcarType createRailcarType(String inRcarTypeId) {
        // Trimming here and in findRailcarType keeps stored ids and lookups aligned: " FLAT1 " is
        // stored and found as "FLAT1". A null id stays null.
        inRcarTypeId = inRcarTypeId != null ? inRcarTypeId.trim() : null;
        RailcarType rcarType = new RailcarType();
        rcarType.setRcartypId(inRcarTypeId);
        rcarType.setRcartypName(inRcarTypeId);

        // Each new type gets its own details object, with COFC and high side as the defaults.
        RailcarDetails rcDetails = new RailcarDetails();
        FlatCarTypeEnum fcType = FlatCarTypeEnum.COFC;
        rcDetails.setRcdFlatCarType(fcType);
        rcDetails.setRcdIsHighSide(Boolean.TRUE);
        rcarType.setRcartypRailcarDetails(rcDetails);

        HibernateApi.getInstance().save(rcarType);
        return rcarType;
    }

    public static RailcarType findOrCreateRailcarType(String inRcarTypeId) {
        RailcarType rcarType = findRailcarType(inRcarTypeId);
        if (rcarType == null) {
            rcarType = createRailcarType(inRcarTypeId);
        }
        return rcarType;
    }

    @Nullable
    public static RailcarType findRailcarType(String inRcarTypeId) {
        inRcarTypeId = inRcarTypeId != null ? inRcarTypeId.trim() : null;
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarType")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARTYP_ID, inRcarTypeId));
        return (RailcarType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    @Nullable
    public static RailcarType getDefaultRailcarType() {
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarType")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARTYP_IS_DEFAULT, Boolean.TRUE));
        // When several types are flagged as default, whichever one the query returns first is
        // used.
        List defaultRailcarTypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        if (!defaultRailcarTypes.isEmpty()) {
            return (RailcarType) defaultRailcarTypes.get(0);
        } else {
            // No car type marked as default, take the first car type found.
            dq = QueryUtils.createDomainQuery("RailcarType");
            // This fallback query has no predicate, so null is returned only when no railcar type
            // exists at all.
            defaultRailcarTypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (!defaultRailcarTypes.isEmpty()) {
                return (RailcarType) defaultRailcarTypes.get(0);
            }
        }

        return null;
    }

    /**
     * The trimmed id serves as the natural key, and COMPLEX is the minimum scope reported for this
     * entity.
     */
    public MetafieldId getNaturalKeyField() {
        return RailField.RCARTYP_ID;
    }

    public MetafieldId getScopeFieldId() {
        return RailField.RCARTYP_SCOPE;
    }

    public ScopeEnum getMinimumScope() {
        return ScopeEnum.COMPLEX;
    }

    /**
     * Create a flat car type with one platform including the given inputs.
     */

    // Create just car type by calling createRailcarType with the inRcarTypeId argument. Set up railcar details from the inMax20sPerPlf argument.
    // Call RailcarTypePlatform.createRailcarTypePlatform() for the single railcar type platform, with remaining inputs.
    public static RailcarType createFlatCarType(String inRcarTypeId, Long inMax20sPerPlf,
                                                Boolean inAllow20s, Boolean inAllow40s, Boolean inAllow45s) {
        // When a type with this id already exists, it is returned unchanged and the capacity and
        // size-flag arguments are ignored.
        RailcarType rcarType = findRailcarType(inRcarTypeId);
        if (rcarType == null) {
            rcarType = createRailcarType(inRcarTypeId);

            // These details are the ones createRailcarType attached, so COFC is already set; this
            // step adds the per-platform capacity and limits the type to one tier before the type
            // is saved again.
            RailcarDetails rcDetails = rcarType.getRcartypRailcarDetails();
            rcDetails.setRcdFlatCarType(FlatCarTypeEnum.COFC);
            rcDetails.setRcdMax20sPerPlatform(inMax20sPerPlf);
            rcDetails.setRcdMaxTiersPerPlatform(1L);
            Roastery.getHibernateApi().saveOrUpdate(rcarType);

            // The only platform is created with number 1, carrying the 20, 40 and 45 allowances.
            RailcarTypePlatform.createRailcarTypePlatform(rcarType, 1L, inAllow20s, inAllow40s, inAllow45s);
        }
        return rcarType;
    }

    /**
     * Platform child rows are keyed by this type's gkey, which is null until the type has one.
     */
    public Object getRcartypPlatformChildTableKey() {
        return getRcartypGkey();
    }


    public static final int RCAR_TYP_MAX_TIERS = 2;
    public static final int RCAR_TYP_MAX_TEUS_PER_PLF = 4;

    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        super.preProcessInsert(inOutMoreChanges);
        // Trimming again at insert covers ids that were set without going through
        // createRailcarType. setSelfAndFieldChange also records the trimmed value among the extra
        // changes.
        String id = getRcartypId();
        id = (id != null ? id.trim() : null);
        setSelfAndFieldChange(RailField.RCARTYP_ID, id, inOutMoreChanges);
    }

    /*
     * Convenience method - hydrates a RailcarType instance for a given gkey, using Hibernate Session load.
     */
    public static RailcarType hydrate(@NotNull Serializable inRcarTypeGkey) {
        // The entity is fetched by its primary key, with no query on the id.
        RailcarType rcarType = (RailcarType) HibernateApi.getInstance().load(
                RailcarType.class, inRcarTypeGkey);
        return rcarType;
    }

}
