/*
 * Integration tests for how containers are placed on railcar visits, how their slot names are read
 * back and which slots accept which units. Most tests purge the ids they reuse, build a train
 * visit, railcar type, railcar and railcar visit, and place units in named slots. They then read
 * getSlotsAndUnitsOnBoard in a fresh session: a map from platform number to a map from slot name
 * to unit id. The tier tests instead set platform capability flags and assert which
 * loadUnitToTrainVisit calls succeed and which fail with a given property key. Sessions are opened
 * and closed around each phase, and entities are re-hydrated by gkey across them.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The base test case supplies the session helpers, the purge and create helpers, and the load and
 * response assertions used throughout.
 */
public class RailcarPositionSaTestSuite extends BaseFullRailTestCase {
  /**
   * Passed as the last argument to every createUfvOnRailcar call in this class.
   */
  private static final String MY_ID   = "RailcarPositionSaTestSuite";

  /**
   * Hands the test name straight to the base test case.
   */
  public RailcarPositionSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Places four containers in slots 1 to 4 of a single-platform wagon and expects
   * getSlotsAndUnitsOnBoard to return them under the same plain slot numbers.
   */
  public void testWagonPositions() {
    final String RCAR_TYPE_ID = "TEU4";
    final String RCAR_ID = "4TeuWagon1";
    final String TV_ID = "IN071001";

    // Parallel arrays: the container at index i goes into WAGON_SLOTS[i], and
    // validate4TeuWagonPositions expects the ids back in the same index order.
    final String[] CTR_IDS = {"NAVU0910010", "NAVU0910020", "NAVU0910030", "NAVU0910040"};
    final String[] WAGON_SLOTS = {"1", "2", "3", "4"};



    // Qualifying this with the class name is equivalent to plain this here, because the call is
    // not inside an inner class. The railcar type gkey is obtained before this method opens its
    // first session.
    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

    // Cleanup runs in its own session, before anything is created: the units for each container
    // id, then the railcar visits of this railcar id.
    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    // The train visit and the railcar are purged after that session has ended, outside any session
    // this method holds open.
    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    // Only the gkey is kept. The visit details are hydrated from it inside the next session.
    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    // Stays null unless the railcar visit is created, and the assertNotNull after the block checks
    // for that.
    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();


      // Objects are hydrated by gkey inside this session rather than carried over from an earlier
      // one.
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      // The railcar is found or created under RCAR_ID from the hydrated type, for the base class's
      // test railroad.
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      // The rail manager is looked up as the bean named railManager.
      // findOrCreateActiveRailcarVisit takes the train visit details, the railcar and the
      // facility's routing point, with every other argument passed as null.
      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      // ii advances once per container, so NAVU0910010 goes to slot 1, NAVU0910020 to slot 2,
      // NAVU0910030 to slot 3 and NAVU0910040 to slot 4. Every unit gets the same type argument,
      // 2200.
      int ii = 0;
      for (String ctrId : CTR_IDS) {
        this.createUfvOnRailcar(ctrId, "2200", tvd, rcarVisit, WAGON_SLOTS[ii++], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      // Any exception from the setup is passed to failOnException with an empty message.
      this.failOnException("", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    // The visit is read in a new session, so the map comes from what the setup session wrote and
    // not from objects still held in memory.
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // Expects a single platform whose slots 1 to 4 hold CTR_IDS[0] to CTR_IDS[3].
    this.validate4TeuWagonPositions(slotsAndUnitsMap, CTR_IDS);
    this.endHibernate();
  }

  /**
   * Puts two containers in slots 1 and 3 of a four-slot wagon and checks the layout. It then moves
   * both to the UPSP-style names 1B1 and 1B3 and checks that the layout reads back unchanged.
   */
  public void testUpspPositionsOnWagon() {
    final String RCAR_TYPE_ID = "4TEU";
    final String RCAR_ID = "4TeuWagon9";
    final String TV_ID = "IN071301";

    final String CTR1_ID = "NAVU0713010";
    final String CTR2_ID = "NAVU0713020";

    // The two unit gkeys are kept so the units can be hydrated again in the later session that
    // moves them.
    Serializable ufv1Gkey = null;
    Serializable ufv2Gkey = null;


    // Same wagon helper as testWagonPositions, but with its own type id, 4TEU, instead of TEU4.
    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    this.purgeUnitsByEqId(CTR1_ID);
    this.purgeUnitsByEqId(CTR2_ID);
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();


      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      UnitFacilityVisit ufv;

      // Slot 1 gets CTR1 and slot 3 gets CTR2, with type argument 4200, and slots 2 and 4 stay
      // empty. The ufv variable is reused for both calls and only each gkey is kept.
      ufv = createUfvOnRailcar(CTR1_ID, "4200", tvd, rcarVisit, "1", MY_ID);
      ufv1Gkey = ufv.getUfvGkey();

      ufv = createUfvOnRailcar(CTR2_ID, "4200", tvd, rcarVisit, "3", MY_ID);
      ufv2Gkey = ufv.getUfvGkey();

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // Empty slots are expected as empty strings. assertEquals of "" against a null value would
    // fail, so keys 2 and 4 must be in the map with value "".
    this.validate4TeuWagonPositions(slotsAndUnitsMap, new String[]{CTR1_ID, "", CTR2_ID, ""});
    this.endHibernate();

    // A separate session moves each unit with moveOrCorrectPosition to a railcar position built on
    // the re-hydrated railcar visit.
    try {
      this.startHibernateAtYard1111();
      RailcarVisit rcv1 = RailcarVisit.hydrate(rcvGkey);
      UnitFacilityVisit ufv;
      ufv = UnitFacilityVisit.hydrate(ufv1Gkey);
      // The test expects 1B1 to address the same slot as 1 on this single-platform wagon, so the
      // unit should stay where it was.
      LocPosition rcarPos = LocPosition.createRailcarPosition(rcv1, "1B1", null);
      ufv.moveOrCorrectPosition(rcarPos, null);

      ufv = UnitFacilityVisit.hydrate(ufv2Gkey);
      // Likewise, 1B3 is expected to address slot 3.
      rcarPos = LocPosition.createRailcarPosition(rcv1, "1B3", null);
      ufv.moveOrCorrectPosition(rcarPos, null);
      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception while updating Ufv position to UPSP format: ", e);
    }

    this.startHibernateAtYard1111();
    RailcarVisit rcv1 = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap1 = rcv1.getSlotsAndUnitsOnBoard();
    // Same expectation as before the move: CTR1 under 1, CTR2 under 3, and "" under 2 and 4. The
    // keys in the map do not take the form of the names used for the move.
    this.validate4TeuWagonPositions(slotsAndUnitsMap1, new String[]{CTR1_ID, "", CTR2_ID, ""});
    this.endHibernate();
  }

  //************************************************************************************************************************

  public void testDirectMoveFromVesToRail() throws BizViolation {
    // Moves a container from a vessel visit onto a railcar of a through train by rewriting the
    // railcar's inventory map. It then checks that the event types UNIT_DISCH and UNIT_RAMP apply
    // to the unit's logical entity type.
    final String RCAR_TYPE_ID = "RC8";
    final String RCAR_ID = "ATRC8";
    final String TV_ID = "ATHTRAIN8";

    final String CTR1_ID = "NAVU2223299";
    final String vvId="ATHU8";

    // Name under which the Groovy validator extension is stored. The extension is deleted again at
    // the end of the test.
    final String EXTENSION_NAME="CustomInventoryCorrectionValidator";
    Serializable ufvGkey = null;

    // The railcar type again comes from the four-slot wagon helper, under its own id RC8.
    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    this.purgeUnitsByEqId(CTR1_ID);
    this.purgeRailcarVisits(RCAR_ID);
    this.purgeCarrierVisit(vvId);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);
    UnitFacilityVisit ufv=null;
    //Create a vessel with container on it.
    Extension extension=null;
    // One session sets up the vessel side and the extension, and ends before the train side is
    // built.
    this.startHibernateAtYard1111();
        CarrierVisit cv=getVvFinder().createTestVesselVisit(getFcy111(),  "VESCL", "PSX", "POPEYE", "VE-101", "VE-101", "G-TSE","LE-101","CE-101", "21", "21", null);
        String slot1="300386";
        Container ctr1 = this.findOrCreateTestContainer(CTR1_ID, "4200");
        // The unit is first made an incoming unit of the vessel visit. The visit is then arrived,
        // and only after that is the unit received into the facility at the vessel position.
        ufv=this.findOrCreateUfvIncomingByVessel(ctr1,cv,"300386",null);
        LocPosition pos=LocPosition.createVesselPosition(cv,"123456",null);
        cv.arriveToFacility(null);
        ufv.receiveIntoFacility(pos);
        ufvGkey=ufv.getUfvGkey();
        final String groovyPluginName = "testdata/CustomInventoryCorrectionValidator.groovy";
        // The validator source is read from the classpath. It is stored under EXTENSION_NAME as a
        // Groovy extension of the inventory correction validator type, at global scope.
        final String groovy = loadFileAsStringFromClasspath("CustomInventoryCorrectionValidator.groovy");
        extension = Extension.createOrUpdate(EXTENSION_NAME, ExtensionLanguageEnum.GROOVY, InventoryExtensionTypes.INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR.getTypeId(), groovy.getBytes(), ScopeCoordinates.GLOBAL_SCOPE);
    this.endHibernate();

    // The inbound train visit is created after the vessel session ends, and only its gkey is kept.
    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();

      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);
      // The train is arrived and its direction set to THROUGH before the railcar visit is found or
      // created on it.
      tvd.arriveTrain(null);
      tvd.setRvdtlsdDirection(TrainDirectionEnum.THROUGH);
      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, getFcy111().getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();
      // The unit's outbound carrier becomes the railcar visit's outbound carrier visit. The flush
      // pushes that change to the database before the inventory queries below run.
      CarrierVisit carrierVisit=rcarVisit.getOutboundCv();
      ufv=UnitFacilityVisit.hydrate(ufvGkey);
      ufv.updateObCv(carrierVisit);
      flushHibernate();

      // obtainUnitsOnRailCar is called twice. The first result is passed as the original
      // inventory, and the second, once edited, as the new one.
      Map<Long, Map<String, String>> origRcarInventory = rm.obtainUnitsOnRailCar(rcvGkey);
      Map<Long, Map<String, String>> newRcarInventory = rm.obtainUnitsOnRailCar(rcvGkey);
      Map<String, String> plf1Inventory = newRcarInventory.get(1L);
      // Platform 1's slot AB1 is set to the container id, and the edited platform map is put back
      // under key 1L.
      plf1Inventory.put("AB1", CTR1_ID);
      newRcarInventory.put(1L, plf1Inventory);

      // updateRailCarUnitsPosition receives the new and original inventories and platform 1L. The
      // test relies on this call to put the unit on the railcar.
      rm.updateRailCarUnitsPosition(rcvGkey, newRcarInventory, origRcarInventory, 1L, null);
      // Flushed inside the same session, before it ends.
      flushHibernate();

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("", e);
    }

    // The checks run in a new session, but on the ufv object obtained in the earlier one.
    this.startHibernateAtYard1111();
    LogicalEntityEnum enityEnum = null;
    ufv.getUfvLastKnownPosition();
    // Each event type is looked up by id, and its applies-to entity type must equal the unit's
    // logical entity type. The same expected value is checked for both.
    EventType eventType1 = EventType.findEventType("UNIT_DISCH");
    enityEnum=eventType1.getEvnttypeAppliesTo();
    assertEquals("Events mismatch",enityEnum,ufv.getUfvUnit().getLogicalEntityType());
    EventType eventType2 = EventType.findEventType("UNIT_RAMP");
    enityEnum=eventType2.getEvnttypeAppliesTo();
    assertEquals("Events mismatch",enityEnum,ufv.getUfvUnit().getLogicalEntityType());
    // The extension is deleted inside a session, so the validator no longer exists once the test
    // ends.
    ArgoUtils.carefulDelete(extension);
    this.endHibernate();
  }


