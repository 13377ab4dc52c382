/*
 * JUnit tests for railroad SNX import and export, and for length limits on railroad creation, run
 * against yard 1111. setUp creates the ARP agent that the imported fixture's agent representation
 * is checked against. testSnxRailroadImport deletes any earlier RAL railroad, imports an XML
 * fixture, logs its export and checks its values field by field. Two more tests build random
 * railroads and pass them, with a BzuId predicate, to the base class's import checks. The last
 * test creates railroads from strings of chosen lengths and asserts which calls fail validation.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.AgentRepresentation;
import com.talbero.argo.business.reference.ContactInfo;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;

import java.io.Serializable;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Unit test for SNX import/export of Railroad.
 *
 */

public class SnxRailroadSaTestSuite extends BaseArgoTestCase {

    public SnxRailroadSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Collects the public test methods of this class for the JUnit 3 runner.
     */
    public static Test suite() {
        return new TestSuite(SnxRailroadSaTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
        // The agent is created in its own session, which is ended before the test method begins.
        startHibernateAtYard1111();
        //Before any test running , creating an agent with 'ARP' AgentRepresentation, as the same will be pre reqiuisite for test case 'testSnxRailroadImport()'
        Agent.findOrCreateAgent("ARP");
        endHibernate();
        // Framework logging is set to WARN for each test, and tearDown sets it to ERROR
        // afterwards.
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }


    public void testSnxRailroadImport() {
        final String id = "RAL";
        //deleting the same by lookUp in order to avoid the previous existing entity.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Railroad rr = Railroad.findRailroadById("RAL");
                ArgoUtils.carefulDelete(rr);
            }
        });
        //Before running testImport, the test fixture for testImport() will be passed to the xml to create Railroad entity.
        importSnxFromFile("snxTestRailroad01.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        Railroad rr = Railroad.findRailroadById("RAL");
        assertNotNull(rr);
        // The export only writes the XML to the log; the assertions come from
        // verifyRailroadValues.
        exportRailroad(rr);
        verifyRailroadValues(rr);
        endHibernate();
    }

    public void testSnxRailroadWithAllProperties() {
        startHibernateAtYard1111();
        // Country, state, roles and credit status are pinned to fixed values, and the two group
        // fields get RandomEntity.NULL_VALUE; RandomEntity fills in the other properties.
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(ArgoRefField.CTCT_COUNTRY, RefCountry.findCountry("US"));
        changes.setFieldChange(ArgoRefField.CTCT_STATE, RefState.findState("US", "CA"));
        changes.setFieldChange(ArgoRefField.BIZU_ROLE, BizRoleEnum.RAILROAD);
        changes.setFieldChange(ArgoRefField.BZU_ROLE, BizRoleEnum.RAILROAD);
        changes.setFieldChange(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.CASH);
        changes.setFieldChange(ArgoRefField.BZU_BIZGRP_BIZ_UNIT, RandomEntity.NULL_VALUE);
        changes.setFieldChange(ArgoRefField.BZU_GRP_SET, RandomEntity.NULL_VALUE);
        Entity entity = new RandomEntity(changes, true).getEntityWithMaxChanges("Railroad");
        Railroad rr = (Railroad) entity;
        assertNotNull(rr);
        // Matching on BzuId is how the base-class check is told which railroad to compare.
        PredicateIntf predicate = PredicateFactory.conjunction().add(PredicateFactory.eq(ArgoRefField.BZU_ID, rr.getBzuId()));
        verifySnxImportWithAllProperties(rr, predicate);
        endHibernate();
    }

    public void testSnxRailroadWithMinProperties() {
        startHibernateAtYard1111();
        // Minimal random railroad; it is located by the same BzuId predicate as in the
        // all-properties test.
        Entity entity = new RandomEntity().getEntityWithMinChanges("Railroad");
        Railroad rr = (Railroad) entity;
        assertNotNull(rr);
        PredicateIntf predicate = PredicateFactory.conjunction().add(PredicateFactory.eq(ArgoRefField.BZU_ID, rr.getBzuId()));
        verifySnxImportWithMinProperties(rr, predicate);
        endHibernate();
    }


    private void verifyRailroadValues(Railroad inRr) {
        // The expected values must match the contents of snxTestRailroad01.xml, so changing the
        // fixture means changing these.
        assertEquals("wrong value for BzuName", "rrname2", inRr.getBzuName());
        assertEquals("wrong value for  CreditStatus", CreditStatusEnum.CASH, inRr.getBzuCreditStatus());
        assertTrue("wrong value for IsEqOperator", inRr.getBzuIsEqOperator());
        assertTrue("wrong value for IsEqOwner", inRr.getBzuIsEqOwner());
        assertEquals("wrong value for rr Notes", "RR SAMPLE RELEASE NOTES", inRr.getBzuNotes());
        ContactInfo ctct = inRr.getBzuCtct();
        // Contact details are checked only when the import produced a contact; a missing contact
        // passes without assertion.
        if (ctct != null) {
            verifyContactInfoValues(ctct);
        }
        // ARP is the agent created in setUp. The representation is found by pairing that agent
        // with the imported railroad.
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit.findScopedBizUnit("ARP", BizRoleEnum.
                AGENT));
        AgentRepresentation ar = AgentRepresentation.find(agent, inRr);
        verifyAgentRepresentationValues(ar);
    }

    public void testRailroadIdNameMaxCharacters() {

        // 176 characters, made of two copies of ID80Above.
        final String ID100Above = "11111111112222222222333333333344444444445555555555666666666677777777778888888888QRSTUVWX11111111112222222222333333333344444444445555555555666666666677777777778888888888QRSTUVWX";
        assertTrue(ID100Above.length() > 100);
        final String ID100 = "0000000000111111111122222222223333333333444444444455555555556666666666777777777788888888889999999999";
        assertTrue(ID100.length() == 100);
        final String ID80Above = "11111111112222222222333333333344444444445555555555666666666677777777778888888888QRSTUVWX";
        assertTrue(ID80Above.length() > 80);
        // ID100 has 100 characters, ID80Above 88, ID80 80 and ID60 68; the asserts catch any edit
        // that changes these lengths.
        final String ID80 = "11111111112222222222333333333344444444445555555555666666666677777777778888888888";
        assertTrue(ID80.length() == 80);
        final String ID60 = "111111111122222222223333333333444444444455555555556666666666QRSTUVWX";
        assertTrue(ID60.length() > 60);
        assertTrue(ID60.length() < 80);

        final String[] ids = new String[]{ID100Above, ID100, ID80Above, ID80, ID60};

        // Deletes railroads left by earlier runs under all five strings, so each create below
        // starts from nothing.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                for (String id : ids) {
                    Railroad railroad = (Railroad) ScopedBizUnit.findScopedBizUnit(id, BizRoleEnum.RAILROAD);
                    ArgoUtils.carefulDelete(railroad);
                }
            }
        });

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // 100 and 80 characters, both at the limit, expected to pass.
                Railroad.findOrCreateRailroad(ID100, ID80);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The first argument grows to 176 characters while the second stays at 80, so the
                // failure is due to the first.
                Railroad.findOrCreateRailroad(ID100Above, ID80);
            }
        });
        assertResponseFailed(mc, AllOtherFrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG);

        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // 80 and 68 characters, both under the limits, expected to pass.
                Railroad.findOrCreateRailroad(ID80, ID60);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Same first argument as the previous call with an 80-character second argument,
                // still expected to pass.
                Railroad.findOrCreateRailroad(ID80, ID80);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Both are 88 characters. Since a 100-character first argument passed above, the
                // expected failure points at the second argument going past 80.
                Railroad.findOrCreateRailroad(ID80Above, ID80Above);
            }
        });
        assertResponseFailed(mc, AllOtherFrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG);

    }

    private void verifyContactInfoValues(ContactInfo inCtct) {

        // Expected values must match the fixture; the country name is checked only when a country
        // was imported.
        assertEquals("wrong value for Contact Name", "RR", inCtct.getCtctName());
        assertEquals("wrong value for Contact AddressLine1", "add1", inCtct.getCtctAddressLine1());
        assertEquals("wrong value for Contact AddressLine2", "rr2", inCtct.getCtctAddressLine2());
        assertEquals("wrong value for Contact City", "HYD", inCtct.getCtctCity());
        RefCountry refCountry = inCtct.getCtctCountry();
        if (refCountry != null) {
            assertEquals("wrong value for Contact Country Name", "India", refCountry.getCntryName());
        }
        assertEquals("wrong value for Contact Fax", "234", inCtct.getCtctFax());
        assertEquals("wrong value for Contact Mail Code", "r@example.com", inCtct.getCtctMailCode());
        assertEquals("wrong value for Contact Tell num", "9999999999", inCtct.getCtctTel());
        assertEquals("wrong value for Contact Mail WebSiteURL", "n@example.com", inCtct.getCtctWebSiteURL());

    }

    private void verifyAgentRepresentationValues(AgentRepresentation inAgentRep) {
        TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
        // Expected timestamps are built in the time zone of the thread's complex.
        assertTimestamp("wrong value for Agent Rep StartDate", 2008, 3, 23, 10, 30, 0,
                tz, inAgentRep.getAgentrepStartDate());
        assertTimestamp("wrong value for Agent Rep EndDate", 2008, 3, 30, 10, 30, 0,
                tz, inAgentRep.getAgentrepEndDate());
        Agent agentrepAgent = inAgentRep.getAgentrepAgent();
        assertEquals("wrong value for Agent Rep Agent", "ARP", agentrepAgent.getBzuId());

    }

    private void exportRailroad(Railroad inRr) {
        // Exports by primary key through the generic SNX exporter and logs its string form; no
        // assertion is made on the output.
        Element e = exportEntityViaSnx("Railroad", new Serializable[]{inRr.getBzuGkey()});
        LOGGER.info(XmlUtil.toString(e, true));
    }

    /**
     * Logger used by exportRailroad for the exported XML.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxRailroadSaTestSuite.class);
}
