/*
 * Checks the rail entity caches that the platform's cache provider builds from the module's
 * registration. Each test saves a train visit and a railcar visit, gets caches from the provider
 * by cache interface and scope key, and refreshes them before reading. The railcar visit and train
 * visit caches are keyed by facility, and the railcar cache by operator. Lookups go by primary key
 * and return optionals, so presence shows whether an entity fell inside the cache's scope.
 */
package com.talbero.rail.portal.cache;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.portal.cache.ArgoCacheProvider;
import com.talbero.argo.portal.cache.IRailcarCache;
import com.talbero.argo.portal.cache.IRailcarVisitCache;
import com.talbero.argo.portal.cache.ITrainVisitCache;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.portal.PortalTestData;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rail entity caches, as the platform's cache provider builds them from the module's registration.
 */
public class RailEntityCachesTest extends BaseRailHostTest {

    @Test
    public void cachesHoldTheRailcarsVisitsAndTrainsOfTheirScope() {
        TrainVisitDetails train = TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"), TrainDirectionEnum.INBOUND);
        RailcarVisit rcv = PortalTestData.railcar(train, null);
        // The facility key comes from the thread context, so the caches below cover the facility
        // the test data was saved in; the railcar cache at the next lines takes the operator key
        // instead.
        Long facility = (Long) ContextHelper.getThreadFacilityKey();

        IRailcarVisitCache visits = provider().getCache(IRailcarVisitCache.class, facility);
        ITrainVisitCache trains = provider().getCache(ITrainVisitCache.class, facility);
        IRailcarCache railcars = provider().getCache(IRailcarCache.class, (Long) ContextHelper.getThreadOperatorKey());
        // Each cache is refreshed before it is read, so the train and railcar visit saved above
        // are loaded into it.
        visits.refresh();
        trains.refresh();
        railcars.refresh();

        assertEquals(rcv.getRcarvId(), visits.get(rcv.getRcarvGkey()).get().getFieldValue(RailField.RCARV_ID));
        assertTrue(trains.get(train.getCvdGkey()).isPresent());
        assertTrue(railcars.get(rcv.getRcarvRailcar().getRcarGkey()).isPresent());
        assertEquals("TrainVisitDetails", trains.getEntityName());
        // The size estimate is expected to be a flat 3900 bytes per cached visit, so two visits in
        // the cache would give 7800.
        assertEquals(3900L * visits.getAll().size(), visits.getEstimatedSizeInBytes());
    }

    @Test
    public void facilityCachesLeaveOutTheVisitsOfOtherFacilities() {
        RailcarVisit rcv = PortalTestData.railcar(TrainVisitDetails.findOrCreateTestVisit(PortalTestData.uid("TV"),
                TrainDirectionEnum.INBOUND), null);

        // A cache built for facility key -1 is expected to hold nothing, not even the visit just
        // saved in the thread's facility.
        IRailcarVisitCache otherFacility = provider().getCache(IRailcarVisitCache.class, -1L);
        otherFacility.refresh();

        assertFalse(otherFacility.get(rcv.getRcarvGkey()).isPresent());
        assertTrue(otherFacility.getAll().isEmpty());
    }

    /**
     * The provider is looked up from the host's beans on every call rather than held in a field.
     */
    private static ArgoCacheProvider provider() {
        return (ArgoCacheProvider) Host.bean("argoCacheProvider");
    }
}
