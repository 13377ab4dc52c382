package com.talbero.rail.purge;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.BaseFullRailTestCase;
import com.talbero.rail.business.entity.TrackPriority;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.util.Arrays;
import java.util.List;

/**
 * Checks that purging a train visit also removes its track priority and leaves the other visit's
 * priority in place.
 */
public class PurgeTrackPrioritySaTestSuite extends BaseFullRailTestCase {

	public PurgeTrackPrioritySaTestSuite(String inS) {
        super(inS);
    }


    /**
     * Before running any test, two TrainVisits are created, then TrackPriorities are created for TrainVisits.
     *
     * @throws Exception When things go wrong being exceptional.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

        startHibernateAtYard1111();

        //delete any pollution from previous runs.
        TrackPriority.purgeTrackPriority();
        endHibernate();

        //Delete any train visits for IDs TSTTV1 and TSTTV2
        purgeTrainVisit(_tv1Id);
        purgeTrainVisit(_tv2Id);

        //Need to create train visits and then track priorities and re-visit these objects.  Also
        //blend in some calls that are being tested.
        startHibernateAtYard1111();
        try {
            TrainVisitDetails tv1dtls = TrainVisitDetails.findOrCreateTestVisit(_tv1Id, TrainDirectionEnum.THROUGH);
            tv1dtls.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            _tv1Gkey = tv1dtls.getCvdGkey();

            TrainVisitDetails tv2dtls = TrainVisitDetails.findOrCreateTestVisit(_tv2Id, TrainDirectionEnum.THROUGH);
            tv2dtls.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            _tv2Gkey = tv2dtls.getCvdGkey();


            Yard yard = ContextHelper.getThreadYard();

            // Both visits get a priority in one call. This gives the two rows that
            // testPurgeTrackPriority expects before anything is purged.
            TrackPriority.updateOrCreateHighPriorityForTrainVisits(yard, Arrays.asList(tv1dtls, tv2dtls));

        } finally {
            endHibernate();
        }
    }

    /**
     * Tear down the database items created for this test
     *@throws Exception If any thing goes wrong tearing down the test case.
     */
    @Override
    public void tearDown() throws Exception {
        startHibernateAtYard1111();
        //Delete Train Visits
        purgeTrainVisit(_tv2Id);
        endHibernate();

        super.tearDown();
    }

    /**
     * PurgeTrackPriority test case
     */
    public void testPurgeTrackPriority() {

        startHibernateAtYard1111();
        //Check to see the the track priority is on the train visit.
        DomainQuery dq = QueryUtils.createDomainQuery("TrackPriority");
        List<TrackPriority> trackPriorities = (List<TrackPriority>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // The query has no filter, so any TrackPriority row left over from elsewhere makes this
        // count differ from 2.
        assertTrue("There should be 2 trackPriorities but see: " + trackPriorities.size(), trackPriorities.size() == 2);
        endHibernate();

        //Delete TrainVisit -- 'TSTTV1'
        purgeTrainVisit(_tv1Id);

        //Check whether associated TrackPriority entity is retrieved.
        startHibernateAtYard1111();
        // The same unfiltered query runs in a new session, so it reads the rows as they are after
        // the purge.
        trackPriorities = (List<TrackPriority>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertEquals( "The trackPriority for TSTTV1 should be purged since the parent cascade-delete-orphan.", 1, trackPriorities.size() );
        assertEquals("The remaining trackPriority should be associated with TSTTV2.",
                _tv2Id, trackPriorities.get(0).getRtrackprtyTrainVisit().getCvdCv().getCvId());

        endHibernate();
    }

    private final String _tv1Id = "TSTTV1";
    private Long _tv1Gkey = null;
    private final String _tv2Id = "TSTTV2";
    private Long _tv2Gkey = null;
}
