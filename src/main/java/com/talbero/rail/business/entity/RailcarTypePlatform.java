package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a relationship between a Rail car Type and one of its Platforms.
 */
public class RailcarTypePlatform extends RailcarTypePlatformHbr {

    // ----------------------------------------------------------------------------------
    // Methods

    /**
     * Finds or creates a RailcarTypePlatform for the given railcar type and sequence number.
     * The sequence number is used to check whether the platform already exists.
     *
     * @param inRailcarType
     * @param inLabel         Label of this platform, used when it has to be created.
     * @param inPlatformSeq   Sequence number of the platform on the railcar type.
     * @return the existing or newly created platform
     */
    public static RailcarTypePlatform findOrCreateRailcarTypePlatform(RailcarType inRailcarType, String inLabel, Long inPlatformSeq) {
        // The lookup matches on sequence within the railcar type only. An existing platform is
        // returned even when its label differs from inLabel.
        RailcarTypePlatform platform = findRailcarTypePlatform(inPlatformSeq, inRailcarType);

        if (platform == null) {
            platform = createRailcarTypePlatform(inRailcarType, inLabel, inPlatformSeq);
        }

        return platform;
    }

    /**
     * Creates and saves a RailcarTypePlatform for the given parent, with the given label
     * and sequence number on its platform details.
     *
     * @param inRailcarType
     * @param inLabel
     * @param inPlatformSeq
     * @return the new platform
     */
    public static RailcarTypePlatform createRailcarTypePlatform(RailcarType inRailcarType, String inLabel, Long inPlatformSeq) {
        // The railcar type is set before the details so that updateRcartyplfRailcarPlatformDetails
        // can stamp the parent's changed date and changer. Nothing here checks whether a platform
        // with this sequence already exists.
        RailcarTypePlatform platform = new RailcarTypePlatform();
        platform.setRcartyplfRailcarType(inRailcarType);
        RailcarPlatformDetails rcpDetails = new RailcarPlatformDetails();
        rcpDetails.setPlfdLabel(inLabel);
        rcpDetails.setPlfdSequence(inPlatformSeq);
        platform.updateRcartyplfRailcarPlatformDetails(rcpDetails);
        HibernateApi.getInstance().save(platform);

        return platform;
    }

    /**
     * Same as the labelled variant, but the label is taken from the sequence, e.g. sequence 3
     * gives label "3", and the three flags are stored as given. inPlatformSeq must not be null,
     * since its toString supplies the label.
     */
    public static RailcarTypePlatform createRailcarTypePlatform(RailcarType inRcarType, Long inPlatformSeq, Boolean inAllow20s, Boolean inAllow40s, Boolean inAllow45s) {
        RailcarTypePlatform platform = new RailcarTypePlatform();
        platform.setRcartyplfRailcarType(inRcarType);
        RailcarPlatformDetails rcpDetails = new RailcarPlatformDetails();
        rcpDetails.setPlfdSequence(inPlatformSeq);
        rcpDetails.setPlfdLabel(inPlatformSeq.toString()); // Sensible default. Things need to be unique.
        rcpDetails.setPlfdIsLower20(inAllow20s);
        rcpDetails.setPlfdIsLower40(inAllow40s);
        rcpDetails.setPlfdIsLower45(inAllow45s);
        platform.updateRcartyplfRailcarPlatformDetails(rcpDetails);
        HibernateApi.getInstance().save(platform);
        return platform;
    }

