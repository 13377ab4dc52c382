/*
 * Standalone tests for SNX import of railcar types. Two tests build a random RailcarType in yard
 * 1111 and hand it, with a predicate on its id, to the base class's import checks. One uses
 * minimal field changes, and the other uses maximal changes plus railcar details and a platform.
 * The third test imports a railcar type from a classpath XML file several times. It checks how the
 * type's life-cycle state moves between ACTIVE and OBSOLETE across import, delete and explicit
 * "OBS" and "ACT" attributes. Each test opens and closes its own Hibernate sessions.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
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

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;

public class SnxRailcarTypeSaTestSuite extends BaseArgoTestCase {

  /**
   * Constructor
   *
   * @param inS
   *          test name
   */
  public SnxRailcarTypeSaTestSuite(final String inS) {
    super(inS);
  }

  /**
   * Default Constructor
   */
  public SnxRailcarTypeSaTestSuite() {
    super("SnxRailcarTypeSaTestSuite");
  }

  // ---------------------------------------------------------------------------
  // Test preparation.
  // ---------------------------------------------------------------------------

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Lowers framework logging to WARN for each test, after the base setup has run.
    LogUtils.setFrameworkLogLevel(Level.WARN);
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Uses the minimal-change entity, so the import is checked with only the required fields filled.
   */
  public void testSnxRailcarTypeWithMinProperties() {
    // Start Hibernate.
    startHibernateAtYard1111();

    // Get a randomly created RailcarType entity.
    Entity entity = new RandomEntity() {
      protected void moreChanges(FieldChanges inOutChanges) {
        // Make sure they start with an idintifier we know, then add
        // the random number part to make them unique.
        inOutChanges.setFieldChange(RailField.RCARTYP_ID, "RCT_ID01");
      }
    }.getEntityWithMinChanges(RailcarType.class.getSimpleName());

    final RailcarType rcartyp = (RailcarType) entity;

    assertNotNull(rcartyp);

    PredicateIntf predicate = PredicateFactory.conjunction().add(
        PredicateFactory.eq(RailField.RCARTYP_ID, rcartyp.getRcartypId()));

    // verifySnxImportWithMinProperties comes from the base test case, and the Hibernate session is
    // closed only after it returns.
    verifySnxImportWithMinProperties(entity, predicate);
    endHibernate();

  }
  
 public void testSnxRailcarTypeWithAllProperties(){
   // Start Hibernate.
   startHibernateAtYard1111();

   // Get a randomly created RailcarType entity.
   Entity entity = new RandomEntity() {
       protected void moreChanges(FieldChanges inOutChanges) {
        // Make sure they start with an idintifier we know, then add
         // the random number part to make them unique.
         inOutChanges.setFieldChange(RailField.RCARTYP_ID, "RCT_ID03");
         // RCARTYP_IS_DEFAULT is cleared in the maximal change set, so the random entity is
         // created without a value for that field.
         inOutChanges.setFieldChange(RailField.RCARTYP_IS_DEFAULT, null);
       }
     }.getEntityWithMaxChanges(RailcarType.class.getSimpleName());
     // Closing and reopening the session makes the detail and platform edits below happen in a
     // fresh session, and the update call further down persists them there.
     endHibernate();
     startHibernateAtYard1111();

     final RailcarType rcartyp = (RailcarType) entity;
     // add sample data to the railcar details and railcar type platform
     RailcarDetails rcarDetails = rcartyp.getRcartypRailcarDetails();
     // Details are set to flat car type COFC, with at most 2 twenties and 2 tiers per platform.
     // The details object is fetched again from the type before the second pair of setters.
     rcarDetails.setRcdFlatCarType(FlatCarTypeEnum.COFC);
     rcarDetails = rcartyp.getRcartypRailcarDetails();
     rcarDetails.setRcdMax20sPerPlatform(2L);
     rcarDetails.setRcdMaxTiersPerPlatform(2L);
     
     // Makes sure the type has at least one platform. A null set is replaced by an empty one
     // attached to the type. An empty set then gets a platform labelled "A" with sequence 1,
     // filled with fixed values by setFieldValuesForRailcarTypePlatform.
     Set<RailcarTypePlatform> rcarPlfs = rcartyp.getRcartypPlatforms();
     if (rcarPlfs == null) {
       rcarPlfs = new HashSet<RailcarTypePlatform>();
       rcartyp.setRcartypPlatforms(rcarPlfs);
     }
     if (rcarPlfs.isEmpty()) {
         RailcarTypePlatform rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcartyp,
                 "A", 1L);
         setFieldValuesForRailcarTypePlatform(rcarTypePlf);
         rcartyp.getRcartypPlatforms().add(rcarTypePlf);
       }

     HibernateApi.getInstance().update(rcartyp);
     assertNotNull(rcartyp);
     PredicateIntf predicate = PredicateFactory.conjunction().add(
         PredicateFactory.eq(RailField.RCARTYP_ID, rcartyp.getRcartypId()));
     
     verifySnxImportWithAllProperties(rcartyp,predicate);

     endHibernate();

   }
  /**
   * The steps must run in this order, because each import or delete starts from the state the
   * previous step left.
   */
  public void testUpdateSnxRailcarTypeLifeCycleState() {

    // Get the doc from the file.
    final Document snxDocument = loadDocumentFromClasspath("snxTestRailcarType02.xml");
    // The railcar-type element must carry no life-cycle-state at first, as asserted below, so the
    // first and second imports run without an explicit state.
    Element element = snxDocument.getRootElement().getChild("railcar-type");
    final String RCARTYP_ID = element.getAttributeValue("id", element.getNamespace());
    final String LIFECYCLESTATE = element.getAttributeValue("life-cycle-state", element.getNamespace());
    // Any leftover railcar type with the same id is deleted before importing. Obsoletable delete
    // is disabled at complex level around that delete and re-enabled in the finally block, even if
    // the delete throws. The later check that a delete leaves an OBSOLETE row depends on it being
    // enabled again.
    try {
      startHibernateAtCpx11();
      _hibernateApi.setObsoletableDeleteEnabled(false);
      endHibernate();
      // just in case remove
      startHibernateAtYard1111();
      RailcarType rcartyp = RailcarType.findRailcarType(RCARTYP_ID);
      ArgoUtils.carefulDelete(rcartyp);
      endHibernate();
    }
    finally {
      startHibernateAtCpx11();
      _hibernateApi.setObsoletableDeleteEnabled(true);
      endHibernate();
    }
    assertNull(LIFECYCLESTATE);

    importSnx(snxDocument, getTestUserContextAtYrd1111());
    //check that object is imported
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      // First import: the type is expected to be ACTIVE, with one platform whose cones-required
      // flag is false. It is then deleted in the same transaction.
      protected void doInTransaction() {
        RailcarType rcartyp = RailcarType.findRailcarType(RCARTYP_ID);
        Assert.assertNotNull(rcartyp);
        Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.ACTIVE, rcartyp
            .getRcartypLifeCycleState());
        Set<RailcarTypePlatform> rcartypPlatforms = rcartyp.getRcartypPlatforms();
        Assert.assertNotNull(rcartypPlatforms);
        Assert.assertTrue(rcartypPlatforms.size() == 1);
        RailcarTypePlatform rtypePlf = rcartypPlatforms.iterator().next();
        Assert.assertFalse("wrong value for rail cone status",rtypePlf.getRcartyplfRailcarPlatformDetails().getPlfdConesReq());      
        //remove the imported entity
        ArgoUtils.carefulDelete(rcartyp);
      }
    });

    //check that the removed entity is now obsolete
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      // With obsoletable delete enabled, the deleted type is expected to still be found, now
      // marked OBSOLETE.
      protected void doInTransaction() {
        RailcarType rcartyp = RailcarType.findRailcarType(RCARTYP_ID);
        Assert.assertNotNull(rcartyp);
        Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.OBSOLETE, rcartyp
            .getRcartypLifeCycleState());

      }
    });
    // Re-importing the same document, still without a life-cycle-state attribute, is expected to
    // bring the obsolete type back to ACTIVE.
    importSnx(snxDocument, getTestUserContextAtYrd1111());
    //check that object is imported
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        RailcarType rcartyp = RailcarType.findRailcarType(RCARTYP_ID);
        Assert.assertNotNull(rcartyp);
        Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.ACTIVE, rcartyp
            .getRcartypLifeCycleState());

      }
    });
    // An explicit "OBS" attribute makes the import mark the type OBSOLETE. The "ACT" import after
    // it turns the type ACTIVE again, so the attribute is tested in both directions.
    element.setAttribute("life-cycle-state", "OBS");
    importSnx(snxDocument, getTestUserContextAtYrd1111());
    //check that object is imported
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        RailcarType rcartyp = RailcarType.findRailcarType(RCARTYP_ID);
        Assert.assertNotNull(rcartyp);
        Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.OBSOLETE, rcartyp
            .getRcartypLifeCycleState());

      }
    });
    element.setAttribute("life-cycle-state", "ACT");
    importSnx(snxDocument, getTestUserContextAtYrd1111());
    //check that object is imported
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        RailcarType rcartyp = RailcarType.findRailcarType(RCARTYP_ID);
        Assert.assertNotNull(rcartyp);
        Assert.assertEquals("wrong value for LifeCycleState", LifeCycleStateEnum.ACTIVE, rcartyp
            .getRcartypLifeCycleState());

      }
    });
  }

  
  /**
   * Fills platform details with fixed test values. When the platform has no details yet, a new
   * details object with label "A" and sequence 1 is created. In either case the object is passed
   * back through updateRcartyplfRailcarPlatformDetails once all values are set.
   */
  private void setFieldValuesForRailcarTypePlatform(RailcarTypePlatform inRcarTypePlf) {
    RailcarPlatformDetails plfd = inRcarTypePlf
        .getRcartyplfRailcarPlatformDetails();
    if (plfd == null) {
      plfd = new RailcarPlatformDetails();
      plfd.setPlfdLabel("A");
      plfd.setPlfdSequence(1L);
    }
    //numeric fields
    plfd.setPlfdCenterWeightLimit20InKg(20.0D);
    plfd.setPlfdCenterWeightLimit40InKg(40.0D);
    plfd.setPlfdFloorHeightCm(30.0D); 
    plfd.setPlfdTareWeightKg(25.0D);
    plfd.setPlfdWeightMax20InKg(26.0D);
    plfd.setPlfdWeightMax40InKg(27.0D);
    //boolean field
    plfd.setPlfdIsAftTrailerDoorFwd(Boolean.TRUE);
    plfd.setPlfdIsLower20(Boolean.TRUE);
    plfd.setPlfdIsLower40(Boolean.TRUE);
    plfd.setPlfdIsLower45(Boolean.TRUE);
    plfd.setPlfdIsLower48(Boolean.TRUE);
    plfd.setPlfdIsLower53(Boolean.TRUE);
    plfd.setPlfdIsLowerReefer(Boolean.TRUE);
    plfd.setPlfdIsUpper20(Boolean.TRUE);
    plfd.setPlfdIsUpper40(Boolean.TRUE);
    plfd.setPlfdIsUpper45(Boolean.TRUE);
    plfd.setPlfdIsUpper48(Boolean.TRUE);
    plfd.setPlfdIsUpper53(Boolean.TRUE);
    plfd.setPlfdIsUpperReefer(Boolean.TRUE);
    plfd.setPlfdIsLower20(Boolean.TRUE);
    plfd.setPlfdIsAftTrailerDoorFwd(Boolean.FALSE);
    plfd.setPlfdIsFwdTrailerDoorFwd(Boolean.FALSE);
    inRcarTypePlf.updateRcartyplfRailcarPlatformDetails(plfd);

  }
}
