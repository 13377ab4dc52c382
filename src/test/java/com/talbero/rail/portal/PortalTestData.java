package com.talbero.rail.portal;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoYardUtils;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.host.Host;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.rail.business.api.RailManager;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarDetails;
import com.talbero.rail.business.entity.RailcarType;
import com.talbero.rail.business.entity.RailcarTypePlatform;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.YardBin;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rail data the portal and REST tests start from, with ids not used before in the JVM.
 */
public final class PortalTestData {

    private PortalTestData() {
    }

    public static String uid(String inPrefix) {
        return inPrefix + "R" + COUNTER.incrementAndGet();
    }

    /**
     * @return the active visit of a new railcar of two platforms (2 x 20ft each, 27 m long) on a new train, spotted
     * on the track with its platform 1 at the transfer zone slot
     */
    public static RailcarVisit spottedRailcar(TrainDirectionEnum inDirection, String inTrack, String inTzSlot) throws Exception {
        RailcarVisit rcv = railcar(TrainVisitDetails.findOrCreateTestVisit(uid("TV"), inDirection), inTrack + "-1");
        railManager().locateByTransferPoint(rcv.getRcarvGkey(), inTrack + "-1", 1, inTzSlot);
        return rcv;
    }

    /**
     * @return the active visit of a new railcar of two platforms on the train, on "track-spot" where one is given
     */
    public static RailcarVisit railcar(TrainVisitDetails inTrain, String inTrackSpot) {
        RailcarType type = RailcarType.createRailcarType(uid("RT"));
        RailcarDetails details = type.getRcartypRailcarDetails();
        details.setRcdLengthCm(2700.0);
        details.setRcdMax20sPerPlatform(2L);
        details.setRcdMaxTiersPerPlatform(1L);
        RailcarTypePlatform.createRailcarTypePlatform(type, "A", 1L);
        RailcarTypePlatform.createRailcarTypePlatform(type, "B", 2L);
        Railcar railcar = Railcar.createRailcar(uid("RC"), type, null);
        boolean inbound = !TrainDirectionEnum.OUTBOUND.equals(inTrain.getRvdtlsdDirection());
        RailcarVisit rcv = railManager().findOrCreateActiveRailcarVisit(inbound ? inTrain : null, inbound ? null : inTrain,
                railcar, null, null, inbound ? 1L : null, inbound ? null : 1L);
        if (inTrackSpot != null) {
            rcv.updateRcarvPosition(LocPosition.createYardRailTrackPosition(rcv, inTrackSpot, false));
        }
        HibernateApi.getInstance().update(rcv);
        return rcv;
    }

    /**
     * @return the name of a new rail transfer zone block of the track plan of T1 and T2, with a slot (named block + "S"
     * + i, 2 m long) at each x (cm), at y
     */
    public static String transferZone(double inY, double... inXs) {
        ArgoYardUtils yard = (ArgoYardUtils) Host.bean("argoYardUtils");
        AbstractBin plan = yard.findRailTrack("T1", Host.yard().getYrdBinModel().getAbnGkey()).getAbnParentBin();
        BinContext context = BinContext.findOrCreateBinContext("YARD", true, "YARD", true);
        String name = uid("TZ");
        AbstractBin block = bin(name, plan, BinType.findOrCreateBinType(ArgoYardUtils.RAIL_TZ, true, ArgoYardUtils.RAIL_TZ, 2L, context, true));
        BinType slotType = BinType.findOrCreateBinType("RAIL_TZ_SLOT", true, "RAIL_TZ_SLOT", 3L, context, true);
        for (int i = 0; i < inXs.length; i++) {
            AbstractBin slot = bin(name + "S" + (i + 1), block, slotType);
            slot.setAbnCenterline(GEOMETRY.createLineString(new Coordinate[]{
                    new Coordinate(inXs[i] - 100, inY), new Coordinate(inXs[i] + 100, inY)}));
        }
        return name;
    }

    /**
     * @return the active visit of a new unit (20ft) in the yard of the host's facility
     */
    public static UnitFacilityVisit unit(String inUnitId) throws BizViolation {
        EquipType type = new EquipType();
        type.setEqtypId(uid("ET"));
        type.setEqtypNominalLength(EquipNominalLengthEnum.NOM20);
        HibernateApi.getInstance().save(type);
        UnitManager units = (UnitManager) Host.bean("unitManager");
        UnitFacilityVisit ufv = units.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inUnitId, type,
                null, null, null, null, null, null, null, null);
        ufv.makeActive();
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        return ufv;
    }

    public static RailManager railManager() {
        return (RailManager) Roastery.getBean("railManager");
    }

    private static AbstractBin bin(String inName, AbstractBin inParent, BinType inType) {
        YardBin bin = new YardBin();
        bin.setAbnName(inName);
        bin.setAbnParentBin(inParent);
        bin.setAbnBinType(inType);
        HibernateApi.getInstance().save(bin);
        return bin;
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final GeometryFactory GEOMETRY = new GeometryFactory();
}
