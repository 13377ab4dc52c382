/*
 * Checks how a railcar visit's SPARCS visibility flag follows the phases of the train visits that
 * carry the railcar, using JUnit 3 tests built on the rail test base class. Each test purges its
 * train visits by fixed id, creates an inbound train visit, finds or creates a railcar and adds it
 * to that train, then drives train phases through transitionTVPhase. After each step it opens a
 * new Hibernate session at yard 1111, loads the RailcarVisit by gkey, asserts
 * isRcarvVisibleInSPARCS and ends the session in a finally block. Later tests add outbound train
 * visits to see whether the railcar gets a new visit or keeps its inbound one, and how inbound and
 * outbound phases combine. Phase changes build on each other, so every check depends on the steps
 * run before it in the same test.
 */
package com.talbero.rail.business.entity;

import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.ARCHIVED;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.ARRIVED;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.CANCELED;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.CLOSED;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.COMPLETE;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.CREATED;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.DEPARTED;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.INBOUND;
import static com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.WORKING;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.portal.BizResponse;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailPropertyKeys;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds no state of its own: each test uses local train and railcar ids, and the Hibernate session
 * is reached through the inherited _hibernateApi field between startHibernateAtYard1111 and
 * endHibernate.
 */
public class RailcarVisitVisibilitySaTestSuite extends BaseFullRailTestCase {
  /**
   * Its level is raised to INFO in setUp so that the rail version line below is logged.
   */
  private static final Logger LOGGER = Logger.getLogger(RailcarVisitVisibilitySaTestSuite.class);

  /**
   * JUnit 3's TestSuite builds one instance per test method through this constructor, passing the
   * method name that runTest later invokes.
   */
  public RailcarVisitVisibilitySaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Gives a display name rather than a method name.
   */
  public RailcarVisitVisibilitySaTestSuite() {
    super("Railcar Visit Visibility Test Suite");
  }

  /**
   * TestSuite picks up, by reflection, every public no-argument method whose name starts with
   * "test", in this class and its parents.
   */
  public static Test suite() {
    return new TestSuite(RailcarVisitVisibilitySaTestSuite.class);
  }

  /**
   * Lets the suite run on its own through the text runner, outside a build tool.
   */
  public static void main(String[] inArgs) {
    TestRunner.run(suite());
  }

  @Override
  public void setUp() throws Exception {
    // The base fixture is set up first, so that the Hibernate helpers used below are ready.
    super.setUp();
    LOGGER.setLevel(Level.INFO);

    // A short session opens only to read the rail version setting and ends straight away, so each
    // test begins with no session open.
    startHibernateAtYard1111();
    String railVersion = getSetting(RailConfig.RAIL_VERSION).toString();
    endHibernate();
    LOGGER.info("Rail version at the start of InvalidRailcarGeometrySaTestSuite is " + railVersion);

  }