    /**
     * Make sure we don't breach the limited number of platforms that are allowed,
     * that the labels are unique, and that the sequence numbers are unique.
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation violations = super.validateChanges(inChanges);
        RailcarType railcarType = this.getRcartyplfRailcarType();
        Set platforms = railcarType.getRcartypPlatforms();
        FieldChange platformFieldChange = inChanges.getFieldChange(RailField.RCARTYPLF_RAILCAR_PLATFORM_DETAILS);
        if (platforms == null || platformFieldChange == null) {
            return violations;
        }

        // The limit of five applies only when the details are set for the first time, with no
        // prior value. Editing an existing platform on a full railcar type is still allowed.
        if (platforms.size() >= 5 && platformFieldChange.getPriorValue() == null)  {
            violations = BizViolation.create(RailPropertyKeys.RAIL__CAR_TYPE_PLATFORM_LIMIT, null);
            return violations;
        }

        // A change that clears the details skips both uniqueness checks.
        RailcarPlatformDetails railcarPlatformDetails = (RailcarPlatformDetails) platformFieldChange.getNewValue();
        if (railcarPlatformDetails == null){
            return violations;
        }

        // Make sure the label is unique
        String label = railcarPlatformDetails.getPlfdLabel();
        Iterator rcarIter = platforms.iterator();
        RailcarTypePlatform railcarTypePlatform;
        // For a platform not yet saved this gkey is null, so every existing platform is compared
        // against it.
        Serializable ourGKey = getRcartyplfGkey();
        while (rcarIter.hasNext()) {
            railcarTypePlatform = (RailcarTypePlatform) rcarIter.next();
            // validate if there's anyone else with this label that isn't our guy.
            if (!railcarTypePlatform.getRcartyplfGkey().equals(ourGKey)) {
                if (label.equals(railcarTypePlatform.getRcartyplfRailcarPlatformDetails().getPlfdLabel())) {
                    violations = BizViolation.create(RailPropertyKeys.RAIL__CAR_TYPE_UNIQUE_PLATFORM_LABEL, null);
                    break;
                }
            }
        }

        // Make sure the sequence number is not used by any other platform.
        final Long sequenceNbr = railcarPlatformDetails.getPlfdSequence();
        // Same scan as for labels. Sequences are compared as long values, so two distinct Long
        // objects holding the same number count as a clash.
        rcarIter = platforms.iterator();
        while (rcarIter.hasNext()) {
            railcarTypePlatform = (RailcarTypePlatform) rcarIter.next();
            if (!railcarTypePlatform.getRcartyplfGkey().equals(ourGKey)) {
                if (sequenceNbr.longValue() == railcarTypePlatform.getRcartyplfRailcarPlatformDetails().getPlfdSequence().longValue()) {
                    violations = BizViolation.create(RailPropertyKeys.RAIL__CAR_TYPE_UNIQUE_SEQUENCE_NUMBER, null);
                    break;
                }
            }
        }

        return violations;
    }

    /**
     * Queries the database to see if there is a RailcarTypePlatform for the provided RailcarType and Sequence number.
     *
     * @param inSequence Sequence number of the platform
     * @param inRailcarType Railcar Type we're looking for a Platform for
     * @return RailcarTypePlatform if it already exists, or null.
     */
    @Nullable
    public static RailcarTypePlatform findRailcarTypePlatform(Long inSequence, RailcarType inRailcarType) {
        // Both predicates are needed because a sequence is unique only within one railcar type.
        DomainQuery dq = QueryUtils.createDomainQuery("RailcarTypePlatform")
                .addDqPredicate(PredicateFactory.eq(RailCompoundField.RCARTYP_PLF_SEQUENCE, inSequence))
                .addDqPredicate(PredicateFactory.eq(RailField.RCARTYPLF_RAILCAR_TYPE, inRailcarType.getRcartypGkey()));
        try {
            return (RailcarTypePlatform) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        } catch (Exception e) {
            // Any exception from the lookup is logged and passed on to the caller, so
            // findOrCreateRailcarTypePlatform does not create a new platform.
            LOGGER.error("exception in findRailcarTypePlatform: " + e);
            throw new IllegalStateException("exception in findRailcarTypePlatform", e);
        }
    }

    // ----------------------------------------------------------------------------------
    // Overrides

    /**
     * Performs checks to see whether the given RailcarTypePlatform can be deleted.  In particular:
     * <OL>
     * <LI>Checks if other platform exists with digit higher.
     * <br/>Example- If we are trying to delete 2, verifies if 3, 4 or 5 platform exists.
     *     If 3, 4, or 5 exists, deletion of 2 is not allowed
     * </LI>
     * </OL>
     */
    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();
        try {
            // Only a higher sequence blocks deletion. With platforms 1, 2 and 3, platform 3 can be
            // deleted but 1 and 2 cannot. The violation is chained onto any from the superclass
            // rather than replacing it.
            verifyIfOtherPlatformsExistsWithGreaterSeq();
        } catch (BizViolation inBizViolation) {
            bv = inBizViolation.appendToChain(bv);
        }
        return bv;
    }

    /**
     * verifies if other platforms exists with a sequence number greater than the current platform's
     */
    private void verifyIfOtherPlatformsExistsWithGreaterSeq() throws BizViolation {
        final Long currentPlfSeq = this.getRcartyplfRailcarPlatformDetails().getPlfdSequence();
        final RailcarType rcarType = this.getRcartyplfRailcarType();
        final Set<RailcarTypePlatform> rcarTypePlfs = rcarType.getRcartypPlatforms();
        // This platform stays in the parent's set; its own sequence is never greater than itself.
        for (RailcarTypePlatform rcarTypePlf : rcarTypePlfs) {
            final Long plfSeq = rcarTypePlf.getRcartyplfRailcarPlatformDetails().getPlfdSequence();
            // Unboxed comparison, so every platform's sequence must be non-null here.
            if (plfSeq > currentPlfSeq) {
                throw BizViolation.create(RailPropertyKeys.PLF_DELETE_FAILED_OTHER_PLF_EXISTS, null, currentPlfSeq);
            }

        }
    }

    //---------------------------------------------------------------
    // Basic Editing & Support Methods

    public static RailcarTypePlatform hydrate(@NotNull Serializable inRcarTypePlfGkey) {
        return (RailcarTypePlatform) HibernateApi.getInstance().load(RailcarTypePlatform.class, inRcarTypePlfGkey);
    }

    public void updateRcartyplfRailcarPlatformDetails(RailcarPlatformDetails inRcartyplfRailcarPlatformDetails) {
        // Editing a platform's details counts as a change to its railcar type, so the parent's
        // changed date and changer are stamped. When a parent is set, a thread user context must
        // be present. With no parent, only the details are set.
        RailcarType rcarType = getRcartyplfRailcarType();
        UserContext userContext = ContextHelper.getThreadUserContext();
        if (rcarType != null){
            rcarType.setRcartypChanged(new Date());
            rcarType.setRcartypChanger(userContext.getUserId());
        }
        super.setRcartyplfRailcarPlatformDetails(inRcartyplfRailcarPlatformDetails);
    }

    // ------------------------------------------------
    // Debug Member Data
    private static final Logger LOGGER = Logger.getLogger(RailcarTypePlatform.class);
}
