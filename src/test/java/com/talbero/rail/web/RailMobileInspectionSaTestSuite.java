/*
 * JUnit 3 suite that checks rail mobile inspection pieces through the beans of a standalone
 * request context. The tests cover three things: the more-damages action copying damage fields
 * into a second variform, action lookup in the inspection workflow, and reading container digits.
 * setUp builds the context, fetches the form populator and units finder beans, and gives the
 * populator a value convertor that reports a non-Tek browser. Each test builds its own program
 * data map, keyed by variform id, so tests share no field data.
 */
package com.talbero.rail.web;

import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.JSFManager;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RailMobileInspectionSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Built fresh in each setUp; the inner convertor classes and getRequestContext read it.
     */
    private WebRequestContext            _rc;
    private IRailMobileInspectionFormPopulator       _mobileFormPopulator;
    /**
     * Units finder bean; testUnitDigits is the one test that uses it.
     */
    private RailUnitsFinderAction               _yufa;

    public RailMobileInspectionSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(RailMobileInspectionSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Overrides getUserContext so that work done through this context uses the test case's
        // user context from getTestUserContextAtYrd1111.
        _rc = new StandAloneTestWebRequestContext("admin") {
            @Override
            public UserContext getUserContext() {
                return RailMobileInspectionSaTestSuite.this.getTestUserContextAtYrd1111();
            }
        };

        _mobileFormPopulator = (IRailMobileInspectionFormPopulator) _rc.getBean("railMobileInspectionFormPopulator");
        // WindowsBrowserValueConvertor passes false to TestValueConvertor, so isTekBrowser reports
        // false for the populator.
        _mobileFormPopulator.setValueConvertor(new WindowsBrowserValueConvertor());

        _yufa  = (RailUnitsFinderAction) _rc.getBean("railUnitsFinderAction");
    }

    /**
     * Tests MoreDamageAction and utility methods
     */
    public void testMoreDamagesAction() {
        RailMoreDamagesAction mda = (RailMoreDamagesAction) _rc.getBean("railMoreDamagesAction");

        // Program data starts with one variform, MRI003, whose S1 severity is MAJOR.
        String damageDetailPage = "MRI003";
        List<String> variformList = new ArrayList<String>();
        variformList.add(damageDetailPage);

        FieldChanges damages = new FieldChanges();
        damages.setFieldChange(RailMobileGuiMetafield.MR_DAMAGE_S1, EqDamageSeverityEnum.MAJOR);
        Map<String, FieldChanges> damagesData = new HashMap<String, FieldChanges>();
        damagesData.put(damageDetailPage, damages);

        // Confirms the map holds only the original variform before the button press.
        assertEquals(1, damagesData.size());

        // Press button to enter more damages (ignore the result)
        mda.executeAction(_rc, damageDetailPage, variformList, damagesData, "mrContainerDamageMore");

        // The button press must add exactly one entry: the variform whose id
        // getMoreDamagesVariformId derives from "MRI003".
        assertEquals(2, damagesData.size());

        FieldChanges moreDamages = damagesData.get(RailMoreDamagesAction.getMoreDamagesVariformId(damageDetailPage));
        assertNotNull(moreDamages);

        // The added variform must carry the same MAJOR value for S1 that was entered on MRI003.
        assertEquals(EqDamageSeverityEnum.MAJOR, moreDamages.getFieldChange(RailMobileGuiMetafield.MR_DAMAGE_S1).getNewValue());

        // Test utility methods
        damages.removeFieldChange(RailMobileGuiMetafield.MR_DAMAGE_S1);
        // After S1 is removed from the MRI003 changes, the more-damages form must still hold it,
        // so the two forms keep separate field changes.
        moreDamages = damagesData.get(RailMoreDamagesAction.getMoreDamagesVariformId(damageDetailPage));
        assertTrue(moreDamages.hasFieldChange(RailMobileGuiMetafield.MR_DAMAGE_S1));
        assertEquals(EqDamageSeverityEnum.MAJOR, moreDamages.getFieldChange(RailMobileGuiMetafield.MR_DAMAGE_S1).getNewValue());
    }

    /** 
     * Tests MoreDamageAction and utility methods
     */
    public void testNewMoreDamagesAction() {
        RailMoreDamagesAction mda = (RailMoreDamagesAction) _rc.getBean("railMoreDamagesAction");

        // Same checks as the test above, for the MRI016 form with new damage T1 set to "01" and
        // the "mrNewContainerDamageMore" button.
        String damageDetailPage = "MRI016";
        List<String> variformList = new ArrayList<String>();
        variformList.add(damageDetailPage);

        FieldChanges damages = new FieldChanges();
        damages.setFieldChange(RailMobileGuiMetafield.MR_NEW_DAMAGE_T1, "01");
        Map<String, FieldChanges> damagesData = new HashMap<String, FieldChanges>();
        damagesData.put(damageDetailPage, damages);

        assertEquals(1, damagesData.size());

        // Press button to enter more damages (ignore the result)
        mda.executeAction(_rc, damageDetailPage, variformList, damagesData, "mrNewContainerDamageMore");

        // One entry in, two entries out, as with MRI003.
        assertEquals(2, damagesData.size());

        FieldChanges moreDamages = damagesData.get(RailMoreDamagesAction.getMoreDamagesVariformId(damageDetailPage));
        assertNotNull(moreDamages);

        assertEquals("01", (Object) moreDamages.getFieldChange(RailMobileGuiMetafield.MR_NEW_DAMAGE_T1).getNewValue());

        // Test utility methods
        damages.removeFieldChange(RailMobileGuiMetafield.MR_NEW_DAMAGE_T1);
        // Removing T1 from MRI016 must leave the copy in the more-damages form unchanged.
        moreDamages = damagesData.get(RailMoreDamagesAction.getMoreDamagesVariformId(damageDetailPage));
        assertTrue(moreDamages.hasFieldChange(RailMobileGuiMetafield.MR_NEW_DAMAGE_T1));
        assertEquals("01", (Object) moreDamages.getFieldChange(RailMobileGuiMetafield.MR_NEW_DAMAGE_T1).getNewValue());
    }


    /**
     * Tests retrieval of action from workflow
     */
    public void testWorkFlow() {
        // The workflow's map is replaced by four mock actions keyed "one", "two", "Source" and
        // "MRI001"; each mock returns its own key, so the return value shows which entry was
        // found.
        IMobleActionsWorkFlow workFlow = (IMobleActionsWorkFlow) _rc.getBean("railMobileInspectionWorkFlow");
        final String TEST_VARIFORM_ID = "MRI001";
        final String SRC_BUTTON_ID = "Source";

        Map<String, IMobileAction> testFlow = new HashMap<String, IMobileAction>();
        testFlow.put("one", new MockMobileAction("one"));
        testFlow.put("two", new MockMobileAction("two"));
        testFlow.put(SRC_BUTTON_ID, new MockMobileAction(SRC_BUTTON_ID));
        testFlow.put(TEST_VARIFORM_ID, new MockMobileAction(TEST_VARIFORM_ID));

        workFlow.setWorkFlow(testFlow);

        // test retreiving action by variform id.  Note the MockMobileAction returns
        // an instance of bizResponse that has an object set.
        List<String> variformList = new ArrayList<String>();
        variformList.add(TEST_VARIFORM_ID);
        // With MRI001 in the variform list and a null button id, lookup is expected to find the
        // action keyed by the variform id.
        MockMobileAction actionForVariform = (MockMobileAction) workFlow.getAction(getRequestContext(), "one", variformList, null, null);
        assertNotNull("failed to find action for variform key", actionForVariform);
        BizResponse response = (BizResponse) actionForVariform.executeAction(getRequestContext(), "one", variformList, null, null);
        // MockMobileAction always returns a response, so the return value check below runs each
        // time.
        if (response != null) {
            assertEquals(TEST_VARIFORM_ID, (Object) response.getReturnValue());
        }

        // test retrieving action by source button id
        actionForVariform = (MockMobileAction) workFlow.getAction(getRequestContext(), "one", variformList, null , SRC_BUTTON_ID);
        // Passing "Source" as the button id must find the action stored under that key.
        assertNotNull("failed to find action for source button key", actionForVariform);
        response = (BizResponse) actionForVariform.executeAction(getRequestContext(), "one", variformList, null, SRC_BUTTON_ID);
        if (response != null) {
            assertEquals(SRC_BUTTON_ID, (Object) response.getReturnValue());
        }

        // test retrieving action by actionName, if there is a variform key, the actionName is ignored.
        actionForVariform = (MockMobileAction)workFlow.getAction(getRequestContext(), "one", new ArrayList<String>(), null , null);
        // With an empty variform list and a null button, the lookup can match only the page id
        // "one", and the mock it finds returns "one".
        assertNotNull("failed to find action for source button key", actionForVariform);
        response = (BizResponse) actionForVariform.executeAction(getRequestContext(), "one", variformList, null, SRC_BUTTON_ID);
        if (response != null) {
            assertEquals("one", (Object) response.getReturnValue());
        }
    }


    public void testUnitDigits() {
        // A container number entered on MRI001 is expected to come back from getUnitDigits
        // unchanged, all eleven characters.
        String ctrId = "IOYU1234001";
        assertEquals("wrong value for container nbr", ctrId, _yufa.getUnitDigits(enterContainerNbrInMYI001(ctrId)));
    }

    /**
     * Builds program data with a single variform, MRI001, holding only the container id field.
     */
    private Map<String, FieldChanges> enterContainerNbrInMYI001(String inCtrId) {
        Map<String, FieldChanges> programData = new HashMap<String, FieldChanges>();

        FieldChanges formMYI001Chngs = new FieldChanges();
        formMYI001Chngs.setFieldChange(RailMobileGuiMetafield.MR_CONTAINER_I_D, inCtrId);
        programData.put("MRI001", formMYI001Chngs);

        return programData;
    }

    /**
     * MockMobileAction class
     */
    private static class MockMobileAction implements IMobileAction {

        /**
         * Key this mock was stored under; it is echoed back as the response's return value.
         */
        private String _actionName;

        MockMobileAction(String inActionName) {
            _actionName = inActionName;
        }

        @Override
        public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
            BizResponse response = new BizResponse();
            response.setReturnValue(_actionName);
            return response;
        }

    }

    /**
     * An inner, non-static class so getLovValues can reach the suite's _rc field.
     */
    private class TestValueConvertor extends DefaultMobileValueConvertor {

        private boolean _isTekBrowser;

        TestValueConvertor(boolean inIsTekBrowser) {
            _isTekBrowser = inIsTekBrowser;
        }


        // returns the lov value labels in an collection
        public Collection<LovValue> getLovValues(LovKey inLovKey, String inMetafieldId) {
            // List-of-values entries are looked up through the context's JSFManager bean, using
            // the key string and the metafield id.
            JSFManager jsfManager = (JSFManager) _rc.getBean("JSFManager");
            return jsfManager.getLovValues(_rc, inLovKey.getKey(), inMetafieldId);
        }


        /**
         * Fixed at construction; WindowsBrowserValueConvertor passes false.
         */
        public boolean isTekBrowser() {
            return _isTekBrowser;
        }
    }


    private class WindowsBrowserValueConvertor extends TestValueConvertor {

        WindowsBrowserValueConvertor() {
            super(false);
        }
    }

	private WebRequestContext getRequestContext() {
		return _rc;
	}

	/**
	 * Created with each test instance under the name "MobileRailInspectionProgram".
	 */
	private UnitUfvSaTestSuite _ufvTestSuite  = new UnitUfvSaTestSuite("MobileRailInspectionProgram");

}
