/*
 * JUnit 3 tests that check SNX XML import and export of railcars, their owning railroads,
 * platforms and life-cycle state. Each test opens a Hibernate session scoped to a facility (Cpx11
 * or Yard1111) and builds or cleans data. It closes that session, imports or exports through
 * inherited helpers, then re-reads the result in a fresh session or a `CarinaPersistenceCallback`
 * transaction. Several tests first delete leftover railcars with obsoletable delete switched off,
 * then switch it back on in `finally` so other tests see the default. Sessions must be ended
 * before the import helpers are called, as every test here does.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.LogUtils;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;

public class SnxRailcarSaTestSuite extends BaseArgoTestCase {

    /**
     * The name is handed to the JUnit `TestCase` base, which uses it to pick the single test
     * method to run.
     */
    public SnxRailcarSaTestSuite(final String inS) {
        super(inS);
    }

    /**
     * Defaults the test name to the class's simple name, for runners that build the case without
     * arguments.
     */
    public SnxRailcarSaTestSuite() {
        super(SnxRailcarSaTestSuite.class.getSimpleName());
    }

    /**
     * `TestSuite` collects every public no-argument `test*` method of this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(SnxRailcarSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Lowers framework logging to WARN after the base setup, so the imports below do not flood
        // the output.
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testSnxRailcarWithMinProperties() {
        startHibernateAtYard1111();

        // The anonymous `RandomEntity` overrides `moreChanges` to pin the railcar id to "R001" on
        // top of the minimal random fields, so the predicate below matches a known id.
        final Entity entity = new RandomEntity() {
            protected void moreChanges(FieldChanges inOutChanges) {
                inOutChanges.setFieldChange(RailField.RCAR_ID, "R001");
            }
        }.getEntityWithMinChanges("Railcar");
        Railcar rcar = (Railcar) entity;

        assertNotNull(rcar);

        // A one-term conjunction on the railcar id; the inherited verifier uses it to find the
        // railcar again after its export and import round trip.
        PredicateIntf predicate = PredicateFactory.conjunction().add(PredicateFactory.eq(RailField.RCAR_ID, rcar.getRcarId()));

        verifySnxImportWithMinProperties(rcar, predicate);

        endHibernate();
    }

    public void testSnxRailcarWithAllProperties() {
        // Unlike the minimal test, this one uses `findOrCreateRailcar` with a unique "RCR" id and
        // a random railroad, so reruns do not collide.
        startHibernateAtYard1111();

        // Create the Railcar
        Railcar rcar = Railcar.findOrCreateRailcar(ArgoTestUtil.getUniqueId("RCR", 7), null, (Railroad) new RandomEntity().getEntityWithMinChanges("Railroad"));
        RailcarDetails rcd = rcar.getRcarRailcarDetails();
        // Gives the details a non-default flat car type (COFC) so the full-property export carries
        // an enum value.
        rcd.setRcdFlatCarType(FlatCarTypeEnum.COFC);

        Set<RailcarPlatform> rcarPlfs = rcar.getRcarPlatforms();
        // A platform is added only when the railcar has no platform set; an existing set is left
        // as is and exported unchanged.
        if (rcarPlfs == null) {
            rcarPlfs = new HashSet<>();
            RailcarPlatform platform = (RailcarPlatform) new RandomEntity().getEntityWithMinChanges("RailcarPlatform");
            rcarPlfs.add(platform);
            // Both sides of the link are set: the platform points to the railcar, and the
            // railcar's platform field gets the new set.
            platform.setRcarplfRailcar(rcar);
            rcar.setFieldValue(RailField.RCAR_PLATFORMS, rcarPlfs);
        }
        // Pushes the details and platform changes through Hibernate before the export and import
        // check reads the railcar.
        HibernateApi.getInstance().update(rcar);
        assertNotNull(rcar);

        PredicateIntf predicate = PredicateFactory.conjunction().add(PredicateFactory.eq(RailField.RCAR_ID, rcar.getRcarId()));

        verifySnxImportWithAllProperties(rcar, predicate);

        endHibernate();
    }

    public void testUpdateSnxRailcarLifeCycleState() {
        // Two documents are loaded from the classpath; the railcar type document is always
        // imported before the railcar document below.
        final Document snxDocument = loadDocumentFromClasspath("snxTestRailcar01.xml");
        final Document snxRailcarTypeDocument = loadDocumentFromClasspath("snxTestRailcarType01.xml");
        final Element element = snxDocument.getRootElement().getChild("railcar");
        // Attributes are read in the element's own namespace; `OWNER` later names the railroad
        // created before import.
        final String RAILCAR_ID = element.getAttributeValue("id",element.getNamespace());
        final String OWNER = element.getAttributeValue("owner", element.getNamespace());
        final String LIFECYCLESTATE = element.getAttributeValue("life-cycle-state",element.getNamespace());
        try {
            // Cleanup runs in two sessions. Obsoletable delete is turned off at Cpx11 scope, the
            // leftover railcar is deleted at Yard1111, and `finally` turns the flag back on even
            // if the delete throws.
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(false);
            endHibernate();
            startHibernateAtYard1111();
            Railcar rcar = Railcar.findRailcar(RAILCAR_ID);
            ArgoUtils.carefulDelete(rcar);
            endHibernate();
        } finally {
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(true);
            endHibernate();
        }
        // The owner railroad is created with its id and name both set to the document's owner
        // value, so the import can resolve the owner.
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Railroad.findOrCreateRailroad(OWNER, OWNER);
            }
        });

        // The document must not carry a life-cycle state, so the first import runs without an
        // explicit state and the car is expected to come out ACTIVE.
        assertNull(LIFECYCLESTATE);
        importSnx(snxRailcarTypeDocument, getTestUserContextAtYrd1111());
        importSnx(snxDocument, getTestUserContextAtYrd1111());
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar(RAILCAR_ID);
                Assert.assertNotNull(rcar);
                Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.ACTIVE, rcar.getRcarLifeCycleState());
                final Set rcarPlatforms = rcar.getRcarPlatforms();
                Assert.assertNotNull(rcarPlatforms);
                // The document is expected to yield exactly one platform, and its cones-required
                // flag must be false.
                Assert.assertTrue(rcarPlatforms.size() == 1);
                final RailcarPlatform rcarPlf = (RailcarPlatform) rcarPlatforms.iterator().next();
                Assert.assertFalse("wrong value for rail cone status", rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdConesReq());
                // This delete runs with obsoletable delete on. The next transaction still finds
                // the railcar, now OBSOLETE, unlike the cleanup delete above.
                ArgoUtils.carefulDelete(rcar);
            }
        });


        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar(RAILCAR_ID);
                Assert.assertNotNull(rcar);
                Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.OBSOLETE, rcar.getRcarLifeCycleState());
            }
        });

        // Re-importing the same document, still with no state attribute, must bring the obsolete
        // railcar back to ACTIVE.
        importSnx(snxDocument, getTestUserContextAtYrd1111());

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar(RAILCAR_ID);
                Assert.assertNotNull(rcar);
                Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.ACTIVE, rcar.getRcarLifeCycleState());
            }
        });

        // This changes the in-memory JDOM element, so the next import of the same document sends
        // state "OBS" and must make the railcar OBSOLETE.
        element.setAttribute("life-cycle-state", "OBS");

        importSnx(snxDocument, getTestUserContextAtYrd1111());

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar(RAILCAR_ID);
                Assert.assertNotNull(rcar);
                Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.OBSOLETE, rcar.getRcarLifeCycleState());
            }
        });

        // Setting "ACT" on the same element checks that an explicit state moves the railcar back
        // from OBSOLETE to ACTIVE.
        element.setAttribute("life-cycle-state", "ACT");

        importSnx(snxDocument, getTestUserContextAtYrd1111());

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar(RAILCAR_ID);
                Assert.assertNotNull(rcar);
                Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.ACTIVE, rcar.getRcarLifeCycleState());
            }
        });
    }

    public void testSnxRailcarWhenPlatformsNotExist() {

        // The XML has no platform children, so the test only checks that a railcar is still
        // created when its platforms are absent.
        final String railcarStr = " <railcar id=\"RCAR_ID03\" owner=\"TestRR2\" is-high-side=\"N\" life-cycle-state=\"ACT\"></railcar>";
        final String RAILCAR_ID = "RCAR_ID03";
        final String OWNER = "TestRR2";
        startHibernateAtYard1111();
        // The owner railroad is created in its own session and committed before the import, which
        // then finds "TestRR2".
        Railroad.findOrCreateRailroad("TestRR2", "TestRR2");
        endHibernate();

        importSnxStringElement(railcarStr);

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar("RCAR_ID03");
                Assert.assertNotNull(rcar);
            }
        });
    }

    public void testSnxRailcarWhenRailroadNotExist() {
        // The same railcar id is imported twice: first with no owner attribute, then with owner
        // "TEST_RR03" once that railroad exists.
        final String RCAR_STR_WITH_OUT_OWNER = "<railcar id=\"RCAR_ID04\" is-high-side=\"N\" life-cycle-state=\"ACT\"></railcar>";
        final String RCAR_STR_WITH_OWNER = "<railcar id=\"RCAR_ID04\" owner=\"TEST_RR03\" is-high-side=\"N\" life-cycle-state=\"ACT\"></railcar>";
        final String RAILCAR_ID = "RCAR_ID04";
        final String OWNER = "TEST_RR03";
        final String GEN_RAILROAD = "GEN_RR";
        // Same cleanup pattern as the life-cycle test: delete "RCAR_ID04" with obsoletable delete
        // off, and restore the flag in `finally`.
        try{
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(false);
            endHibernate();
            startHibernateAtYard1111();
            Railcar rcar = Railcar.findRailcar("RCAR_ID04");
            ArgoUtils.carefulDelete(rcar);
            endHibernate();
        } finally {
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(true);
            endHibernate();
        }

        importSnxStringElement(RCAR_STR_WITH_OUT_OWNER);

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar("RCAR_ID04");
                Assert.assertNotNull(rcar);
                Railroad railroad = rcar.getRcarOwner();
                Assert.assertNotNull(railroad);
                // Without an owner attribute, the imported railcar must end up owned by the
                // railroad with id "GEN_RR".
                Assert.assertTrue(GEN_RAILROAD.equals(railroad.getBzuId()));
            }
        });

        startHibernateAtYard1111();
        // The railroad is created only after the first import, so the second import updates an
        // existing railcar rather than creating one.
        Railroad.findOrCreateRailroad("TEST_RR03", "TEST_RR03");
        endHibernate();

        importSnxStringElement(RCAR_STR_WITH_OWNER);

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Railcar rcar = Railcar.findRailcar("RCAR_ID04");
                Assert.assertNotNull(rcar);
                Railroad railroad = rcar.getRcarOwner();
                Assert.assertNotNull(railroad);
                // The re-import must replace the "GEN_RR" owner with "TEST_RR03".
                Assert.assertTrue(OWNER.equals(railroad.getBzuId()));
            }
        });


    }

    public void testSnxOverrideRailcarType() {
        // Type 1 ("RTYPE38539") gives the railcar lower-only platforms. Type 2 ("38539") is set up
        // with upper platforms, and the assertions after the file import expect the platforms to
        // follow it.
        String RAILCAR_ID = "RC38539";
        String RAILCAR_ID_DUPLICATE = "RC38539_DUPL";
        String OWNER = "OWN38539";
        String RAILCAR_TYPE_1 = "RTYPE38539";
        String RAILCAR_TYPE_2 = "38539";
        String PLATFORM_LABEL_A = "A";
        String PLATFORM_LABEL_B = "B";
        RailcarType railcarType;
        RailcarTypePlatform typePlatform;
        Railroad railroad;
        Railcar rcar;
        RailcarPlatform railcarPlatform;
        RailcarPlatformDetails railcarPlatformDetails;
        Element e;
        String exportedRailcar;

        // Unlike the other cleanups, this one deletes both the original and the duplicate id in a
        // single Cpx11 session, then restores the flag and ends the session in `finally`.
        try {
            startHibernateAtCpx11();
            _hibernateApi.setObsoletableDeleteEnabled(false);
            rcar = Railcar.findRailcar(RAILCAR_ID);
            ArgoUtils.carefulDelete(rcar);
            rcar = Railcar.findRailcar(RAILCAR_ID_DUPLICATE);
            ArgoUtils.carefulDelete(rcar);
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
            endHibernate();
        }

        // Create railcar
        startHibernateAtYard1111();
        railcarType = RailcarType.findOrCreateRailcarType(RAILCAR_TYPE_1);
        railroad = Railroad.findOrCreateRailroad(OWNER, OWNER);
        rcar = Railcar.findOrCreateRailcar(RAILCAR_ID, railcarType, railroad);

        // Each platform is created only if its label is not found, so a rerun keeps the existing
        // platforms. The numbers 1L and 2L are passed for labels A and B respectively.
        railcarPlatform = RailcarPlatform.findRailcarPlatform(PLATFORM_LABEL_A, rcar);
        if (railcarPlatform == null) {
            railcarPlatform = RailcarPlatform.createRailcarPlatform(rcar, 1L, PLATFORM_LABEL_A);
            railcarPlatformDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
            railcarPlatformDetails.setPlfdIsLower20(true);
            railcarPlatformDetails.setPlfdIsLower40(true);
        }

        railcarPlatform = RailcarPlatform.findRailcarPlatform(PLATFORM_LABEL_B, rcar);
        if (railcarPlatform == null) {
            railcarPlatform = RailcarPlatform.createRailcarPlatform(rcar, 2L, PLATFORM_LABEL_B);
            railcarPlatformDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
            railcarPlatformDetails.setPlfdIsLower20(true);
            railcarPlatformDetails.setPlfdIsLower40(true);
        }
        endHibernate();

        //Check values of railcar
        startHibernateAtYard1111();
        rcar = Railcar.findRailcar(RAILCAR_ID);
        assertNotNull("Railcar: "+ RAILCAR_ID + " does not exist.",rcar);
        railcarPlatform = RailcarPlatform.findRailcarPlatform(PLATFORM_LABEL_A, rcar);
        assertNotNull("Railcar platform does not exist.",railcarPlatform);
        railcarPlatformDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
        assertNotNull("Railcar platform details does not exist.",railcarPlatformDetails);
        assertTrue("Invalid value for lower 20",railcarPlatformDetails.getPlfdIsLower20());
        assertTrue("Invalid value for lower 40",railcarPlatformDetails.getPlfdIsLower40());
        assertFalse("Invalid value for upper 20",railcarPlatformDetails.getPlfdIsUpper20());
        assertFalse("Invalid value for upper 40",railcarPlatformDetails.getPlfdIsUpper40());

        railcarPlatform = RailcarPlatform.findRailcarPlatform(PLATFORM_LABEL_B, rcar);
        assertNotNull("Railcar platform does not exist.",railcarPlatform);
        railcarPlatformDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
        assertNotNull("Railcar platform details does not exist.",railcarPlatformDetails);
        assertTrue("Invalid value for lower 20",railcarPlatformDetails.getPlfdIsLower20());
        assertTrue("Invalid value for lower 40",railcarPlatformDetails.getPlfdIsLower40());
        assertFalse("Invalid value for upper 20",railcarPlatformDetails.getPlfdIsUpper20());
        assertFalse("Invalid value for upper 40",railcarPlatformDetails.getPlfdIsUpper40());
        endHibernate();

        //Create upper platforms for the second railcar type
        startHibernateAtYard1111();
        // Type 2's template platforms A and B get both upper flags set; their lower flags are
        // never touched here.
        railcarType = RailcarType.findOrCreateRailcarType(RAILCAR_TYPE_2);
        assertNotNull(railcarType);
        typePlatform = RailcarTypePlatform.findOrCreateRailcarTypePlatform(railcarType, PLATFORM_LABEL_A, 1L);
        assertNotNull(typePlatform);
        railcarPlatformDetails = typePlatform.getRcartyplfRailcarPlatformDetails();
        railcarPlatformDetails.setPlfdIsUpper20(true);
        railcarPlatformDetails.setPlfdIsUpper40(true);

        typePlatform = RailcarTypePlatform.findOrCreateRailcarTypePlatform(railcarType, PLATFORM_LABEL_B, 2L);
        assertNotNull(typePlatform);
        railcarPlatformDetails = typePlatform.getRcartyplfRailcarPlatformDetails();
        railcarPlatformDetails.setPlfdIsUpper20(true);
        railcarPlatformDetails.setPlfdIsUpper40(true);
        endHibernate();

        // After this file import, each platform must show lower 20/40 false and upper 20/40 true,
        // the reverse of the values checked before the import.
        importSnxFromFile("snxTestRailcar02.xml",getTestUserContextAtYrd1111());

        startHibernateAtYard1111();
        rcar = Railcar.findRailcar(RAILCAR_ID);
        assertNotNull("Railcar: "+ RAILCAR_ID + " does not exist.",rcar);
        railcarPlatform = RailcarPlatform.findRailcarPlatform(PLATFORM_LABEL_A, rcar);
        assertNotNull("Railcar platform does not exist.",railcarPlatform);
        railcarPlatformDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
        assertNotNull("Railcar platform details does not exist.",railcarPlatformDetails);
        assertFalse("Invalid value for lower 20",railcarPlatformDetails.getPlfdIsLower20());
        assertFalse("Invalid value for lower 40",railcarPlatformDetails.getPlfdIsLower40());
        assertTrue("Invalid value for upper 20",railcarPlatformDetails.getPlfdIsUpper20());
        assertTrue("Invalid value for upper 40",railcarPlatformDetails.getPlfdIsUpper40());

        railcarPlatform = RailcarPlatform.findRailcarPlatform(PLATFORM_LABEL_B, rcar);
        assertNotNull("Railcar platform does not exist.",railcarPlatform);
        railcarPlatformDetails = railcarPlatform.getRcarplfRailcarPlatformDetails();
        assertNotNull("Railcar platform details does not exist.",railcarPlatformDetails);
        assertFalse("Invalid value for lower 20",railcarPlatformDetails.getPlfdIsLower20());
        assertFalse("Invalid value for lower 40",railcarPlatformDetails.getPlfdIsLower40());
        assertTrue("Invalid value for upper 20",railcarPlatformDetails.getPlfdIsUpper20());
        assertTrue("Invalid value for upper 40",railcarPlatformDetails.getPlfdIsUpper40());
        // The railcar is exported by its gkey, serialized to a string, and every "RC38539" is
        // renamed to "RC38539_DUPL". This pattern is not part of "RTYPE38539", "OWN38539" or
        // "38539", so those values stay unchanged.
        e = exportEntityViaSnx("Railcar", new Serializable[]{rcar.getRcarGkey()});
        exportedRailcar = XmlUtil.toString(e, true);
        exportedRailcar = exportedRailcar.replaceAll(RAILCAR_ID,RAILCAR_ID_DUPLICATE);
        // The session is closed before the string import, because the import helper runs outside
        // an open session, as in the other tests.
        endHibernate();
        importSnxStringElement(exportedRailcar);

        startHibernateAtYard1111();
        railcarType = RailcarType.findRailcarType(RAILCAR_TYPE_2);
        assertNotNull("Railcar Type is null", railcarType);
        rcar = Railcar.findRailcar(RAILCAR_ID_DUPLICATE);
        assertNotNull("Railcar is null", rcar);
        assertNotNull("Railcar platform is null for railcar ID:"+RAILCAR_ID_DUPLICATE, rcar.getRcarPlatforms());
        // The duplicate must get as many platforms as railcar type "38539" defines; by the setup
        // above that is 2, labels A and B.
        assertEquals("Railcar platforms size should be 2 for railcar ID:"+RAILCAR_ID_DUPLICATE,railcarType.getRcartypPlatforms().size(),rcar.getRcarPlatforms().size());
        endHibernate();

     }
}
