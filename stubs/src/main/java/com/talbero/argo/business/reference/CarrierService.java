// Stand-in for the platform's carrier service entity: a scheduled service with its proforma itinerary.
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * A carrier service and the itinerary its visits follow.
 */
public class CarrierService extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getSrvcGkey();
    }

    /**
     * @return the service of the key, or null
     */
    public static CarrierService hydrate(Serializable inPrimaryKey) {
        return (CarrierService) HibernateApi.getInstance().get(CarrierService.class, inPrimaryKey);
    }

    /**
     * @return the service of the id, or null
     */
    public static CarrierService findCarrierServiceProxy(String inSrvcId) {
        return (CarrierService) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("CarrierService").addDqPredicate(PredicateFactory.eq(SRVC_ID, inSrvcId)));
    }

    /**
     * @return the service of the id, or null
     */
    public static CarrierService findCarrierService(String inSrvcId) {
        return findCarrierServiceProxy(inSrvcId);
    }

    /**
     * @return the service of the id, created with the name and itinerary where there is none; the carrier mode is not
     * kept
     */
    public static CarrierService findOrCreateCarrierService(String inSrvcId, String inSrvcName,
                                                            com.talbero.argo.business.atoms.LocTypeEnum inCarrierMode,
                                                            CarrierItinerary inItinerary) {
        CarrierService service = findCarrierServiceProxy(inSrvcId);
        if (service == null) {
            service = new CarrierService();
            service.setSrvcId(inSrvcId);
            service.setSrvcName(inSrvcName);
            service.setSrvcItinerary(inItinerary);
            HibernateApi.getInstance().save(service);
        }
        return service;
    }

    /**
     * @return the key the planning system knows the service by: the stand-in gives its gkey
     */
    public Long getSrvcPkey() {
        return getSrvcGkey();
    }

    public Long getSrvcGkey() {
        return srvcGkey;
    }

    public void setSrvcGkey(Long inSrvcGkey) {
        srvcGkey = inSrvcGkey;
    }

    public String getSrvcId() {
        return srvcId;
    }

    public void setSrvcId(String inSrvcId) {
        srvcId = inSrvcId;
    }

    public String getSrvcName() {
        return srvcName;
    }

    public void setSrvcName(String inSrvcName) {
        srvcName = inSrvcName;
    }

    public CarrierItinerary getSrvcItinerary() {
        return srvcItinerary;
    }

    public void setSrvcItinerary(CarrierItinerary inSrvcItinerary) {
        srvcItinerary = inSrvcItinerary;
    }

    /**
     * @return the itinerary as the screens show it (the itinerary itself here)
     */
    public CarrierItinerary getSrvcItinVao() {
        return getSrvcItinerary();
    }

    private Long srvcGkey;
    private String srvcId;
    private String srvcName;
    private CarrierItinerary srvcItinerary;
    private static final MetafieldId SRVC_ID = MetafieldIdFactory.valueOf("srvcId");
}
