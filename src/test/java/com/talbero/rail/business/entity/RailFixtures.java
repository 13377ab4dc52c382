/*
 * Static builders for the entity tests: railroads, railcar types with numbered platforms,
 * railcars, train visits and yard units, all created through the module's own create and
 * findOrCreate calls. Every identifier comes from id(), so the findOrCreate calls get a new key
 * and create a new record instead of returning one from an earlier test. car() and train() each
 * make a new railroad on every call. keys() flattens a BizViolation chain into its message keys so
 * tests can compare them as a list.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Site data the entity tests build through the module's own create calls; ids are unique in the shared store.
 */
final class RailFixtures {

    private RailFixtures() {
    }

    static String id(String inPrefix) {
        // The atomic counter keeps ids distinct within one run, and the time part in base 36
        // separates runs. For example, id("RR") with the counter at 5 and nanoTime % 1000 = 123
        // gives "RR5" + "3f" = "RR53f".
        return inPrefix + SEQUENCE.incrementAndGet() + Long.toString(System.nanoTime() % 1000, 36);
    }

    static RailManager railManager() {
        return (RailManager) Host.bean("railManager");
    }

    static Railroad railroad() {
        return Railroad.findOrCreateRailroad(id("RR"), "railroad");
    }

    /**
     * @return a saved type of 2000 cm with platforms labelled P1, P2 ... (sequence 1, 2 ...)
     */
    static RailcarType type(long inPlatforms, long inTiers, long inTwentiesPerPlatform) {
        RailcarType type = RailcarType.createRailcarType(id("T"));
        // Tier and twenty-foot capacity are set on the type's railcar details, so every platform
        // of this type shares them.
        type.getRcartypRailcarDetails().setRcdMaxTiersPerPlatform(inTiers);
        type.getRcartypRailcarDetails().setRcdMax20sPerPlatform(inTwentiesPerPlatform);
        type.getRcartypRailcarDetails().setRcdLengthCm(2000.0);
        // Platform sequences start at 1, which is why tests fetch platforms and unit maps by 1L,
        // 2L and so on.
        for (long seq = 1; seq <= inPlatforms; seq++) {
            RailcarTypePlatform.createRailcarTypePlatform(type, "P" + seq, seq);
        }
        return type;
    }

    static Railcar car(RailcarType inType) {
        // Each car gets a railroad of its own, through a new railroad() call.
        return Railcar.findOrCreateRailcar(id("C"), inType, railroad());
    }

    static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), id("TV"), railroad(), null,
                null, inDirection);
    }

    /**
     * @return the visit of a new unit of that length, active in the yard, between generic carriers
     */
    static UnitFacilityVisit unit(EquipNominalLengthEnum inLength) throws BizViolation {
        // Each unit gets its own equipment type, so the nominal length set here belongs to this
        // unit alone.
        EquipType eqType = new EquipType();
        eqType.setEqtypId(id("ET"));
        eqType.setEqtypNominalLength(inLength);
        HibernateApi.getInstance().save(eqType);
        UnitManager unitManager = (UnitManager) Host.bean("unitManager");
        CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
        // The same generic carrier visit serves as both the inbound and the outbound carrier.
        UnitFacilityVisit ufv = unitManager.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), id("ABCU"),
                eqType, null, null, null, generic, generic, null, null, null);
        // The visit is made active and put in the yard at yard block "Y1", so later loads and
        // moves start from a yard position.
        ufv.makeActive();
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        ufv.setUfvLastKnownPosition(LocPosition.createLocPosition(Host.yard(), "Y1", null));
        return ufv;
    }

    /**
     * @return the message keys of the violation chain, newest first
     */
    static List<String> keys(BizViolation inViolation) {
        List<String> keys = new ArrayList<>();
        // A null violation yields an empty list rather than an exception; otherwise the
        // violation's iterator walks the chain.
        for (Iterator it = inViolation == null ? new ArrayList().iterator() : inViolation.iterator(); it.hasNext(); ) {
            keys.add(((BizViolation) it.next()).getMessageKey().getKey());
        }
        return keys;
    }

    /**
     * The counter is shared by every id() call in the test JVM; it is only read at call time, so
     * declaring it last is fine.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
}
