package com.talbero.rail.business;

import com.talbero.argo.business.api.ArgoYardUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.host.Host;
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
import com.vividsolutions.jts.geom.Point;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rail data the business tests start from: trains, railcar types and railcars on a train, with unique ids, and
 * the site data of the geodetic jobs.
 */
final class RailTestData {

    private RailTestData() {
    }

    /**
     * @return an id not used before in this JVM, starting with the prefix
     */
    static String uid(String inPrefix) {
        return inPrefix + "B" + COUNTER.incrementAndGet();
    }

    static TrainVisitDetails train(TrainDirectionEnum inDirection) {
        return TrainVisitDetails.findOrCreateTestVisit(uid("TV"), inDirection);
    }

    /**
     * @return a new flat car type of the length (cm) with platforms 1..n of two 20ft slots each
     */
    static RailcarType carType(int inPlatforms, double inLengthCm) {
        RailcarType type = RailcarType.createRailcarType(uid("RT"));
        RailcarDetails details = type.getRcartypRailcarDetails();
        details.setRcdLengthCm(inLengthCm);
        details.setRcdMax20sPerPlatform(2L);
        details.setRcdMaxTiersPerPlatform(1L);
        for (long seq = 1; seq <= inPlatforms; seq++) {
            RailcarTypePlatform.createRailcarTypePlatform(type, String.valueOf(seq), seq);
        }
        return type;
    }

    /**
     * @return the active visit of a new railcar of the type on the train at the sequence, on "track-spot" if given
     */
    static RailcarVisit railcar(TrainVisitDetails inTrain, RailcarType inType, long inSeq, String inTrackSpot) {
        Railcar railcar = Railcar.createRailcar(uid("RC"), inType, null);
        boolean inbound = !TrainDirectionEnum.OUTBOUND.equals(inTrain.getRvdtlsdDirection());
        RailcarVisit rcv = railManager().findOrCreateActiveRailcarVisit(inbound ? inTrain : null, inbound ? null : inTrain,
                railcar, null, null, inbound ? inSeq : null, inbound ? null : inSeq);
        if (inTrackSpot != null) {
            rcv.updateRcarvPosition(LocPosition.createYardRailTrackPosition(rcv, inTrackSpot, false));
        }
        HibernateApi.getInstance().update(rcv);
        return rcv;
    }

    /**
     * Site data the geodetic jobs need: a transfer-zone block "TZ" of the track plan (made once) with slots TZnn beside
     * track T1, slot nn's centre 9 m off the track at nn * 10 m, only where the tests spot cars (other tests' cars keep
     * their own nearer slots); a meter mark offset of 10 m for the track plan, and map reference points putting
     * longitude 0.01 degree (latitude 0) at 1000 m along T1.
     */
    static synchronized void siteGeometry() {
        AbstractBin model = Host.yard().getYrdBinModel();
        AbstractBin plan = yardUtils().findRailTrack("T1", model.getAbnGkey()).getAbnParentBin();
        if (!_transferZone) {
            BinContext context = BinContext.findBinContext("YARD");
            AbstractBin block = bin("TZ", plan, BinType.findOrCreateBinType("RAIL_TZ", true, "RAIL_TZ", 2L, context, true));
            BinType slotType = BinType.findOrCreateBinType("RAIL_TZ_SLOT", true, "RAIL_TZ_SLOT", 3L, context, true);
            for (int n : new int[]{1, 20, 21, 22, 35, 40, 45, 85, 88, 91}) {
                bin(String.format("TZ%02d", n), block, slotType).setAbnCenterline(GEOMETRY.createLineString(new Coordinate[]{
                        new Coordinate(n * 1000 - 100, -900), new Coordinate(n * 1000 + 100, -900)}));
            }
            _transferZone = true;
        }
        yardUtils().setTrackPlanMeterMarkOffset(plan.getAbnGkey(), 10.0);
        yardUtils().setMapReferencePoints(model.getAbnGkey(), point(0, 0), point(0, 0), point(100000, 0), point(0.01, 0));
    }

    static ArgoYardUtils yardUtils() {
        return (ArgoYardUtils) Host.bean("argoYardUtils");
    }

    private static AbstractBin bin(String inName, AbstractBin inParent, BinType inType) {
        YardBin bin = new YardBin();
        bin.setAbnName(inName);
        bin.setAbnParentBin(inParent);
        bin.setAbnBinType(inType);
        HibernateApi.getInstance().save(bin);
        return bin;
    }

    private static Point point(double inX, double inY) {
        return GEOMETRY.createPoint(new Coordinate(inX, inY));
    }

    static RailManager railManager() {
        return (RailManager) Roastery.getBean("railManager");
    }

    private static boolean _transferZone;
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final GeometryFactory GEOMETRY = new GeometryFactory();
}