  /**
   * Walks one inbound train through every phase from CREATED to ARCHIVED. It expects the visit to
   * be hidden at CREATED, visible from INBOUND through DEPARTED, and hidden again at CLOSED and
   * ARCHIVED.
   */
  public void testRcarVisibilityAsTVPhaseTransitions() {

    String tvId = "TVRCV_001";
    String rcarId = "RCV001";
    // The ids are fixed strings, so any train visit under this id is purged before it is created
    // again.
    purgeTrainVisit(tvId);
    Long tvGkey = createInboundTrainVisit(tvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    // The returned gkey names the visit made for this railcar on this train, and every block below
    // reloads the visit by it.
    Long rcvGkey = addRailcarToTv(tvGkey, carGkey);

    try {
      // The CREATED phase is set explicitly instead of being taken from whatever phase the train
      // gets at creation.
      transitionTVPhase(tvGkey, CREATED);
      // The session opens after the transition, so the loaded visit reflects the state left by
      // that transition and not an instance cached earlier.
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be invisible to SPARCS when TV Phase is CREATED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      // Only Exceptions reach here. A failed assertion throws JUnit's AssertionFailedError, which
      // is an Error, so it propagates directly while the finally block still ends the session.
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
    } finally {
      // Ending the session on every path lets the next block open a new one, even after an
      // assertion fails.
      endHibernate();
    }

    try {
      // INBOUND is the first phase in this walk where the visit is expected to be visible.
      transitionTVPhase(tvGkey, INBOUND);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when  TV Phase is INBOUND",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase changes from " +
                      "CREATED to INBOUND", e);
    } finally {
      endHibernate();
    }

    try {
      // Each block moves the train one phase forward from the phase the previous block left, so
      // the blocks must stay in phase order: ARRIVED, WORKING, COMPLETE, DEPARTED.
      transitionTVPhase(tvGkey, ARRIVED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when  TV Phase is ARRIVED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase changes from " +
                      "INBOUND to ARRIVED", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(tvGkey, WORKING);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when  TV Phase is WORKING",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase changes from " +
                      "ARRIVED to WORKING", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(tvGkey, COMPLETE);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when  TV Phase is COMPLETE",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase changes from " +
                      "WORKING to COMPLETE", e);
    } finally {
      endHibernate();
    }

    try {
      // DEPARTED is still expected to be visible. Visibility drops only at the next step.
      transitionTVPhase(tvGkey, DEPARTED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when  TV Phase is DEPARTED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase changes from " +
                      "COMPLETE to DEPARTED", e);
    } finally {
      endHibernate();
    }

    try {
      // CLOSED hides the visit again, although every phase from INBOUND to DEPARTED showed it.
      transitionTVPhase(tvGkey, CLOSED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be InVisible to SPARCS when TV Phase is CLOSED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase changes from " +
                      "DEPARTED to CLOSED", e);
    } finally {
      endHibernate();
    }

    try {
      // ARCHIVED, reached from CLOSED, keeps the visit hidden.
      transitionTVPhase(tvGkey, ARCHIVED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when TV Phase is ARCHIVED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase changes from " +
                      "CLOSED to ARCHIVED", e);
    } finally {
      endHibernate();
    }

  }