  //********************************************************************************************************************************************
  // Tier Validation on Units (BEGIN)
  //********************************************************************************************************************************************

  public void testValUnitAllowsLowerDry20sUpperDry40s() throws BizViolation {
    // Flat car whose platform keeps its default lower-20 flag and gains the upper-40 flag. A 20 at
    // 1F and a 40 at 1T load, while a dry 20 at 1T1 and a reefer-flagged 20 at 1T2 are refused
    // with the platform-restricted key.
    final String RC_TYPE_ID  = "RT2TL20U40";
    final String RC_ID       = "RC2TL20U40";
    final String CTR_ID1     = "CN2TL2U401";
    final String CTR_ID2     = "CN2TL2U402";
    final String CTR_ID3     = "CN2TL2U403";
    final String CTR_ID4     = "CN2TL2U404";
    final String TV_ID       = "TVL2U40";


    // The purges run inside a transaction callback. Within the anonymous class, plain this would
    // be the callback, hence the qualified RailcarPositionSaTestSuite.this. The ids are final
    // locals so the inner class can capture them.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    // The train visit and the railcar are purged after the callback's transaction, in the same
    // order as the other tests.
    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    // An outbound train visit is the target of every load in this test. Its gkey is a Long here.
    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // The type is created in its own session and only its gkey is kept. The next session hydrates
    // the type again before changing it.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    // Confirms that the type created with these arguments reports two 20s per platform.
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // The tier limit is raised to 2 on the type before the railcar is found or created from it.
    // The railcar's own details are then checked for both values.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    // The type must yield at least one platform; next() would throw on an empty set.
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    // The platform sets are raw Sets, so the element is cast. The first element the iterator
    // yields is the platform whose flags are changed.
    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // The railcar reports the same per-platform limits as the type, both 2.
    assertEquals(Long.valueOf(2), rCar.getRcarRailcarDetails().getRcdMax20sPerPlatform());
    assertEquals(Long.valueOf(2), rCar.getRcarRailcarDetails().getRcdMaxTiersPerPlatform());

    // With no setter call, the platform already allows 20s in the lower tier.
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // The upper tier is opened to 40s, and the lower-20 flag is left as it is.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper40(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper40());

    // Units 1, 3 and 4 have basic length 20 and unit 2 has 40. Only unit 4 passes true as the last
    // argument, the case the reefer tests below treat as a reefer.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    // Every unit's outbound carrier is set to the train visit's carrier visit before any load is
    // attempted.
    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    // No explicit save follows the flag, limit and unit changes. The loads below run after this
    // session has ended.
    this.endHibernate();

    // The train visit is moved to ARRIVED before the first load.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- no unit of length 40 in lower tier
    //----------------------------------------------------
    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1F");
    // CTR_ID1, length 20, is accepted at slot 1F.
    assertTrueResponseSuccess(response);

    // CTR_ID2, length 40, is accepted at 1T, which the upper-40 flag allows.
    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T");
    assertTrueResponseSuccess(response);

    // CTR_ID3, a dry 20, is refused at 1T1 with the platform-restricted key, because the upper
    // tier here takes only 40s.
    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T1");
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    // CTR_ID4, a 20 with the reefer flag, is refused at 1T2 for the same reason.
    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T2");
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);
  }

  /**
   * Validates that an upper tier allowing only 20s accepts 20 foot units and rejects 40 foot units.
   * @throws BizViolation
   */
  public void testValUnitUpperTierAllowsOnlyDry20s() throws BizViolation {
    // Here lower-20 is switched off and upper-20 on. upperReefer is never set, yet the
    // reefer-flagged 20 is expected to load.
    final String RC_TYPE_ID  = "RTTVUTD20";
    final String RC_ID       = "RCTVUTD20";
    final String CTR_ID1     = "CN1TVUTD20";
    final String CTR_ID2     = "CN2TVUTD20";
    final String CTR_ID3     = "CN3TVUTD20";
    final String CTR_ID4     = "CN4TVUTD20";
    final String TV_ID       = "TVTVUTD20";


    // Same purge pattern as the other tier tests, with this test's own ids.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    // Outbound train visit that every load below targets.
    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // Same type creation arguments as every other tier test, so only the platform flags set below
    // differ.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    // The type reports two 20s per platform, as in the other tier tests.
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is built from it.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    // The first platform from the raw set is the one whose flags change below.
    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // Unlike the first tier test, the default lower-20 flag is switched off.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // The upper tier is opened to 20s, and upper-40 is left unset.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper20(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper20());



    // Two 40s and then two 20s. Units 2 and 4 pass true as the last argument.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "40FR", EquipBasicLengthEnum.BASIC40, true);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    // All four units become outbound on the train visit before the loads.
    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- reefer/non-reefer in upper tier
    //----------------------------------------------------


    //----------------------------------------------------
    // 20s in upper tier
    //----------------------------------------------------
    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1T2");
    // A dry 40 at 1T2 is refused with the platform-restricted key.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T1");
    // A reefer-flagged 40 at 1T1 is refused as well.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T");
    // A dry 20 at 1T is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T2");
    // A reefer-flagged 20 at 1T2 is accepted, although upperReefer was never set on the platform.
    assertTrueResponseSuccess(response);

  }

  /**
   * Validates that an upper tier allowing only 40s accepts 40 foot units and rejects 20 foot units.
   * @throws BizViolation
   */
  public void testValUnitUpperTierAllowsOnlyDry40s() throws BizViolation {
    // Mirror of the dry-20 test, with the upper-40 flag on instead of upper-20.
    final String RC_TYPE_ID  = "RTTVUTD40";
    final String RC_ID       = "RCTVUTD40";
    final String CTR_ID1     = "CN1TVUTD410";
    final String CTR_ID2     = "CN2TVUTD410";
    final String CTR_ID3     = "CN3TVUTD410";
    final String CTR_ID4     = "CN4TVUTD410";
    final String TV_ID       = "TVTVUTD40";


    // Purges this test's ids inside a transaction callback before any creation.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // Same flat car type arguments as the other tier tests.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is found or created.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // The default lower-20 flag is switched off.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // Only the upper-40 flag is opened on the upper tier.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper40(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper40());

    // The 20s come first here and the 40s last, the reverse of the dry-20 test. Units 2 and 4 pass
    // true as the last argument.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "20FR", EquipBasicLengthEnum.BASIC20, true);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "40FR", EquipBasicLengthEnum.BASIC40, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- reefer/non-reefer in upper tier
    //----------------------------------------------------


    //----------------------------------------------------
    // DRY 40 in upper tier
    //----------------------------------------------------
    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1T");
    // A dry 20 at 1T is refused with the platform-restricted key.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T1");
    // A reefer-flagged 20 at 1T1 is refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T2");
    // A dry 40 at 1T2 is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T");
    // A reefer-flagged 40 at 1T is accepted, with upperReefer never set.
    assertTrueResponseSuccess(response);

  }

  /**
   * Validates that an upper tier allowing only 20s and reefers accepts 20 foot units and rejects 40 foot units.
   * @throws BizViolation
   */
  public void testValUnitUpperTierAllowsOnly20Reefers() throws BizViolation {
    // The upper tier allows 20s and reefers. The accepted and refused cases follow unit length,
    // not the reefer flag.
    final String RC_TYPE_ID  = "RTTVUTD20R";
    final String RC_ID       = "RCTVUTD20R";
    final String CTR_ID1     = "CNT120R";
    final String CTR_ID2     = "CNT220R";
    final String CTR_ID3     = "CNT320R";
    final String CTR_ID4     = "CNT420R";
    final String TV_ID       = "TVT20R";


    // Purges this test's ids inside a transaction callback before any creation.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // Same flat car type arguments as the other tier tests.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is found or created.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // The default lower-20 flag is switched off.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // Both upper-20 and upper-reefer are set on the same platform.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper20(Boolean.TRUE);
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpperReefer(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper20());
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpperReefer());


    // Unit order: dry 20, dry 40, reefer-flagged 40, reefer-flagged 20.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- reefer/non-reefer in upper tier
    //----------------------------------------------------


    //----------------------------------------------------
    // 20 Reef in upper tier
    //----------------------------------------------------
    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1T");
    // The dry 20 at 1T is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T1");
    // The dry 40 at 1T1 is refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T");
    // The reefer-flagged 40 at 1T is refused even though reefers are allowed, because 40s are not.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T2");
    // The reefer-flagged 20 at 1T2 is accepted.
    assertTrueResponseSuccess(response);

  }

  /**
   * Validates that an upper tier allowing only 40s and reefers accepts 40 foot units and rejects 20 foot units.
   * @throws BizViolation
   */
  public void testValUnitUpperTierAllowsOnly40Reefers() throws BizViolation {
    // The upper tier allows 40s and reefers. The reefer flag does not rescue a 20 here.
    final String RC_TYPE_ID  = "RTTVUTD40R";
    final String RC_ID       = "RCTVUTD40R";
    final String CTR_ID1     = "CN1TVUTD40R";
    final String CTR_ID2     = "CN2TVUTD40R";
    final String CTR_ID3     = "CN3TVUTD40R";
    final String CTR_ID4     = "CN4TVUTD40R";
    final String TV_ID       = "TVTVUTD40R";


    // Purges this test's ids inside a transaction callback before any creation.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // Same flat car type arguments as the other tier tests.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is found or created.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // The default lower-20 flag is switched off.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // Upper-40 and upper-reefer are set together.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper40(Boolean.TRUE);
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpperReefer(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper40());
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpperReefer());

    // Same unit order as the 20-reefer test: dry 20, dry 40, reefer-flagged 40, reefer-flagged 20.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- reefer/non-reefer in upper tier
    //----------------------------------------------------


    //----------------------------------------------------
    // 40 Reef in upper tier
    //----------------------------------------------------
    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1T");
    // The dry 20 at 1T is refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T1");
    // The dry 40 at 1T1 is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T2");
    // The reefer-flagged 40 at 1T2 is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T");
    // The reefer-flagged 20 at 1T is refused, because 20s are not allowed in this upper tier.
    assertResponseFailed(response, RailPropertyKeys.RAIL_UNIT_CANNOT_BE_LOADED_PLF_RESTRICTED);

  }

  /**
   * The upper tier is opened to 20s, 40s and reefers, with lower-20 off. All four units, dry and
   * reefer-flagged, 20 and 40, are expected to load.
   */
  public void testValUnitUpperTierAllowsOnly20Reefers40Reefers() throws BizViolation {
    final String RC_TYPE_ID  = "RTT20R40R";
    final String RC_ID       = "RCT20R40R";
    final String CTR_ID1     = "CN1T20R40R";
    final String CTR_ID2     = "CN2T20R40R";
    final String CTR_ID3     = "CN3T20R40R";
    final String CTR_ID4     = "CN4T20R40R";
    final String TV_ID       = "TVT20R40R";


    // Purges this test's ids inside a transaction callback before any creation.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // Same flat car type arguments as the other tier tests.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is found or created.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // The default lower-20 flag is switched off.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // Upper-20, upper-40 and upper-reefer are each set and then checked in turn.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper20(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper20());

    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper40(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper40());

    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpperReefer(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpperReefer());

    // Unit order: dry 20, dry 40, reefer-flagged 40, reefer-flagged 20.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- reefer/non-reefer in upper tier
    //----------------------------------------------------

    //----------------------------------------------------
    // 20/40- Reefers in upper tier
    //----------------------------------------------------

    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1T");
    // The dry 20 at 1T is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T1");
    // The dry 40 at 1T1 is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T2");
    // The reefer-flagged 40 at 1T2 is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T1");
    // The reefer-flagged 20 is loaded at 1T1, the slot CTR_ID2 was loaded into three loads
    // earlier, and the test expects this load to succeed as well.
    assertTrueResponseSuccess(response);


  }

  /**
   * Upper-20 and upper-40 are on and upper-reefer is never set. Every unit, including the two with
   * the reefer flag, is expected to load.
   */
  public void testValUnitUpperTierAllowsOnly20Or40() throws BizViolation {
    final String RC_TYPE_ID  = "RTT2040";
    final String RC_ID       = "RCT2040";
    final String CTR_ID1     = "CN1T2040";
    final String CTR_ID2     = "CN2T2040";
    final String CTR_ID3     = "CN3T2040";
    final String CTR_ID4     = "CN4T2040";
    final String TV_ID       = "TVT2040";


    // Purges this test's ids inside a transaction callback before any creation.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID2);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID3);
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID4);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    // Same flat car type arguments as the other tier tests.
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is found or created.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // The default lower-20 flag is switched off.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    // Both upper length flags are opened, and no reefer flag is set.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper20(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper20());

    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsUpper40(Boolean.TRUE);
    assertTrue(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsUpper40());

    // Unit order: dry 20, dry 40, reefer-flagged 40, reefer-flagged 20.
    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);
    UnitFacilityVisit ufv2 = this.createYardUnit(CTR_ID2, "40FC", EquipBasicLengthEnum.BASIC40, false);
    UnitFacilityVisit ufv3 = this.createYardUnit(CTR_ID3, "40FR", EquipBasicLengthEnum.BASIC40, true);
    UnitFacilityVisit ufv4 = this.createYardUnit(CTR_ID4, "20FR", EquipBasicLengthEnum.BASIC20, true);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    ufv1.updateObCv(tvdtls.getCvdCv());
    ufv2.updateObCv(tvdtls.getCvdCv());
    ufv3.updateObCv(tvdtls.getCvdCv());
    ufv4.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);

    //----------------------------------------------------
    // Validating basic capability set- reefer/non-reefer in upper tier
    //----------------------------------------------------

    //----------------------------------------------------
    // 20/40 in upper tier
    //----------------------------------------------------

    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1T");
    // The dry 20 at 1T is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID2, RC_ID, "1T2");
    // The dry 40 at 1T2 is accepted.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID3, RC_ID, "1T1");
    // The reefer-flagged 40 at 1T1 is accepted without any upper-reefer flag on the platform.
    assertTrueResponseSuccess(response);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID4, RC_ID, "1T");
    // The reefer-flagged 20 at 1T is accepted, the same slot CTR_ID1 went into.
    assertTrueResponseSuccess(response);
  }

  //********************************************************************************************************************************************
  // Tier Validation on Units (END)
  //********************************************************************************************************************************************


  //**************************************************************************************************************************
  // Independant Platform UPSP/TBFR
  //**************************************************************************************************************************
  public void testUpspPositions() {
    // Places six containers on platforms 1 and 3 of a five-platform, two-tier railcar using
    // number-first slot names. With platform labels switched on, it expects every slot on every
    // platform to be listed under a letter-first key.
    final String RCAR_TYPE_ID = "DATX";
    final String RCAR_ID = "CR070904";
    final String TV_ID = "IN071004";

    final String CTR1_ID = "NAVU0910210";
    final String CTR2_ID = "NAVU0910220";
    final String CTR3_ID = "NAVU0910230";
    final String CTR4_ID = "NAVU0910240";
    final String CTR5_ID = "NAVU0910250";
    final String CTR6_ID = "NAVU0910260";

    // Expected key set for each platform. TreeSet only builds them: Set.equals compares contents,
    // not the set class, so it can be compared with whatever key set the map returns.
    Set<String> plf1KeySet = new TreeSet<String>();
    plf1KeySet.add("AB1"); plf1KeySet.add("AB2"); plf1KeySet.add("AT1"); plf1KeySet.add("AT2");
    Set<String> plf2KeySet = new TreeSet<String>();
    plf2KeySet.add("CB1"); plf2KeySet.add("CB2"); plf2KeySet.add("CT1"); plf2KeySet.add("CT2");
    Set<String> plf3KeySet = new TreeSet<String>();
    plf3KeySet.add("EB1"); plf3KeySet.add("EB2"); plf3KeySet.add("ET1"); plf3KeySet.add("ET2");
    Set<String> plf4KeySet = new TreeSet<String>();
    plf4KeySet.add("DB1"); plf4KeySet.add("DB2"); plf4KeySet.add("DT1"); plf4KeySet.add("DT2");
    Set<String> plf5KeySet = new TreeSet<String>();
    // The letters do not follow platform number: the assertions below expect A for platform 1, C
    // for 2, E for 3, D for 4 and B for 5.
    plf5KeySet.add("BB1"); plf5KeySet.add("BB2"); plf5KeySet.add("BT1"); plf5KeySet.add("BT2");

    // Railcar type with five platforms of two tiers each, found or created before this method
    // opens a session.
    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate5Plf2TierRailcarType(RCAR_TYPE_ID);

    // Purges all six container ids and this railcar's visits in one session.
    this.startHibernateAtYard1111();
    this.purgeUnitsByEqId(CTR1_ID);
    this.purgeUnitsByEqId(CTR2_ID);
    this.purgeUnitsByEqId(CTR3_ID);
    this.purgeUnitsByEqId(CTR4_ID);
    this.purgeUnitsByEqId(CTR5_ID);
    this.purgeUnitsByEqId(CTR6_ID);
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();
      // Platform 1 gets units at 1B1 and 1B2 with type argument 2200, and one at 1T1 with 4200.
      // 1T2 stays empty.
      this.createUfvOnRailcar(CTR1_ID, "2200", tvd, rcarVisit, "1B1", MY_ID);
      this.createUfvOnRailcar(CTR2_ID, "2200", tvd, rcarVisit, "1B2", MY_ID);
      this.createUfvOnRailcar(CTR3_ID, "4200", tvd, rcarVisit, "1T1", MY_ID);
      // Platform 3 gets the same positions, 3B1, 3B2 and 3T1, all with 2200. Platforms 2, 4 and 5
      // get nothing.
      this.createUfvOnRailcar(CTR4_ID, "2200", tvd, rcarVisit, "3B1", MY_ID);
      this.createUfvOnRailcar(CTR5_ID, "2200", tvd, rcarVisit, "3B2", MY_ID);
      this.createUfvOnRailcar(CTR6_ID, "2200", tvd, rcarVisit, "3T1", MY_ID);
      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in testUpspPositionsOnWagon: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    // The platform-label setting is switched on before the read, and the expected keys below begin
    // with a letter rather than a platform number.
    this.setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();

    // Five platforms, each listed with all four of its slots whether they are filled or not.
    assertTrue(5 == slotsAndUnitsMap.size());
    // Keys are Long, so 1L is used. With an int literal, the Integer key would not equal any Long
    // key and get would return null.
    Object value = slotsAndUnitsMap.get(1L);
    Map slotsOnPlatform = (Map)value;
    assertTrue(4 == slotsOnPlatform.size());
    Set<String> keySet = slotsOnPlatform.keySet();
    assertEquals(plf1KeySet, keySet);
    // 1B1 reads back as AB1, 1B2 as AB2 and 1T1 as AT1. The platform number is replaced by its
    // letter, and the tier letter and position stay.
    String ctrId = (String)slotsOnPlatform.get("AB1");
    assertEquals(CTR1_ID, ctrId);
    ctrId = (String)slotsOnPlatform.get("AB2");
    assertEquals(CTR2_ID, ctrId);
    ctrId = (String)slotsOnPlatform.get("AT1");
    assertEquals(CTR3_ID, ctrId);
    ctrId = (String)slotsOnPlatform.get("AT2");
    // StringUtils.isEmpty is true for both null and "", so the unfilled AT2 passes either way.
    assertTrue(StringUtils.isEmpty(ctrId));

    value = slotsAndUnitsMap.get(2L);
    slotsOnPlatform = (Map)value;
    assertTrue(4 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertEquals(plf2KeySet, keySet);
    // Platform 2 holds no units, so all four of its slots must be empty.
    this.verifySetValuesAreAllEmptyStrings(plf2KeySet, slotsOnPlatform);

    value = slotsAndUnitsMap.get(3L);
    slotsOnPlatform = (Map)value;
    assertTrue(4 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertEquals(plf3KeySet, keySet);
    // The units placed at 3B1, 3B2 and 3T1 come back under E, the letter of platform 3.
    ctrId = (String)slotsOnPlatform.get("EB1");
    assertEquals(CTR4_ID, ctrId);
    ctrId = (String)slotsOnPlatform.get("EB2");
    assertEquals(CTR5_ID, ctrId);
    ctrId = (String)slotsOnPlatform.get("ET1");
    assertEquals(CTR6_ID, ctrId);
    ctrId = (String)slotsOnPlatform.get("ET2");
    // ET2 was never filled.
    assertTrue(StringUtils.isEmpty(ctrId));

    value = slotsAndUnitsMap.get(4L);
    slotsOnPlatform = (Map)value;
    assertTrue(4 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertEquals(plf4KeySet, keySet);
    // Platform 4 holds no units.
    this.verifySetValuesAreAllEmptyStrings(plf4KeySet, slotsOnPlatform);

    value = slotsAndUnitsMap.get(5L);
    slotsOnPlatform = (Map)value;
    assertTrue(4 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertEquals(plf5KeySet, keySet);
    // Platform 5 holds no units.
    this.verifySetValuesAreAllEmptyStrings(plf5KeySet, slotsOnPlatform);

    this.endHibernate();
  }

  /**
   * Verifies that all strings associated with the keyset are empty strings e.g "".
   *
   * @param inKeySet
   * @param inMap
   */
  void verifySetValuesAreAllEmptyStrings(@NotNull Set<String> inKeySet, @NotNull Map<String,String> inMap) {
    // Each key is looked up in turn. A key missing from the map yields null, which isEmpty also
    // accepts, so the presence of keys is proven by the callers' key-set assertions and not here.
    for (String key : inKeySet) {
      String value = inMap.get(key);
      assertTrue(StringUtils.isEmpty(value));
    }
  }


  /**
   * Tests the slot assignment and position retrieval for a railcar with 2 platforms and 1 tier.
   */
  public void test2Plf1TierRailcarPosition() {
    // Fills both slots on both platforms of a two-platform, one-tier car and expects them back
    // under letter-first keys.
    final String RCAR_TYPE_ID = "2WELLS";
    final String RCAR_ID = "CR071303";
    final String TV_ID = "IN071305";

    // Index i pairs CTR_IDS[i] with SLOTS[i]. The slots are given already in letter-first form.
    final String[] CTR_IDS = {"NAVU0913510", "NAVU0913520", "NAVU0913530", "NAVU0913540"};
    final String[] SLOTS = {"AB1", "AB2", "BB1", "BB2"};


    // The 2WELLS type is shared with testTbfrRailcarPosition and testMultipleContainerMarker, but
    // each of them uses its own railcar, train visit and container ids.
    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate2Plf1TierRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      assertNotNull(rcvGkey);
      // The loop bound 4 matches the length of both arrays.
      for (int ii = 0; ii < 4; ii++) {
        this.createUfvOnRailcar(CTR_IDS[ii], "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in test2Plf1TierRailcarPosition: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    // Platform labels are switched on before the read, as the letter-first keys expected below
    // require.
    this.setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // Expects NAVU0913510 at AB1 and NAVU0913520 at AB2 on platform 1, and NAVU0913530 at BB1 and
    // NAVU0913540 at BB2 on platform 2.
    this.validate2Plf1TierPositions(slotsAndUnitsMap, CTR_IDS);
    this.endHibernate();
  }



  /**
   * Places units with the short names A1, A2, B1 and B2 and checks that they read back as AB1,
   * AB2, BB1 and BB2. It then moves each to the TBFR name 1F, 1R, 2F or 2R and expects the same
   * layout.
   */
  public void testTbfrRailcarPosition() {
    final String RCAR_TYPE_ID = "2WELLS";
    final String RCAR_ID = "CR071304";

    final String TV_ID = "IN071304";

    final String[] CTR_IDS = {"NAVU0913110", "NAVU0913120", "NAVU0913130", "NAVU0913140"};
    final String[] SLOTS = {"A1", "A2", "B1", "B2"};
    // ALTERNATE_SLOT_NAMES[i] is where unit i is moved in the second phase. The same index selects
    // its gkey from ufvGkeys.
    final String[] ALTERNATE_SLOT_NAMES = {"1F", "1R", "2F", "2R"};

    // Filled in the setup loop in container order, so ufvGkeys[i] belongs to CTR_IDS[i].
    Serializable[] ufvGkeys = new Serializable[4];

    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate2Plf1TierRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      int ii = 0;
      for (String ctrId : CTR_IDS) {
        // ii is advanced by hand after storing the gkey, so SLOTS[ii] and ufvGkeys[ii] refer to
        // the same unit.
        UnitFacilityVisit ufv = this.createUfvOnRailcar(ctrId, "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
        ufvGkeys[ii] = ufv.getUfvGkey();
        ii++;
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in testTbfrRailcarPosition: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    this.setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // A1 and A2 must come back as AB1 and AB2 on platform 1, and B1 and B2 as BB1 and BB2 on
    // platform 2.
    this.validate2Plf1TierPositions(slotsAndUnitsMap, CTR_IDS);
    this.endHibernate();

    // The moves run in a new session, on the railcar visit and units hydrated again from their
    // gkeys.
    try {
      this.startHibernateAtYard1111();
      RailcarVisit rcv1 = RailcarVisit.hydrate(rcvGkey);
      UnitFacilityVisit ufv;
      for (int ii = 0; ii < ufvGkeys.length; ii++) {
        ufv = UnitFacilityVisit.hydrate(ufvGkeys[ii]);
        // Unit 0 moves to 1F, unit 1 to 1R, unit 2 to 2F and unit 3 to 2R.
        LocPosition rcarPos = LocPosition.createRailcarPosition(rcv1, ALTERNATE_SLOT_NAMES[ii], null);
        ufv.moveOrCorrectPosition(rcarPos, null);
      }
      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception while updating Ufv position to TBFR format: ", e);
    }

    this.startHibernateAtYard1111();
    RailcarVisit rcv1 = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap1 = rcv1.getSlotsAndUnitsOnBoard();
    // The expectations are the same as before the move, so 1F reads as AB1, 1R as AB2, 2F as BB1
    // and 2R as BB2.
    this.validate2Plf1TierPositions(slotsAndUnitsMap1, CTR_IDS);
    this.endHibernate();
  }

  /**
   * Puts two containers into the same slot on each platform and expects that slot to show a count
   * marker instead of a container id.
   */
  public void testMultipleContainerMarker() {
    final String RCAR_TYPE_ID = "2WELLS";
    final String RCAR_ID = "CR071501";
    final String TV_ID = "IN071501";

    final String[] CTR_IDS = {"NAVU0915110", "NAVU0915120", "NAVU0915130", "NAVU0915140"};
    // AB1 and BB1 each appear twice, so each of those slots gets two units.
    final String[] SLOTS = {"AB1", "AB1", "BB1", "BB1"};


    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate2Plf1TierRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      int ii = 0;
      for (String ctrId : CTR_IDS) {
        // ii follows the container order, so NAVU0915110 and NAVU0915120 go to AB1, and
        // NAVU0915130 and NAVU0915140 go to BB1.
        this.createUfvOnRailcar(ctrId, "2200", tvd, rcarVisit, SLOTS[ii++], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in testTbfrRailcarPosition: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    // Platform labels are switched on so the keys read AB1 and BB1.
    this.setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.TRUE);
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    Object value = slotsAndUnitsMap.get(1L);
    Map slotsOnPlatform = (Map)value;
    String ctrId = (String)slotsOnPlatform.get("AB1");
    // With two units in AB1, the value is the marker +2 rather than either container id.
    assertEquals("+2", ctrId);
    ctrId = (String)slotsOnPlatform.get("AB2");
    // AB2 received nothing and reads as empty.
    assertTrue(StringUtils.isEmpty(ctrId));

    value = slotsAndUnitsMap.get(2L);
    slotsOnPlatform = (Map)value;
    ctrId = (String)slotsOnPlatform.get("BB1");
    // Platform 2 shows the same +2 marker at BB1.
    assertEquals("+2", ctrId);
    ctrId = (String)slotsOnPlatform.get("BB2");
    // BB2 stays empty.
    assertTrue(StringUtils.isEmpty(ctrId));
    this.endHibernate();
  }


  /**
   * Reuses the four-slot wagon helper, but lowers max 20s per platform to 2 and expects a map with
   * only slots 1 and 2.
   */
  public void testSinglePlf1TierRailcarPosition() {
    final String RCAR_TYPE_ID = "STSP1TRCT";
    final String RCAR_ID = "STSP1TRC";
    final String TV_ID = "STSP1TTV";

    final String[] CTR_IDS = {"STSP1TCN1", "STSP1TCN2"};
    final String[] SLOTS = {"1", "2"};


    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      // Set on the type before the railcar is found or created from it. With 2 here, the validator
      // expects two slots, where validate4TeuWagonPositions expects four for the same helper's
      // type.
      rcarType.getRcartypRailcarDetails().setRcdMax20sPerPlatform(2L);

      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();
      assertNotNull(rcvGkey);
      // The bound 2 matches both array lengths.
      for (int ii = 0; ii < 2; ii++) {
        this.createUfvOnRailcar(CTR_IDS[ii], "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in testUpspPositionsOnWagon: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // Expects exactly one platform, with exactly the keys 1 and 2 holding STSP1TCN1 and STSP1TCN2.
    this.validateSinglePlf1TierPositions(slotsAndUnitsMap, CTR_IDS);
    this.endHibernate();
  }

  /**
   * Tests that loading a unit to a train visit fails when invalid slots are given
   * @throws BizViolation
   */
  public void testValSlotWithInvalidPositions() throws BizViolation {
    // Every rejected name below fails with RAIL_RCAR_SLOT_INVALID, so the failure is reported as
    // an invalid slot and not as a platform restriction.
    final String RC_TYPE_ID  = "TVSRCT";
    final String RC_ID       = "TVSRC";
    final String CTR_ID1     = "TVSCN1";
    final String TV_ID       = "TVSTV";


    // Only one container and this railcar's visits need purging in the callback.
    this.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        RailcarPositionSaTestSuite.this.purgeUnitsByEqId(CTR_ID1);
        RailcarPositionSaTestSuite.this.purgeRailcarVisits(RC_ID);
      }
    });

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RC_ID);

    Long tvGkey = createOutboundTrainVisit(TV_ID);
    BizResponse response;

    this.startHibernateAtYard1111();
    RailcarType rCarType = RailcarType.createFlatCarType(RC_TYPE_ID, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    assertNotNull(rCarType);

    Long rCarTypeGkey = rCarType.getRcartypGkey();

    this.endHibernate();

    this.startHibernateAtYard1111();

    rCarType = RailcarType.hydrate(rCarTypeGkey);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMax20sPerPlatform());

    // Tier limit 2 is set on the type before the railcar is found or created, as in the tier
    // tests.
    rCarType.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(2L);
    assertEquals(Long.valueOf(2), rCarType.getRcartypRailcarDetails().getRcdMaxTiersPerPlatform());

    Set rcarTypPlfs = rCarType.getRcartypPlatforms();
    assertNotNull(rcarTypPlfs.iterator().next());

    Railcar rCar = Railcar.findOrCreateRailcar(RC_ID,rCarType,this.getTestRailRoad());
    assertNotNull(rCar);

    Set rcarPlfs = rCar.getRcarPlatforms();

    RailcarPlatform rcarPlf = (RailcarPlatform)rcarPlfs.iterator().next();
    assertNotNull(rcarPlf);

    // Only the lower-20 flag is changed, and no upper-tier flag is set.
    rcarPlf.getRcarplfRailcarPlatformDetails().setPlfdIsLower20(Boolean.FALSE);
    assertFalse(rcarPlf.getRcarplfRailcarPlatformDetails().getPlfdIsLower20());

    UnitFacilityVisit ufv1 = this.createYardUnit(CTR_ID1, "20FC", EquipBasicLengthEnum.BASIC20, false);

    TrainVisitDetails tvdtls = TrainVisitDetails.hydrate(tvGkey);
    assertNotNull(tvdtls);

    // The unit becomes outbound on the train visit before the load attempts.
    ufv1.updateObCv(tvdtls.getCvdCv());

    this.endHibernate();

    // The train visit is arrived before loading.
    this.transitionTVPhase(tvGkey, CarrierVisitPhaseEnum.ARRIVED);


    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "X");
    // X, a single letter with no platform number, is refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "6B5");
    // 6B5 follows the number, letter, number pattern but is still refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1Z");
    // 1Z uses the letter Z, unlike the B, T, F and R used in the accepted names in this class, and
    // is refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1Z4");
    // Adding a position after Z does not help: 1Z4 is refused too.
    assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);

    response = loadUnitToTrainVisit(tvGkey, CTR_ID1, RC_ID, "1B7");
    // 1B7 uses the same number-B-number pattern as 1B1 elsewhere, but with position 7 it is
    // refused.
    assertResponseFailed(response, RailPropertyKeys.RAIL_RCAR_SLOT_INVALID);
  }


  /**
   * Places units with the names A1 to A4 on a single-platform, four-slot wagon and expects them
   * under plain keys 1 to 4.
   */
  public void testSinglePlfSingleTierPositionsWithUPSPSetting() {
    final String RCAR_TYPE_ID = "TSPSTPURCT";
    final String RCAR_ID = "TSPSTPURC";
    final String TV_ID = "TSPSTPUTV";

    final String[] CTR_IDS = {"TSPSTPUCTR1", "TSPSTPUCTR2", "TSPSTPUCTR3", "TSPSTPUCTR4"};
    // Letter-first names are given here even though the map will use numbers.
    final String[] SLOTS = {"A1", "A2", "A3", "A4"};


    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      assertNotNull(rcvGkey);
      for (int ii = 0; ii < 4; ii++) {
        this.createUfvOnRailcar(CTR_IDS[ii], "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in testSinglePlfSingleTierPositionsWithUPSPSetting: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // A1 must read back as 1, A2 as 2, A3 as 3 and A4 as 4.
    this.validate4TeuWagonPositions(slotsAndUnitsMap, CTR_IDS);
    this.endHibernate();
  }


  /**
   * Same setup as the UPSP variant above, then reads the wagon with the slot naming convention set
   * to TBFR and expects the same keys 1 to 4.
   */
  public void testSinglePlfSingleTierPositionsWithTBFRSetting() {
    // The type, railcar, train visit and container ids are identical to the UPSP variant's. Each
    // of the two tests runs the purge steps before creating anything.
    final String RCAR_TYPE_ID = "TSPSTPURCT";
    final String RCAR_ID = "TSPSTPURC";
    final String TV_ID = "TSPSTPUTV";

    final String[] CTR_IDS = {"TSPSTPUCTR1", "TSPSTPUCTR2", "TSPSTPUCTR3", "TSPSTPUCTR4"};
    final String[] SLOTS = {"A1", "A2", "A3", "A4"};


    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate4TeuWagonRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      assertNotNull(rcvGkey);
      for (int ii = 0; ii < 4; ii++) {
        this.createUfvOnRailcar(CTR_IDS[ii], "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in testSinglePlfSingleTierPositionsWithTBFRSetting: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    try {
      // The convention is switched only around the read. The finally sets UPSP again even if the
      // assertion fails, so later tests read with UPSP.
      this.setSetting(RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION, "TBFR");
      Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
      this.validate4TeuWagonPositions(slotsAndUnitsMap, CTR_IDS);
    } finally {
      this.setSetting(RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION, "UPSP");
    }
    this.endHibernate();
  }

  /**
   * Expects a two-platform, one-tier car filled at A1 to A4 to read back under the number-first
   * keys 1B1, 1B2, 2B1 and 2B2. Unlike test2Plf1TierRailcarPosition, it does not switch the
   * platform-label setting on.
   */
  public void donottest2PlfSingleTierPositionsWithUPSPSetting() {
    final String RCAR_TYPE_ID = "T2PSTPURCT";
    final String RCAR_ID = "T2PSTPURC";
    final String TV_ID = "T2PSTPUTV";

    final String[] CTR_IDS = {"T2PSTPUCTR1", "T2PSTPUCTR2", "T2PSTPUCTR3", "T2PSTPUCTR4"};
    // A3 and A4 are expected on platform 2, as 2B1 and 2B2.
    final String[] SLOTS = {"A1", "A2", "A3", "A4"};


    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate2Plf1TierRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      assertNotNull(rcvGkey);
      for (int ii = 0; ii < 4; ii++) {
        this.createUfvOnRailcar(CTR_IDS[ii], "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in test2PlfSingleTierPositionsWithUPSPSetting: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
    // Checks the keys 1B1 and 1B2 on platform 1 and 2B1 and 2B2 on platform 2, in container order.
    this.validate2Plf1TierPositionsForUPSP(slotsAndUnitsMap, CTR_IDS);
    this.endHibernate();
  }


  /**
   * TBFR counterpart of the method above, with its own ids. It expects the keys 1F, 1R, 2F and 2R.
   */
  public void donottest2PlfSingleTierPositionsWithTBFRSetting() {
    final String RCAR_TYPE_ID = "T2PSTPURCT1";
    final String RCAR_ID = "T2PSTPURC1";
    final String TV_ID = "T2PSTPUTV1";

    final String[] CTR_IDS = {"T2PSTPUCTR11", "T2PSTPUCTR21", "T2PSTPUCTR31", "T2PSTPUCTR41"};
    // Same A1 to A4 names as the UPSP counterpart.
    final String[] SLOTS = {"A1", "A2", "A3", "A4"};


    Serializable rcarTypeGkey = RailcarPositionSaTestSuite.this.findOrCreate2Plf1TierRailcarType(RCAR_TYPE_ID);

    this.startHibernateAtYard1111();
    for (String ctrId : CTR_IDS) {
      this.purgeUnitsByEqId(ctrId);
    }
    this.purgeRailcarVisits(RCAR_ID);
    this.endHibernate();

    this.purgeTrainVisit(TV_ID);

    this.purgeRailcar(RCAR_ID);

    Serializable tvGkey = this.createInboundTrainVisit(TV_ID);

    Serializable rcvGkey = null;
    try {
      this.startHibernateAtYard1111();
      Facility fcy111 = this.getFcy111();
      TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvGkey);

      RailcarType rcarType = RailcarType.hydrate(rcarTypeGkey);
      Railcar rcar = Railcar.findOrCreateRailcar(RCAR_ID, rcarType, this.getTestRailRoad());

      RailManager rm = (RailManager)Roastery.getBean("railManager");
      RailcarVisit rcarVisit = rm.findOrCreateActiveRailcarVisit(tvd, null, rcar, fcy111.getFcyRoutingPoint(), null, null, null);
      rcvGkey = rcarVisit.getRcarvGkey();

      assertNotNull(rcvGkey);
      for (int ii = 0; ii < 4; ii++) {
        this.createUfvOnRailcar(CTR_IDS[ii], "2200", tvd, rcarVisit, SLOTS[ii], MY_ID);
      }

      this.endHibernate();
    } catch (Exception e) {
      this.failOnException("Exception in test2PlfSingleTierPositionsWithTBFRSetting: ", e);
    }

    assertNotNull(rcvGkey);
    this.startHibernateAtYard1111();
    RailcarVisit rcv = RailcarVisit.hydrate(rcvGkey);
    try {
      // As in the single-platform TBFR test, UPSP is set again in finally whatever the read does.
      this.setSetting(RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION, "TBFR");
      Map<Long, Map<String, String>> slotsAndUnitsMap = rcv.getSlotsAndUnitsOnBoard();
      this.validate2Plf1TierPositionsForTBFR(slotsAndUnitsMap, CTR_IDS);
      this.endHibernate();
    } finally {
      this.setSetting(RailConfig.RAIL_RCAR_SLOT_NAMING_CONVENTION, "UPSP");
    }
  }

//**************************************************************************************************************************
// Test Helpers Below
//**************************************************************************************************************************

  private void validate2Plf1TierPositions(@NotNull Map<Long, Map<String, String>>inMap, String[] inCtrIds) {
    // Expects platforms 1 and 2, each with exactly two letter-first slots: AB1 and AB2 on platform
    // 1 holding inCtrIds[0] and [1], and BB1 and BB2 on platform 2 holding [2] and [3].
    assertTrue(2 == inMap.size());

    // get needs a Long key, so 1L is used. An int literal would be boxed as Integer and find
    // nothing.
    Map<String, String> slotsOnPlatform = inMap.get(1L);

    assertTrue(2 == slotsOnPlatform.size());
    Set<String> keySet = slotsOnPlatform.keySet();
    // A size of 2 plus both contains checks pins the key set exactly.
    assertTrue(keySet.contains("AB1"));
    assertTrue(keySet.contains("AB2"));
    String ctrId = slotsOnPlatform.get("AB1");
    assertEquals(inCtrIds[0], ctrId);
    ctrId = slotsOnPlatform.get("AB2");
    assertEquals(inCtrIds[1], ctrId);

    slotsOnPlatform = inMap.get(2L);

    assertTrue(2 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertTrue(keySet.contains("BB1"));
    assertTrue(keySet.contains("BB2"));

    ctrId = slotsOnPlatform.get("BB1");
    assertEquals(inCtrIds[2], ctrId);
    ctrId = slotsOnPlatform.get("BB2");
    assertEquals(inCtrIds[3], ctrId);
  }


  /**
   * Single-platform form with plain numeric keys 1 and 2, used by
   * testSinglePlf1TierRailcarPosition.
   */
  private void validateSinglePlf1TierPositions(@NotNull Map<Long, Map<String, String>>inMap, String[] inCtrIds) {
    // Exactly one platform may be in the map.
    assertTrue(1 == inMap.size());

    Map<String, String> slotsOnPlatform = inMap.get(1L);

    // Exactly two slots, and both must be present as keys.
    assertTrue(2 == slotsOnPlatform.size());
    Set<String> keySet = slotsOnPlatform.keySet();
    assertTrue(keySet.contains("1"));
    assertTrue(keySet.contains("2"));
    String ctrId = slotsOnPlatform.get("1");
    assertEquals(inCtrIds[0], ctrId);
    ctrId = slotsOnPlatform.get("2");
    assertEquals(inCtrIds[1], ctrId);

  }

  /**
   * Checks a single platform with exactly four slots keyed 1 to 4, holding inCtrIds[0] to [3] in
   * order.
   */
  private void validate4TeuWagonPositions(@NotNull Map<Long, Map<String, String>> inMap, String[] inCtrIds) {
    assertTrue(1 == inMap.size());

    Map<String, String> slotsOnPlatform = inMap.get(1L);

    // Only the count is asserted, not the key set. A caller passing "" for a slot still needs that
    // key to map to "", because a missing key gives null and assertEquals fails.
    assertTrue(4 == slotsOnPlatform.size());
    String ctrId = slotsOnPlatform.get("1");
    assertEquals(inCtrIds[0], ctrId);
    ctrId = slotsOnPlatform.get("2");
    assertEquals(inCtrIds[1], ctrId);
    ctrId = slotsOnPlatform.get("3");
    assertEquals(inCtrIds[2], ctrId);
    ctrId = slotsOnPlatform.get("4");
    assertEquals(inCtrIds[3], ctrId);
  }


  /**
   * Number-first form of validate2Plf1TierPositions: keys 1B1 and 1B2 on platform 1, and 2B1 and
   * 2B2 on platform 2.
   */
  private void validate2Plf1TierPositionsForUPSP(@NotNull Map<Long, Map<String, String>>inMap, String[] inCtrIds) {
    assertTrue(2 == inMap.size());

    Map<String, String> slotsOnPlatform = inMap.get(1L);

    assertTrue(2 == slotsOnPlatform.size());
    Set<String> keySet = slotsOnPlatform.keySet();
    assertTrue(keySet.contains("1B1"));
    assertTrue(keySet.contains("1B2"));
    String ctrId = slotsOnPlatform.get("1B1");
    assertEquals(inCtrIds[0], ctrId);
    ctrId = slotsOnPlatform.get("1B2");
    assertEquals(inCtrIds[1], ctrId);

    slotsOnPlatform = inMap.get(2L);

    assertTrue(2 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertTrue(keySet.contains("2B1"));
    assertTrue(keySet.contains("2B2"));

    ctrId = slotsOnPlatform.get("2B1");
    assertEquals(inCtrIds[2], ctrId);
    ctrId = slotsOnPlatform.get("2B2");
    assertEquals(inCtrIds[3], ctrId);
  }

  /**
   * TBFR form: keys 1F and 1R on platform 1, and 2F and 2R on platform 2, again holding
   * inCtrIds[0] to [3] in order.
   */
  private void validate2Plf1TierPositionsForTBFR(@NotNull Map<Long, Map<String, String>>inMap, String[] inCtrIds) {
    assertTrue(2 == inMap.size());

    Map<String, String> slotsOnPlatform = inMap.get(1L);

    assertTrue(2 == slotsOnPlatform.size());
    Set<String> keySet = slotsOnPlatform.keySet();
    assertTrue(keySet.contains("1F"));
    assertTrue(keySet.contains("1R"));
    String ctrId = slotsOnPlatform.get("1F");
    assertEquals(inCtrIds[0], ctrId);
    ctrId = slotsOnPlatform.get("1R");
    assertEquals(inCtrIds[1], ctrId);

    slotsOnPlatform = inMap.get(2L);

    assertTrue(2 == slotsOnPlatform.size());
    keySet = slotsOnPlatform.keySet();
    assertTrue(keySet.contains("2F"));
    assertTrue(keySet.contains("2R"));

    ctrId = slotsOnPlatform.get("2F");
    assertEquals(inCtrIds[2], ctrId);
    ctrId = slotsOnPlatform.get("2R");
    assertEquals(inCtrIds[3], ctrId);
  }
}
