/*
 * Base for full-rail integration tests. setUp switches the rail version setting to FULL_RAIL for
 * each test, caches two equipment types and creates the test railcar type; tearDown puts back the
 * rail version it found. Most helpers open a short Hibernate session under a yard or facility user
 * context, do their work, end the session and return gkeys. Callers then re-hydrate those gkeys in
 * the next session. A few helpers open no session and must be called inside one. The
 * business-request helpers build FieldChanges, wrap them in a CrudOperation and submit them
 * through CrudDelegate.executeBizRequest under a named request.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.DefaultTableDefinition;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.rail.RailArchiveField;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.web.RailGuiMetafield;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.IGroovyEventHandler;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses depend on setUp having run before any railcar helper, because
 * findOrCreateRailcar(UserContext, String) and createTestRailCar look up the railcar type that
 * setUp creates.
 */
public abstract class BaseFullRailTestCase extends AbstractInventoryTestCase {


  /**
   * Railroad id used by every train-visit and railcar helper, paired with RR_NAME in
   * Railroad.findOrCreateRailroad.
   */
  public static final String RR_ID = "TestRR";

  public BaseFullRailTestCase(String inS) {
    super(inS);
  }

  /**
   * Order matters here: the settings change and the equipment-type lookups share one session at
   * Yard 1111, and that session is ended before createTestRailcarType opens its own session at
   * facility 111.
   */
  @Override
  public void setUp() throws Exception {
    super.setUp();


    startHibernateAtYard1111();


    // The setting is expected as a one-element String array; its single value is kept so tearDown
    // can restore it.
    String[] railVersionConfigValue = (String[]) getSetting(RailConfig.RAIL_VERSION);
    assertNotNull("Expected to receive a non-null object from getSetting", railVersionConfigValue);
    assertTrue("Expected getSetting to a list with 1 element", railVersionConfigValue.length == 1);
    _railVersionAtTestStart = railVersionConfigValue[0];
    LOGGER.info("Rail version before change in BaseFullRailTestCase.setup is " + _railVersionAtTestStart);
    LOGGER.info("BaseFullRailTestCase.setup Setting Rail version to FULL_RAIL");
    // Every test in a subclass runs with the full-rail version and with the platform label not
    // used for slots, whatever the stored configuration was.
    setSetting(RailConfig.RAIL_VERSION, "FULL_RAIL");
    setSetting(RailConfig.RAIL_PLATFORM_LABEL_FOR_SLOT, Boolean.FALSE);


    // These entities are kept in fields beyond this session; preadvisedStorageEmptyUnitForEro
    // reuses them and falls back to a lookup only when a field is null.
    _eqType2200 = EquipType.findOrCreateEquipType("2200");
    _eqType4200 = EquipType.findOrCreateEquipType("4200");

    endHibernate();


    // Runs after endHibernate because createTestRailcarType starts and ends its own session.
    createTestRailcarType();
  }

  @Override
  public void tearDown() throws Exception {
    // Only the rail version captured in setUp is written back; the session is closed before the
    // superclass teardown runs.
    startHibernateAtYard1111();
    setSetting(RailConfig.RAIL_VERSION, _railVersionAtTestStart);

    endHibernate();
    super.tearDown();
  }

  /**
   * Thin wrappers that fix the direction and delegate to createTrainVisit, so each creates the
   * visit at facility 111.
   */
  public Long createInboundTrainVisit(String inTvId) {
    return createTrainVisit(inTvId, TrainDirectionEnum.INBOUND);
  }

  protected Long createOutboundTrainVisit(String inTvId) {
    return createTrainVisit(inTvId, TrainDirectionEnum.OUTBOUND);
  }

  protected Long createThroughTrainVisit(String inTvId) {
    return createTrainVisit(inTvId, TrainDirectionEnum.THROUGH);
  }

  /**
   * Same build as createTrainVisit, but at facility 112 and always INBOUND. It returns the
   * visit-details gkey after the session has ended, so callers must hydrate it again.
   */
  public Long createIbTrainVisitForFcy112(String inTvId) {
    startHibernateAtFcy112();
    Railroad rr = Railroad.findOrCreateRailroad(RR_ID, RR_NAME);

    // The itinerary is found or created under TEST_SVC_ID and then given calls at routing points 1
    // to 4, with labels A, B, C and C. The service of the same id is built over it, and the train
    // visit is tied to both.
    CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(TEST_SVC_ID, null);
    itin.addCarrierCall(getRoutingPoint1().getPointId(), "A", new String[]{});
    itin.addCarrierCall(getRoutingPoint2().getPointId(), "B", new String[]{});
    itin.addCarrierCall(getRoutingPoint3().getPointId(), "C", new String[]{});
    itin.addCarrierCall(getRoutingPoint4().getPointId(), "C", new String[]{});
    CarrierService service = CarrierService.findOrCreateCarrierService(TEST_SVC_ID, TEST_SVC_ID, LocTypeEnum.TRAIN, itin);
    TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(getFcy112(),
            inTvId,
            rr,
            service,
            itin,
            TrainDirectionEnum.INBOUND);

    // The gkey is read before endHibernate, so the caller gets a plain key rather than an entity
    // bound to the closed session.
    Long tvGkey = tvd.getCvdGkey();
    endHibernate();

    return tvGkey;
  }

  /**
   * Same as createIbTrainVisitForFcy112 but under the facility 115 context and at facility 115.
   */
  public Long createIbTrainVisitForFcy115(String inTvId) {
    startHibernateAtFcy115();
    Railroad rr = Railroad.findOrCreateRailroad(RR_ID, RR_NAME);

    CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(TEST_SVC_ID, null);
    itin.addCarrierCall(getRoutingPoint1().getPointId(), "A", new String[]{});
    itin.addCarrierCall(getRoutingPoint2().getPointId(), "B", new String[]{});
    itin.addCarrierCall(getRoutingPoint3().getPointId(), "C", new String[]{});
    itin.addCarrierCall(getRoutingPoint4().getPointId(), "C", new String[]{});
    CarrierService service = CarrierService.findOrCreateCarrierService(TEST_SVC_ID, TEST_SVC_ID, LocTypeEnum.TRAIN, itin);
    TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(getFcy115(),
            inTvId,
            rr,
            service,
            itin,
            TrainDirectionEnum.INBOUND);

    Long tvGkey = tvd.getCvdGkey();
    endHibernate();

    return tvGkey;
  }

  /**
   * Shared builder for the direction-specific helpers; the direction decides how addRailcarToTv
   * and addTestRailcarToTv attach railcars to this visit later.
   */
  protected Long createTrainVisit(String inTvId, TrainDirectionEnum inTrainDirection) {
    startHibernateAtFcy111();
    Railroad rr = Railroad.findOrCreateRailroad(RR_ID, RR_NAME);

    CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary(TEST_SVC_ID, null);
    itin.addCarrierCall(getRoutingPoint1().getPointId(), "A", new String[]{});
    itin.addCarrierCall(getRoutingPoint2().getPointId(), "B", new String[]{});
    itin.addCarrierCall(getRoutingPoint3().getPointId(), "C", new String[]{});
    itin.addCarrierCall(getRoutingPoint4().getPointId(), "C", new String[]{});
    CarrierService service = CarrierService.findOrCreateCarrierService(TEST_SVC_ID, TEST_SVC_ID, LocTypeEnum.TRAIN, itin);
    TrainVisitDetails tvd = TrainVisitDetails.findOrCreateTrainVisit(getFcy111(),
            inTvId,
            rr,
            service,
            itin,
            inTrainDirection);

    Long tvGkey = tvd.getCvdGkey();
    endHibernate();

    return tvGkey;
  }

