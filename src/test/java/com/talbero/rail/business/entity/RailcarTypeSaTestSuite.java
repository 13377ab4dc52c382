package com.talbero.rail.business.entity;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test class
 *
 */
public class RailcarTypeSaTestSuite extends BaseFullRailTestCase {

    public RailcarTypeSaTestSuite(String inS) {
        super(inS);
    }

    public RailcarTypeSaTestSuite() {
        super("RailcarTypeSaTestSuite");
    }


    public static Test suite() {
        return new TestSuite(RailcarTypeSaTestSuite.class);
    }


    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }


    /**
     * in Yard1111 creates an RCT; in Yard2111 creates the same RCT; validates that both have the expected id
     */
    public void testCreateRailcarTypeInTwoScopes() {
        final String RCAR_TYPE_ID = "TESTRCT";

        purgeRailcarType(RCAR_TYPE_ID);
        purgeRailcarType(RCAR_TYPE_ID);

        startHibernateAtYard1111();

        RailcarType rcatType1 = RailcarType.findOrCreateRailcarType(RCAR_TYPE_ID);
        assertEquals(RCAR_TYPE_ID, rcatType1.getRcartypId());
        endHibernate();

        startHibernateAtYard2111();

        // The second lookup runs in a new session at another yard and must still yield a type with
        // the same id.
        RailcarType rcarType2 = RailcarType.findOrCreateRailcarType(RCAR_TYPE_ID);
        assertEquals(RCAR_TYPE_ID, rcarType2.getRcartypId());
        endHibernate();

    }


    /**
     * 1. create an RCT in Yard1111; create 2 RCPLFs in Yard1111; Try to delete the 1st RCPLF - it should fail
     *    because another platform with a greater sequence exists.
     * 2. Delete the 2nd RCPLF.     It should not fail for that reason.
     * 3. Delete it again.           It should not fail for that reason.
     * 4. Delete the 1st RCPLF.     It should not fail for that reason.
     *    Finally the RCT should have no platforms left.
     */
    public void testDeleteRailcarTypePlatform() {
        final String RCAR_TYPE_ID = "TESTRCT007";

        purgeRailcarType(RCAR_TYPE_ID);

        startHibernateAtYard1111();

        RailcarType rcarType = RailcarType.findOrCreateRailcarType(RCAR_TYPE_ID);
        Serializable rcarTypeGkey = rcarType.getRcartypGkey();

        // Sequences 1 and 2 sit under one type, so platform 1 cannot be deleted while platform 2
        // exists.
        RailcarTypePlatform rcarTypePlf1 = RailcarTypePlatform.findOrCreateRailcarTypePlatform(rcarType, "A", 1L);
        RailcarTypePlatform rcarTypePlf2 = RailcarTypePlatform.findOrCreateRailcarTypePlatform(rcarType, "B", 2L);
        endHibernate();

        // These deletes go through the biz delegate with a yard user context, after the session
        // that created the platforms has ended.
        BizResponse br = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "RailcarTypePlatform", rcarTypePlf1.getPrimaryKey());
        assertResponseFailed(br, RailPropertyKeys.PLF_DELETE_FAILED_OTHER_PLF_EXISTS);


        br = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "RailcarTypePlatform", rcarTypePlf2.getPrimaryKey());
        assertFalse(br.containsMessage(RailPropertyKeys.PLF_DELETE_FAILED_OTHER_PLF_EXISTS));


        // Deleting platform 2 a second time only asserts that the sequence violation is absent.
        // The response may still fail for other reasons.
        br = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "RailcarTypePlatform", rcarTypePlf2.getPrimaryKey());
        assertFalse(br.containsMessage(RailPropertyKeys.PLF_DELETE_FAILED_OTHER_PLF_EXISTS));


        // With platform 2 gone, platform 1 has no higher sequence above it, so its delete must not
        // raise that violation.
        br = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "RailcarTypePlatform", rcarTypePlf1.getPrimaryKey());
        assertFalse(br.containsMessage(RailPropertyKeys.PLF_DELETE_FAILED_OTHER_PLF_EXISTS));


        startHibernateAtYard1111();

        // The type is reloaded by gkey in a new session before its platform set is checked.
        rcarType = RailcarType.hydrate(rcarTypeGkey);
        assertTrue(rcarType.getRcartypPlatforms().isEmpty());

        endHibernate();
    }


    /**
     * Creates a Railcar and RCT; checks via the API that the given RAIL ID gets the connected RCT.
     */
    public void testGetRailcarTypeGKeyFromRailcarId() {
        final String RCAR_ID = "CR0824010";
        final String RCAR_TYPE_ID = "TYP0824010";

        // The railcar type is created before the session below is opened.
        Serializable rcarTemplateTypeGkey = findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

        startHibernateAtYard1111();
        RailcarType rcarType = RailcarType.hydrate(rcarTemplateTypeGkey);
        assertNotNull(rcarType);
        Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, getTestRailRoad());
        assertNotNull(rcar);
        RailcarType railcarTemplateType = rcar.getRcarRailcarTemplateType();
        assertNotNull(railcarTemplateType);
        // The gkey is replaced by the one the railcar references, so the API result is compared
        // with the railcar's actual template type.
        rcarTemplateTypeGkey = railcarTemplateType.getRcartypGkey();
        assertNotNull(rcarTemplateTypeGkey);
        endHibernate();

        UserContext testUser = getTestUserContextAtYrd1111();
        BizRequest request = new BizRequest(testUser);
        // The API takes the railcar id keyed by the field's string name.
        request.setParameter(RailField.RCAR_ID.toString(), RCAR_ID);

        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeGKeyFromRailcarId");
        QueryResult result = response.getQueryResult();
        // Only the first row of the result is read.
        ValueHolder valueHolder = result.getValueHolder(0);
        Serializable apiRailcarTypeGkey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
        assertNotNull(apiRailcarTypeGkey);
        assertEquals(rcarTemplateTypeGkey, apiRailcarTypeGkey);
    }


    /**
     * check RCT Id looked up from a GKey (via the API)
     */
    public void testGetRailcarTypeIdFromRailcarTypeGkey() {
        final String RCAR_TYPE_ID = "TYP0824020";
        Serializable rcarTemplateTypeGkey = findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

        UserContext testUser = getTestUserContextAtYrd1111();
        BizRequest request = new BizRequest(testUser);
        request.setParameter(RailField.RCARTYP_GKEY.toString(), rcarTemplateTypeGkey);

        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeIdFromRailcarGKey");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        String railcarTypeId = (String) valueHolder.getFieldValue(RailField.RCARTYP_ID);
        assertNotNull(railcarTypeId);
        assertTrue(RCAR_TYPE_ID.equals(railcarTypeId));
    }


    /**
     * default RCT is initially null; check that a default RCT Id can be set via the API and read back; check that
     *     default can be reset (to null is OK).
     */
    public void testGetDefaultRailcarType() {
        final String RCAR_TYPE_ID = "TYP0824030";
        String defaultRcarTypeId;

        defaultRcarTypeId =getDefaultRailcarTypeId();
        // Precondition: no default railcar type is configured when this test starts.
        assertNull(defaultRcarTypeId);


        // create one
        startHibernateAtYard1111();
        findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);
        endHibernate();

        // now check default
        setDefaultRailcarTypeId(RCAR_TYPE_ID);
        defaultRcarTypeId = getDefaultRailcarTypeId();
        assertNotNull(defaultRcarTypeId);
        assertEquals(RCAR_TYPE_ID, defaultRcarTypeId);

        // The default is reset to null at the end so later runs see the same starting state.
        setDefaultRailcarTypeId(null);
        defaultRcarTypeId = getDefaultRailcarTypeId();
        assertNull(defaultRcarTypeId);
    }


    // TEST HELPERS


    /**
     * Gets the configured default RCT ID
     */
    private String getDefaultRailcarTypeId() {
        UserContext testUser = getTestUserContextAtYrd1111();
        BizRequest request = new BizRequest(testUser);

        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeId");
        QueryResult result = response.getQueryResult();
        ValueHolder valueHolder = result.getValueHolder(0);
        return (String) valueHolder.getFieldValue(RailField.RCARTYP_ID);
    }


    /**
     * configures the default RCT ID
     */
    private void setDefaultRailcarTypeId(String inNewDefaultId) {
        UserContext testUser = getTestUserContextAtYrd1111();
        BizRequest request = new BizRequest(testUser);
        request.setParameter(RailField.RCARTYP_ID.toString(), inNewDefaultId);

        BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedSetDefaultRailcarTypeById");
        assertNotNull(response);
        // A failed request fails the calling test here rather than later at the read-back.
        assertFalse(response.hasRequestFailed());
    }
}