  /**
   * Takes the inbound train to DEPARTED, then adds the same railcar to a new outbound train. It
   * checks that the railcar gets a separate visit, and how closing the inbound train and arriving
   * the outbound train affect that new visit.
   */
  public void testRcarVisibilityWhenBelongingToInAndOutTrain() {
    String ibTvId = "TVRCV_002";
    String obTvId = "TVRCV_022";
    String rcarId = "RCV002";
    purgeTrainVisit(ibTvId);
    purgeTrainVisit(obTvId);

    Long ibTvGkey = createInboundTrainVisit(ibTvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

    try {
      // All six transitions share one try, so a failure in any of them is reported under the
      // DEPARTED message below.
      transitionTVPhase(ibTvGkey, CREATED);
      transitionTVPhase(ibTvGkey, INBOUND);
      transitionTVPhase(ibTvGkey, ARRIVED);
      transitionTVPhase(ibTvGkey, WORKING);
      transitionTVPhase(ibTvGkey, COMPLETE);
      transitionTVPhase(ibTvGkey, DEPARTED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when TV Phase is DEPARTED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase is DEPARTED", e);
    } finally {
      endHibernate();
    }

    // The outbound train is created and the car is added only after the inbound train has
    // departed. Compare testRcvVisibilityCaseOBTrainCreated, where the inbound train is still
    // INBOUND and the visit key is reused.
    Long obTvGkey = createOutboundTrainVisit(obTvId);
    Long obRcvGkey = addRailcarToTv(obTvGkey, carGkey);
    assertNotNull("Expected Out RCV Gkey to be not null", obRcvGkey);
    // Different gkeys show that a second visit record was made for the same railcar.
    assertFalse("Expected to use the same Railcar with different Visit when adding it to an outbound train", rcvGkey.equals(obRcvGkey));

    try {
      // The inbound train is closed, but the block then loads the outbound visit. The outbound
      // train has had no transition, so it stays in the phase it was created with, which the
      // message calls CREATED.
      transitionTVPhase(ibTvGkey, CLOSED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, obRcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when I/B TV is CLOSED and O/B is " +
                  "CREATED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when I/B TV is CLOSED and O/B is " +
                      "CREATED", e);
    } finally {
      endHibernate();
    }

    try {
      // The outbound train jumps straight to ARRIVED without passing through INBOUND. Its visit is
      // expected to become visible.
      transitionTVPhase(obTvGkey, ARRIVED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, obRcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when I/B TV is CLOSED and O/B is " +
                 "ARRIVED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when I/B TV is CLOSED and O/B is " +
                      "ARRIVED", e);
    } finally {
      endHibernate();
    }

  }


  /**
   * Closes the inbound train first, then adds the railcar to two outbound trains in turn. It
   * expects the visit under a freshly created outbound train to be hidden, and the visit under an
   * outbound train already ARRIVED to be visible as soon as it is created.
   */
  public void testMoveRailcarsBetweenDifferentObTrains() {
    String ibTvId = "TVRCV_003";
    String obTvId1 = "TVRCV_133";
    String obTvId2 = "TVRCV_233";
    String rcarId = "RCV003";
    purgeTrainVisit(ibTvId);
    purgeTrainVisit(obTvId1);
    purgeTrainVisit(obTvId2);

    Long ibTvGkey = createInboundTrainVisit(ibTvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

    try {
      transitionTVPhase(ibTvGkey, CREATED);
      transitionTVPhase(ibTvGkey, INBOUND);
      transitionTVPhase(ibTvGkey, ARRIVED);
      transitionTVPhase(ibTvGkey, WORKING);
      transitionTVPhase(ibTvGkey, COMPLETE);
      transitionTVPhase(ibTvGkey, DEPARTED);
      // The inbound train reaches CLOSED before any outbound train exists, so its visit is hidden
      // before the car moves on.
      transitionTVPhase(ibTvGkey, CLOSED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when I/B TV is CLOSED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when I/B TV is CLOSED", e);
    } finally {
      endHibernate();
    }

    Long obTvGkey1 = createOutboundTrainVisit(obTvId1);
    Long obRcvGkey = addRailcarToTv(obTvGkey1, carGkey);
    // As in the previous test, a departed and closed inbound train leads to a new visit under the
    // outbound train.
    assertFalse("Expected to use the same Railcar with different Visit when adding it to an outbound train", rcvGkey.equals(obRcvGkey));
    try {
      // No transition runs before this load. The check reads the visit exactly as addRailcarToTv
      // left it under a newly created outbound train.
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, obRcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be Invisible to SPARCS when I/B TV is CLOSED and O/B TV is " +
                  "CREATED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when I/B TV is CLOSED" +
                      " and O/B TV is CREATED", e);
    } finally {
      endHibernate();
    }

    Long obTvGkey2 = createOutboundTrainVisit(obTvId2);
    // This transition runs outside any try, so an exception here ends the test as a JUnit error
    // instead of going through failOnException. The train reaches ARRIVED before the car is added.
    transitionTVPhase(obTvGkey2, ARRIVED);
    Long obRcvGkey2 = addRailcarToTv(obTvGkey2, carGkey);
    // The new key is compared only with the inbound visit's key, not with the key from the first
    // outbound train.
    assertFalse("Expected to use the same Railcar with different Visit when adding it to a different outbound train", rcvGkey.equals(obRcvGkey2));
    try {
      startHibernateAtYard1111();
      // The visit is expected to be visible with no further transition, because it was created
      // under a train that was already ARRIVED.
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, obRcvGkey2);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when added to an O/B TV whose visit phase is ARRIVED.",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Visible to SPARCS when added to an O/B TV whose visit phase is ARRIVED.", e);
    } finally {
      endHibernate();
    }
  }

  /**
   * Checks that canceling the only train carrying the railcar hides its visit: it is hidden at
   * CREATED, visible at INBOUND and hidden again at CANCELED.
   */
  public void testRcvVisibilityOnTVCancel() {

    String tvId = "TVRCV_004";
    String rcarId = "RCV004";
    purgeTrainVisit(tvId);
    Long tvGkey = createInboundTrainVisit(tvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    Long rcvGkey = addRailcarToTv(tvGkey, carGkey);

    try {
      transitionTVPhase(tvGkey, CREATED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be invisible to SPARCS when TV Phase is CREATED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase is CREATED", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(tvGkey, INBOUND);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when  TV Phase is INBOUND",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase changes from " +
                      "CREATED to INBOUND", e);
    } finally {
      endHibernate();
    }

    try {
      // CANCELED is reached straight from INBOUND, skipping ARRIVED and later phases.
      transitionTVPhase(tvGkey, CANCELED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertFalse("Expected Visit for Railcar " + rcarId + " to be inVisible to SPARCS when  TV Phase is CANCELED",
                  rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when TV phase changes from " +
                      "INBOUND to CANCELED", e);
    } finally {
      endHibernate();
    }

  }


  /**
   * Adds the railcar to an outbound train while the inbound train is still INBOUND. It expects the
   * existing visit to be reused and to stay visible as the inbound train moves through ARRIVED,
   * WORKING and COMPLETE.
   */
  public void testRcvVisibilityCaseOBTrainCreated() {
    String ibTvId = "IN_082804";
    String obTvId = "OUT_082804";
    String rcarId = "RCV082804";
    purgeTrainVisit(ibTvId);
    purgeTrainVisit(obTvId);

    Long ibTvGkey = createInboundTrainVisit(ibTvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

    try {
      transitionTVPhase(ibTvGkey, CREATED);
      transitionTVPhase(ibTvGkey, INBOUND);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when TV Phase is INBOUND",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase is INBOUND", e);
    } finally {
      endHibernate();
    }

    Long obTvGkey = createOutboundTrainVisit(obTvId);
    Long obRcvGkey = addRailcarToTv(obTvGkey, carGkey);

    assertNotNull("Expected Out RCV Gkey to be not null", obRcvGkey);
    // Here the keys must be equal: the inbound train has not departed, so no new visit is made.
    // Compare the inequality checks in the two tests above.
    assertEquals("Expected to use the same Railcar Visit when adding it to an outbound train", rcvGkey, obRcvGkey);

    try {
      startHibernateAtYard1111();
      // The outbound train is loaded by its gkey as TrainVisitDetails. Its carrier visit phase
      // confirms that the outbound train is CREATED, so the visibility check below is made in that
      // state.
      TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, obTvGkey);
      CarrierVisit cv = tvd.getCvdCv();
      assertTrue("Expected newly created outbound train to be in a CREATED phase", CREATED.equals(cv.getCvVisitPhase()));
      // obRcvGkey equals rcvGkey at this point, so this load and the later loads by rcvGkey read
      // the same visit.
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, obRcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when I/B TV is INBOUND and O/B is " +
                 "CREATED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when I/B TV is INBOUND" +
                      " and O/B is CREATED", e);
    } finally {
      endHibernate();
    }

    try {
      // Only the inbound train advances from here on. The outbound train stays CREATED for the
      // rest of the test.
      transitionTVPhase(ibTvGkey, ARRIVED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is ARRIVED and O/B is " +
                 "CREATED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "ARRIVED and O/B is CREATED", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(ibTvGkey, WORKING);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is WORKING and O/B is " +
                 "CREATED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "WORKING and O/B is CREATED", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(ibTvGkey, COMPLETE);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is COMPLETE and O/B is " +
                 "CREATED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "COMPLETE and O/B is CREATED", e);
    } finally {
      endHibernate();
    }
  }


  /**
   * Follows the previous test, but cancels the outbound train before the inbound train advances.
   * It expects the shared visit to stay visible while the inbound train moves from INBOUND to
   * COMPLETE.
   */
  public void testRcvVisibilityCaseOBTrainCancel() {
    String ibTvId = "IN_082805";
    String obTvId = "OUT_082805";
    String rcarId = "RCV082805";
    purgeTrainVisit(ibTvId);
    purgeTrainVisit(obTvId);

    Long ibTvGkey = createInboundTrainVisit(ibTvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

    try {
      transitionTVPhase(ibTvGkey, CREATED);
      transitionTVPhase(ibTvGkey, INBOUND);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when TV Phase is INBOUND",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when TV phase is INBOUND", e);
    } finally {
      endHibernate();
    }

    Long obTvGkey = createOutboundTrainVisit(obTvId);
    Long obRcvGkey = addRailcarToTv(obTvGkey, carGkey);

    assertNotNull("Expected Out RCV Gkey to be not null", obRcvGkey);
    // The visit key is reused because the inbound train is still INBOUND when the car joins the
    // outbound train.
    assertEquals("Expected to use the same Railcar Visit when adding it to an outbound train", rcvGkey, obRcvGkey);

    try {
      startHibernateAtYard1111();
      TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, obTvGkey);
      CarrierVisit cv = tvd.getCvdCv();
      assertTrue("Expected newly created outbound train to be in a CREATED phase", CREATED.equals(cv.getCvVisitPhase()));
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, obRcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be Visible to SPARCS when I/B TV is INBOUND and O/B is " +
                 "CREATED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is Invisible to SPARCS when I/B TV is INBOUND" +
                      " and O/B is CREATED", e);
    } finally {
      endHibernate();
    }

    try {
      // Canceling the outbound train leaves the visit visible, because the inbound train is still
      // INBOUND. When a train with no outbound partner is canceled, testRcvVisibilityOnTVCancel
      // expects the visit to be hidden.
      transitionTVPhase(obTvGkey, CANCELED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is INBOUND and O/B is " +
                 "CANCELED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "INBOUND and O/B is CANCELED", e);
    } finally {
      endHibernate();
    }

    try {
      // The inbound train goes on from INBOUND while the outbound train stays CANCELED. The visit
      // is expected to stay visible at each step.
      transitionTVPhase(ibTvGkey, ARRIVED);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is ARRIVED and O/B is " +
                 "CANCELED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "ARRIVED and O/B is CANCELED", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(ibTvGkey, WORKING);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is WORKING and O/B is " +
                 "CANCELED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "WORKING and O/B is CANCELED", e);
    } finally {
      endHibernate();
    }

    try {
      transitionTVPhase(ibTvGkey, COMPLETE);
      startHibernateAtYard1111();
      RailcarVisit rcv = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, rcvGkey);
      assertTrue("Expected Visit for Railcar " + rcarId + " to be visible to SPARCS when when I/B TV is COMPLETE and O/B is " +
                 "CANCELED",
                 rcv.isRcarvVisibleInSPARCS());
    } catch (Exception e) {
      failOnException("Failed to verify that Railcar Visit is visible to SPARCS when I/B TV is " +
                      "COMPLETE and O/B is CANCELED", e);
    } finally {
      endHibernate();
    }
  }

