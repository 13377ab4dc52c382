/*
 * Integration tests for the railcar bin model: they build a train visit with two railcars, a bin
 * hierarchy of sections and stacks for those cars, and one container placed on the second car. The
 * tests then check an aggregate container weight, the stacks under the train's sections, and
 * transforms of a stack's geometry from railcar space into yard and rail crane space. setUp purges
 * leftovers, creates the visits, then either builds the bin model or relinks existing sections to
 * the new railcars, and finally creates the unit; tearDown purges again. Every step runs in its
 * own Hibernate session between startHibernateAtYard1111 and endHibernate, so entities pass
 * between steps only as primary keys held in fields and are reloaded by hydrate or load.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests that filter by TV1_ID depend on the data setUp builds: one train visit with railcar visits
 * in sequence 1 and 2, and the test container positioned on the second car.
 */
public class RailcarBinInventorySaTestSuite extends BaseFullRailTestCase {

    public RailcarBinInventorySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 suite built by reflection, so every public method whose name starts with test runs,
     * each with its own setUp and tearDown.
     */
    public static Test suite() {
        return new TestSuite(RailcarBinInventorySaTestSuite.class);
    }


    @Override
    public void setUp() throws Exception {
        super.setUp();

        // purge any existing test data
        purgeTestData();

        // create a train visit with some rail cars on it
        startHibernateAtYard1111();
        // This short session only decides which generator path runs below; a null model means no
        // railcar bin model exists yet.
        RailcarBinModel railcarBinModel = RailcarBinModel.findRailcarBinModel();
        boolean oneRailcarFound = railcarBinModel != null;
        endHibernate();

        // Visits and railcars must exist before the generator runs, because the generator finds
        // the test railcars by id to create sections and to link sections back to railcars.
        createVisits();

        // setup their rail car sections, This has to be done in another hibernate session with the above
        RailcarBinModelGenerator railcarBinModelGenerator = new RailcarBinModelGenerator();
        // With no model, rebuildRailcarBinModel creates model, block, sections and stacks;
        // otherwise setAllSectionsOnRailcars only relinks the block's existing sections to the
        // freshly created railcars by matching section name to railcar id.
        if (!oneRailcarFound) {
            railcarBinModelGenerator.rebuildRailcarBinModel();
        } else {
            railcarBinModelGenerator.setAllSectionsOnRailcars();
        }

        // Runs after the bin model exists, since the container is placed at a slot on car 2 that
        // is later looked up as a stack in that model.
        createUfvs();

        // swap visits so 2nd one being tested with is on both arrival and departure
        startHibernateAtYard1111();
        // The visit is reloaded by key because entities from createVisits belong to a session that
        // has already ended.
        RailcarVisit rcv2 = RailcarVisit.hydrate(_rcarv2Gkey);
        rcv2.setRcarvInSeq(2L);
        rcv2.setRcarvOutSeq(2L);
        endHibernate();
    }


    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        // Purge runs after the base teardown and opens its own session.
        purgeTestData();
    }


    /**
     * Sums goods-plus-container weight over unit facility visits that sit on a railcar and whose
     * actual outbound carrier visit has id TV1_ID; with only the container from createUfvs,
     * weighted at 30000 kg, the sum must be 30000.
     */
    public void testGetTotalWeightOfContainersOnTrain() {
        startHibernateAtYard1111();

        // Compound id walks from the facility visit to its unit and then to the unit's combined
        // weight; the second one walks to the outbound carrier visit's id.
        MetafieldId ufvWeight = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        MetafieldId cvID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_ACTUAL_OB_CV, ArgoField.CV_ID);
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqAggregateField(AggregateFunctionType.SUM, ufvWeight)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
                .addDqPredicate(PredicateFactory.eq(cvID, TV1_ID));

        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);

        // If the query returns no row the total stays at 0, so the assertion below fails on the
        // value rather than on a null.
        Double totalWeight = 0d;
        if (result.getTotalResultCount() > 0) {
            totalWeight = (Double) result.getValue(0, 0);
        }

        assertEquals(new Double(30000.0d), totalWeight);

        endHibernate();

    }


    /**
     * Checks the railcar bins (RailcarStack objects) that are associated with the railcars of a specific train visit.
     */
    public void testGetAllRailcarBinsForTrain() {
        startHibernateAtYard1111();

        // Railcar visits are matched through their outbound train visit: visit, then train visit
        // details, then its carrier visit, then that carrier visit's id.
        MetafieldId cvdCvB = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_TRAIN_VISIT_OUTBOUND, ArgoField.CVD_CV);
        MetafieldId cvIDB = MetafieldIdFactory.getCompoundMetafieldId(cvdCvB, ArgoField.CV_ID);
        // Only the key of each railcar's section is selected, so the rows hold section gkeys
        // rather than entities.
        MetafieldId rcsnMId = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_RAILCAR, RailField.RCAR_RAILCAR_SECTION);
        DomainQuery dqSections = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqField(rcsnMId)
                .addDqPredicate(PredicateFactory.eq(cvIDB, TV1_ID));
        // The show-active filter drops obsolete visits so leftovers do not raise the count.
        dqSections.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        QueryResult rcvs = Roastery.getHibernateApi().findValuesByDomainQuery(dqSections);

        // One row per railcar visit created in createVisits.
        assertTrue(2 == rcvs.getCurrentResultCount());
        // The first row's section is loaded from its key; the assertion expects its name to be
        // RCAR1_ID, which also expects the rows to come back with car 1 first.
        Serializable rsn1Gkey = (Serializable) rcvs.getValue(0, rcsnMId);
        RailcarSection rsn1 = (RailcarSection) HibernateApi.getInstance().load(RailcarSection.class, rsn1Gkey);
        String rsn1Name = rsn1.getAbnName();
        assertEquals(RCAR1_ID, rsn1Name);

        // Every section key is collected so the stack query can match stacks whose parent bin is
        // any of the train's sections.
        List<Serializable> sectionGkeys = new ArrayList<Serializable>();
        for (int i = 0; i < rcvs.getTotalResultCount(); i++) {
            Serializable sectionGkey = (Serializable) rcvs.getValue(i, rcsnMId);
            sectionGkeys.add(sectionGkey);
        }

        DomainQuery dqStacks = QueryUtils.createDomainQuery("RailcarStack")
                .addDqPredicate(PredicateFactory.in(BinField.ABN_PARENT_BIN, sectionGkeys));
        dqStacks.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<RailcarStack> rcStacks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dqStacks);

        // Each car gets one stack per column from generateStackData, where the column count is
        // platforms times 20s per platform.
        assertTrue(8 == rcStacks.size()); // should be 4 per rail car if test data is setup correctly

        endHibernate();
    }


    /**
     * Translates the polygon of the RailcarStack holding the test container from railcar coordinates to yard coordinates.
     */
    public void testTranslateRailcarCoordsToYardCoords() {
        // Builds yard coordinates for the container's stack in steps: optional end-for-end flip
        // inside the car, shift by the lengths of cars ahead on the train, shift by a fixed track
        // offset, then shift by the track origin.
        startHibernateAtYard1111();

        // find ufv for a particular ctr or chassis
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        SearchResults results = null;
        try {
            // A BizViolation leaves results null, and every later step that needs the unit is
            // skipped through its null check.
            results = unitFinder.findUfvByExactDigits(CTR_ID_1, true, true);
        } catch (BizViolation inBizViolation) {
            logger.info("Use Case 6: Could not find ufv for " + CTR_ID_1);
            // TODO - handle this error case
        }

        UnitFacilityVisit ufv = null;
        if (results != null) {
            ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
        }

        // find RailcarStack that container is located at
        RailcarBinModel railcarBinModel = RailcarBinModel.findRailcarBinModel();
        RailcarStack railcarStack = null;
        if ((railcarBinModel != null) && (ufv != null)) {
            // The stack is found by the bin name of the unit's last known position, searched among
            // the model's descendants, then downcast because the lookup returns an AbstractBin.
            AbstractBin bin = railcarBinModel.findDescendantBinFromInternalSlotString(ufv.getUfvLastKnownPosition().getPosBin().getAbnName(), null);
            railcarStack = (RailcarStack) HibernateApi.getInstance().downcast(bin, RailcarStack.class);
        }

        // get bin polygon from RailcarStack
        Geometry binPolygon = null;
        if (railcarStack != null) {
            binPolygon = railcarStack.getAbnPolygon();
        }

        // find railcar associated with the railcar stack
        Railcar railcar = null;
        if (railcarStack != null) {
            // In this hierarchy a stack's parent bin is its section, which links back to the
            // railcar.
            RailcarSection railcarSection = (RailcarSection)HibernateApi.getInstance().downcast(railcarStack.getAbnParentBin(), RailcarSection.class);
            railcar=railcarSection.getRailcarSectionRailcar();
        }

        // find the RailcarVisit for the Railcar and train visit (for our trainId) so we can get the rail rcar index
        CarrierVisit cv = null;
        try {
            Facility fcy = getFcy111();
            // The train's carrier visit is looked up at this facility so its train visit details
            // can supply the inbound railcar visits below.
            cv = CarrierVisit.findCarrierVisit(fcy, LocTypeEnum.TRAIN, TV1_ID);
        } catch (BizViolation inBizViolation) {
            logger.info("Use Case 6: Could not find cv: " + TV1_ID);
            // TODO - handle this error case
        }

        TrainVisitDetails tvd = TrainVisitDetails.resolveTvdFromCv(cv);
        MetafieldId cvdCvB = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_TRAIN_VISIT_OUTBOUND, ArgoField.CVD_CV);
        MetafieldId cvIDB = MetafieldIdFactory.getCompoundMetafieldId(cvdCvB, ArgoField.CV_ID);
        // Needs a non-null railcar; selects the single visit of that railcar on the train's
        // outbound carrier visit.
        DomainQuery rcvDq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_RAILCAR, railcar.getRcarGkey()))
                .addDqPredicate(PredicateFactory.eq(cvIDB, TV1_ID));
        RailcarVisit thisRcv = (RailcarVisit) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(rcvDq);
        long rcvSeqIndex = 0;
        if (thisRcv != null) {
            // The in-sequence index is the car's position on the train and decides which cars
            // count as ahead of it.
            rcvSeqIndex = (thisRcv.getRcarvInSeq()).longValue();
        }

        // Is the rail car for the Bin we are looking at turned wrong way on the train?
        Boolean rcvIsFlipped = null;
        if (thisRcv != null) {
            rcvIsFlipped = thisRcv.getRcarvIsDirFlipped();
        }

        // This is the same object as binPolygon, and JTS apply changes coordinates in place, so
        // every transform below accumulates on the polygon returned by getAbnPolygon.
        Geometry translatedGeometry = binPolygon;
        // if car is not turned correctly flip coords for this bin
        if ((rcvIsFlipped != null) && rcvIsFlipped && (railcar != null)) {
            // get the railcars length
            double railcarLength = railcar.getRcarRailcarDetails().getRcdLengthCm();

            // find width and length of bin for this stack (make sure bin is reported with it's envelope not weird shape)
            Geometry binEnvelope = translatedGeometry.getEnvelope();
            // The loop finds the envelope's x range; the first coordinate seeds both min and max,
            // and every later one widens them.
            Coordinate coords[] = binEnvelope.getCoordinates();
            double coord_x_min = -1;
            double coord_x_max = -1;
            for (Coordinate coord : coords) {
                if (coord == coords[0]) {
                    coord_x_min = coord_x_max = coord.x;
                } else {
                    coord_x_min = (coord.x < coord_x_min) ? coord.x : coord_x_min;
                }
                coord_x_max = (coord.x > coord_x_max) ? coord.x : coord_x_max;
            }

            // Calculate translation length along train for rotation
            double deltaX = 2*((railcarLength/2) - (( coord_x_max - coord_x_min)/2));
            AffineTransformation trackAt = new AffineTransformation();
            trackAt.translate(deltaX, 0);
            translatedGeometry.apply(trackAt);
        }

        // accumulate length of the railcars ahead of this rcvSeqIndex
        double distanceToTrainHead = 0;
        if (tvd != null ) {
            // Adds the length of every inbound visit with a lower in-sequence; for car 2 at
            // sequence 2 only car 1 counts, giving 2740.
            for (Object obj : tvd.getRvdtlsInboundRailcarVisits()) {
                RailcarVisit rcv = (RailcarVisit) obj;
                if (rcv.getRcarvInSeq() < rcvSeqIndex) {
                    distanceToTrainHead += rcv.getRcarvRailcar().getRcarRailcarDetails().getRcdLengthCm();
                }
            }
        }

        // If we have valid transformations so far do rotation and translation
        if (translatedGeometry != null) {
            // translate section by length of distance to train head
            translatedGeometry = binPolygon;
            // Shifts along x by the distance to the train head, e.g. a stack at x 100 to 710 on
            // car 2 becomes x 2840 to 3450.
            AffineTransformation trainAt = new AffineTransformation();
            trainAt.translate(distanceToTrainHead, 0);
            translatedGeometry.apply(trainAt);

            // Assigning some arbitrary values to distance offset from actual train track (assume track head Y plane equals track side X)
            double distanceToTrackHead = 100;
            double distanceToTrackSide = 100;
            AffineTransformation trackAt = new AffineTransformation();
            trackAt.translate(distanceToTrackHead, distanceToTrackSide);
            translatedGeometry.apply(trackAt);

            // translate section by the track origin (no rotation) to get yard coordinates
            double trackOriginX = 10000;
            double trackOriginY = 10000;

            translatedGeometry = binPolygon;
            AffineTransformation at = new AffineTransformation();
            at.rotate(0);
            at.translate(trackOriginX, trackOriginY);
            translatedGeometry.apply(at);
        }

        //Verifying the polygon results were as expected.
        assertNotNull(translatedGeometry);
        logger.info("Use Case 6 - Translated Polygon = " + translatedGeometry.toString());

        // The expected ring is a column-1 stack traced through the steps above with no flip: x 100
        // plus 2740 plus 100 plus 10000 gives 12940, and y 50 plus 100 plus 10000 gives 10150,
        // with the far corner 610 and 244 further on.
        Coordinate coordinates[] = {
                new Coordinate(12940, 10150),
                new Coordinate(12940, 10394),
                new Coordinate(13550, 10394),
                new Coordinate(13550, 10150),
                new Coordinate(12940, 10150)

        };
        //create a linear ring from the coordinates
        LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
        Geometry testPolygon = new GeometryFactory().createPolygon(linearRing, null);
        // JTS Geometry.equals(Geometry) compares topologically, so the expected ring may start at
        // a different vertex than the translated one.
        assertTrue(translatedGeometry.equals(testPolygon));

        endHibernate();
    }

    /**
     * Transforms the center of the container's RailcarStack to yard coordinates and then to rail crane coordinates.
     */
    public void testGetRailCraneXyFromRailcarBin() {
        // Takes the centroid of the container's stack, maps it from the railcar visit's local
        // frame into yard coordinates, then maps that point into the frame of a rail crane with
        // its own anchor and orientation.
        startHibernateAtYard1111();

        // find ufv for a particular ctr or chassis
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        SearchResults results = null;
        try {
            results = unitFinder.findUfvByExactDigits(CTR_ID_1, true, true);
        } catch (BizViolation inBizViolation) {
            logger.info("Use Case 6: Could not find ufv for " + CTR_ID_1);
            // TODO - handle this error case
        }

        UnitFacilityVisit ufv = null;
        if (results != null) {
            ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
        }

        // find RailcarStack that container is located at
        RailcarBinModel railcarBinModel = RailcarBinModel.findRailcarBinModel();
        RailcarStack railcarStack = null;
        if ((railcarBinModel != null) && (ufv != null)) {
            AbstractBin bin = railcarBinModel.findDescendantBinFromInternalSlotString(ufv.getUfvLastKnownPosition().getPosBin().getAbnName(), null);
            railcarStack = (RailcarStack) HibernateApi.getInstance().downcast(bin, RailcarStack.class);
        }

        assertNotNull(railcarStack);

        // Unlike the previous test, missing lookups fail immediately through assertions instead of
        // being skipped.
        Geometry binPolygon = railcarStack.getAbnPolygon();
        assertNotNull(binPolygon);

        // to get (x,y) of bin we need the centroid of the polygon at the Bin/Stack
        Point binCenter = binPolygon.getCentroid();

        // find railcar associated with the railcar stack
        RailcarSection railcarSection = (RailcarSection)HibernateApi.getInstance().downcast(railcarStack.getAbnParentBin(), RailcarSection.class);
        // The stack's parent bin is its section, which links to the railcar.
        Railcar railcar=railcarSection.getRailcarSectionRailcar();

        assertNotNull(railcar);

        MetafieldId cvdCvB = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_TRAIN_VISIT_OUTBOUND, ArgoField.CVD_CV);
        MetafieldId cvIDB = MetafieldIdFactory.getCompoundMetafieldId(cvdCvB, ArgoField.CV_ID);
        DomainQuery rcvDq = QueryUtils.createDomainQuery("RailcarVisit")
                .addDqPredicate(PredicateFactory.eq(RailField.RCARV_RAILCAR, railcar.getRcarGkey()))
                .addDqPredicate(PredicateFactory.eq(cvIDB, TV1_ID));
        RailcarVisit thisRcv = (RailcarVisit) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(rcvDq);

        assertNotNull(thisRcv);

        // The anchor and orientation come from the position set on car 2's visit in createVisits,
        // at point 800,800 and 30 degrees.
        LocPosition rcvPos = thisRcv.getRcarvPosition();
        Point rcvAnchor = rcvPos.getPosAnchor();
        Double rcvOrientation = rcvPos.getPosOrientationDegrees();

        // Orientation is stored in degrees and converted because the transform is given radians.
        Point yardXy = JTSUtils.transformPointCoordsUsingFromAnchor(binCenter, rcvAnchor, Math.toRadians(rcvOrientation));

        //Assuming anchor here, need to verify values
        final Point RC_ANCHOR = new GeometryFactory().createPoint(new Coordinate(500, 500));  //TODO: Add these constants to setup
        final double RC_ORIENTATION_DEGREES = 20.00; //TODO: Verify constants & values

        // The yard point is mapped into the crane's frame using the crane anchor as the target
        // origin and its rotation.
        Point rcXy = JTSUtils.transformPointCoordsUsingToAnchor(yardXy, RC_ANCHOR, Math.toRadians(RC_ORIENTATION_DEGREES));
        // A one-unit window on each axis absorbs floating-point error from the two rotations.
        boolean closeEnough = (rcXy.getX() > 753.0) && (rcXy.getX() < 754) &&
                (rcXy.getY() > 419.0) && (rcXy.getY() < 420);

        assertTrue(closeEnough);

        endHibernate();
    }


    /**
     * Creates the railroad, the train visit, a flat car type, two railcars and their railcar
     * visits in two sessions, storing the keys later steps reload from.
     */
    private void createVisits() {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        Complex complex = facility.getFcyComplex();

        // Car length in cm, as passed to setRcdLengthCm, and the length used by the
        // distance-to-head and flip calculations.
        final double CAR_LENGTH = 2740d;

        // Units left on the test container from an earlier run are removed before new visits are
        // built.
        Equipment eq = Equipment.findEquipment(CTR_ID_1);
        if (eq != null) {
            purgeUnits(eq, complex);
        }

        //create tvd
        final Railroad rRoad = Railroad.findOrCreateRailroad(RR_ID, RR_NAME);
        rRoad.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

        TrainVisitDetails trainVisit = TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), TV1_ID, rRoad, null, null, TrainDirectionEnum.THROUGH);
        // The key is kept because the train visit is reloaded in later sessions.
        _trainVisitGkey = trainVisit.getCvdGkey();

        // skip cv to ARRIVED phase in order to open location.
        trainVisit.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

        // Create a RailCar type
        RailcarType rCarType1 = RailcarType.createFlatCarType(STD_RC_TYPE, 4L, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
        // Every railcar of this type inherits the 2740 cm length through its details.
        rCarType1.getRcartypRailcarDetails().setRcdLengthCm(CAR_LENGTH);

        long rCarType1Gkey = rCarType1.getRcartypGkey();

        // After flush, so everything are gotten in order.
        endHibernate();

        // The type is reloaded in a new session after the first one ended, so the railcars are
        // created against it by key.
        startHibernateAtYard1111();
        rCarType1 = RailcarType.hydrate(rCarType1Gkey);

        // Create railcars with those type
        long rCar1Gkey = Railcar.findOrCreateRailcar(RCAR1_ID, rCarType1, rRoad).getRcarGkey();
        _rCar2Gkey = Railcar.findOrCreateRailcar(RCAR2_ID, rCarType1, rRoad).getRcarGkey();

        //create the inbound and out bound railcar visits
        RailManager railmgr = (RailManager) Roastery.getBean("railManager");
        RoutingPoint dur = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
        RoutingPoint har = RoutingPoint.findOrCreateRoutingPoint("HAR", "ZIHAR");

        Railcar rCar1 = Railcar.hydrate(rCar1Gkey);
        Railcar rCar2 = Railcar.hydrate(_rCar2Gkey);
        trainVisit = TrainVisitDetails.loadByGkey(_trainVisitGkey);

        // Car 1 gets in and out sequence 1 and car 2 gets 2, so car 1 counts as ahead of car 2
        // when summing lengths.
        railmgr.findOrCreateActiveRailcarVisit(trainVisit, null, rCar1, dur, har, 1L, 1L);
        _rcarv2Gkey = railmgr.findOrCreateActiveRailcarVisit(trainVisit, null, rCar2, dur, har, 2L, 2L).getRcarvGkey();

        // Set up the Anchor information for rail cars
        RailcarVisit rcv2 = (RailcarVisit) _hibernateApi.load(RailcarVisit.class, _rcarv2Gkey);
        Point rcvAnchor = new GeometryFactory().createPoint(new Coordinate(800, 800));
        double rcvOrientationDegrees = 30d;
        LocPosition rcvPosition = rcv2.getRcarvPosition();
        rcvPosition.setPosAnchor(rcvAnchor);
        rcvPosition.setPosOrientationDegrees(rcvOrientationDegrees);

        endHibernate();
    }

    /**
     * Units and railcar visits are removed inside one session first; railcars and the train visit
     * are purged only after that session ends, once nothing in it still refers to them.
     */
    private void purgeTestData() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        Complex complex = facility.getFcyComplex();

        Equipment eq = Equipment.findEquipment(CTR_ID_1);
        if (eq != null) {
            purgeUnits(eq, complex);
        }

        purgeRailcarVisits(RCAR1_ID);
        purgeRailcarVisits(RCAR2_ID);

        endHibernate();

        purgeRailcar(RCAR1_ID);
        purgeRailcar(RCAR2_ID);
        purgeTrainVisit(TV1_ID);
    }

    /**
     * Creates the test container as a yard unit, sets its weight, then moves it onto car 2 of the
     * train with a ramp move.
     */
    private void createUfvs() {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        try {
            // The container is found or created with the given id and type code.
            Equipment ctr = findOrCreateTestContainer(CTR_ID_1, "2200");

            CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRUCK_ID);
            TrainVisitDetails trainVisitDetails = TrainVisitDetails.loadByGkey(_trainVisitGkey);
            Unit unit = createYardUnit(ctr, yard, "E04A.1", truckVisit, trainVisitDetails.getCvdCv());
            // This weight is the 30000 the aggregate weight test expects.
            unit.updateGoodsAndCtrWtKg(30000.0);

            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

            assertNotNull(ufv);

            // Place the container on top of rail car RCAR9872.1B1
            Railcar rCar2 = Railcar.hydrate(_rCar2Gkey);
            // The position is resolved on the train's carrier visit using car 2's id plus a slot
            // suffix, with the unit's basic length; its bin name is what the tests later use to
            // find the stack.
            LocPosition railcarPos = LocPosition.resolvePosition(facility, LocTypeEnum.TRAIN, trainVisitDetails.getCvdCv().toString(), rCar2.getRcarId() + ".1B1", null, ufv.getBasicLength());

            // Move info uses the move kind mapped from the ramp event and the current time, and
            // carries the yard key for the move.
            MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_RAMP), ArgoUtils.timeNow());
            moveInfo.setYardGkey(yard.getYrdGkey());
            ufv.moveOrCorrectPosition(railcarPos, moveInfo);

        } catch (BizViolation bv) {
            // Any BizViolation during setup fails the test; the finally block ends the session in
            // either case.
            failOnException("", bv);
        } finally {
            endHibernate();
        }
    }

    /**
     * Helper class for generating the contents of the railcar bin model.
     */
    private class RailcarBinModelGenerator {
        /**
         * Stowage bin context, fetched at the start of each public method in the current session;
         * setSectionsOnRailcars reads it to list the block's bins, so it must be set first.
         */
        private BinContext _stowageContext;

        /**
         * Builds the hierarchy in two sessions: model, block and sections with railcar links in
         * the first, stacks and ancestor links in the second.
         */
        public void rebuildRailcarBinModel() {
            startHibernateAtYard1111();

            /*
             * The following actions depend on having special context-dependent dynamic mutables which means that all entities have to be
             * retrieved again after those mutables are defined in order to become effective.
             */
            _stowageContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
            // Each flush writes new bins so the next find-or-create in the same session can see
            // them.
            RailcarBinModel railcarBinModel = RailcarBinModel.findOrCreateRailcarBinModel();
            HibernateApi.getInstance().flush();

            RailcarBlock railcarBlock = RailcarBlock.findOrCreateRailcarBlock(railcarBinModel);
            HibernateApi.getInstance().flush();

            // Generate one section per test railcar
            generateSectionData(railcarBlock);
            HibernateApi.getInstance().flush();

            setSectionsOnRailcars(railcarBlock);

            endHibernate();

            /* since context-dependent dynamic mutables become effective only
             * after transaction boundaries we get the instances again after
             * obtaining the context-dependent dynamic mutables
            */
            startHibernateAtYard1111();

            // The context is fetched again so its context-dependent mutables take effect in the
            // new session.
            _stowageContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
            generateStackData();
            HibernateApi.getInstance().flush();

            // The model is found again in this session before ancestors are generated for all its
            // bins.
            railcarBinModel = RailcarBinModel.findOrCreateRailcarBinModel();
            createMissingBinAncestors(railcarBinModel);
            HibernateApi.getInstance().flush();

            endHibernate();
        }

        /**
         * Used when a model already exists; only restores the link from each test railcar to its
         * section in the existing block.
         */
        public void setAllSectionsOnRailcars() {
            startHibernateAtYard1111();

            _stowageContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
            RailcarBinModel railcarBinModel = RailcarBinModel.findRailcarBinModel();
            RailcarBlock railcarBlock = RailcarBlock.findRailcarBlockFromModel(railcarBinModel);
            setSectionsOnRailcars(railcarBlock);

            endHibernate();
        }

        /**
         * Generate sections in the given block for the test railcars.
         */
        private void generateSectionData(RailcarBlock inRailcarBlock) {
            /*
             * Create one SECTION per rail car.
             */
            final List<Railcar> railcars = findRailcarsForTest();
            // One section per test railcar found by id.
            for (Railcar railcar : railcars) {
                RailcarSection.findOrCreateRailcarSection(inRailcarBlock, railcar);
            }
        }

        private List<Railcar> findRailcarsForTest() {
            DomainQuery dq = QueryUtils.createDomainQuery("Railcar");
            // Matches only the two test railcar ids, so other railcars never get sections here.
            dq.addDqPredicate(PredicateFactory.in(RailField.RCAR_ID, new Object[]{RCAR1_ID, RCAR2_ID}));

            return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        }


        private void setSectionsOnRailcars(RailcarBlock inRailcarBlock) {
            // A null list means the block owns no bins in this context and nothing is linked.
            List<AbstractBin> bins = inRailcarBlock.findOwnedBins(_stowageContext);
            if (bins != null) {
                for (AbstractBin abn : bins) {
                    RailcarSection section = (RailcarSection) HibernateApi.getInstance().downcast(abn, RailcarSection.class);
                    // Each section's name is used as a railcar id; sections without a matching
                    // railcar are skipped.
                    Railcar railcar = Railcar.findRailcar(section.getAbnName());
                    if (railcar != null) {
                        railcar.setRailcarSection(section);
                        HibernateApi.getInstance().save(railcar);
                    }
                }
            }
        }

        /**
         * Railcars lacking either per-platform limit in their details get no stacks.
         */
        private void generateStackData() {
            // Generate stacks with polygons for the test railcars that have per-platform limits in their details.
            List<Railcar> railcars = findRailcarsForTest();
            for (Railcar railcar : railcars) {
                RailcarSection section = railcar.getRcarRailcarSection();

                Long max20sPerPlatform = railcar.getRcarRailcarDetails().getRcdMax20sPerPlatform();
                Long maxTiersPerPlatform = railcar.getRcarRailcarDetails().getRcdMaxTiersPerPlatform();

                if ((max20sPerPlatform != null) && (maxTiersPerPlatform != null)) {

                    // Columns run along the car: e.g. 2 platforms with 2 twenties each give
                    // columns 1 to 4.
                    long lastColumn = railcar.getRcarPlatforms().size() * max20sPerPlatform;
                    long lastTier = maxTiersPerPlatform;

                    for (long column = 1; column <= lastColumn; column++) {
                        // One stack per column with tiers 1 to the car's max tiers per platform;
                        // an existing stack is updated instead of duplicated.
                        RailcarStack railcarStack = RailcarStack.updateOrCreateRailcarStack(section, column, 1L, lastTier);

                        final double BIN_LENGTH_CM = (610d);
                        final double BIN_WIDTH_CM = (244d);
                        final double CAR_EDGE_OFFSET_CM = (50d);
                        final double CAR_LENGTH_OFFSET_CM = (100d);

                        // Column c spans x from 100 plus 610 times (c-1) to 100 plus 610 times c
                        // and y 50 to 294; column 2 spans x 710 to 1320.
                        Coordinate coordinates[] = {
                                new Coordinate(CAR_LENGTH_OFFSET_CM + BIN_LENGTH_CM * (column - 1), CAR_EDGE_OFFSET_CM),
                                new Coordinate(CAR_LENGTH_OFFSET_CM + BIN_LENGTH_CM * (column - 1), CAR_EDGE_OFFSET_CM + BIN_WIDTH_CM),
                                new Coordinate(CAR_LENGTH_OFFSET_CM + BIN_LENGTH_CM * (column), CAR_EDGE_OFFSET_CM + BIN_WIDTH_CM),
                                new Coordinate(CAR_LENGTH_OFFSET_CM + BIN_LENGTH_CM * (column), CAR_EDGE_OFFSET_CM),
                                new Coordinate(CAR_LENGTH_OFFSET_CM + BIN_LENGTH_CM * (column - 1), CAR_EDGE_OFFSET_CM)
                        };
                        //create a linear ring from the coordinates
                        LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
                        Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);

                        // The polygon is in the railcar's local frame, which the translate test
                        // maps into yard coordinates.
                        railcarStack.updateBinPolygon(polygon);
                    }
                }
            }
        }

        /**
         * Make sure all intermediate bins in the bin hierarchy exist from the stack up.
         */
        private void createMissingBinAncestors(RailcarBinModel inRailcarBinModel) {

            // Matches the model, its blocks, sections and stacks by how many levels above them the
            // model sits: itself, parent, grandparent or great-grandparent.
            long modelGkey = inRailcarBinModel.getAbnGkey();
            PredicateIntf stackPredicate = PredicateFactory.eq(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN, modelGkey);
            PredicateIntf sectionPredicate = PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, modelGkey);
            PredicateIntf blockPredicate = PredicateFactory.eq(BinField.ABN_PARENT_BIN, modelGkey);
            PredicateIntf modelPredicate = PredicateFactory.eq(BinField.ABN_GKEY, modelGkey);

            DomainQuery abndq = QueryUtils.createDomainQuery("AbstractBin")
                    .addDqPredicate(PredicateFactory
                            .disjunction()
                            .add(sectionPredicate)
                            .add(stackPredicate)
                            .add(blockPredicate)
                            .add(modelPredicate)
                    );
            // With the full left outer join each result row is an array rather than a bin, which
            // the loop unpacks.
            abndq.setFullLeftOuterJoin(true);
            List<Object> objs = Roastery.getHibernateApi().findEntitiesByDomainQuery(abndq);
            for (Object obj : objs) {
                // each result row is an array whose first member is the bin
                AbstractBin foundBin = (AbstractBin) ((Object[]) obj)[0];
                // Each bin rebuilds its ancestor links and is saved, so stacks, sections and
                // blocks all point up the hierarchy to the model.
                foundBin.generateBinAncestors();
                HibernateApi.getInstance().save(foundBin);
            }
        }
    }

    protected final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Keys carried across sessions: the train visit details, the second railcar and the second
     * railcar's visit.
     */
    private long _trainVisitGkey;
    private long _rCar2Gkey;
    private long _rcarv2Gkey;

    /**
     * Carrier visit id of the test train, used to create it and to filter every query by train.
     */
    private final static String TV1_ID = "RV11298705";

    private final static String RR_ID = "NYC1";
    private final static String RR_NAME = "New York Central";
    private static final String STD_RC_TYPE = "STD_1234";
    private static final String RCAR1_ID = "RCAR9871";
    private static final String RCAR2_ID = "RCAR9872";
    private static final String CTR_ID_1 = "PJIU100611";
    private static final String TRUCK_ID = "IN981";

}
