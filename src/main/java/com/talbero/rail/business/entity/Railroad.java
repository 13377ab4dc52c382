package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 *  Represents the Railroad business entity
 */

public class Railroad extends RailroadHbr {

    private static final String GENRRID = "GEN_RR";
    private static final String GENRRNAME = "Generic rail road";



    /**
     * Every instance starts with the RAILROAD role, even when not built through createRailroad.
     */
    public Railroad() {
        setBzuRole(BizRoleEnum.RAILROAD);
    }

    /**
     * Finds a Railroad with the provided unique RailroadId. Returns null if a matching railroad cannot be found.
     * @param inRailroadId The Unique Id of the railroad
     * @return A Railroad object which matches the provided unique Id, null if no such object exists.
     */
    @Nullable
    public static Railroad findRailroadById(final String inRailroadId) {
        // Matches on id alone, without the role filter used in findRailroadProxyById.
        DomainQuery dq = QueryUtils.createDomainQuery("Railroad")
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ID, inRailroadId));

        return (Railroad) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    @Nullable
    public static Railroad findRailroadProxyById(final String inRailroadId) {
        DomainQuery dq = QueryUtils.createDomainQuery("Railroad")
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ID, inRailroadId))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.RAILROAD));

        // Fetches only primary keys and then loads by key, instead of reading the entity through
        // the query.
        Serializable[] bzuGkey = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if (bzuGkey == null || bzuGkey.length == 0) {
            return null;
        }
        // Exactly one match is needed. Two or more raise a non-unique-result failure carrying the
        // match count and the query.
        if (bzuGkey.length == 1) {
            return (Railroad) HibernateApi.getInstance().load(Railroad.class, bzuGkey[0]);
        }
        throw BizFailure.create(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, null, (long) bzuGkey.length, dq);
    }

    /**
     * Finds or creates the generic railroad.
     * @return the generic railroad
     */	
    public static Railroad findOrCreateGenericRailroad() {
        // Uses id GEN_RR and name "Generic rail road". The name is applied only if no railroad
        // with that id exists yet.
        return findOrCreateRailroad(GENRRID, GENRRNAME);
    }
    
    /**
     * Finds or creates a Railroad with the provided unique Id and name
     * If one already exists it will be returned unchanged.
     * Otherwise a new railroad will be created with the provided unique Id and name.
     * @param inRailroadId The unique id of the Railroad to find or create
     * @param inRailroadName The name for the railroad if it does not exist
     * @return A Railroad matching the unique Id provided
     */
    public static Railroad findOrCreateRailroad(final String inRailroadId, final String inRailroadName) {
        // An existing railroad is returned as is, and inRailroadName is used only when creating.
        // Lookup and create are separate steps.
        Railroad rr = findRailroadById(inRailroadId);
        if (rr == null) {
            rr = createRailroad(inRailroadId, inRailroadName);
        }
        return rr;
    }

    /**
     * Same as findOrCreateRailroad, but the lookup goes through findRailroadProxyById. A duplicate
     * id with the RAILROAD role throws here instead of returning one of them.
     */
    public static Railroad findOrCreateRailroadProxy(final String inRailroadId, final String inRailroadName) {
        Railroad rr = findRailroadProxyById(inRailroadId);
        if (rr == null) {
            rr = createRailroad(inRailroadId, inRailroadName);
        }
        return rr;
    }
    /**
     * Creates a new Railroad with the provided unique Id and name.
     * This method assumes that there is no existing Railroad for the provided unique Id.
     * @param inRailroadId The unique id of the Railroad to create
     * @param inRailroadName The name of the new Railroad
     * @return A new Railroad entity matching the provided Unique Id and name
     */
    public static Railroad createRailroad(final String inRailroadId, final String inRailroadName) {
        Railroad rr = new Railroad();
        rr.setBzuRole(BizRoleEnum.RAILROAD);
        rr.setBzuId(inRailroadId);
        rr.setBzuName(inRailroadName);
        HibernateApi.getInstance().save(rr);
        return rr;
    }
    

    /**
     * Uses bzu_gkey as the key.
     */
    public Object getRepAgentTableKey() {
        return getBzuGkey();
    }

    // Map application to db so we do not expose fields.
    public String getRrNotes() {
        // Notes live in the inherited bzuNotes field, so setRrNotes and setBzuNotes change the
        // same value.
        return super.getBzuNotes();
    }

    protected void setRrNotes(final String inRrNotes) {
        super.setBzuNotes(inRrNotes);
    }

    /**
     * Given a serializable object key value, return a reference to this entity.
     *
     * @param inPrimaryKey The serializable pk to hydrate from
     * @return The hydrated version of railroad.
     */
    public static Railroad hydrate(final Serializable inPrimaryKey) {
        return (Railroad) HibernateApi.getInstance().load(Railroad.class, inPrimaryKey);
    }

}
