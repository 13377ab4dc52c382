/*
 * Checks the entity scoper the host registers: that three rail entity classes are known to it, and
 * that a railcar visit and a train visit built by the shared test data resolve to scope
 * coordinates that match the thread's context.
 */
package com.talbero.rail.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarPlatform;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrackPriority;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.rail.business.entity.UfvOnRailcarVisit;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rail entities' scoping, registered with the entity scoper when the host boots.
 */
public class RailScopingRulesTest extends BaseRailHostTest {

    /**
     * Rail entities are registered; a railcar visit is scoped by its facility, a train visit by its carrier visit's
     * complex, each up to the operator.
     */
    @Test
    public void railEntitiesAreScopedThroughTheirPaths() {
        // The scoper comes from the host's bean registry and is cast, so a bean of another type
        // fails here with a ClassCastException.
        N4EntityScoper scoper = (N4EntityScoper) Host.bean("entityScoper");
        TrainVisitDetails tvd = RailTestData.train(TrainDirectionEnum.INBOUND);
        // One platform of 1500 and no track position are enough, since only the visit's scope is
        // read.
        RailcarVisit rcv = RailTestData.railcar(tvd, RailTestData.carType(1, 1500), 1, null);

        // A railcar visit is expected to carry all three levels: facility, complex and operator.
        ScopeCoordinates rcvScope = scoper.resolveScope(rcv);
        ScopeCoordinates tvdScope = scoper.resolveScope(tvd);

        // The three registrations are checked together, so a failure does not say which class is
        // missing.
        assertTrue(scoper.isRegistered(RailcarPlatform.class) && scoper.isRegistered(TrackPriority.class)
                && scoper.isRegistered(UfvOnRailcarVisit.class));
        assertEquals(ContextHelper.getThreadFacilityKey(), rcvScope.getFacilityKey());
        assertEquals(ContextHelper.getComplexKey(Host.user()), rcvScope.getComplexKey());
        assertEquals(ContextHelper.getThreadOperatorKey(), rcvScope.getOperatorKey());
        // A train visit stops above the facility: its facility key is null while its complex and
        // operator still match the context.
        assertNull(tvdScope.getFacilityKey());
        assertEquals(ContextHelper.getComplexKey(Host.user()), tvdScope.getComplexKey());
        assertEquals(ContextHelper.getThreadOperatorKey(), tvdScope.getOperatorKey());
    }
}
