/*
 * Drives railcar spotting end to end against the database for a yard. Each test purges leftovers,
 * builds a track plan with a fixed geodetic anchor, and creates an outbound train of five empty
 * railcars placed on track spots. It moves the visit to working, turns on ECS spotting, then
 * alternates single-car spotting reports (assertRailcarSpotting) with a full read-back of every
 * railcar visit's track X coordinate and status, compared to a hand-built map
 * (assertRailcarSpottingMatch). The two tests send the same series of reports under different
 * Groovy spotting handler extensions and expect different outcomes. Each helper opens its own
 * Hibernate session at yard 1111 and ends it itself, so the only state that passes between steps
 * is what was committed, keyed by the train ID, railcar IDs and track plan name.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.extension.business.Extension;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.DoubleValue;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.rail.RailConfig;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.extension.RailExtensionTypes;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares no fields of its own; each test chooses its own train, railcar and track plan IDs, so
 * the two tests do not share rows.
 */
public class RailcarSpottingSaTestSuite extends RailcarVisitBaseTestCase {

	public RailcarSpottingSaTestSuite(String inS) {
		super(inS);
	}

    /**
     * Runs under the handler from CustomRailcarSpottingHandler.groovy. Expected positions follow
     * one pattern: a CALCULATED car sits 1200 from the reported car it is tied to.
     */
    public void testEcsRailcarSpotting() {
		final String[] railcarIds = {"RCAR1", "RCAR2", "RCAR3", "RCAR4", "RCAR5"};
		final String trainId = "CSXTRAIN";
		final String trackPlan = "TP1";
		Serializable extnGkey = null;
		String extensionName = "CustomRailcarSpottingHandler";
		String extensionFileName = "CustomRailcarSpottingHandler.groovy";
		// Installed before any rail data exists; setupTestExtension first deletes any extension
		// with this name, so a leftover from an earlier run is replaced.
		setupTestExtension(extensionName, extensionFileName);

		// Clears rows left under the same IDs by an earlier or failed run, so the creation steps
		// below start from nothing.
		purgeTestRailData(trackPlan, trainId, railcarIds);

		// Create test track plan
		final IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");

		// The track plan is created and the yard bin model's geodetic anchor is fixed at latitude
		// 0.0, longitude 0.0 and orientation 45.0, then saved, so every run spots against the same
		// anchor.
		startHibernateAtYard1111();
		yardTestUtils.createTrackPlan(trackPlan);
		Yard yard = ContextHelper.getThreadYard();
		assertNotNull(yard);
		AbstractBin model = yard.getYrdBinModel();
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 0.0);
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, 0.0);
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, 45.0);
		HibernateApi.getInstance().save(model);
		endHibernate();

		// Create train & railcar visits
		createTestEmptyOBTrain(trainId, railcarIds);

		// Get train visit details
		startHibernateAtYard1111();
		// Only the gkey is kept, because the session ends on the next call and the phase change
		// below works from the key.
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();

		// Advance train visit phase to working
		endHibernate();
		advanceTrainVisitPhaseToWorking(tvdtlsGkey);

		// All setup - Start the testing here
		startHibernateAtYard1111();
		// Set in its own committed session before the first report is sent.
		setSetting(RailConfig.RAIL_ALLOW_ECS_RAILCAR_SPOTTING, true);
		endHibernate();

		// First railcar spotted by GPS
		assertRailcarSpotting(trainId, 1L, SpottingStatusEnum.GPS, TrainDirectionEnum.OUTBOUND, 3000);
		// Railcar 1 => 3000 GPS, 2 => 4200 CAL, 3 => 5400 CAL, 4 => 6600 CAL, 5 => 7800 CAL
		Map<String, DoubleValue<Long, SpottingStatusEnum>> expectedResultsMap = new HashMap<>();
		// Car 1 sits where the GPS report put it, 3000; each following car is expected 1200
		// further on: 3000 + 1200 = 4200, then 5400, 6600 and 7800.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4200L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5400L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6600L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7800L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Third railcar spotted by ECS
		assertRailcarSpotting(trainId, 3L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 5420);
		// Railcar 1 => 3000 GPS, 2 => 4220 CAL, 3 => 5420 ECS, 4 => 6620 CAL, 5 => 7820 CAL
		expectedResultsMap.clear();
		// After the ECS report for car 3 at 5420, its neighbours are expected to move with it: car
		// 2 at 5420 - 1200 = 4220 and car 4 at 5420 + 1200 = 6620. The GPS car stays at 3000, so
		// car 2 now follows car 3 rather than car 1.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4220L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5420L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6620L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7820L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Unspot third railcar & Tie third railcar spotted by ECS
		assertRailcarSpotting(trainId, 3L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 5440);
		// Railcar 1 => 3000 GPS, 2 => 4240 CAL, 3 => 5440 ECS, 4 => 6640 CAL, 5 => 7840 CAL
		expectedResultsMap.clear();
		// A second ECS report for car 3 at 5440 is expected to move it and every CALCULATED car by
		// the same 20, e.g. car 2 from 4220 to 4240 and car 5 from 7820 to 7840.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4240L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5440L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6640L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7840L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Second railcar spotted by ECS
		assertRailcarSpotting(trainId, 2L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 4230);
		// Railcar 1 => 3000 GPS, 2 => 4230 ECS, 3 => 5440 ECS, 4 => 6640 CAL, 5 => 7840 CAL
		expectedResultsMap.clear();
		// Only car 2 changes; car 3 stays at 5440 although the gap is now 1210, so an ECS-placed
		// car is not expected to be recalculated from a neighbour's report.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4230L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5440L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6640L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7840L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Locate first railcar spotted by ECS
		assertRailcarSpotting(trainId, 1L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 2995);
		// Railcar 1 => 2995 ECS, 2 => 4230 ECS, 3 => 5440 ECS, 4 => 6640 CAL, 5 => 7840 CAL
		expectedResultsMap.clear();
		// Car 1, first placed by GPS, is expected to take the ECS value 2995 and the ECS status
		// here, with no other car moving.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(2995L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4230L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5440L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6640L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7840L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Locate fifth railcar spotted by ECS
		assertRailcarSpotting(trainId, 5L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 7855);
		// Railcar 1 => 2995 ECS, 2 => 4230 ECS, 3 => 5440 ECS, 4 => 6655 CAL, 5 => 7855 ECS
		expectedResultsMap.clear();
		// Car 4 is expected to be recalculated from car 5 behind it, 7855 - 1200 = 6655, rather
		// than from car 3 ahead of it, which would give 5440 + 1200 = 6640.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(2995L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4230L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5440L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6655L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7855L, SpottingStatusEnum.ECS));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Delete test rail data
		purgeTestRailData(trackPlan, trainId, railcarIds);
		// The name is non-null, so the extension is removed by name and the null gkey is not
		// consulted.
		clearTestExtension(extensionName, extnGkey);
	}

	/**
	 * Tests railcar spotting controlled by the ECS railcar spotting handler extension.
	 */
	public void testEcsRailcarSpottingByExtension() {
		// Uses IDs and a track plan distinct from the first test so the purge of one cannot touch
		// the other's rows.
		final String[] railcarIds = {"RC101", "RC201", "RC301", "RC401", "RC501"};
		final String trainId = "CSXTRN01";
		final String trackPlan = "TP2";
		Serializable extnGkey = null;
		String extensionName = "CustomRailcarSpottingHandler";
		// This handler is installed only after the train visit is working, unlike in the first
		// test.
		String extensionFileName = "CustomRailcarSpottingHandlerECS.groovy";

		purgeTestRailData(trackPlan, trainId, railcarIds);

		// Create test track plan
		final IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");

		startHibernateAtYard1111();
		yardTestUtils.createTrackPlan(trackPlan);
		Yard yard = ContextHelper.getThreadYard();
		assertNotNull(yard);
		AbstractBin model = yard.getYrdBinModel();
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 0.0);
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, 0.0);
		model.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, 45.0);
		HibernateApi.getInstance().save(model);
		endHibernate();

		// Create train & railcar visits
		createTestEmptyOBTrain(trainId, railcarIds);

		// Get train visit details
		startHibernateAtYard1111();
		TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(trainId, TrainDirectionEnum.OUTBOUND);
		Serializable tvdtlsGkey = tvdtls.getCvdGkey();

		// Advance train visit phase to working
		endHibernate();
		advanceTrainVisitPhaseToWorking(tvdtlsGkey);

		// Setup extension for rail spotting - the ecs version
		setupTestExtension(extensionName, extensionFileName);

		// All setup - Start the testing here
		startHibernateAtYard1111();
		setSetting(RailConfig.RAIL_ALLOW_ECS_RAILCAR_SPOTTING, true);
		endHibernate();

		// First railcar spotted by GPS
		assertRailcarSpotting(trainId, 1L, SpottingStatusEnum.GPS, TrainDirectionEnum.OUTBOUND, 3000);
		// Railcar 1 => 3000 GPS, 2 => 4200 CAL, 3 => 5400 CAL, 4 => 6600 CAL, 5 => 7800 CAL
		Map<String, DoubleValue<Long, SpottingStatusEnum>> expectedResultsMap = new HashMap<>();
		// Same starting state as the first test: GPS car at 3000 and the rest in 1200 steps.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4200L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5400L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6600L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7800L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Third railcar spotted by ECS
		assertRailcarSpotting(trainId, 3L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 5420);
		// Railcar 1 => 3000 GPS, 2 => 4220 CAL, 3 => 5420 ECS, 4 => 6620 CAL, 5 => 7820 CAL
		expectedResultsMap.clear();
		// The first ECS report is expected to recalculate cars 2, 4 and 5 exactly as in the other
		// test.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4220L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5420L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6620L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7820L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Unspot third railcar & Tie third railcar spotted by ECS
		assertRailcarSpotting(trainId, 3L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 5440);
		// Railcar 1 => 3000 GPS, 2 => 4220 CAL, 3 => 5420 ECS, 4 => 6620 CAL, 5 => 7820 CAL
		expectedResultsMap.clear();
		// The map is unchanged from the previous step, so under this handler the repeated ECS
		// report at 5440 for car 3 is expected to leave every car where it was.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4220L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5420L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6620L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7820L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);
		
		// Second railcar spotted by ECS
		assertRailcarSpotting(trainId, 2L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 4210);
		// Railcar 1 => 3000 GPS, 2 => 4210 ECS, 3 => 5420 ECS, 4 => 6620 CAL, 5 => 7820 CAL
		expectedResultsMap.clear();
		// Car 2 takes its ECS value 4210 and status; cars 3 to 5 keep the values from the earlier
		// car 3 report.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4210L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5420L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6620L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7820L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);
		
		// Locate first railcar spotted by ECS
		assertRailcarSpotting(trainId, 1L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 2995);
		// Railcar 1 => 3000 GPS, 2 => 4210 ECS, 3 => 5420 ECS, 4 => 6620 CAL, 5 => 7820 CAL
		expectedResultsMap.clear();
		// Unlike the first test, car 1 is expected to keep its GPS value 3000 and GPS status after
		// an ECS report at 2995.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4210L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5420L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6620L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7820L, SpottingStatusEnum.CALCULATED));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Locate fifth railcar spotted by ECS
		assertRailcarSpotting(trainId, 5L, SpottingStatusEnum.ECS, TrainDirectionEnum.OUTBOUND, 7835);
		// Railcar 1 => 3000 GPS, 2 => 4210 ECS, 3 => 5420 ECS, 4 => 6635 CAL, 5 => 7835 ECS
		expectedResultsMap.clear();
		// Car 4 is expected to follow car 5: 7835 - 1200 = 6635, while car 3 keeps 5420.
		expectedResultsMap.put(railcarIds[0], new DoubleValue<Long, SpottingStatusEnum>(3000L, SpottingStatusEnum.GPS));
		expectedResultsMap.put(railcarIds[1], new DoubleValue<Long, SpottingStatusEnum>(4210L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[2], new DoubleValue<Long, SpottingStatusEnum>(5420L, SpottingStatusEnum.ECS));
		expectedResultsMap.put(railcarIds[3], new DoubleValue<Long, SpottingStatusEnum>(6635L, SpottingStatusEnum.CALCULATED));
		expectedResultsMap.put(railcarIds[4], new DoubleValue<Long, SpottingStatusEnum>(7835L, SpottingStatusEnum.ECS));
		assertRailcarSpottingMatch(trainId, TrainDirectionEnum.OUTBOUND, expectedResultsMap);

		// Delete test rail data
		purgeTestRailData(trackPlan, trainId, railcarIds);
		clearTestExtension(extensionName, extnGkey);
	}

	/*
	 * Utility methods to activate / deactivate test extensions
	 */
	private void clearTestExtension(@Nullable String inExtensionName, @Nullable Serializable inExtensionGkey) {
		// When a name is given, every Extension row with that name is deleted by query; only when
		// the name is null is the gkey loaded and deleted. With both null it just opens and ends a
		// session. Any exception fails the test as Clear_extension, and the session is ended
		// either way.
		try {
			startHibernateAtYard1111();
			if (inExtensionName != null) {
				final DomainQuery dq = QueryUtils.createDomainQuery("Extension")
						.addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_NAME, inExtensionName));
				HibernateApi.getInstance().deleteByDomainQuery(dq);
			} else if (inExtensionGkey != null) {
				final Extension extnsn = (Extension) _hibernateApi.load(Extension.class, inExtensionGkey);
				ArgoUtils.carefulDelete(extnsn);
			}
		} catch (Exception e) {
			failOnException("Clear_extension", e);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Deletes any extension with the same name in its own session, then in a new session reads the
	 * Groovy text from the classpath and creates or updates a global-scope extension of the custom
	 * railcar spotting handler type from its bytes. The stored extension must come back enabled; a
	 * missing file or any other exception fails the test as Setup_extension.
	 */
	private void setupTestExtension(@NotNull String inExtensionName, @NotNull String inExtensionFileName) {
		clearTestExtension(inExtensionName, null);
		try {
			startHibernateAtYard1111();
			final UserContext uc = ContextHelper.getThreadUserContext();
			assertNotNull(uc);
			String groovy = loadFileAsStringFromClasspath(inExtensionFileName);
			final Extension extension = Extension.createOrUpdate(inExtensionName, ExtensionLanguageEnum.GROOVY,
					RailExtensionTypes.RAIL_CUSTOM_RAILCAR_SPOTTING_HANDLER.getTypeId(),
					groovy.getBytes(), ScopeCoordinates.GLOBAL_SCOPE);
			assertTrue(extension.isEnabled());
		} catch (Exception e) {
			failOnException("Setup_extension", e);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Removes data in dependency order: railcar visits in one session, then the railcars those
	 * visits point to, then the train visit, then the track plan. Both tests call it before setup
	 * and again at the end.
	 */
	private void purgeTestRailData(@NotNull String inTrackPlan, @NotNull String inTrainName,
			@NotNull String[] inRailcarIds) {
		// Delete rail car visits
		startHibernateAtYard1111();
	    for (String rcar : inRailcarIds) {
			purgeRailcarVisits(rcar);
		}
	    endHibernate();
		// Delete rail cars
		for (String rcar : inRailcarIds) {
			purgeRailcar(rcar);
		}
		// Delete train visit
		purgeTrainVisit(inTrainName);
		// Clean old track plan
		final IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		// The track plan is purged from the current yard's bin model, the same model whose anchor
		// the tests set.
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		assertNotNull(yard);
		AbstractBin model = yard.getYrdBinModel();
		yardTestUtils.purgeExistingTrackPlan(model, inTrackPlan);
	    endHibernate();
	}

	/**
	 * Builds the outbound train in three steps: the base helper creates the empty railcars for the
	 * train at their sequences, the visit gkey is read, and one transaction places each outbound
	 * railcar visit on a track spot with a length and status NOTSPOTTED.
	 */
	private void createTestEmptyOBTrain(@NotNull String inTrainName, @NotNull String[] inRailcarIds) {
		// Loading up an outbound train with empty cars
		createAndAddEmptyRailcarsForOutboundTrainAtSequence(inTrainName, inRailcarIds);

		// Get test OB train visit details
		Serializable tvdtlsGkey = null;
		try {
			startHibernateAtYard1111();
			final TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTrainName, TrainDirectionEnum.OUTBOUND);
			assertNotNull(tvdtls);
			tvdtlsGkey = tvdtls.getCvdGkey();
			assertNotNull(tvdtlsGkey);
		} catch (Exception e) {
			failOnException("Setup_OB_Train", e);
		} finally {
			endHibernate();
		}

		// Loading out bound train's railcar visits position & spotting status
		final Serializable tvDetailsGkey = tvdtlsGkey;
		assertNotNull(tvDetailsGkey);
		// The callback body runs inside a transaction for the yard session; the returned collector
		// is checked right after, so a failure inside the body fails the test here.
		MessageCollector mc = sessionForYard().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TrainVisitDetails tvd = TrainVisitDetails.hydrate(tvDetailsGkey);
				Set<RailcarVisit> rcvSet = tvd.getRvdtlsOutboundRailcarVisits();
				List<RailcarVisit> rcvList = new ArrayList<>(rcvSet);
				// Sorting by visit ID fixes the processing order regardless of how the set
				// iterates.
				Collections.sort(rcvList, (inRcv1, inRcv2) -> inRcv1.getRcarvId().compareTo(inRcv2.getRcarvId()));
				for (RailcarVisit rcarv : rcvList) {
					// The outbound sequence sets both the car length, through getRcarLength, and
					// the track spot, e.g. sequence 3 goes to spot "1-3" on the yard's rail track.
					long seq = rcarv.getRcarvOutSeq();
					Railcar rcar = rcarv.getRcarvRailcar();
					rcar.getRcarRailcarDetails().setRcdLengthCm(getRcarLength(seq));
					String trackSpot = ("1-" + seq);
					final LocPosition trackSpotPosition = LocPosition.createYardRailTrackPosition(
							ContextHelper.getThreadYard(), trackSpot, true);
					rcarv.updateRcarvPosition(trackSpotPosition);
					// Every car starts NOTSPOTTED, so the first spotting report in each test
					// starts from the same state.
					rcarv.updateRcarvSpottingStatus(SpottingStatusEnum.NOTSPOTTED);
				}
			}
		});
		TestUtils.assertTrueResponseSuccess(mc);

		// Initial outbound rail car visit spotting status
		try {
			// Re-reads the visit in a fresh session after the transaction has ended and reads its
			// spotting map.
			startHibernateAtYard1111();
			final TrainVisitDetails tvdtls = TrainVisitDetails.findOrCreateTestVisit(inTrainName, TrainDirectionEnum.OUTBOUND);
			assertNotNull(tvdtls);
			getRailcarSpottingStatus(tvdtls);
		} catch (Exception e) {
			failOnException("Setup_OB_Train", e);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Maps each railcar visit ID returned by getRcarVisits to a pair of its rail-track X
	 * coordinate and spotting status. All visits of the train visit are included, not only the
	 * outbound set, and a repeated ID would keep the last visit seen.
	 */
	@NotNull
	private static Map<String, DoubleValue<Long, SpottingStatusEnum>> getRailcarSpottingStatus(@NotNull TrainVisitDetails inTrainVisitDetails) {
		Map<String, DoubleValue<Long, SpottingStatusEnum>> resultsMap = new HashMap<>();
		final Set<RailcarVisit> railcarVisitSet = inTrainVisitDetails.getRcarVisits();
		assertNotNull(railcarVisitSet);
		for(RailcarVisit rcv : railcarVisitSet) {
			resultsMap.put(rcv.getRcarvId(), new DoubleValue(rcv.getRcarvRailTrackXCoord(), rcv.getRcarvSpottingStatus()));
		}
		return resultsMap;
	}

	/**
	 * Sends one spotting report: finds the visit at the given sequence in the outbound or inbound
	 * list, then has railManager locate it on its current track and sequence with the given offset
	 * in centimetres and spotting type. The offset is what the expectations read back as the X
	 * coordinate, e.g. GPS offset 3000 for car 1 gives 3000. Its assertions only check that the
	 * visit and its gkey were found; any exception fails the test as Error railcar spotting.
	 */
	private void assertRailcarSpotting(@NotNull String inTrainId, @NotNull Long inRcvSequence,
			@NotNull SpottingStatusEnum inSpottingStatusEnum, @NotNull TrainDirectionEnum inTrainDirectionEnum,
			int inGpsPointOffsetInCm) {
		try {
			startHibernateAtYard1111();
			TrainVisitDetails tvDetails = TrainVisitDetails.findOrCreateTestVisit(inTrainId, inTrainDirectionEnum);
			assertNotNull(tvDetails);
			// Any direction other than OUTBOUND takes the inbound lookup.
			final RailcarVisit rcv = TrainDirectionEnum.OUTBOUND.equals(inTrainDirectionEnum) ?
					RailcarVisit.findOutboundRailcarVisitBySequence(inRcvSequence, tvDetails) :
					RailcarVisit.findInboundRailcarVisitBySequence(inRcvSequence, tvDetails);
			assertNotNull(rcv);
			final Serializable rcvGkey = rcv.getRcarvGkey();
			assertNotNull(rcvGkey);
			final RailManager rm = (RailManager) Roastery.getBean("railManager");
			assertNotNull(rm);
			rm.locateRailcarBySpottingType(rcvGkey, rcv.getRcarvTrack(), rcv.getSeqNbr().intValue(), 1, null, null,
					inGpsPointOffsetInCm, inSpottingStatusEnum);
		} catch (Exception e) {
			failOnException("Error railcar spotting", e);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Equal sizes plus every actual ID being found in the expected map mean both maps hold the
	 * same IDs. For each ID the X coordinates are compared as long values and the statuses with
	 * equals; any exception fails the test as Error match railcar spotting.
	 */
	private void assertRailcarSpottingMatch(@NotNull String inTrainId, @NotNull TrainDirectionEnum inTrainDirectionEnum,
			@NotNull Map<String, DoubleValue<Long, SpottingStatusEnum>> inExpectedResults) {
		try {
			startHibernateAtYard1111();
			TrainVisitDetails tvDetails = TrainVisitDetails.findOrCreateTestVisit(inTrainId, inTrainDirectionEnum);
			final Map<String, DoubleValue<Long, SpottingStatusEnum>> results =  getRailcarSpottingStatus(tvDetails);
			assertNotNull(results);
			assertEquals(results.size(), inExpectedResults.size());
			for (Map.Entry<String, DoubleValue<Long, SpottingStatusEnum>> result : results.entrySet()) {
				final DoubleValue<Long, SpottingStatusEnum> resultValue = result.getValue();
				assertNotNull(resultValue);
				final String resultKey = result.getKey();
				assertNotNull(resultKey);
				final Long resultFirstValue = resultValue.getFirst();
				assertNotNull(resultFirstValue);
				final DoubleValue<Long, SpottingStatusEnum> expectedResult = inExpectedResults.get(resultKey);
				assertNotNull(expectedResult);
				final Long expectedResultFirstValue = expectedResult.getFirst();
				assertNotNull(expectedResultFirstValue);
				assertEquals(resultFirstValue.longValue(), expectedResultFirstValue.longValue());
				assertEquals(resultValue.getSecond(), expectedResult.getSecond());
			}
		} catch (Exception e) {
			failOnException("Error match railcar spotting", e);
		} finally {
			endHibernate();
		}
	}
}