  /**
   * Creates the flat-car type TEST_RAIL_CAR_TYPE in its own session; called from setUp, so each
   * test starts with this type present.
   */
  protected void createTestRailcarType() {
    startHibernateAtFcy111();
    RailcarType.createFlatCarType(TEST_RAIL_CAR_TYPE, 2L, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    endHibernate();
  }

  /**
   * Returns the gkey of the railcar type with this id, creating it only when absent. When it
   * already exists, the details and platforms are returned as stored and not reset. A new type
   * holds four 20s on a platform, in a single tier.
   */
  Serializable findOrCreate4TeuWagonRailcarType(@NotNull String inRcarTypeId) {

    startHibernateAtYard1111();

    Serializable rcarTypGkey;
    RailcarType rcarType = RailcarType.findRailcarType(inRcarTypeId);
    if (rcarType == null) {
      rcarType = RailcarType.createRailcarType(inRcarTypeId);

      RailcarDetails rcarDetails = rcarType.getRcartypRailcarDetails();
      rcarDetails.setRcdMax20sPerPlatform(4L);
      rcarDetails.setRcdMaxTiersPerPlatform(1L);
      Set rcarPlfs = rcarType.getRcartypPlatforms();
      // A new type may come back with no platform set, so an empty HashSet is attached before
      // platforms are added to it.
      if (rcarPlfs == null) {
        rcarPlfs = new HashSet();
        rcarType.setRcartypPlatforms(rcarPlfs);
      }
      // Platforms are added only when the set is empty, so a type that already has platforms gets
      // no duplicate "A" entry.
      if (rcarPlfs.isEmpty()) {
        RailcarTypePlatform rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "A", 1L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);

      }
      // Saved explicitly so the gkey read next belongs to a persisted type.
      HibernateApi.getInstance().saveOrUpdate(rcarType);
      rcarTypGkey = rcarType.getRcartypGkey();
    } else {
      rcarTypGkey = rcarType.getRcartypGkey();
    }
    endHibernate();
    return rcarTypGkey;
  }


  /**
   * Like findOrCreate4TeuWagonRailcarType, but a new type holds two 20s a platform in two tiers on
   * five platforms.
   */
  Serializable findOrCreate5Plf2TierRailcarType(@NotNull String inRcarTypeId) {

    startHibernateAtYard1111();

    Serializable rcarTypGkey;
    RailcarType rcarType = RailcarType.findRailcarType(inRcarTypeId);
    if (rcarType == null) {
      rcarType = RailcarType.createRailcarType(inRcarTypeId);

      RailcarDetails rcarDetails = rcarType.getRcartypRailcarDetails();
      rcarDetails.setRcdMax20sPerPlatform(2L);
      rcarDetails.setRcdMaxTiersPerPlatform(2L);
      Set rcarPlfs = rcarType.getRcartypPlatforms();
      if (rcarPlfs == null) {
        rcarPlfs = new HashSet();
        rcarType.setRcartypPlatforms(rcarPlfs);
      }
      if (rcarPlfs.isEmpty()) {
        RailcarTypePlatform rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "A", 1L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);

        // Labels and sequences do not run in the same order: A=1, C=2, E=3, D=4, B=5. Tests that
        // resolve a platform by label and by sequence get different answers.
        rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "C", 2L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);

        rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "E", 3L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);

        rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "D", 4L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);

        rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "B", 5L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);


      }
      HibernateApi.getInstance().saveOrUpdate(rcarType);
      rcarTypGkey = rcarType.getRcartypGkey();
    } else {
      rcarTypGkey = rcarType.getRcartypGkey();
    }
    endHibernate();
    return rcarTypGkey;
  }

  /**
   * Like findOrCreate4TeuWagonRailcarType, but a new type holds two 20s a platform in one tier on
   * two platforms, A as sequence 1 and B as sequence 2.
   */
  Serializable findOrCreate2Plf1TierRailcarType(@NotNull String inRcarTypeId) {

    startHibernateAtYard1111();

    Serializable rcarTypGkey;
    RailcarType rcarType = RailcarType.findRailcarType(inRcarTypeId);
    if (rcarType == null) {
      rcarType = RailcarType.createRailcarType(inRcarTypeId);

      RailcarDetails rcarDetails = rcarType.getRcartypRailcarDetails();
      rcarDetails.setRcdMax20sPerPlatform(2L);
      rcarDetails.setRcdMaxTiersPerPlatform(1L);
      Set rcarPlfs = rcarType.getRcartypPlatforms();

      if (rcarPlfs == null) {
        rcarPlfs = new HashSet();
        rcarType.setRcartypPlatforms(rcarPlfs);
      }
      if (rcarPlfs.isEmpty()) {
        RailcarTypePlatform rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "A", 1L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);

        rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform(rcarType, "B", 2L);
        rcarType.getRcartypPlatforms().add(rcarTypePlf);
      }
      HibernateApi.getInstance().saveOrUpdate(rcarType);
      rcarTypGkey = rcarType.getRcartypGkey();
    } else {
      rcarTypGkey = rcarType.getRcartypGkey();
    }
    endHibernate();
    return rcarTypGkey;
  }

  /**
   * Purges the carrier visit with this id inside a facility 111 session.
   */
  protected void purgeTrainVisit(String inTvId) {
    startHibernateAtFcy111();
    purgeCarrierVisit(inTvId);
    endHibernate();
  }

  /**
   * Looks the type up by id in a Yard 1111 session and passes the result, which is null when no
   * type has that id, to ArgoUtils.carefulDelete.
   */
  protected void purgeRailcarType(String inRcarTypeId) {
    startHibernateAtYard1111();
    RailcarType rct = RailcarType.findRailcarType(inRcarTypeId);
    ArgoUtils.carefulDelete(rct);
    endHibernate();
  }

  /**
   * Opens no session itself, so it must run inside one. A null set is ignored, and each element is
   * cast to RailcarVisit before it is deleted.
   */
  protected void purgeRailcarVisitSet(Set inRcarvSet) {
    if (inRcarvSet != null) {
      for (Object anInRcarvSet : inRcarvSet) {
        RailcarVisit rcarVisit = (RailcarVisit) anInRcarvSet;
        ArgoUtils.carefulDelete(rcarVisit);
      }
    }
  }

  /**
   * Package-private variant taking an explicit railcar type gkey. It hydrates the type, finds or
   * creates the railcar for the test railroad at facility 111, asserts the car is ACTIVE and
   * returns its gkey.
   */
  Long findOrCreateRailcar(@NotNull  String inRcarId, @NotNull Serializable inRcarTypeGkey) {
    startHibernateAtFcy111();
    Railroad rr = getTestRailRoad();
    RailcarType rcarType = RailcarType.hydrate(inRcarTypeGkey);
    Railcar rcar =  Railcar.findOrCreateRailcar(inRcarId, rcarType, rr);
    assertTrue(LifeCycleStateEnum.ACTIVE.equals(rcar.getLifeCycleState()));
    Long carGkey = rcar.getRcarGkey();
    endHibernate();
    return carGkey;
  }

  /**
   * Uses the facility 111 test user and the default test railcar type created in setUp.
   */
  public Long findOrCreateRailcar(String inRcarId) {
    return findOrCreateRailcar(getTestUserContextAtFcy111(), inRcarId);

  }

  /**
   * Requires the TEST_RAIL_CAR_TYPE type created in setUp; the assertion fails the test if it is
   * missing.
   */
  public Long findOrCreateRailcar(UserContext inUserContext, String inRcarId) {
    startHibernateWithUser(inUserContext);
    RailcarType rcarType = RailcarType.findRailcarType(TEST_RAIL_CAR_TYPE);
    assertNotNull("Expected a valid well defined railcar type. The setup method should have created one.", rcarType);
    //If the type has no platforms, attach platform 1 to it.
    if (rcarType.getRcartypPlatforms() == null) {
      // Reached only when the type has no platform set at all; the platform with sequence 1 of
      // this type is looked up and set as the type's only platform, then saved.
      RailcarTypePlatform rcarTypePlatform = RailcarTypePlatform.findRailcarTypePlatform(1L, rcarType);
      Set<RailcarTypePlatform> rcTypePlatSet = new HashSet<RailcarTypePlatform>();
      rcTypePlatSet.add(rcarTypePlatform);
      rcarType.setFieldValue(RailField.RCARTYP_PLATFORMS, rcTypePlatSet);
      HibernateApi.getInstance().saveOrUpdate(rcarType);
    }
    // getTestRailRoad also forces the railroad ACTIVE, inside this session.
    Railroad rr = getTestRailRoad();

    Railcar rcar =  Railcar.findOrCreateRailcar(inRcarId, rcarType, rr);
    assertTrue(LifeCycleStateEnum.ACTIVE.equals(rcar.getLifeCycleState()));

    // Set rcar details
    RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
    // Details are filled only where missing: the length defaults to 2000.0 cm when null. A new
    // details object is attached to the car only through that same branch.
    if (rcarDetails == null) {
      rcarDetails = new RailcarDetails();
    }
    Double rcarLength = rcarDetails.getRcdLengthCm();
    if (rcarLength == null) {
      rcarDetails.setRcdLengthCm(2000.0);
      rcar.setRcarRailcarDetails(rcarDetails);
    }

    Long carGkey = rcar.getRcarGkey();
    endHibernate();
    return carGkey;
  }

  /**
   * Default variant that uses the Yard 1111 test user. It returns null when creating the railcar
   * visit fails, after failOnException has reported it.
   */
  @Nullable
  public Long addRailcarToTv(Long inTvGkey, Long inCarGkey) {
    return addRailcarToTv(getTestUserContextAtYrd1111(), inTvGkey, inCarGkey);
  }

  /**
   * Loads both entities by gkey and finds or creates the active railcar visit at routing point 1.
   * The train's direction decides which side of the visit the train fills.
   */
  @Nullable
  public Long addRailcarToTv(UserContext inUserContext, Long inTvGkey, Long inCarGkey) {
    Long result = null;
    startHibernateWithUser(inUserContext);

    try {
      TrainVisitDetails tvd = (TrainVisitDetails) _hibernateApi.load(TrainVisitDetails.class, inTvGkey);
      Railcar rcar = (Railcar) _hibernateApi.load(Railcar.class, inCarGkey);
      RailManager rm = (RailManager) Roastery.getBean("railManager");

      TrainVisitDetails ibTv = null;
      TrainVisitDetails obTv = null;

      // INBOUND fills only the inbound slot and OUTBOUND only the outbound slot; THROUGH fills
      // both with the same visit. Any other direction leaves both null.
      if (TrainDirectionEnum.INBOUND.equals(tvd.getRvdtlsdDirection())) {
        ibTv = tvd;

      } else if (TrainDirectionEnum.OUTBOUND.equals(tvd.getRvdtlsdDirection())) {
        obTv = tvd;

      } else if (TrainDirectionEnum.THROUGH.equals(tvd.getRvdtlsdDirection())) {
        obTv = tvd;
        ibTv = tvd;
      }

      RailcarVisit rcv = rm.findOrCreateActiveRailcarVisit(ibTv,
          obTv,
          rcar,
          getRoutingPoint1(),
          null, null, null);

      result = rcv.getRcarvGkey();
      assertNotNull("Expected to have created a new visit for rail car " + rcar.getRcarId(), rcv);

    } catch (Exception e) {
      failOnException("Failed to create Railcar Visit for Railcar with Gkey: " + inCarGkey, e);
      return result;
    } finally {
      endHibernate();
    }
    return result;
  }

  /**
   * Opens no session, so it must be called inside one. Each call re-marks the railroad ACTIVE,
   * even if it was found in another state.
   */
  public Railroad getTestRailRoad() {

    Railroad railroad = Railroad.findOrCreateRailroad(RR_ID, RR_NAME);
    railroad.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
    return railroad;
  }


  /**
   * Convenience form that sends no next-facility visit and fails the test unless the response is a
   * success.
   */
  public void transitionTVPhase(Serializable inTvGkey, CarrierVisitPhaseEnum inNewPhase) {
    BizResponse response = transitionTVPhase(inTvGkey, inNewPhase, null);
    assertTrueResponseSuccess("Advancing Train Visit failed \n " + response, response);
  }

  /**
   * Moves the train visit to inNewPhase through the "ralAdvanceRailVisit" request as the Yard 1111
   * test user, and returns the response unchecked.
   */
  public BizResponse transitionTVPhase(Serializable inTvGkey, CarrierVisitPhaseEnum inNewPhase, Long inNextFcyTvGkey) {

    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(RailCompoundField.CVD_CV_PHASE, inNewPhase);

    // All six times derive from one clock reading, two hours apart. With a reading of 10:00, ETA
    // and ATA are 10:00, work starts at 12:00 and ends at 14:00, and ETD and ATD are 16:00.
    Calendar cal = Calendar.getInstance();

    Date eta = cal.getTime();
    Date ata = eta;

    cal.add(Calendar.HOUR_OF_DAY, 2);
    Date startWork = cal.getTime();

    cal.add(Calendar.HOUR_OF_DAY, 2);
    Date stopWork = cal.getTime();

    cal.add(Calendar.HOUR_OF_DAY, 2);
    Date etd = cal.getTime();
    Date atd = etd;

    // The next-facility visit is sent only when a gkey is given and the new phase is DEPARTED; for
    // any other phase it is dropped.
    if (inNextFcyTvGkey != null && CarrierVisitPhaseEnum.DEPARTED.equals(inNewPhase)) {
      fields.setFieldChange(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT, inNextFcyTvGkey);
    }

    fields.setFieldChange(RailCompoundField.RVDTLS_E_T_A, eta);
    fields.setFieldChange(RailCompoundField.RVDTLS_A_T_A, ata);
    fields.setFieldChange(RailCompoundField.RVDTLS_E_T_D, etd);
    fields.setFieldChange(RailCompoundField.RVDTLS_A_T_D, atd);
    fields.setFieldChange(RailCompoundField.RVDTLS_TIME_START_WORK, startWork);
    fields.setFieldChange(RailCompoundField.RVDTLS_TIME_END_WORK, stopWork);

    UserContext testUser = getTestUserContextAtYrd1111();
    BizRequest req = new BizRequest(testUser);
    // The operation targets TrainVisitDetails and carries the visit gkey as its only primary key.
    CrudOperation crud = new CrudOperation(null, 2, "TrainVisitDetails", fields, null);
    Object[] primaryKeys = new Serializable[]{inTvGkey};
    crud.setPrimaryKeys(primaryKeys);
    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "ralAdvanceRailVisit");
  }

  /**
   * Opens no session, so it must run inside one. It deletes every railcar visit whose id equals
   * inRCarId, and does nothing when none match.
   */
  public void purgeRailcarVisits(String inRCarId) {
    DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit")
      .addDqPredicate(PredicateFactory.eq(RailField.RCARV_ID, inRCarId));

    // Get the list
    List railCarVisits = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    for (Object object : railCarVisits) {
      RailcarVisit rcv = (RailcarVisit) object;
      ArgoUtils.carefulDelete(rcv);
    }
  }

  /**
   * Each step runs in its own facility 111 session. A failure to find the railcar or its state, or
   * to delete the state, is only logged. A failure to delete the railcar itself fails the test.
   */
  protected void purgeRailcar(String inRailcarId) {
    Railcar railcar = null;
    try {
      startHibernateAtFcy111();
      railcar = Railcar.findRailcar(inRailcarId);
    } catch (Exception e) {
      LOGGER.warn("Exception in purgeRailcar() trying to find Railcar = " + e);
    } finally {
      endHibernate();
    }

    if (railcar != null) {
      RailcarState railcarState = null;
      try {
        startHibernateAtFcy111();
        // The state is looked up by the railcar and the operator of facility 111's complex.
        Operator operator = getFcy111().getFcyComplex().getCpxOperator();
        railcarState = RailcarState.findRailcarState(railcar, operator);
      }
      catch (Exception e) {
        LOGGER.warn("Exception in purgeRailcar() trying to find RailcarState = " + e);
      }
      finally {
        endHibernate();
      }

      // The state is removed first, before the railcar it was found through.
      if (railcarState != null) {
        try {
          notSoCarefulDelete(railcarState);
        } catch (Exception e) {
          LOGGER.warn("Exception in purgeRailcar() trying to delete RailcarState = " + e);
        }
      }
      
      try {
        notSoCarefulDelete(railcar);
      } catch (Exception e) {
        failOnException("Failed to delete Railcar in purgeRailcar()", e);
      }
    }
  }

  /**
   * Delegates with the Yard 1111 test user.
   */
  protected void addEmptyRailcarToTv(Railcar inRailcar, TrainVisitDetails inTvdtls) {
    addEmptyRailcarToTv(getTestUserContextAtYrd1111(), inRailcar, inTvdtls);
  }

  /**
   * Reads the railcar id in a short session under inUserContext. The request itself is then built
   * and sent as the Yard 1111 test user.
   */
  protected void addEmptyRailcarToTv(UserContext inUserContext, Railcar inRailcar, TrainVisitDetails inTvdtls) {
    startHibernateWithUser(inUserContext);

    // The passed entity is replaced by a freshly hydrated one, so the id and gkey are read within
    // this session.
    inRailcar = Railcar.hydrate(inRailcar.getRcarGkey());
    String rcarId = inRailcar.getRcarId();

    endHibernate();

    // Sends the railcar id and the railcar gkey as field changes, and the train visit gkey as the
    // "TrainVisitDetailsGKey" request parameter. The test fails unless the response is a success.
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges changes = new FieldChanges();
    CrudOperation crud = new CrudOperation();

    changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, rcarId);
    changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, inRailcar.getRcarGkey());
    crud.setFieldChanges(changes);
    request.setParameter("TrainVisitDetailsGKey", inTvdtls.getCvdGkey());
    request.addCrudOperation(crud);

    BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedAddEmptyRailcars");
    assertTrueResponseSuccess("Adding Railcar <" + rcarId + "> failed", response);
  }

  public void addEmptyRailcarToTv(String inRcarId, Long inRailcarGkey, Long inTvdtlsGkey) {
    addEmptyRailcarToTv(getTestUserContextAtYrd1111(), inRcarId, inRailcarGkey, inTvdtlsGkey);
  }

  /**
   * Same request as the entity variant, but built from plain ids, so no session is opened and the
   * given user context is the one sent.
   */
  public void addEmptyRailcarToTv(UserContext inUserContext, String inRcarId, Long inRailcarGkey, Long inTvdtlsGkey) {
    BizRequest request = new BizRequest(inUserContext);
    FieldChanges changes = new FieldChanges();
    CrudOperation crud = new CrudOperation();

    changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRcarId);
    changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, inRailcarGkey);
    crud.setFieldChanges(changes);
    request.setParameter("TrainVisitDetailsGKey", inTvdtlsGkey);
    request.addCrudOperation(crud);

    BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedAddEmptyRailcars");
    assertTrueResponseSuccess("Adding Railcar <" + inRcarId + "> failed", response);
  }

  /**
   * Sends the train visit gkey, unit id, stow slot and railcar id to "ralLoadToRail" as the Yard
   * 1111 test user. The response is returned unchecked, so callers assert on it.
   */
  public BizResponse loadUnitToTrainVisit(Long inTvGkey, String inUnitId, String inRcarId, String inSlot) {
    FieldChanges changes = new FieldChanges();

    changes.setFieldChange(RailBizMetafield.UNIT_LOAD_RAIL, inTvGkey);
    changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inUnitId);
    changes.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, inSlot);
    changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRcarId);

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", changes, null);

    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "ralLoadToRail");
  }

  /**
   * Uses the Yard 1111 test user and the yard slot "DC".
   */
  public BizResponse dischargeUnitFromRail(String inCtrId, Long inTvGkey) {
    return dischargeUnitFromRail(getTestUserContextAtYrd1111(), inCtrId, inTvGkey, "DC");
  }

  /**
   * Sends the train visit gkey, container id and target yard slot to "ralDischargeFromRail"; the
   * response is returned unchecked.
   */
  public BizResponse dischargeUnitFromRail(UserContext inUserContext, String inCtrId, Long inTvGkey, String inUnitYardSlot) {
    FieldChanges changes = new FieldChanges();

    changes.setFieldChange(RailBizMetafield.UNIT_DISCH_RAIL, inTvGkey);
    changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inCtrId);
    changes.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, inUnitYardSlot);

    BizRequest req = new BizRequest(inUserContext);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", changes, null);

    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "ralDischargeFromRail");
  }

  /**
   * Opens no session; it reads the thread's yard, so it must run inside one set at a yard. It
   * creates a yard-born unit at a yard position built from the yard and the given length, and
   * asserts each step is non-null.
   */
  protected UnitFacilityVisit createYardUnit(String inCtrId, String inEquipTypId, EquipBasicLengthEnum inCtrLength, boolean inIsReefer) throws BizViolation {
    //check whether this eq type is already present in Argo Eq Type
    EquipType eqType = EquipType.findOrCreateEquipType(inEquipTypId);
    // A reefer flag marks the equipment type as temperature controlled; a false flag leaves the
    // type's existing value unchanged.
    if (inIsReefer) {
      eqType.setFieldValue(ArgoGuiMetafield.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);
    }

    Equipment ctr = Container.findOrCreateContainer(inCtrId, inEquipTypId, DataSourceEnum.TESTING);
    assertNotNull(ctr);

    Yard yard = ContextHelper.getThreadYard();
    assertNotNull(yard);

    LocPosition yardPos = LocPosition.createYardPosition(yard, null, null, inCtrLength, false);
    assertNotNull(yardPos);

    UnitFacilityVisit ufv = getMngr().createYardBornUnit(ctr, yardPos, null);
    assertNotNull(ufv);
    return ufv;
  }

  /**
   * Uses the Yard 1111 test user and fails the test unless the request succeeds.
   */
  protected void createInboundRailCtr(String inEqId, Serializable inTvGkey) {
    BizResponse response = createInboundRailCtr(getTestUserContextAtYrd1111(), inEqId, inTvGkey);
    assertTrueResponseSuccess(response);
  }

  /**
   * Creates an inbound rail unit through "ralCreateInboundRailCtr", sending the unit id, the
   * arrive-position slot "11" and the inbound train visit gkey.
   */
  public BizResponse createInboundRailCtr(UserContext inUserContext, String inEqId, Serializable inTvGkey) {
    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inEqId);

    fields.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "11");

    fields.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, inTvGkey);

    BizRequest req = new BizRequest(inUserContext);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", fields, null);

    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "ralCreateInboundRailCtr");
  }

  /**
   * Deletes in its own facility 111 session, so callers must not already hold one. A null entity
   * is ignored.
   */
  private void notSoCarefulDelete(HibernatingEntity inEntity) {
    if (inEntity != null) {
      startHibernateAtFcy111();
      // The name, key and primary key are captured before the delete, so they can still be logged
      // after the entity is gone.
      String entityName = inEntity.getEntityName();
      String humanKey = inEntity.getHumanReadableKey();
      Serializable primaryKey = inEntity.getPrimaryKey();

      try {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        // flush forces the delete to the database here, so a constraint failure is thrown inside
        // this try block rather than later.
        hibernateApi.delete(inEntity, true);
        hibernateApi.flush();
        LOGGER.warn("notSoCarefulDelete: successfully deleted [" + entityName + '/' + humanKey + '/' + primaryKey + ']');
      }
      catch (RuntimeException e) {
        String msg;
        // The root cause's message is logged, and the original exception is rethrown so
        // purgeRailcar can log or fail on it.
        Throwable rootCause = CarinaUtils.unwrap(e);
        msg = "\n\nnotSoCarefulDelete: Delete failed for entity of class <" + entityName + "> + "
                + "with id [" + humanKey + '/' + primaryKey + "]"
                + "\n" + rootCause.getMessage();
        LOGGER.error(msg);
        throw e;
      }
      finally {
        endHibernate();
      }
    }
  }

  /**
   * Preadvises an export FCL unit at facility 111 for the fixed line operator, passing the train's
   * carrier visit and the generic truck visit. It then places the unit on the inbound train at the
   * railcar visit's slot through the rail manager.
   */
  protected UnitFacilityVisit createUfvOnRailcar(String inCtrId, String inEqtp, TrainVisitDetails inTvDetails, RailcarVisit inRcarv, String inSlot, String inCallerId) throws BizViolation {
    String lineOp = "MSC";
    Facility fcy111 = getFcy111();

    UnitManager unitMgr = getMngr();
    UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(fcy111, inCtrId
        , EquipType.findOrCreateEquipType(inEqtp), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL
        , LineOperator.findOrCreateLineOperator(lineOp), inTvDetails.getCvdCv()
        , CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, inCallerId);

    RailManager rm = (RailManager) Roastery.getBean("railManager");
    LocPosition car1Pos;
    // The railcar position is built from the railcar visit and slot with no further detail, and
    // correctIbTrainForUnit applies it together with the train visit.
    car1Pos = LocPosition.createRailcarPosition(inRcarv, inSlot, null);

    rm.correctIbTrainForUnit(inTvDetails,
        ufv.getUfvUnit(),
        car1Pos);

    return ufv;
  }
  /**
   * Same as the variant above, except that the given point is set as the position's anchor before
   * the position is applied.
   */
  UnitFacilityVisit createUfvOnRailcar(String inCtrId, String inEqtp, TrainVisitDetails inTvDetails, RailcarVisit inRcarv, String inSlot, Point inSlotPoint, String inCallerId) throws BizViolation {
    String lineOp = "MSC";
    Facility fcy111 = getFcy111();

    UnitManager unitMgr = getMngr();
    UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(fcy111, inCtrId
        , EquipType.findOrCreateEquipType(inEqtp), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL
        , LineOperator.findOrCreateLineOperator(lineOp), inTvDetails.getCvdCv()
        , CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, inCallerId);

    RailManager rm = (RailManager) Roastery.getBean("railManager");
    LocPosition car1Pos;
    car1Pos = LocPosition.createRailcarPosition(inRcarv, inSlot, null);
    car1Pos.setPosAnchor(inSlotPoint);
    rm.correctIbTrainForUnit(inTvDetails,
        ufv.getUfvUnit(),
        car1Pos);

    return ufv;
  }

  // stow a ctr on an inbound train
  protected BizResponse stowCtrOnInboundRailcar(String inCtrId, Serializable inTvGkey,
                                                String inCarId, Serializable inCarTypeGkey) {

    // A short Yard 1111 session resolves the line, the routing point gkeys and the 2200 type's
    // key. The request is then built outside the session and sent as the Yard 1111 test user.
    String lineOpId = "MSC";
    String equipType = "2200";
    startHibernateAtYard1111();
    LineOperator line = LineOperator.findOrCreateLineOperator(lineOpId);
    Long portOfLoadGkey = getRoutingPoint1().getPointGkey();
    Long portOfDischargeGkey = getRoutingPoint2().getPointGkey();

    Long equipTypePkey = (Long) EquipType.findOrCreateEquipType(equipType).getPrimaryKey();
    endHibernate();

    // Fixed values: IMPORT, FCL, a gross weight of 25000.0, port of load at routing point 1 and
    // port of discharge at routing point 2. The test fails unless the submit succeeds.
    FieldChanges changes = getAdvancedInboundRailCtrFcs(
        getTestUserContextAtYrd1111(),
        inTvGkey,
        inCarId,
        inCarTypeGkey,
        inCtrId,
        equipTypePkey,
        line,
        UnitCategoryEnum.IMPORT,
        FreightKindEnum.FCL,
        portOfLoadGkey,
        portOfDischargeGkey,
        25000.0);
    BizResponse response = submitAdvancedInboundRailCtr(changes);
    assertTrueResponseSuccess(response);
    return response;
  }

  /**
   * Appends the last inOffset digits of the current time in milliseconds. If that string ends in
   * 12345 and inOffset is 3, the result is inCtrId + "345". An inOffset larger than the string's
   * length, or a negative one, makes substring throw. Two calls within the same millisecond return
   * the same id.
   */
  protected String getUniqueId(String inCtrId, int inOffset) {
    String strToApnd = String.valueOf(System.currentTimeMillis());
    return inCtrId + strToApnd.substring(strToApnd.length() - inOffset, strToApnd.length());
  }

  /**
   * Both getters fetch a bean by name on each call and cast it; nothing is cached.
   */
  public RailManager getRailMngr() {
    return (RailManager) Roastery.getBean("railManager");
  }

  public IRailBizFacade getRailBizFacade() {
    return (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
  }

  /**
   * Loads the script from the test-data directory on the classpath in a Yard 1111 transaction. It
   * creates the groovy asset if none is named inGroovyPlugin; otherwise it replaces the asset's
   * code, and does so only when the script was read.
   */
  protected void createGroovyPlugin(final String inGroovyClass, final String inGroovyPlugin) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        String groovyScript = ArgoUtils.loadClasspathFileAsString(GROOVY_TESTDATA_DIR + "/" + inGroovyClass);
        DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);
        boolean isCreating = digitalAsset == null;
        if (isCreating) {
          digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inGroovyPlugin, inGroovyPlugin, groovyScript.getBytes());
          HibernateApi.getInstance().save(digitalAsset);

        } else {
          if (groovyScript != null) {
            FieldChanges newChanges = new FieldChanges();
            newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
            digitalAsset.applyFieldChanges(newChanges);
          }
        }
      }
    });
  }

  /**
   * Runs the custom code through the services groovy event handler; any exception fails the test.
   */
  protected void executeGroovy(String inCustomCode, Event inEvent, Serviceable inServiceable) {
    try {
      IGroovyEventHandler groovyHandler = (IGroovyEventHandler) Roastery.getBean("servicesGroovyEventHandler");
      groovyHandler.invoke(inCustomCode, inEvent, inServiceable);
    } catch (Exception e) {
      failOnException("Error invoking custom groovy code method ", e);
    }
  }

  /**
   * Submits pre-built field changes to "ralAdvancedCreateInboundRailCtr" as the Yard 1111 test
   * user, unchecked.
   */
  public BizResponse submitAdvancedInboundRailCtr(FieldChanges inAdvancedIbRailInventoryFcs) {
    return submitAdvancedInboundRailCtr(getTestUserContextAtYrd1111(), inAdvancedIbRailInventoryFcs);
  }

  /**
   * The field changes usually come from one of the getAdvancedInboundRailCtrFcs builders below.
   */
  public BizResponse submitAdvancedInboundRailCtr(UserContext inUc, FieldChanges inAdvancedIbRailInventoryFcs) {
    BizRequest req = new BizRequest(inUc);
    CrudOperation crud = new CrudOperation(null, 1, "TrainVisitDetails", inAdvancedIbRailInventoryFcs, null);
    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "ralAdvancedCreateInboundRailCtr");
  }

  /**
   * Uses the no ContextUser call.
   *
   * @param inTvId         Train Visit id to assign the unit to
   * @param inRcarId       railcar Id to load the unit on
   * @param inCtrId        equipment id to use
   * @param inLineId       Line Operator with which the ctr is associated
   * @param inCategory     UnitCategory
   * @return Field Changes for the User Level transaction.
   */
  public FieldChanges getAdvancedInboundRailCtrFcs(String inTvId, String inRcarId, String inCtrId, String inLineId, UnitCategoryEnum inCategory) {
    // Delegates with the Yard 1111 test user.
    return getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), inTvId, inRcarId, inCtrId, inLineId, inCategory);
  }


  /**
   * Differs from the above variant by taking in a user context.
   */
  public FieldChanges getAdvancedInboundRailCtrFcs(UserContext inUserContext, String inTvId, String inRcarId,
                                                   String inCtrId, String inLineId, UnitCategoryEnum inCategory) {

    // Each value is resolved inside the session and checked after it closes. A BizViolation is
    // reported through failOnException, and any value that stayed null then fails the asserts
    // below.
    Long tvGkey = null;
    Long carTypeGkey = null;
    Container ctr = null;
    Serializable polGkey = null;
    Serializable podGkey = null;
    LineOperator line = null;

    startHibernateWithUser(inUserContext);
    try {

      // The train visit is found by id at the thread's facility, so the user context must be set
      // at the facility where the visit was created.
      CarrierVisit cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), 
    		                                          LocTypeEnum.TRAIN, inTvId);
      assertNotNull(cv);
      
      TrainVisitDetails tvdtls = TrainVisitDetails.resolveTvdFromCv(cv);
      assertNotNull(tvdtls);
      
      tvGkey = tvdtls.getCvdGkey();

      Railcar rcar = Railcar.findRailcar(inRcarId);
      assertNotNull(rcar);

      // The railcar type gkey comes from the railcar's template type, so the railcar must already
      // exist with a type.
      carTypeGkey = rcar.getRcarRailcarTemplateType().getRcartypGkey();
      ctr = Container.findOrCreateContainer(inCtrId, DataSourceEnum.TESTING);
      polGkey = getRoutingPoint1().getPointGkey();
      podGkey = getRoutingPoint2().getPointGkey();
      line = LineOperator.findOrCreateLineOperator(inLineId);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    } finally {
      endHibernate();
    }

    assertNotNull(tvGkey);
    assertNotNull(carTypeGkey);
    assertNotNull(ctr);
    assertNotNull(line);
    assertNotNull(polGkey);
    assertNotNull(podGkey);

    // Continues to the container-based builder, which derives the freight kind and the gross
    // weight from the category.
    return getAdvancedInboundRailCtrFcs(inUserContext, tvGkey, inRcarId, carTypeGkey, ctr, line, inCategory, polGkey, podGkey);

  }


  /**
   * Finds or creates the container and line by id, and reads the routing point 1 and 2 gkeys in a
   * session under the given context, then continues as above.
   */
  protected FieldChanges getAdvancedInboundRailCtrFcs(UserContext inUserContext, Serializable inTvGkey, String inRcarId, Serializable inCarTypeGkey, String inCtrId, String inLineId, UnitCategoryEnum inCategory) {

    Container ctr = null;
    Serializable polGkey = null;
    Serializable podGkey = null;
    LineOperator line = null;

    try {
      startHibernateWithUser(inUserContext);
      ctr = Container.findOrCreateContainer(inCtrId, DataSourceEnum.TESTING);
      polGkey = getRoutingPoint1().getPointGkey();
      podGkey = getRoutingPoint2().getPointGkey();
      line = LineOperator.findOrCreateLineOperator(inLineId);
    } catch (BizViolation inBv) {
      failOnException("", inBv);
    } finally {
      endHibernate();
    }

    return getAdvancedInboundRailCtrFcs(inUserContext, inTvGkey, inRcarId, inCarTypeGkey, ctr, line, inCategory, polGkey, podGkey);

  }

  /**
   * Uses the no ContextUser call.
   * @param inTvGkey      Pkey of the Train Visit
   * @param inRcarId      railcar id containing the unit
   * @param inCarTypeGkey rail car type gkey parameter
   * @param inCtrId       equipment id
   * @param inLineId      Line Operator
   * @param inCategory    Unit Category
   * @return returns the fields changes required for the ui field changes
   */
  protected FieldChanges getAdvancedInboundRailCtrFcs(Serializable inTvGkey, String inRcarId, Serializable inCarTypeGkey, String inCtrId, String inLineId, UnitCategoryEnum inCategory) {
    // Delegates with the Yard 1111 test user.
    return getAdvancedInboundRailCtrFcs(getTestUserContextAtYrd1111(), inTvGkey, inRcarId, inCarTypeGkey, inCtrId, inLineId, inCategory);
  }


  /**
   * @param inTvGkey      Pkey of the Train Visit
   * @param inRcarId      railcar id containing the unit
   * @param inCarTypeGkey rail car type gkey parameter
   * @param inCtr         Equipment reference
   * @param inLine        Line Operator reference
   * @param inCategory    Unit Category
   * @return returns the fields changes required for the ui field changes
   */
  protected FieldChanges getAdvancedInboundRailCtrFcs(Serializable inTvGkey, String inRcarId, Serializable inCarTypeGkey, Container inCtr, ScopedBizUnit inLine, UnitCategoryEnum inCategory) {
    // Both entity-based overloads reload the container by its gkey inside the session and read the
    // routing point gkeys there, then continue with port of load at point 1 and port of discharge
    // at point 2.
    UserContext uc = getTestUserContextAtYrd1111();
    startHibernateWithUser(uc);
    inCtr = (Container) _hibernateApi.load(Container.class, inCtr.getEqGkey());
    Serializable polGkey = getRoutingPoint1().getPointGkey();
    Serializable podGkey = getRoutingPoint2().getPointGkey();
    endHibernate();

    return getAdvancedInboundRailCtrFcs(uc, inTvGkey, inRcarId, inCarTypeGkey, inCtr, inLine, inCategory, polGkey, podGkey);
  }

  protected FieldChanges getAdvancedInboundRailCtrFcs(UserContext inUc, Serializable inTvGkey, String inRcarId, Serializable inCarTypeGkey, Container inCtr, ScopedBizUnit inLine, UnitCategoryEnum inCategory) {
    startHibernateWithUser(inUc);
    inCtr = (Container) _hibernateApi.load(Container.class, inCtr.getEqGkey());
    Serializable polGkey = getRoutingPoint1().getPointGkey();
    Serializable podGkey = getRoutingPoint2().getPointGkey();
    endHibernate();

    return getAdvancedInboundRailCtrFcs(inUc, inTvGkey, inRcarId, inCarTypeGkey, inCtr, inLine, inCategory, polGkey, podGkey);
  }


  /**
   * Derives the freight kind and the weight from the category, then hands plain keys and ids to
   * the field-building overload.
   */
  protected FieldChanges getAdvancedInboundRailCtrFcs(UserContext inUc, Serializable inTvGkey, String inRcarId,
                                                      Serializable inCarTypeGkey, Container inCtr, ScopedBizUnit inLine,
                                                      UnitCategoryEnum inCategory, Serializable inPolGkey, Serializable inPodGkey) {
    startHibernateWithUser(inUc);
    inCtr = (Container) _hibernateApi.load(Container.class, inCtr.getEqGkey());
    inLine = ScopedBizUnit.hydrate(inLine.getBzuGkey());
    // Only STORAGE yields MTY; every other category, including IMPORT and EXPORT, yields FCL.
    FreightKindEnum frtKnd = UnitCategoryEnum.STORAGE.equals(inCategory) ? FreightKindEnum.MTY : FreightKindEnum.FCL;
    // An empty unit weighs the container's tare weight; a full one gets 25000.0. So a STORAGE
    // category on a container with a tare of 2200.0 gives MTY and 2200.0.
    double grsWt = FreightKindEnum.MTY.equals(frtKnd) ? inCtr.getEqTareWeightKg() : 25000.0;
    EquipType eqType = inCtr.getEqEquipType();
    Serializable eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    return getAdvancedInboundRailCtrFcs(inUc, inTvGkey, inRcarId, inCarTypeGkey, inCtr.getEqIdFull(), eqTypeGkey, inLine,
            inCategory, frtKnd, inPolGkey, inPodGkey, grsWt);
  }

  /**
   * @param inTvGkey         Pkey of the Train Visit
   * @param inRcarId         railcar id containing the unit
   * @param inCarTypeGkey    rail car type gkey parameter
   * @param inCtrId          equipment id
   * @param inEqTypeGkey     equipment type gkey parameter
   * @param inLine           line operator
   * @param inCategory       Unit Category
   * @param inFreightKindEnum Unit's Freight Kind
   * @param inPolGkey        port of load gkey parameter
   * @param inPodGkey        port of discharge gkey parameter
   * @param inGrsWt          total gross weight
   * @return returns the fields changes required for the ui field changes
   */
  protected FieldChanges getAdvancedInboundRailCtrFcs(UserContext inUc,
                                                      Serializable inTvGkey,
                                                      String inRcarId,
                                                      Serializable inCarTypeGkey,
                                                      String inCtrId,
                                                      Serializable inEqTypeGkey,
                                                      ScopedBizUnit inLine,
                                                      UnitCategoryEnum inCategory,
                                                      FreightKindEnum inFreightKindEnum,
                                                      Serializable inPolGkey,
                                                      Serializable inPodGkey,
                                                      Double inGrsWt) {

    // The line is hydrated in a short session before its gkey is read for the field changes.
    startHibernateWithUser(inUc);
    inLine = ScopedBizUnit.hydrate(inLine.getBzuGkey());
    endHibernate();

    FieldChanges changes = new FieldChanges();
    // Field changes for the advanced inbound rail request, keyed by the same metafields the
    // request reads.
    changes.setFieldChange(RailBizMetafield.UNIT_I_B_RAIL_VISIT, inTvGkey);
    changes.setFieldChange(RailBizMetafield.UNIT_RAIL_CAR, inRcarId);
    changes.setFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, inCarTypeGkey);
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEqTypeGkey);
    changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR, inLine.getBzuGkey());
    changes.setFieldChange(InventoryField.UNIT_CATEGORY, inCategory);
    changes.setFieldChange(InventoryField.UNIT_FREIGHT_KIND, inFreightKindEnum);
    changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, inGrsWt);
    // POL and POD are compound ids through the unit's routing, defined below.
    changes.setFieldChange(POL, inPolGkey);
    changes.setFieldChange(POD, inPodGkey);
    return changes;
  }

  /**
   * Inserts an Export Container visit with state = Advised
   */
  @Nullable
  protected Serializable preAdviseExportRoadContainer(String inCtrId, String inEquiptypeId) {
    // Export FCL preadvise through the generic helper.
    return preAdviseRoadContainer(inCtrId, inEquiptypeId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
  }

  /**
   * Inserts a Road container visit with passed arguments
   *
   * @return gkey of the inserted Unit Facility Visit
   */
  @Nullable
  protected Serializable preAdviseRoadContainer(String inCtrId, String inEquipType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind) {

    // The fixed line operator id is used for every preadvised road container.
    String lineOp = "MSC";

    startHibernateAtYard1111();
    try {
      EquipType eqTp = EquipType.findOrCreateEquipType(inEquipType);
      LineOperator line = LineOperator.findOrCreateLineOperator(lineOp);
      // The unit is preadvised against the complex's generic truck and generic vessel visits at
      // the thread facility. The UFV gkey is returned, or null after failOnException.
      CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

      UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId, eqTp, inCategory, inFreightKind, line, someTruck, someVessel, DataSourceEnum.TESTING, null);

      assertNotNull("Expected an Active UFV for Container: " + inCtrId, ufv);

      return ufv.getUfvGkey();
    } catch (BizViolation bv) {
      failOnException("Exception while creating test container: " + inCtrId, bv);
      return null;
    } finally {
      endHibernate();
    }
  }

  /**
   * Preadvises a STORAGE MTY unit, then in a second Yard 1111 session rectifies it to the advised
   * transit and visit states with no slot.
   */
  @Nullable
  protected Serializable preAdviseEmptyRoadContainer(String inCtrId, String inEquiptypeId) {

    Serializable ufvGkey = preAdviseRoadContainer(inCtrId, inEquiptypeId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

    try {
      startHibernateAtYard1111();
      // ufvGkey is null only if the preadvise above already failed the test.
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
      RectifyParms parms = new RectifyParms();
      parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
      parms.setUnitVisitState(UnitVisitStateEnum.ADVISED);
      parms.setSlot(null);

      getMngr().rectifyUfv(ufv, parms);

    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }

    finally {
      endHibernate();
    }
    return ufvGkey;
  }

  /**
   * Builds the query of the named table variform and restricts it to archive rows applied to any
   * one of five entities. The UFV, unit and container branches match both the entity name and the
   * key.
   */
  protected static DomainQuery createDomainQuery(
    Serializable inArUfvOriginalGkey,
    Serializable inArUnitOriginalGkey,
    Serializable inArEqGey,
    Serializable inArGdsOriginalGkey,
    Serializable inArHazardsGkey) {
    TableVariform table = ViewHelper.findTable("INVA014");
    ITableDefinition tableDefinition = new DefaultTableDefinition(table);
    TableQueryFactory tableQueryFactory = new TableQueryFactory();
    DomainQuery dq = tableQueryFactory.createDomainQuery(table, tableDefinition);
    Junction arUfvPredicate = PredicateFactoryBase.conjunction()
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "UnitFacilityVisit"))
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, inArUfvOriginalGkey));

    Junction arUnitPredicate = PredicateFactoryBase.conjunction()
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Unit"))
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, inArUnitOriginalGkey));

    Junction arEqPredicate = PredicateFactoryBase.conjunction()
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Container"))
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, inArEqGey));

    // Goods and hazards branches match by entity name alone when their key is null, so every
    // archived goods or hazards row for any unit then matches.
    Junction arGoodsPredicate = PredicateFactoryBase.conjunction()
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "GoodsBase"));
    if (inArGdsOriginalGkey != null) {
      arGoodsPredicate
        .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, inArGdsOriginalGkey));
    }
    Junction arHazardsPredicate = PredicateFactoryBase.conjunction()
      .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Hazards"));
    if (inArHazardsGkey != null) {
      arHazardsPredicate
        .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, inArHazardsGkey));
    }
    // The five conjunctions are ORed, so a row needs to satisfy only one of them.
    dq.addDqPredicate(PredicateFactoryBase.disjunction()
      .add(arUfvPredicate)
      .add(arUnitPredicate)
      .add(arEqPredicate)
      .add(arGoodsPredicate)
      .add(arHazardsPredicate));

    return dq;
  }

  /**
   * Delegates with the Yard 1111 test user.
   */
  protected void verifyUfvState(@NotNull Serializable inUfvGkey, UnitVisitStateEnum inVState, UfvTransitStateEnum inTState) {
    verifyUfvState(getTestUserContextAtYrd1111(), inUfvGkey, inVState, inTState);
  }

  /**
   * Hydrates the UFV by gkey and asserts both its transit state and its visit state, naming the
   * unit in the failure message.
   */
  protected void verifyUfvState(UserContext inUc, Serializable inUfvGkey, UnitVisitStateEnum inVState, UfvTransitStateEnum inTState) {
    startHibernateWithUser(inUc);
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
    String unitId = ufv.getUfvUnit().getUnitId();

    assertTrue(unitId + " does not have a T-State of " + inTState.getKey(), inTState.equals(ufv.getUfvTransitState()));
    assertTrue(unitId + "does not have V-State of " + inVState.getKey(), inVState.equals(ufv.getUfvVisitState()));
    endHibernate();
  }

  /**
   * Finds the container by id and its preadvised UFV at the thread facility, so it checks only a
   * unit that the preadvised-unit finder returns.
   */
  protected void verifyUfvState(String inCtrId, UnitVisitStateEnum inVState, UfvTransitStateEnum inTState) {
    startHibernateAtYard1111();

    Container ctr = Container.findContainer(inCtrId);
    UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);

    assertNotNull("Expected a valid UFV for " + inCtrId, ufv);
    assertTrue(inCtrId + " does not have a T-State of " + inTState.getKey(), inTState.equals(ufv.getUfvTransitState()));
    assertTrue(inCtrId + "does not have V-State of " + inVState.getKey(), inVState.equals(ufv.getUfvVisitState()));
    endHibernate();
  }


  /**
   * Asserts that exactly one archived train visit has this original gkey and that its id equals
   * inTrainId.
   */
  protected void assertArchiveEntity(String inTrainId, Serializable inOriginalGkey) {
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTrainVisitDetails")
      .addDqPredicate(PredicateFactory.eq(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY, inOriginalGkey));

    // getUniqueEntityByDomainQuery expects at most one match for the original gkey.
    ArchiveTrainVisitDetails arTvdtls = (ArchiveTrainVisitDetails)_hibernateApi.getUniqueEntityByDomainQuery(dq);
    assertNotNull("Entity is not archived, please make sure all purge conditions satisfied..."
      , arTvdtls);
    assertEquals(inTrainId, arTvdtls.getArRvdtlsId());
    endHibernate();
  }

  /**
   * Runs in a Yard 1111 transaction and asserts that the archived railcar visit with this original
   * gkey exists and carries inRcarvId.
   */
  protected void assertArchiveRailcarVisitFound(final String inRcarvId, final Serializable  inOriginalGkey) {

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveRailcarVisit")
          .addDqPredicate(PredicateFactory.eq(RailArchiveField.AR_RCARV_ORIGINAL_GKEY, inOriginalGkey));

        ArchiveRailcarVisit arRcarv = (ArchiveRailcarVisit)_hibernateApi.getUniqueEntityByDomainQuery(dq);
        Assert.assertNotNull(arRcarv);
        Assert.assertEquals(inRcarvId, arRcarv.getArRcarvId());
      }
    });
  }

  /**
   * inEroAttribs must hold at least four values: [0] the container id, [1] the line id, [2] the
   * value passed to createEro, and [3] the equipment type id. Fewer values throw. It returns the
   * order gkey and the order item gkey, either of which may be null after a BizViolation.
   */
  public Serializable[] preadvisedStorageEmptyUnitForEro(UserContext inUserContext, String... inEroAttribs) {
    // return a pair of ero_gkey and eqo_item_gkey
    Serializable[] eroEqboiGkeys = new Serializable[2];
    startHibernateWithUser(inUserContext);
    try {

      Container ctr = Container.findOrCreateContainer(inEroAttribs[0], inEroAttribs[3], DataSourceEnum.TESTING);
      ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit(inEroAttribs[1], BizRoleEnum.LINEOP);
      IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager)
        Roastery.getBean("equipmentOrderManager");
      Serializable eroGkey = equipOrdMgr.createEro(lineBizUnit, inEroAttribs[2], FreightKindEnum.MTY);
      eroEqboiGkeys[0] = eroGkey;
      // "2200" picks the cached _eqType2200; any other type id picks _eqType4200. A lookup by id
      // happens only when the picked field is null.
      EquipType eqTyp = "2200".equals(inEroAttribs[3])? this._eqType2200 : this._eqType4200;
      if(eqTyp == null)
      {  // retry to eq type in the db
        eqTyp = EquipType.findOrCreateEquipType(inEroAttribs[3]);
      }
      // The order item is for two units of the type, and the container is then preadvised as an
      // empty storage unit against that item.
      Serializable eqoiGkey = equipOrdMgr.createEquipmentOrderItem(eroGkey, eqTyp, 2L);
      eroEqboiGkeys[1] = eqoiGkey;
      equipOrdMgr.preadvisedStorageEmptyUnitForEro(eqoiGkey,ctr);

    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    } finally {
      endHibernate();
    }

    return eroEqboiGkeys;
  }

  /**
   * Delegates with the Yard 1111 test user.
   */
  public Serializable[] preadvisedStorageEmptyUnitForEro(String... inEroAttribs) {
    return preadvisedStorageEmptyUnitForEro(getTestUserContextAtYrd1111(), inEroAttribs);
  }

  /**
   * Reads the script from the test-data directory and creates or updates the named extension
   * trigger for inEntityName as the system user. It passes two scope coordinates, the system
   * user's and the facility 111 test user's.
   */
  public Serializable createExtensionTrigger(String inGroovyFileName, String inExtensionName, String inEntityName) {
    String groovy = TestFileUtils.getFileContentsAsString(GROOVY_TESTDATA_DIR + "/" + inGroovyFileName);
    UserContext systemUserContext = UserContextUtils.getSystemUserContext();
    return  ExtensionTestUtils.createOrUpdateExtensionTrigger(systemUserContext, inExtensionName, groovy, inEntityName, systemUserContext.getScopeCoordinate(), getTestUserContextAtFcy111().getScopeCoordinate());
  }

  /**
   * Sets the UFV's actual inbound carrier to complex 11's generic vessel visit and its outbound
   * carrier to the generic truck visit, in a Yard 1111 session.
   */
  protected void updateUfvToVesselMode(Serializable inExistingufvgkey) {
    startHibernateAtYard1111();
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inExistingufvgkey);
    assertNotNull(ufv);
    ufv.updateActualIbCv(CarrierVisit.getGenericVesselVisit(getCpx11()));
    ufv.updateObCv(CarrierVisit.getGenericTruckVisit(getCpx11()));
    endHibernate();
  }


  /**
   * Compound ids reaching through the unit's routing to its port of load and first port of
   * discharge, used as field-change keys in the advanced inbound rail builders.
   */
  protected static final MetafieldId POL = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING,
    InventoryField.RTG_P_O_L);
  protected static final MetafieldId POD = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ROUTING,
    InventoryField.RTG_P_O_D1);

  protected static final String MAT = "MAT";

  /**
   * Id of the flat-car type created in setUp; findOrCreateRailcar(UserContext, String) and
   * createTestRailCar assume it exists.
   */
  public static final String TEST_RAIL_CAR_TYPE = "XX123";
  private static final String RR_NAME = "TestRailRoad";
  private static final String TEST_SVC_ID = "TestSvc";
  private static final String GROOVY_TESTDATA_DIR = "testdata";

  /**
   * Set in setUp and read in tearDown; null only if setUp failed before capturing it.
   */
  private String _railVersionAtTestStart;

  /**
   * Loaded in setUp's session and kept across tests' sessions; read by
   * preadvisedStorageEmptyUnitForEro.
   */
  protected EquipType _eqType2200;
  protected EquipType _eqType4200;

  private static final Logger LOGGER = Logger.getLogger(BaseFullRailTestCase.class);

  /**
   * Runs in its own transaction at Yard 1111. Plans the unit's yard visit onto the slot of the
   * railcar visit with a PLANNED RailLoad work instruction in the LOAD queue "TEST".
   *
   * @return the work instruction's gkey
   */
  protected Serializable createPlannedLoadWi(final Serializable inUfvGkey, final Long inRcarVisitGkey, final String inSlot) {
    // A one-element array carries the gkey out of the anonymous callback, whose captured locals
    // must be final. It stays null if the callback fails, and the success assert below reports
    // that.
    final Serializable[] wiGkey = new Serializable[1];
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
        WorkQueue wqLoad = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.LOAD);
        RailcarVisit railcarVisit = RailcarVisit.hydrate(inRcarVisitGkey);
        LocPosition railcarPosition = LocPosition.createRailcarPosition(railcarVisit, inSlot, null);
        WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wqLoad, WiMoveKindEnum.RailLoad,
          WiMoveStageEnum.PLANNED, railcarPosition);
        assertNotNull(wi);
        wiGkey[0] = wi.getWiGkey();
      }
    });
    assertTrueResponseSuccess(mc);
    return wiGkey[0];
  }

  /**
   * Must run inside an open session. Finds or creates the railcar of the test type for the test
   * railroad, holding two 20s (or one 40) a platform in inMaxTier tiers on platforms labelled "1"
   * to inMaxPlf (sequence as label); platforms of other labels are deleted.
   */
  protected Railcar createTestRailCar(@NotNull String inRcarId, @NotNull Long inMaxTier, int inMaxPlf) {
    // Uses TEST_RAIL_CAR_TYPE and getTestRailRoad, so setUp must have run and a session must be
    // open.
    Railcar rcar = Railcar.findOrCreateRailcar(inRcarId, RailcarType.findRailcarType(TEST_RAIL_CAR_TYPE), getTestRailRoad());
    RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
    if (rcarDetails == null) {
      rcarDetails = new RailcarDetails();
      rcar.setRcarRailcarDetails(rcarDetails);
    }
    rcarDetails.setRcdMaxTiersPerPlatform(inMaxTier);
    rcarDetails.setRcdMax20sPerPlatform(2L);

    // The set is rebuilt from sequence 1 to inMaxPlf. An inMaxPlf of zero or less leaves it empty,
    // so every existing platform is deleted below.
    Set<RailcarPlatform> platforms = new HashSet<RailcarPlatform>();
    for (int seq = 1; seq <= inMaxPlf; seq++) {
      String label = String.valueOf(seq);
      RailcarPlatform platform = RailcarPlatform.findRailcarPlatform(label, rcar);
      if (platform == null) {
        platform = RailcarPlatform.createRailcarPlatform(rcar, (long) seq, label);
      }
      RailcarPlatformDetails details = platform.getRcarplfRailcarPlatformDetails();
      details.setPlfdIsLower20(Boolean.TRUE);
      details.setPlfdIsLower40(Boolean.TRUE);
      // Upper 20 and 40 slots are enabled only for more than one tier. inMaxTier 2 with inMaxPlf 3
      // gives platforms "1", "2" and "3" with all four slots open, and an existing platform "4" is
      // deleted.
      details.setPlfdIsUpper20(inMaxTier > 1);
      details.setPlfdIsUpper40(inMaxTier > 1);
      platforms.add(platform);
    }
    for (RailcarPlatform platform : RailcarPlatform.findPlatformsForRailcar(rcar.getRcarGkey())) {
      if (!platforms.contains(platform)) {
        HibernateApi.getInstance().delete(platform);
      }
    }
    // The railcar's platform set is replaced by the rebuilt one, after platforms outside it have
    // been deleted.
    rcar.setFieldValue(RailField.RCAR_PLATFORMS, platforms);
    return rcar;
  }

  /**
   * Must run inside an open session. Finds or creates the active visit of the railcar on the train
   * visit (inbound, outbound or both, by the train's direction) at routing point 1, with the
   * sequence in the train, and puts it on the train at the slot.
   *
   * @return the railcar visit's gkey
   */
  protected Long addTestRailcarToTv(@NotNull Long inTvGkey, @NotNull Long inRcarGkey, String inTrainSlot, long inSequence) {
    TrainVisitDetails tvd = TrainVisitDetails.hydrate(inTvGkey);
    Railcar rcar = Railcar.hydrate(inRcarGkey);
    TrainDirectionEnum direction = tvd.getRvdtlsdDirection();
    // THROUGH counts as both inbound and outbound, so the same visit details and the same sequence
    // fill both sides.
    boolean isInbound = TrainDirectionEnum.INBOUND.equals(direction) || TrainDirectionEnum.THROUGH.equals(direction);
    boolean isOutbound = TrainDirectionEnum.OUTBOUND.equals(direction) || TrainDirectionEnum.THROUGH.equals(direction);
    RailManager rm = (RailManager) Roastery.getBean("railManager");
    // A side that does not apply gets null for both its train and its sequence. OUTBOUND with
    // sequence 5 passes (null, tvd, ..., null, 5L).
    RailcarVisit rcv = rm.findOrCreateActiveRailcarVisit(isInbound ? tvd : null, isOutbound ? tvd : null, rcar,
      getRoutingPoint1(), null, isInbound ? inSequence : null, isOutbound ? inSequence : null);
    // The visit is then positioned on the train's carrier visit under the railcar's id at
    // inTrainSlot.
    rcv.updateRcarvPosition(LocPosition.createTrainPosition(tvd.getCvdCv(), rcar.getRcarId(), inTrainSlot, null));
    return rcv.getRcarvGkey();
  }

  /**
   * @return the key of the unit facility visit that an advanced inbound rail container request made (the UFV_GKEY of
   * its result row)
   */
  protected Serializable extractUfvGkeyFromResponse(BizResponse inResponse) {
    // Reads the UFV gkey from the first row of the query result; it fails the test when the
    // response carries no result.
    assertNotNull("no result in " + inResponse, inResponse.getQueryResult());
    return (Serializable) inResponse.getQueryResult().getValue(0, InventoryField.UFV_GKEY);
  }
}
