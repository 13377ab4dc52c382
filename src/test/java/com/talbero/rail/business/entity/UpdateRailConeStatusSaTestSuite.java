package com.talbero.rail.business.entity;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Every test reuses the container id "CTRU632101" and purges it first, so the tests can run in any
 * order against the same data. Each persistence step runs in its own yard-session transaction.
 */
public class UpdateRailConeStatusSaTestSuite extends BaseFullRailTestCase {
    public UpdateRailConeStatusSaTestSuite( String inS ) {
		super( inS );
	}

    /**
     * UNKNOWN is accepted even for a unit that is still in the yard. The yard-unit tests below
     * show the three concrete statuses are refused there.
     */
    public void testUpdateRailConeStatusUnknown() {
        final Serializable ufvGkey;
        String ctrId = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );
        // Removes any unit left under this container id, so the yard unit below is created fresh
        // and does not carry over an earlier test's state.
        purgeUnitsByCtrIds( CTR_IDS );

		ufvGkey = createYardUnit( "CTRU632101" , "2200" ) ;

        // Updating Cone Status as Unkown.
        MessageCollector mc = updateUfvRailConeStatus( ufvGkey, RailConeStatusEnum.UNKNOWN );

        // Above action should be successfull.
        assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

    }

    /**
     * Trying to update ufv cone status on yard unit.
     */
	public void testUpdateConeStatusUnlockedToYardUnit() {
        // A yard unit is not on board a railcar. Any concrete cone status is refused with
        // UFV_NOT_ON_RAIL_CAR_ON_BOARD.
        final Serializable yardUnitGkey;
        String ctrId = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );
        purgeUnitsByCtrIds( CTR_IDS );

        yardUnitGkey = createYardUnit( "CTRU632101" , "2200" );


        // Update ufv cone status while unit is on yard. This operation should be failed.
        MessageCollector mc = updateUfvRailConeStatus( yardUnitGkey, RailConeStatusEnum.UNLOCKED_CONES );

		assertResponseFailed(
						"Unexpectedly cone status is updated!",
                        mc,
						InventoryPropertyKeys.UFV_NOT_ON_RAIL_CAR_ON_BOARD);

    }

    /**
     * Trying to update ufv cone status on yard unit.
     */
	public void testUpdateConeStatusLockedToYardUnit() {
        final Serializable yardUnitGkey;
        String ctrId = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );
        purgeUnitsByCtrIds( CTR_IDS );


        yardUnitGkey = createYardUnit( "CTRU632101" , "2200" );


        // Update ufv cone status while unit is on yard. This operation should be failed.
        MessageCollector mc = updateUfvRailConeStatus( yardUnitGkey, RailConeStatusEnum.LOCKED_CONES );

		assertResponseFailed(
						"Unexpectedly cone status is updated!",
                        mc,
						InventoryPropertyKeys.UFV_NOT_ON_RAIL_CAR_ON_BOARD);

    }

    /**
     * Trying to update ufv cone status on yard unit.
     */
	public void testUpdateConeStatusNoConesToYardUnit() {
        final Serializable yardUnitGkey;
        String ctrId = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );
        purgeUnitsByCtrIds( CTR_IDS );


        yardUnitGkey = createYardUnit( "CTRU632101" , "2200" );


        // Update ufv cone status while unit is on yard. This operation should be failed.
        MessageCollector mc = updateUfvRailConeStatus( yardUnitGkey, RailConeStatusEnum.NO_CONES );

		assertResponseFailed(
						"Unexpectedly cone status is updated!",
                        mc,
						InventoryPropertyKeys.UFV_NOT_ON_RAIL_CAR_ON_BOARD);
    }


    /**
     * This testcase to test updating container cone status when there is no missing cones when no cones is required.
     **/
	public void testUpdateRailconeStatusWhenNoConesRqrd() {

        // The gkeys are kept in final arrays because the anonymous callbacks may only read final
        // locals of this method. The railcar is built with cones not required on any platform.
        // Every concrete status is then refused with INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES,
        // and only UNKNOWN is accepted.
        final Serializable[] ufvGkeys = new Serializable[3];
        final Serializable[] railGkeys = new Serializable[2];

        final Long outTvGkey;

        MessageCollector mc;

        String outTV = "OT2V63210";
        String inTV  = "IT2V63210";
        String rcarId = "RCA2R63210";
        String ctrId1 = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );

        // Clears the container, both train visit ids and the railcar id, so the find-or-create
        // calls below start from nothing.
        purgeRailcarVisitTestData( CTR_IDS, rcarId, outTV , inTV );


        outTvGkey = findOrCreateTv( outTV );

        //Create railcars in outbound train visit.
        railGkeys[0] = findOrCreateRailCarWithMaxTier( rcarId, 2L, false );
        addRailcarToTv( outTvGkey, (Long) railGkeys[0] );

        ufvGkeys[0] = createYardUnit( ctrId1, "2200" );

        // Sets the yard unit's outbound carrier visit to this train's carrier visit. This runs in
        // a separate transaction ahead of the load onto the railcar.
        sessionForYard1111().invoke( new CarinaPersistenceCallback() {

                    protected void doInTransaction() {
                        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate( ufvGkeys[0] );
                        TrainVisitDetails outboundTv = TrainVisitDetails.hydrate( outTvGkey );

                        ufv1.updateObCv( outboundTv.getCvdCv() );
                    }
                } );

        // "1B1" is the position the first-tier tests load into.
        BizResponse loadResp = loadUnitToTrainVisit( outTvGkey, ctrId1, rcarId ,"1B1");
        assertTrueResponseSuccess( loadResp );

        //Update cone status as puting cones on it.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES );
		assertResponseFailed(
						"Unexpectedly cone status is updated!",
                        mc,
						RailPropertyKeys.INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES);

        //Update cone status as removing cones from it.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES );
		assertResponseFailed(
						"Unexpectedly cone status is updated!",
                        mc,
						RailPropertyKeys.INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES);

        //Update cone status as No Cones.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.NO_CONES );
		assertResponseFailed(
						"Unexpectedly cone status is updated!",
                        mc,
						RailPropertyKeys.INVALID_CONE_STATUS_PLF_DO_NOT_REQUIR_CONES);


        //Update cone status as Unknown, which is allowed.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNKNOWN );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

    }


    /**
     *  Test updating container cone status when CTR is on 2nd tier.
     *
     */


	public void testUpdateRailconeStatusWhenCTROn2ndTier() {

        // The railcar requires cones here, and the container is loaded at "1T1", the position the
        // second-tier tests use.
        final Serializable[] ufvGkeys = new Serializable[3];
        final Serializable[] railGkeys = new Serializable[2];
        final Long outTvGkey;

        MessageCollector mc;

        String outTV = "OT3V63210";
        String inTV  = "IT3V63210";
        String rcarId = "RCA3R63210";
        String ctrId1 = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );

        purgeRailcarVisitTestData(CTR_IDS, rcarId, outTV , inTV);


        outTvGkey = findOrCreateTv( outTV );

        railGkeys[0] = findOrCreateRailCarWithMaxTier( rcarId , 2L, true);

        addRailcarToTv( outTvGkey, (Long) railGkeys[0] );

        ufvGkeys[0] = createYardUnit( ctrId1, "2200" );

        sessionForYard1111().invoke( new CarinaPersistenceCallback() {

                    protected void doInTransaction() {
                        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate( ufvGkeys[0] );
                        TrainVisitDetails outboundTv = TrainVisitDetails.hydrate( outTvGkey );

                        ufv1.updateObCv( outboundTv.getCvdCv() );
                    }
                } );

        BizResponse loadResp = loadUnitToTrainVisit( outTvGkey, ctrId1, rcarId ,"1T1");
        assertTrueResponseSuccess( loadResp );

        //Update cone status as Puting cones onto container.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES );
		// Locking and unlocking are refused for a container that is not on the first tier, even
		// though the platform requires cones.
		assertResponseFailed( "Unexpectedly cone status is updated!",
                mc,
                RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_NOT_ON_FIRST_TIER );

        //Update cone status as Removing cones onto container.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES );
		assertResponseFailed( "Unexpectedly cone status is updated!",
                mc,
                RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_NOT_ON_FIRST_TIER );

        //Update cone status as unknown.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNKNOWN );

      	// At this position UNKNOWN and then NO_CONES are both accepted.
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status as No Cones.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.NO_CONES );

      	assertTrueResponseSuccess( "Unexpectedly cone status is updated!" , mc );

    }

    /**
   *       This test case is used to update cone status of First tier container as No cones. When
   *      other container on 2nd tire is equipment notmanged.
   *
   */


	public void testUpdateRailconeStatusNoConesWhenCTROn2ndTier() {

        // Shares train and railcar ids with testUpdateRailconeStatusWhenNoConesRqrd. The purge at
        // the start clears that test's records before they are rebuilt with cones required.
        final Serializable[] ufvGkeys = new Serializable[3];
        final Serializable[] railGkeys = new Serializable[2];
        final Long outTvGkey;

        MessageCollector mc;

        String outTV = "OT2V63210";
        String inTV  = "IT2V63210";
        String rcarId = "RCA2R63210";
        String ctrId1 = "CTRU632101";
        String ctrId2 = "CTRU632102";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );
        CTR_IDS.add( "CTRU632102" );

        purgeRailcarVisitTestData(CTR_IDS, rcarId, outTV , inTV);

        outTvGkey = findOrCreateTv( outTV );

        railGkeys[0] = findOrCreateRailCarWithMaxTier( rcarId , 2L, true); //need to create railacr with cone is required .

        addRailcarToTv( outTvGkey, (Long) railGkeys[0] );// Add raircars to OutBound TV

        ufvGkeys[0] = createYardUnit( ctrId1, "2200" );// Create not managed CTR at Yard.


        ufvGkeys[1] = createYardUnit( ctrId2, "2200" );// Create not managed CTR at Yard.


        // Both units are routed to the outbound train in one transaction before either is loaded.
        sessionForYard1111().invoke( new CarinaPersistenceCallback() {

                    protected void doInTransaction() {
                        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate( ufvGkeys[0] );
                        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate( ufvGkeys[1] );
                        TrainVisitDetails outboundTv = TrainVisitDetails.hydrate( outTvGkey );

                        ufv1.updateObCv( outboundTv.getCvdCv() );
                        ufv2.updateObCv( outboundTv.getCvdCv() );
                    }
                } );

        // Load both container unit to Out Bound train visit
        BizResponse loadResp = loadUnitToTrainVisit( outTvGkey, ctrId1, rcarId ,"1B1");
        assertTrueResponseSuccess( loadResp );

        // The second container goes to "1T1", so the first one at "1B1" now has a container above
        // it.
        loadResp = loadUnitToTrainVisit( outTvGkey, ctrId2, rcarId ,"1T1");
        assertTrueResponseSuccess( loadResp );


        //Update cone status as Unknown.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNKNOWN );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status with removing cones from First tier.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status with putting cones on First tier.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status as No Cones.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.NO_CONES );
		// NO_CONES is refused for the bottom container while another container sits above it. It
		// is tried last, after UNKNOWN, unlocking and locking were accepted on the same stacked
		// pair.
		assertResponseFailed( "Unexpectedly cone status is updated!",
                mc,
                RailPropertyKeys.INVALID_CONE_STATUS_CTR_IS_ON_SECOND_TIER );

    }


    /**
   *       This test case is used to update cone status of First Tire container as no cones. But all the
   *      other container on railcar are not require equipment managment.
   *
   */


	public void testUpdateNoConsStatusOnFirstTierCtr() {

        // The container is alone at "1B1" on a railcar that requires cones. All four statuses are
        // accepted, including NO_CONES, which the stacked case refuses.
        final Serializable[] ufvGkeys = new Serializable[3];
        final Serializable[] railGkeys = new Serializable[2];
        final Long outTvGkey;

        MessageCollector mc;

        String outTV = "OT1V63210";
        String inTV  = "IT1V63210";
        String rcarId = "RCA1R63210";
        String ctrId1 = "CTRU632101";

        List<String> CTR_IDS = new ArrayList<String>();
        CTR_IDS.add( "CTRU632101" );

        purgeRailcarVisitTestData(CTR_IDS, rcarId, outTV , inTV);


        outTvGkey = findOrCreateTv( outTV );

        railGkeys[0] = findOrCreateRailCarWithMaxTier( rcarId , 2L, true); //need to create railacr with cone is required .

        addRailcarToTv( outTvGkey, (Long) railGkeys[0] );// Add raircars to OutBound TV

        ufvGkeys[0] = createYardUnit( ctrId1, "2200" );// Create not managed CTR at Yard.

        sessionForYard1111().invoke( new CarinaPersistenceCallback() {

                    protected void doInTransaction() {
                        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate( ufvGkeys[0] );
                        TrainVisitDetails outboundTv = TrainVisitDetails.hydrate( outTvGkey );

                        ufv1.updateObCv( outboundTv.getCvdCv() );
                    }
                } );

        BizResponse loadResp = loadUnitToTrainVisit( outTvGkey, ctrId1, rcarId ,"1B1");
        assertTrueResponseSuccess( loadResp );

        //Update cone status as Unknown.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNKNOWN );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status with putting cones on First tier.
         mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.LOCKED_CONES );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status with removing cones to First tier.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.UNLOCKED_CONES );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

        //Update cone status as No Cones.
        mc = updateUfvRailConeStatus( ufvGkeys[0], RailConeStatusEnum.NO_CONES );
      	assertTrueResponseSuccess( "RailConeStatusEnum.Unknown is not allowed !" , mc );

    }



    //-------------------- Helper methods for testcases -----------------------------

	/**
	 * Purging previous testvisit data
	 */

	private void purgeRailcarVisitTestData(final List inCtrIds, final String inRcarId,
                                          final String inOutTVId, final String inInTVId) {

      // The purge runs in this order so that units, and then the railcar's visits, are gone before
      // the train visits and the railcar they are linked to.
      purgeUnitsByCtrIds( inCtrIds );

      // Units linked to either train visit are found by query, because they may use container ids
      // other than the ones listed.
      List ibMoveUFvs = findOnBoardUfvsByIbCarrierVisit( inInTVId );
      purgeUnitsByCtrIds( ibMoveUFvs );

      List seg1Ufvs = findOnBoardUfvsByIbCarrierVisit( inOutTVId );
      purgeUnitsByCtrIds( seg1Ufvs );

      sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                          purgeRailcarVisits( inRcarId );
                        }
                    });

      purgeTrainVisit( inOutTVId );

      purgeTrainVisit( inInTVId );

      purgeRailcar( inRcarId );

    }

    /**
	 * Returns unit ids of the ufvs that are linked to the given train visit.
	 */

    private List<String> findOnBoardUfvsByIbCarrierVisit( final String inCvId ) {

		// Collects unit ids for visits at the train's facility whose intended outbound, actual
		// inbound or actual outbound carrier visit is this train. The list is empty when no train
		// visit has this id: the lookup's BizViolation is ignored and cv stays null.
		final List<String> unitIds = new ArrayList<String>();
        sessionForYard1111().invoke( new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                CarrierVisit cv = null;

                try{

                    cv = CarrierVisit.findCarrierVisit( getFcy111(), LocTypeEnum.TRAIN, inCvId );
                }catch(BizViolation bv){

                }

                if( cv != null ){

                    DomainQuery dq = QueryUtils.createDomainQuery( "UnitFacilityVisit" )
                            .addDqField( UnitField.UFV_UNIT_ID )
                        .addDqPredicate( PredicateFactory.eq( UnitField.UFV_FACILITY, cv.getCvFacility().getFcyGkey() ) );

                    dq.addDqPredicate( PredicateFactory.disjunction( ).add( PredicateFactory.eq( InventoryField.UFV_INTENDED_OB_CV, cv.getCvGkey() ) )
							.add( PredicateFactory.eq( InventoryField.UFV_ACTUAL_IB_CV, cv.getCvGkey() ) )
							.add( PredicateFactory.eq( InventoryField.UFV_ACTUAL_OB_CV, cv.getCvGkey() ) ) );

					QueryResult qr = _hibernateApi.findValuesByDomainQuery( dq );

					for( int i = 0; i < qr.getTotalResultCount(); i++){

						unitIds.add( (String) qr.getValue( i, UnitField.UFV_UNIT_ID ) );
					}
                }

            }
        });

		return unitIds;
	}

    /**
	 * Creates outbound trainvisit in phase 'WORKING'.
	 *
	 * @param inOutTvId - outbound train id
	 */
    private Long findOrCreateTv( final String inOutTvId) {

		// Moves the new visit through INBOUND, ARRIVED and WORKING one phase at a time, so it ends
		// in WORKING.
		Long tvGkey;

		tvGkey = createOutboundTrainVisit( inOutTvId );

		transitionTVPhase( tvGkey, CarrierVisitPhaseEnum.INBOUND );
		transitionTVPhase( tvGkey, CarrierVisitPhaseEnum.ARRIVED );
		transitionTVPhase( tvGkey, CarrierVisitPhaseEnum.WORKING );

        return tvGkey;
    }

	/**
	 * Creates through trainvisit.
	 *
	 * @param inOutTvId - outbound train id
	 */
	private Long findOrCreateThruTv( final String inOutTvId) {

		// Unlike findOrCreateTv, this applies no phase transitions.
		Long tvGkey;

		tvGkey = createThroughTrainVisit( inOutTvId );

        return tvGkey;
	}

    /**
	 * Creates railcar with four platforms and returns its gkey.
	 */
	private Long findOrCreateRailCarWithMaxTier( final String inRailCarId, final Long inMaxTier, final boolean inConesRqrd ) {

        // A single-element array carries the gkey out of the callback.
        final Long[] railcarGkeys = new Long[1];

        sessionForYard1111().invoke( new CarinaPersistenceCallback() {

            protected void doInTransaction() {

			   Railcar railCar =  createRailCarWithMaxTier( inRailCarId, inMaxTier , inConesRqrd );
                railcarGkeys[0] = railCar.getRcarGkey();
		}
        });
		return railcarGkeys[0];

	}

    /**
     * Purging units based on list of CTRs.
     */


    private void purgeUnitsByCtrIds( final List<String> inCtrIds ) {

        // All ids in the list are purged inside one transaction.
        sessionForYard1111( ).invoke( new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                for( String ctrId : inCtrIds ){

                    purgeUnitsByEqId( ctrId );
                }
            }
        } );
    }

    /**
     * Creates a 20' yard unit and returns its ufv gkey.
     */

    private Serializable createYardUnit( final String inCtrId, final String inEqType ) {

        // Creates a 20-foot (BASIC20) unit. A BizViolation fails the test through Assert.fail,
        // which throws, so that path never returns a null gkey.
        final Serializable[] ufvGkeys = new Serializable[1];
        sessionForYard1111( ).invoke( new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                UnitFacilityVisit yardUnit;

                try{

					yardUnit = createYardUnit( inCtrId, inEqType, EquipBasicLengthEnum.BASIC20, false );
                    ufvGkeys[0] = yardUnit.getUfvGkey();

                }catch( BizViolation inBizViolation ){

                    Assert.fail( inBizViolation.getMessage() );
                }
            }
        } );

        return ufvGkeys[0];
    }

    /**
     * Updating container 'ufv cone status' based on given status enums.
     *
     * @return - message collector of the transaction
     */

    private MessageCollector updateUfvRailConeStatus( final Serializable inUfvGkey , final RailConeStatusEnum inConeStatusEnum ){

        // A BizViolation is added to the transaction's bound message collector instead of being
        // rethrown. Callers then check the collector that invoke returns for the expected property
        // key.
        return sessionForYard1111( ).invoke( new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                try{

                    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate( inUfvGkey );

                    ufv.updateRailConeStatus( inConeStatusEnum );

                }catch( BizViolation inBizViolation ){

                    MessageCollector messageCollector = TransactionParms.getBoundParms().getMessageCollector();
                    messageCollector.appendMessage( inBizViolation );

                }
            }
        } );
    }

	/**
	 * Creates railcar with four platforms, each allowing lower and upper 20' positions.
	 */
	private Railcar createRailCarWithMaxTier( final String inRcarId, final long inMaxTier,final boolean inConesRqrd ) {


		// Sets the tier limit from inMaxTier and allows up to four 20-foot units per platform. The
		// tests pass 2L, giving two tiers per platform.
		Railcar rcar = Railcar.findOrCreateRailcar( inRcarId, getTestRcartype(), getTestRailRoad() );
		RailcarDetails rcarDetails = rcar.getRcarRailcarDetails();
		rcarDetails.setRcdMaxTiersPerPlatform( inMaxTier );
		rcarDetails.setRcdMax20sPerPlatform( 4L );

        RailcarPlatform.findRailcarPlatform("1", rcar);
        RailcarPlatform.findRailcarPlatform("2", rcar);
        RailcarPlatform.findRailcarPlatform("3", rcar);
        RailcarPlatform.findRailcarPlatform("4", rcar);

        Set rcarPlatforms = new HashSet();
        // Covers labels "1" to "4". A platform missing from the railcar is created with the number
        // i and the label i.
        for( int i = 1; i < 5; i++){

         String label = new Integer( i ).toString();
         RailcarPlatform railcarPlatform = RailcarPlatform.findRailcarPlatform( label, rcar );
         if ( railcarPlatform == null ) {
			 railcarPlatform = RailcarPlatform.createRailcarPlatform(rcar, new Long(i), label );
		 }

         // Both the lower and upper 20-foot positions are enabled on every platform.
         railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdIsLower20( Boolean.TRUE );
         railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdIsUpper20( Boolean.TRUE );

         // Every platform gets the same cones-required flag, so one railcar never mixes platforms
         // that require cones with platforms that do not.
         railcarPlatform.getRcarplfRailcarPlatformDetails().setPlfdConesReq( inConesRqrd );

         rcarPlatforms.add( railcarPlatform );
        }

        // Replaces the railcar's platform set with exactly these four platforms.
        rcar.setFieldValue( RailField.RCAR_PLATFORMS, rcarPlatforms );

		return rcar;

	}

    /**
     * Builds a flat car type named "STD" on every call.
     */
    private static RailcarType getTestRcartype() {
        RailcarType rcARType = RailcarType.createFlatCarType( "STD", 2L, Boolean.TRUE,
                Boolean.FALSE, Boolean.FALSE);

        return rcARType;

    }

}