  /**
   * Puts a railcar on both an inbound and an outbound train, brings both to WORKING, then tries to
   * depart the inbound train while the car is still assigned to the working outbound train.
   */
  public void testDepartIBTrainBeforeOBTrain() {
    String ibTvId = "IB_43552";
    String obTvId = "OB_43552";
    String rcarId = "RCV43552";

    purgeTrainVisit(ibTvId);
    purgeTrainVisit(obTvId);

    Long ibTvGkey = createInboundTrainVisit(ibTvId);
    Long carGkey = findOrCreateRailcar(rcarId);
    Long rcvGkey = addRailcarToTv(ibTvGkey, carGkey);

    Long obTvGkey = createOutboundTrainVisit(obTvId);
    // rcvGkey is overwritten with the outbound result, and neither value is read again in this
    // test.
    rcvGkey = addRailcarToTv(obTvGkey, carGkey);

    try {
      // The inbound train goes straight to ARRIVED without explicit CREATED or INBOUND steps. None
      // of these blocks opens a session, so none needs a finally.
      transitionTVPhase(ibTvGkey, ARRIVED);
    } catch (Exception e) {
      failOnException("Failed to advance inbound train visit " + ibTvId + " to Arrived", e);
    }

    try {
      transitionTVPhase(ibTvGkey, WORKING);
    } catch (Exception e) {
      failOnException("Failed to advance inbound train visit " + ibTvId + " to Working", e);
    }

    try {
      // The outbound train is also brought to ARRIVED and then WORKING, so at the departure
      // attempt the car sits on an active outbound train.
      transitionTVPhase(obTvGkey, ARRIVED);
    } catch (Exception e) {
      failOnException("Failed to advance outbound train visit " + obTvId + " to Arrived", e);
    }

    try {
      transitionTVPhase(obTvGkey, WORKING);
    } catch (Exception e) {
      failOnException("Failed to advance outbound train visit " + obTvId + " to Working", e);
    }

    // The three-argument overload, called here with null, returns the BizResponse, so the test can
    // inspect the error messages instead of reacting to a thrown exception.
    BizResponse response = transitionTVPhase(ibTvGkey, DEPARTED, null);
    // The assertion runs only when the response holds an error, and then the message collector
    // must contain the rail-car-assigned key. If the departure raises no error, the test ends
    // without any assertion.
    if (response.getMessageCollector().hasError()) {
      // The assertion message is the property key's own string form.
      assertTrue(((Object) RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV).toString(),
                 response.getMessageCollector().containsMessage(RailPropertyKeys.TRAIN_CANNOT_DEAPRT_RAIL__CAR__ASSIGNED_TO_OBTV));
    }
  }
}
