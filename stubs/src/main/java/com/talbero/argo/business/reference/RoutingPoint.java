// Stand-in for the platform's routing point entity: a place on a route.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/**
 * A routing point, known by its id, with its UN/LOC code, SPLC code and schedule D and K codes.
 */
public class RoutingPoint extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getPointGkey();
    }

    /**
     * @return the routing point of the id, or null
     */
    public static RoutingPoint findRoutingPoint(String inPointId) {
        return inPointId == null ? null : (RoutingPoint) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("RoutingPoint").addDqPredicate(PredicateFactory.eq(POINT_ID, inPointId)));
    }

    /**
     * @return the routing point of the id, created with the UN/LOC code of the id (made where there is none) where there
     * is none
     */
    public static RoutingPoint findOrCreateRoutingPoint(String inPointId, String inUnLocId) {
        RoutingPoint point = findRoutingPoint(inPointId);
        if (point == null) {
            point = new RoutingPoint();
            point.setPointId(inPointId);
            if (inUnLocId != null) {
                UnLocCode unloc = new UnLocCode();
                unloc.setUnlocId(inUnLocId);
                HibernateApi.getInstance().save(unloc);
                point.setPointUnLoc(unloc);
            }
            HibernateApi.getInstance().save(point);
        }
        return point;
    }

    /**
     * @param inConvention how the code names the point: UNLOCCODE (its UN/LOC code), SPLC (its SPLC code), else its id
     * @return the routing point the code names, or null
     */
    public static RoutingPoint resolveRoutingPointFromEncoding(String inConvention, String inCode) {
        MetafieldId field = "UNLOCCODE".equalsIgnoreCase(inConvention) ? POINT_UNLOC_ID
                : "SPLC".equalsIgnoreCase(inConvention) ? POINT_SPLC_CODE : POINT_ID;
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("RoutingPoint").addDqPredicate(PredicateFactory.eq(field, inCode)));
        return found.isEmpty() ? null : (RoutingPoint) found.get(0);
    }

    /**
     * @return the id of the point's UN/LOC code, or null
     */
    public String getPointUnlocId() {
        return pointUnLoc == null ? null : pointUnLoc.getUnlocId();
    }

    public UnLocCode getPointUnLoc() {
        return pointUnLoc;
    }

    public void setPointUnLoc(UnLocCode inPointUnLoc) {
        pointUnLoc = inPointUnLoc;
    }

    public String getPointSplcCode() {
        return pointSplcCode;
    }

    public void setPointSplcCode(String inPointSplcCode) {
        pointSplcCode = inPointSplcCode;
    }

    public String getPointScheduleDCode() {
        return pointScheduleDCode;
    }

    public void setPointScheduleDCode(String inPointScheduleDCode) {
        pointScheduleDCode = inPointScheduleDCode;
    }

    public String getPointScheduleKCode() {
        return pointScheduleKCode;
    }

    public void setPointScheduleKCode(String inPointScheduleKCode) {
        pointScheduleKCode = inPointScheduleKCode;
    }

    public Long getPointGkey() {
        return pointGkey;
    }

    public void setPointGkey(Long inPointGkey) {
        pointGkey = inPointGkey;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String inPointId) {
        pointId = inPointId;
    }

    private Long pointGkey;
    private String pointId;
    private UnLocCode pointUnLoc;
    private String pointSplcCode;
    private String pointScheduleDCode;
    private String pointScheduleKCode;
    private static final MetafieldId POINT_ID = MetafieldIdFactory.valueOf("pointId");
    private static final MetafieldId POINT_UNLOC_ID = MetafieldIdFactory.valueOf("pointUnLoc.unlocId");
    private static final MetafieldId POINT_SPLC_CODE = MetafieldIdFactory.valueOf("pointSplcCode");
}
