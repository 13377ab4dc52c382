package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class Railcar extends RailcarHbr implements IObsoleteable, Auditable, IArchiveable {

    /**
     * The TBFR and UPSP conventions share the letters B and T, so a name built under one
     * convention can coincide with a name from the other.
     */
    private static final String TBFR_FRONT_POSITION = "F";
    private static final String TBFR_REAR_POSITION = "R";
    private static final String UPSP_BOTTOM_POSITION = "B";
    private static final String UPSP_TOP_POSITION = "T";
    private static final String TBFR_TOP_POSITION = "T";
    private static final String TBFR_BOTTOM_POSITION = "B";
    public static final String RCAR_PLATFORM = "PLATFORM";
    public static final String RCAR_TIER = "TIER";
    public static final String RCAR_20_SLOT = "SLOT_20";

    //Constructor
    public Railcar() {
//new railcars start out active:
        setRcarLifeCycleState(LifeCycleStateEnum.ACTIVE);

    }
    //	generated methods are overridden here to set the Lifecycle state
    /**
     * Sets the lifecycle state of this Railcar.
     *
     * @param inLifeCycleState the enum that represents the LifeCycleState
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setRcarLifeCycleState(inLifeCycleState);
    }

    /**
     * Gets the lifecycle state of this Railcar.
     *
     * @return the enum that represents the LifeCycleState
     */
    public LifeCycleStateEnum getLifeCycleState() {
        return getRcarLifeCycleState();
    }

    public static Railcar createRailcar(String inRcarId, RailcarType inRcarType, Railroad inRcarOwner) {


        // A null ID stays null.
        inRcarId = inRcarId != null ? inRcarId.trim() : null;

        Railcar rcar = new Railcar();
        rcar.setRcarId(inRcarId);
        RailcarType rcarTemplateType = inRcarType;
        // A null type falls back to the default type. If that is also null, no details or
        // platforms are cloned.
        if (inRcarType == null) {
            rcarTemplateType = RailcarType.getDefaultRailcarType();
        }
        rcar.setRcarOwner(inRcarOwner);

        // The owner is set first so it is included in the save made inside this call.
        rcar.updateRcarRailcarTemplateType(rcarTemplateType);

        return rcar;
    }


    /**
     * Updates this Railcar's template type and makes a copy of the details and platforms
     * from the template onto this Railcar.
     * If the template has platforms, the current platforms are deleted and new ones are cloned from the template.
     * The new template type can be set to null, in which case nothing is cloned.
     *
     * @param inNewRcarTemplateType may be null
     */
    protected void updateRcarRailcarTemplateType(RailcarType inNewRcarTemplateType) {
        String rcarId = getRcarId();
        // "NULL" is used only in the log message below. It is never stored.
        String newRcarTemplateTypeId = "NULL";
        if (inNewRcarTemplateType != null) {
            newRcarTemplateTypeId = inNewRcarTemplateType.getRcartypId();
        }
        String currentRcarTemplateTypeId = "NULL";
        RailcarType currentRcarTemplateType = getRcarRailcarTemplateType();
        if (currentRcarTemplateType != null) {
            currentRcarTemplateTypeId = currentRcarTemplateType.getRcartypId();
        }
        LOGGER.info("Attempting to change Railcar Template Type of " +
                rcarId +
                " from " + currentRcarTemplateTypeId +
                " to " + newRcarTemplateTypeId);



        setRcarRailcarTemplateType(inNewRcarTemplateType);

        // A template without details leaves this railcar's current details in place. Only a
        // template with details replaces them.
        if (inNewRcarTemplateType != null) {
            RailcarDetails typeRailcarDetails = inNewRcarTemplateType.getRcartypRailcarDetails();
            if (typeRailcarDetails != null) {
                RailcarDetails newRailcarDetails = new RailcarDetails();
                newRailcarDetails.setRcdFlatCarType(typeRailcarDetails.getRcdFlatCarType());
                newRailcarDetails.setRcdFloorHeightCm(typeRailcarDetails.getRcdFloorHeightCm());
                Boolean highSide = typeRailcarDetails.getRcdIsHighSide();
                // A null high-side flag on the template is stored as false.
                if(highSide !=null && highSide) {
                    newRailcarDetails.setRcdIsHighSide(true);
                }
                else{
                    newRailcarDetails.setRcdIsHighSide(false);
                }
                newRailcarDetails.setRcdLengthCm(typeRailcarDetails.getRcdLengthCm());
                newRailcarDetails.setRcdMax20sPerPlatform(typeRailcarDetails.getRcdMax20sPerPlatform());
                newRailcarDetails.setRcdMaxTiersPerPlatform(typeRailcarDetails.getRcdMaxTiersPerPlatform());
                newRailcarDetails.setRcdSafeWeightKg(typeRailcarDetails.getRcdSafeWeightKg());
                newRailcarDetails.setRcdTareWeightKg(typeRailcarDetails.getRcdTareWeightKg());
                setRcarRailcarDetails(newRailcarDetails);
            }
        }
        // Saves the railcar before touching platforms, so the platform query and clones below
        // refer to this railcar's gkey. This also makes createRailcar return a railcar that has
        // already been saved.
        HibernateApi.getInstance().saveOrUpdate(this);
        if (inNewRcarTemplateType != null) {
            // Clone the Platform and the Platform Details from the template and assign it to the new copy.
            Set<RailcarTypePlatform> templatePfls = inNewRcarTemplateType.getRcartypPlatforms();
            // Called even when the template has no platforms, so getRcarPlatforms() is never null
            // once this method has run.
            Collection<RailcarPlatform> rcarPlfs = ensurePlatforms();
            if (templatePfls != null) {
                // Deletes the persisted platforms and then clears the in-memory set. Both steps
                // are needed, or stale platforms remain either in the database or in the
                // collection.
                List<RailcarPlatform> plfs = RailcarPlatform.findPlatformsForRailcar(this.getRcarGkey());
                for (RailcarPlatform plf : plfs) {
                    RailcarPlatform railcarPlatform = plf;
                    HibernateApi.getInstance().delete(railcarPlatform);
                }
                rcarPlfs.clear();
                for (RailcarTypePlatform railcarTypePlatform : templatePfls) {
                    RailcarPlatform newPfl = RailcarPlatform.cloneRailcarTypePlatformToRailcar(railcarTypePlatform, this);
                    rcarPlfs.add(newPfl);
                }
            }

        }
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected void setRcarId(String inRcarId) {

        inRcarId = inRcarId != null ? inRcarId.trim() : null;

        super.setRcarId(inRcarId);
    }

    /**
     * Unlike the SNX variant, an existing railcar is returned unchanged even when its template
     * type differs.
     */
    public static Railcar findOrCreateRailcar(String inRcarId, RailcarType inRcarType,Railroad inRcarOwner) {
        Railcar rcar = findRailcar(inRcarId);
        if (rcar == null) {
            rcar = createRailcar(inRcarId, inRcarType, inRcarOwner);
        }
        return rcar;
    }

    /**
     * For SNX loading purposes: finds the Railcar or creates it. Unlike findOrCreateRailcar, an existing Railcar
     * whose template type differs from the given one gets its template type updated, which rebuilds its details
     * and platforms from the template.
     *
     * @param inRcarId
     * @param inRcarType
     * @param inRcarOwner
     * @return Railcar
     */
    public static Railcar findOrCreateRailcarForSnx(String inRcarId, RailcarType inRcarType, Railroad inRcarOwner) {
        Railcar rcar = findRailcar(inRcarId);
        if (rcar != null) {
            //Railcar exists. Make sure configurations are still good.
            if (!ObjectUtils.equals(rcar.getRcarRailcarTemplateType(), inRcarType)) {
                //Old existing Railcar has a different template than the arriving one, so rebuild the platform info
                rcar.updateRcarRailcarTemplateType(inRcarType);
            }
        } else {
            rcar = createRailcar(inRcarId, inRcarType, inRcarOwner);
        }

        return rcar;

    }

    @Nullable
    public static Railcar findRailcar(String inRcarId) {
        // IDs are stored trimmed (see setRcarId and preProcessInsert), so the lookup key is
        // trimmed the same way to match.
        inRcarId = inRcarId != null ? inRcarId.trim() : null;

        DomainQuery dq = QueryUtils.createDomainQuery("Railcar")
                .addDqPredicate(PredicateFactory.eq(RailField.RCAR_ID, inRcarId));
        return (Railcar)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Getter on the natural key field to represent the Identifier.
     *
     * @return the default natural key field
     */
    public MetafieldId getNaturalKeyField() {
        return RailField.RCAR_ID;
    }

    /**
     * Railcar uses RCAR_SCOPE as its scope field.
     *
     * @return
     */
    public MetafieldId getScopeFieldId() {
        return RailField.RCAR_SCOPE;
    }

    /**
     * The minimum scope of a Railcar is the complex.
     *
     * @return
     */
    public ScopeEnum getMinimumScope() {
        return ScopeEnum.COMPLEX;
    }

    public Object getRcarPlatformChildTableKey() {
        return this.getRcarGkey();
    }

    /**
     * Deletes this Railcar's platforms and replaces them with clones of the platforms of the given Railcar type.
     *
     * @param inRailcarType
     * @return List of cloned Rail car Platform Gkeys
     */

    public Serializable[] cloneRailcarTypePlatformsToRailcar(RailcarType inRailcarType) {
        // Replaces the platforms in place. The persisted rows are removed through carefulDelete,
        // and the in-memory set is cleared so the clones below are the only members.
        Set<RailcarPlatform> pflSet = getRcarPlatforms();
        List<RailcarPlatform> plfs = RailcarPlatform.findPlatformsForRailcar(getRcarGkey());
        for (Object plf : plfs) {
            RailcarPlatform railcarPlatform = (RailcarPlatform) plf;
            ArgoUtils.carefulDelete(railcarPlatform);
        }
        pflSet.clear();
        Set<RailcarTypePlatform> templatePfls = inRailcarType.getRcartypPlatforms();
        List<Long> newPlfGkeys = new ArrayList<Long>();
        for (Object templatePfl : templatePfls) {
            RailcarTypePlatform railcarTypePlatform = (RailcarTypePlatform) templatePfl;
            RailcarPlatform newPfl = RailcarPlatform.cloneRailcarTypePlatformToRailcar(railcarTypePlatform, this);
            pflSet.add(newPfl);
            newPlfGkeys.add(newPfl.getRcarplfGkey());
        }

        // Returns one gkey per cloned template platform, in template iteration order. The array is
        // empty if the template has no platforms.
        return newPlfGkeys.toArray(new Serializable[0]);
    }

    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    /**
     * Validate platform and platform details for the Railcar
     * <p/>
     * The Railcar must have at least one platform, every platform must have details, the platform sequences
     * must run from 1 without gaps, and the 20s per platform and tiers per platform must be within limits.
     *
     * @return BizViolation or Null
     */
    @Nullable
    public BizViolation isRailCarGeometryValidForVisitCreation() {
        // Outside FULL_RAIL mode no geometry check is made, and null (meaning valid) is returned.
        if (!shouldValidateRailcarType()) {
            return null;
        }
        BizViolation bv = null;
        String rcarId = getRcarId();
        Set<RailcarPlatform> rcarPlatforms = getRcarPlatforms();
        int plfCount = 0;
        if (rcarPlatforms != null) {
            plfCount = rcarPlatforms.size();

        }
        if (plfCount < 1) {
            // Violations are chained onto bv rather than returned at once, so a single call
            // reports every problem found.
            bv = BizViolation.create(RailPropertyKeys.RAILCAR_LACKS_PLATFORM_DETAILS, bv, rcarId);
        }
        Long itrSeq = 1L;
        // The gap check below relies on this set iterating in the order given by the details' own
        // comparison. Details that compare equal collapse into a single entry.
        Set<RailcarPlatformDetails> plfDetailsSet = new TreeSet<RailcarPlatformDetails>();

        if (rcarPlatforms != null) {
            for (Object plf : rcarPlatforms) {
                RailcarPlatform railcarPlatform = (RailcarPlatform) plf;
                RailcarPlatformDetails plfDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
                if (plfDetails == null) {
                    bv = BizViolation.create(RailPropertyKeys.RAILCAR_PLATFORM_LACKS_DETAILS, bv, rcarId, itrSeq);
                } else {
                    plfDetailsSet.add(plfDetails);
                }
                itrSeq++;

            }

            itrSeq = 1L;
            // Each position is compared against the expected counter, which advances even after a
            // mismatch. For example, sequences 1, 2, 4, 5 give two violations: expected 3 but
            // found 4, and expected 4 but found 5.
            for (RailcarPlatformDetails plfDetails : plfDetailsSet) {
                Long plfSeq = plfDetails.getPlfdSequence();
                if (!itrSeq.equals(plfSeq)) {
                    Object[] params = {rcarId, itrSeq, plfSeq, itrSeq};
                    bv = new BizViolation(RailPropertyKeys.RAILCAR_PLATFORM_BAD_SEQUENCE, null, bv, null, params);
                }
                itrSeq++;
            }
        }
        long max20sPerPlf = 0;
        long tiersHigh = 0;
        RailcarDetails rcarDetails = getRcarRailcarDetails();
        if (rcarDetails != null) {
            max20sPerPlf = rcarDetails.getRcdMax20sPerPlatform() != null ? rcarDetails.getRcdMax20sPerPlatform() : 0;
            tiersHigh = rcarDetails.getRcdMaxTiersPerPlatform() != null ? rcarDetails.getRcdMaxTiersPerPlatform() : 0;
        }
        // A railcar may hold 1 to 4 twenties per platform and 1 to 2 tiers. A missing value counts
        // as 0 and is reported as badly defined.
        if (max20sPerPlf < 1) {
            bv = BizViolation.create(RailPropertyKeys.RAILCAR_BADLY_DEFINED_20s_PER_PLF, bv, rcarId);
        } else if (max20sPerPlf > 4) {
            bv = BizViolation.create(RailPropertyKeys.RAILCAR_BADLY_DEFINED_20s_PER_PLF_EXCEEDS_MAX, bv, rcarId, 4);
        }
        if (tiersHigh < 1) {
            bv = BizViolation.create(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH, bv, rcarId);
        } else if (tiersHigh > 2) {
            bv = BizViolation.create(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH_EXCEEDS_MAX, bv, rcarId, 2);
        }

        return bv;
    }

    private static boolean shouldValidateRailcarType() {
        UserContext userContext = ContextHelper.getThreadUserContext();
        return RailConfig.RAIL_VERSION.isSetTo("FULL_RAIL", userContext);
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Car ID violations are appended to any violations from the superclass, not substituted
        // for them.
        BizViolation bv = super.validateChanges(inChanges);
        FieldChange fc = inChanges.getFieldChange(RailField.RCAR_ID);
        if (fc != null) {
            String rcarId = (String) fc.getNewValue();
            BizViolation rcarIDViolations = validateCarId(rcarId);
            if (bv != null) {
                bv.appendToChain(rcarIDViolations);
            } else {
                bv = rcarIDViolations;
            }
        }
        return bv;
    }

    @Nullable
    private BizViolation validateCarId(String inRcarId) {
        BizViolation bv = null;
        if (inRcarId != null) {
            // Any dash anywhere in the ID is rejected. A null ID passes this check.
            int dashIndex = inRcarId.indexOf('-');
            if (dashIndex != -1) {
                bv = BizViolation.create(RailPropertyKeys.RAILCAR_BAD_RAILCAR_ID, bv, inRcarId);
            }
        }
        return bv;
    }

    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {

        super.preProcessInsert(inOutMoreChanges);
        String id = this.getRcarId();
        // Trims again at insert and records it as a field change, so the stored ID is trimmed even
        // if it was set without setRcarId.
        id = id != null ? id.trim() : null;

        setSelfAndFieldChange(RailField.RCAR_ID, id, inOutMoreChanges);

    }
    public Class<ArchiveRailcar>  getArchiveClass(){
        return ArchiveRailcar.class;
    }
    public boolean doArchive(){
        return true;
    }

    public static Railcar hydrate(@NotNull Serializable inRcarGkey) {

        // Goes through HibernateApi.load with the given gkey rather than a query.
        return (Railcar) HibernateApi.getInstance().load(Railcar.class, inRcarGkey);
    }

    /**
     * Validate that a Unit being positioned in this railcar has this slot position available for assignment
     * and does not conflict with other slot assignment requirements.
     *
     * @param inSlot
     * @param inUfv
     * @throws BizViolation
     */
    void validateSlotPosition(@NotNull String inSlot, @NotNull UnitFacilityVisit inUfv) throws BizViolation {

        // In any rail mode other than FULL_RAIL, every slot is accepted without parsing.
        if (!RailConfig.RAIL_VERSION.isSetTo("FULL_RAIL", ContextHelper.getThreadUserContext())) {
            return;
        }
        // Upper-cased because the position letters F, R, B and T are built in upper case.
        String slot = inSlot.toUpperCase();
        Map<String, Object> parseResult = resolveSlotToPlatform(slot);
        if (parseResult.isEmpty()) {
            throw BizViolation.create(RailPropertyKeys.RAIL_RCAR_SLOT_INVALID, null, slot);
        }

        RailcarPlatform rcarPlf = (RailcarPlatform) parseResult.get(RCAR_PLATFORM);
        Long tierNbr = (Long) parseResult.get(RCAR_TIER);
        Long slot20 = (Long) parseResult.get(RCAR_20_SLOT);

        // Failing this check raises a violation whose message includes the railcar's max 20s per
        // platform.
        if (rcarPlf == null || null == tierNbr || null == slot20) {

            throw BizViolation.create(
                    RailPropertyKeys.RAIL_RCAR_SLOT_POSITION_INVALID, null, slot, getRcarId(),
                    getRcarRailcarDetails().getRcdMax20sPerPlatform());
        }

        boolean lowerPlfRestricted = rcarPlf.isLowerPlfRestricted();
        boolean upperPlfRestricted = rcarPlf.isUpperPlfRestricted();
        // Tier rules are checked only on platforms that restrict their lower or upper tier. Other
        // platforms accept any unit in any valid slot.
        if (lowerPlfRestricted || upperPlfRestricted) {

            validateUfvInPlatformSlot(rcarPlf, tierNbr, inUfv);
        }
    }

    private void validateUfvInPlatformSlot(@NotNull RailcarPlatform inRcarPlf, @NotNull Long inTierNbr,@NotNull UnitFacilityVisit inUfv) throws BizViolation {

        // lower plf or upper plf?
        if (1L == inTierNbr) {
            inRcarPlf.doLowerTierValidations(inUfv);
        }
        else if (2L == inTierNbr) {
            inRcarPlf.doUpperTierValidations(inUfv);
        }
        else {
            throw BizViolation.create(RailPropertyKeys.RAIL_RCAR_INVALID_TIER, null, inTierNbr);
        }

    }

    /**
     * Parse through the slot name and resolve it to physical platform and tier on this railcar
     * @param inSlot
     * @throws BizViolation
     */

    public Map<String, Object> resolveSlotToPlatform(@NotNull String inSlot) throws BizViolation {

        Set<RailcarPlatform> rcarPlatforms = getRcarPlatforms();
        if (rcarPlatforms == null || rcarPlatforms.isEmpty()) {

            throw BizViolation.create(RailPropertyKeys.RAILCAR_LACKS_PLATFORM_DETAILS, null, getRcarId());
        }
        Map<String, Object> result = new HashMap<String, Object>();
        RailcarDetails rcarDetails = getRcarRailcarDetails();
        Long max20sPerPlf = rcarDetails.getRcdMax20sPerPlatform();
        Long maxTiers = rcarDetails.getRcdMaxTiersPerPlatform();
        Long pos20;
        // Platforms are searched in set order, then tier 1 before tier 2, then position from 1
        // upward, and the first match wins. Names generated for more than one slot resolve to the
        // earliest one. For example, on platform sequence 1, "11" is built for bottom position 1
        // and also for top position 1, so it resolves to the bottom tier. Likewise "1B" and "1T"
        // resolve to position 1 of their tier.
        for (RailcarPlatform rcarPlf : rcarPlatforms) {
            Long tierNbr = 1L;
            while (tierNbr <= maxTiers) {
                pos20 = 1L;
                while (pos20 <= max20sPerPlf) {
                    Set<String> slotsOnPlf = getValidSlotNames(rcarPlf, tierNbr, pos20);

                    if (slotsOnPlf.contains(inSlot)) {

                        result.put(RCAR_PLATFORM, rcarPlf);
                        result.put(RCAR_TIER, tierNbr);
                        result.put(RCAR_20_SLOT, pos20);
                        return result;
                    }
                    pos20++;
                }
                tierNbr++;
            }
        }

        // An empty result means no slot on this railcar matches.
        return result;
    }

    private Collection<RailcarPlatform> ensurePlatforms() {
        Set<RailcarPlatform> rcarPlfs = getRcarPlatforms();
        if (rcarPlfs == null) {
            rcarPlfs = new HashSet<RailcarPlatform>();
            setRcarPlatforms(rcarPlfs);
        }
        return rcarPlfs;
    }



    /**
     * Builds the single display name for a slot. With platform id 3: TBFR tier 1 position 2 gives
     * "3R", TBFR tier 2 gives "3T" whatever the position, and UPSP tier 2 position 1 gives "3T1".
     * A car with one platform and one tier shows just the platform id.
     */
    String getSlotNameForDisplay(@NotNull RailcarPlatform inPlf, long inTierNbr, long inPosition20s) {
        RailcarPlatformDetails rcarPlfDetails = inPlf.getRcarplfRailcarPlatformDetails();
        String plfLabel = rcarPlfDetails.getPlfdLabel();
        String plfSequence = rcarPlfDetails.getPlfdSequence().toString();
        Long maxTiers = getRcarRailcarDetails().getRcdMaxTiersPerPlatform();

        StringBuilder slotStr = new StringBuilder();

        // The platform id comes from the label or the sequence, depending on
        // RAIL_PLATFORM_LABEL_FOR_SLOT.
        String plfId = RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT.isOn(ContextHelper.getThreadUserContext()) ? plfLabel : plfSequence;

        if (isSinglePlatformCar() && maxTiers == 1) {
            slotStr.insert(0, plfId);

            return slotStr.toString();

        }

// TBFR handling
        if (RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION.isSetTo("TBFR", getUserContext())) {

            if (inTierNbr == 1L) {

                // On the bottom tier, odd positions are front and even positions are rear, so
                // position 3 is "F" again.
                String pos20Str = (inPosition20s % 2 == 0) ? TBFR_REAR_POSITION : TBFR_FRONT_POSITION;

                slotStr.append(pos20Str);

                slotStr.insert(0, plfId);
                return slotStr.toString();
            } else {

                slotStr.append(TBFR_TOP_POSITION);
                slotStr.insert(0, plfId);
                return slotStr.toString();
            }
        }
// UPSP handling

        slotStr.append(Long.toString(inPosition20s));
        String tierStr = (inTierNbr == 1L) ? UPSP_BOTTOM_POSITION : UPSP_TOP_POSITION;
        slotStr.insert(0, tierStr);
        slotStr.insert(0, plfId);

        return slotStr.toString();
    }

    /**
     * Generates all the possible slot combinations for the given tier on the platform
     *
     * @param inPlf        RailcarPlatform
     * @param inTierNbr    long
     * @param inPosition20 long
     */

    Set<String> getValidSlotNames(@NotNull RailcarPlatform inPlf, long inTierNbr, long inPosition20) {


        Set<String> slotSet = new HashSet<String>();


        Set<RailcarPlatform> rcarPlfs = getRcarPlatforms();

        // On a car with a single platform, the bare position number, such as "2", is accepted as
        // well.
        if (rcarPlfs.size() == 1) {
            slotSet.add(Long.toString(inPosition20));
        }

        RailcarPlatformDetails rcarPlfDetails = inPlf.getRcarplfRailcarPlatformDetails();
        if (rcarPlfDetails != null) {

            Long plfSequence = rcarPlfDetails.getPlfdSequence();

            if (plfSequence != null) {
                String plfSeqStr = Long.toString(plfSequence);

                if (1L == inTierNbr) {
                    addBottomTierPositionsForSlot(plfSeqStr, slotSet, inPosition20);
                }
                else if (2L == inTierNbr) {
                    addTopTierPositionsForSlot(plfSeqStr, slotSet, inPosition20);
                }
                else {
                    LOGGER.error("Railcar " + this.getRcarId() + " is badly configured. It either has 0 or more than 2 tiers");
                }
            }
            String plfLabel = rcarPlfDetails.getPlfdLabel();
            if (plfLabel != null) {

                if (1L == inTierNbr) {
                    addBottomTierPositionsForSlot(plfLabel, slotSet, inPosition20);
                }
                else if (2L == inTierNbr) {
                    addTopTierPositionsForSlot(plfLabel, slotSet, inPosition20);
                }
                else {
                    LOGGER.error("Railcar " + this.getRcarId() + " is badly configured. It either has 0 or more than 2 tiers");
                }
            }

        }

        return slotSet;
    }


    /**
     * Adds in UPSP bottom and TBFR bottom position strings
     *
     * @param inPlfLabelOrSequence String
     * @param inOutSlotSet         Set
     * @param inPosition20         long
     */

    private void addBottomTierPositionsForSlot(@NotNull String inPlfLabelOrSequence, @NotNull Set<String> inOutSlotSet, long inPosition20) {

        // Bottom position 2 on platform "1" yields "1R", "1B", "12" and "1B2". The bare "1B" is
        // added for every bottom position.
        if (inPosition20 % 2 == 0) {

            inOutSlotSet.add(inPlfLabelOrSequence + TBFR_REAR_POSITION);
        }
        else {
            inOutSlotSet.add(inPlfLabelOrSequence + TBFR_FRONT_POSITION);
        }

        inOutSlotSet.add(inPlfLabelOrSequence + TBFR_BOTTOM_POSITION);

        String slotStr = Long.toString(inPosition20);
        inOutSlotSet.add(inPlfLabelOrSequence + slotStr);

        inOutSlotSet.add(inPlfLabelOrSequence + UPSP_BOTTOM_POSITION + slotStr);


    }

    /**
     * Adds in TBFR top tier and UPSP top tier position strings
     *
     *
     * @param inPlfLabelOrSequence String
     * @param inOutSlotSet         Set
     * @param inPosition20         long
     */
    private void addTopTierPositionsForSlot(@NotNull String inPlfLabelOrSequence, @NotNull Set<String> inOutSlotSet, long inPosition20) {


        inOutSlotSet.add(inPlfLabelOrSequence + TBFR_TOP_POSITION);

        String slotStr = Long.toString(inPosition20);
        inOutSlotSet.add(inPlfLabelOrSequence + slotStr);


        // The top-tier positional form uses the same "T" letter as UPSP top, for example "1T2".
        inOutSlotSet.add(inPlfLabelOrSequence + TBFR_TOP_POSITION + slotStr);

    }


    /**
     * Get the isDoubleStacked for the RailCar.
     *
     * @return true if the RailCar has 2 tiers per platform, otherwise false
     * @throws BizViolation if Rail is configured incorrectly.
     */
    public boolean isDoubleStacked() throws BizViolation {
        RailcarDetails rcarDetails = getRcarRailcarDetails();
        long maxTiers = 0;
        if (rcarDetails != null) {
            maxTiers = rcarDetails.getRcdMaxTiersPerPlatform() == null ? 0 : rcarDetails.getRcdMaxTiersPerPlatform();

        }
        // A missing or zero tier count is a configuration error. Any other count except 2 reports
        // the car as not double stacked.
        if (maxTiers < 1) {
            throw BizViolation.create(RailPropertyKeys.RAILCAR_BADLY_DEFINED_TIERS_HIGH, null, getRcarId());
        }
        return maxTiers == 2L;
    }

    public boolean isNonDoubleStacked() throws BizViolation {
        return !isDoubleStacked();
    }

    public boolean isSinglePlatformCar() {
        Set rcarPlfs = getRcarPlatforms();
        return rcarPlfs != null && ( 1 == rcarPlfs.size());
    }

    private UserContext getUserContext() {
        return ContextHelper.getThreadUserContext();
    }

    /**
     *
     * Hook for any deletion checks on the derived rail car Entity
     * <p/>
     * A Railcar whose visit is attached to an inbound or outbound train visit cannot be deleted.
     * </p>
     *
     * @return - need to return:
     *           A null value means there are no violations found:
     *           Non-null return value indicates that a violation was detected.
     */
    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();
        // The visit is looked up by the railcar's ID. Deletion is blocked only while that visit is
        // attached to a train visit. The message names the inbound train visit when both are set.
        RailcarVisit rcarVisit = findRailcarVisit(getRcarId());
        if (rcarVisit == null) {
            return bv;
        }
        // A railcar without a visit, or with a visit on no train, keeps whatever
        // super.validateDeletion returned.
        if (rcarVisit.getRcarvTrainVisitInbound() != null || rcarVisit.getRcarvTrainVisitOutbound() != null) {
            TrainVisitDetails tvdtls = rcarVisit.getRcarvTrainVisitInbound() != null ? rcarVisit.getRcarvTrainVisitInbound() : rcarVisit.getRcarvTrainVisitOutbound();
            bv = BizViolation.create(RailPropertyKeys.RAILCAR_CANNOT_BE_DELETED_ATTACHED_TO_TRAIN_VISIT, bv, getRcarId(), tvdtls.getRvdtlsId());
        }
        return bv;
    }


    @Nullable
    public RailcarVisit findRailcarVisit(String inRcarId) {
       DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inRcarId));
        return (RailcarVisit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    public void setRailcarSection(RailcarSection inRailcarSection) {
        setRcarRailcarSection(inRailcarSection);
    }

    //The Logger
    private static final Logger LOGGER = Logger.getLogger(Railcar.class);
}
