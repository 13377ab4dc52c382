// Stand-in for the platform's bin entity: a named place in a hierarchy of places (model, block, section, stack, track).
package com.talbero.spatial.business.model;

import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bin: name and alternate name, type, level, parent bin, tier range (z index), centerline and polygon, life cycle.
 */
public abstract class AbstractBin extends HibernatingEntity implements IObsoleteable {

    protected AbstractBin() {
        setAbnLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getAbnGkey();
    }

    /**
     * @return the level of the bin in its hierarchy (the model is level 1); subclasses of a fixed level override it
     */
    public long getBinLevel() {
        return getAbnBinLevel() == null ? 0L : getAbnBinLevel();
    }

    public void updateName(String inName) {
        setAbnName(inName);
    }

    public void updateNameAlt(String inNameAlt) {
        setAbnNameAlt(inNameAlt);
    }

    public void setParentBin(AbstractBin inParentBin) {
        setAbnParentBin(inParentBin);
    }

    /**
     * Sets the bin's polygon (in its model's plane).
     */
    public void updateBinPolygon(Geometry inPolygon) {
        abnPolygon = inPolygon;
    }

    /**
     * Makes sure the bin's ancestors exist: each parent up the tree not yet saved is saved, and the bin keeps the keys
     * of its ancestors, parent first.
     */
    public void generateBinAncestors() {
        List<Long> ancestorGkeys = new ArrayList<>();
        for (AbstractBin bin = getAbnParentBin(); bin != null; bin = bin.getAbnParentBin()) {
            if (bin.getAbnGkey() == null) {
                HibernateApi.getInstance().save(bin);
            }
            ancestorGkeys.add(bin.getAbnGkey());
        }
        abnAncestorGkeys = ancestorGkeys;
    }

    /**
     * @return the latitude and longitude of a point (cm) of this bin model's plane, by the model's two map reference
     * points (kept by the yard helper bean "argoYardUtils"); null where the model has none or the point is not valid
     */
    public GeoPoint getGeoPointFromXYPoint(Point inXYPoint) {
        IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        Map<String, Point> refPoints = yardUtils.getMapReferencePointsXYAndLongLatPoints(getAbnGkey());
        Point longLat = JTSUtils.convertXYInCmToLatLong(inXYPoint, refPoints.get(REF_POINT1_MAP_XY),
                refPoints.get(REF_POINT2_MAP_XY), refPoints.get(REF_POINT1_LONG_LAT), refPoints.get(REF_POINT2_LONG_LAT));
        return longLat == null ? null : new GeoPoint(longLat.getY(), longLat.getX());
    }

    /**
     * @return the active bins whose parent is this bin, of a type in the given context (any context where null)
     */
    public List<AbstractBin> findOwnedBins(BinContext inContext) {
        List<AbstractBin> owned = new ArrayList<>();
        for (AbstractBin bin : findActiveBins()) {
            if (bin.getAbnParentBin() == this && isInContext(bin, inContext)) {
                owned.add(bin);
            }
        }
        return owned;
    }

    /**
     * @return the first active bin below this one (at any depth) in the given context (any where null) whose name is
     * the bin name that computeBinNameFromInternalSlotString makes of the slot string; null where there is none
     */
    public AbstractBin findDescendantBinFromInternalSlotString(String inInternalSlotString, BinContext inContext) {
        String binName = computeBinNameFromInternalSlotString(inInternalSlotString);
        for (AbstractBin bin : findActiveBins()) {
            if (binName.equals(bin.getAbnName()) && isInContext(bin, inContext) && bin.isDescendantOf(this)) {
                return bin;
            }
        }
        return null;
    }

    /**
     * @return the name of the bin that an internal slot string names: here the string itself; bin models whose slot
     * strings hold more than the name override it
     */
    protected String computeBinNameFromInternalSlotString(String inInternalSlotString) {
        return inInternalSlotString;
    }

    private boolean isDescendantOf(AbstractBin inAncestor) {
        for (AbstractBin bin = getAbnParentBin(); bin != null; bin = bin.getAbnParentBin()) {
            if (bin == inAncestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInContext(AbstractBin inBin, BinContext inContext) {
        return inContext == null
                || (inBin.getAbnBinType() != null && inBin.getAbnBinType().getBtpBinContext() == inContext);
    }

    private static List<AbstractBin> findActiveBins() {
        List<AbstractBin> active = new ArrayList<>();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AbstractBin"))) {
            AbstractBin bin = (AbstractBin) o;
            if (!LifeCycleStateEnum.OBSOLETE.equals(bin.getAbnLifeCycleState())) {
                active.add(bin);
            }
        }
        return active;
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getAbnLifeCycleState();
    }

    @Override
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setAbnLifeCycleState(inLifeCycleState);
    }

    public Long getAbnGkey() {
        return abnGkey;
    }

    public void setAbnGkey(Long inAbnGkey) {
        abnGkey = inAbnGkey;
    }

    public String getAbnName() {
        return abnName;
    }

    public void setAbnName(String inAbnName) {
        abnName = inAbnName;
    }

    public void setAbnNameAlt(String inAbnNameAlt) {
        abnNameAlt = inAbnNameAlt;
    }

    public BinType getAbnBinType() {
        return abnBinType;
    }

    public void setAbnBinType(BinType inAbnBinType) {
        abnBinType = inAbnBinType;
    }

    public Long getAbnBinLevel() {
        return abnBinLevel;
    }

    public void setAbnBinLevel(Long inAbnBinLevel) {
        abnBinLevel = inAbnBinLevel;
    }

    public AbstractBin getAbnParentBin() {
        return abnParentBin;
    }

    public void setAbnParentBin(AbstractBin inAbnParentBin) {
        abnParentBin = inAbnParentBin;
    }

    public void setAbnZIndexMin(Long inAbnZIndexMin) {
        abnZIndexMin = inAbnZIndexMin;
    }

    public void setAbnZIndexMax(Long inAbnZIndexMax) {
        abnZIndexMax = inAbnZIndexMax;
    }

    public Geometry getAbnCenterline() {
        return abnCenterline;
    }

    public void setAbnCenterline(Geometry inAbnCenterline) {
        abnCenterline = inAbnCenterline;
    }

    public Geometry getAbnPolygon() {
        return abnPolygon;
    }

    public LifeCycleStateEnum getAbnLifeCycleState() {
        return abnLifeCycleState;
    }

    public void setAbnLifeCycleState(LifeCycleStateEnum inAbnLifeCycleState) {
        abnLifeCycleState = inAbnLifeCycleState;
    }

    private Long abnGkey;
    private String abnName;
    private String abnNameAlt;
    private BinType abnBinType;
    private Long abnBinLevel;
    private AbstractBin abnParentBin;
    private Long abnZIndexMin;
    private Long abnZIndexMax;
    private Geometry abnCenterline;
    private Geometry abnPolygon;
    private LifeCycleStateEnum abnLifeCycleState;
    private List<Long> abnAncestorGkeys;
    private static final String REF_POINT1_MAP_XY = "refPoint1MapXYPoint";
    private static final String REF_POINT1_LONG_LAT = "refPoint1LongLatPoint";
    private static final String REF_POINT2_MAP_XY = "refPoint2MapXYPoint";
    private static final String REF_POINT2_LONG_LAT = "refPoint2LongLatPoint";
}
