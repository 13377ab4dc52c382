// Stand-in for the platform that loads the rail module: boots it, binds a user and offers its entries into the module.
package com.talbero.host;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.YardBin;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The host example: one Spring context from the host's bean file and the module's own registration, the site's
 * reference data from the settings file (operator, complex, facility, yard with its rail track plan), and a user context
 * bound to the calling thread. Its static methods are the platform's entries into the module.
 */
public class Host {

    private Host() {
    }

    /**
     * Boots the host once; later calls only bind the user context to the calling thread.
     */
    public static synchronized void boot() {
        if (_context == null) {
            _settings = new Properties();
            try (InputStream in = Host.class.getResourceAsStream("/host.properties")) {
                _settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read host.properties", e);
            }
            for (String name : _settings.stringPropertyNames()) {
                if (name.startsWith("config.")) {
                    Config.setValue(name.substring("config.".length()), _settings.getProperty(name));
                }
            }
            _context = new ClassPathXmlApplicationContext(HOST_BEANS, MODULE_BEANS);
            PortalApplicationContext.setContext(_context);
            createSite();
        }
        bindUser();
    }

    /**
     * Binds a fresh transaction with the site's user context and scope to the calling thread.
     */
    public static void bindUser() {
        UserContext user = new UserContext(setting("user.id"));
        user.setScopeCoordinate(new ScopeCoordinates(_operator.getOprGkey(), _complex.getCpxGkey(),
                _facility.getFcyGkey(), _yard.getYrdGkey()));
        user.setSecuritySessionId("host-session");
        TransactionParms parms = new TransactionParms();
        parms.setUserContext(user);
        parms.setScope(_scope);
        parms.bind();
    }

    public static String setting(String inName) {
        return _settings.getProperty(inName);
    }

    public static Object bean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    public static String[] beanNames() {
        return _context.getBeanDefinitionNames();
    }

    public static UserContext user() {
        return TransactionParms.getBoundParms().getUserContext();
    }

    public static Yard yard() {
        return _yard;
    }

    /**
     * @return field changes from pairs of field id and value
     */
    public static FieldChanges changes(Object... inIdValuePairs) {
        FieldChanges changes = new FieldChanges();
        for (int i = 0; i < inIdValuePairs.length; i += 2) {
            changes.setFieldChange(MetafieldIdFactory.valueOf((String) inIdValuePairs[i]), inIdValuePairs[i + 1]);
        }
        return changes;
    }

    /**
     * Creates an entity through the platform's generic CRUD, as a form or table does.
     */
    public static BizResponse create(String inEntityName, Object... inIdValuePairs) {
        return CrudDelegate.requestCreate(user(), inEntityName, null, changes(inIdValuePairs));
    }

    public static BizResponse update(String inEntityName, Serializable inKey, Object... inIdValuePairs) {
        return CrudDelegate.requestUpdate(user(), inEntityName, inKey, changes(inIdValuePairs));
    }

    public static BizResponse delete(String inEntityName, Serializable inKey) {
        return CrudDelegate.requestDelete(user(), inEntityName, new Serializable[]{inKey});
    }

    /**
     * Runs an API name, as the platform's request dispatch does.
     *
     * @param inParameters the request's named parameters, may be null
     */
    public static BizResponse execute(String inApiName, Map<String, ? extends Serializable> inParameters,
                                      CrudOperation... inOperations) {
        BizRequest request = new BizRequest(user());
        if (inParameters != null) {
            for (Map.Entry<String, ? extends Serializable> parameter : inParameters.entrySet()) {
                request.setParameter(parameter.getKey(), parameter.getValue());
            }
        }
        for (CrudOperation operation : inOperations) {
            request.addCrudOperation(operation);
        }
        return CrudDelegate.executeBizRequest(request, inApiName);
    }

    public static Object load(String inEntityName, Serializable inKey) {
        return HibernateApi.getInstance().load(HibernateApi.getInstance().getEntityClass(inEntityName), inKey);
    }

    private static void createSite() {
        HibernateApi store = HibernateApi.getInstance();
        _operator = new Operator();
        _operator.setOprId(setting("operator.id"));
        store.save(_operator);
        _complex = new Complex();
        _complex.setCpxId(setting("complex.id"));
        _complex.setCpxOperator(_operator);
        store.save(_complex);
        RoutingPoint point = new RoutingPoint();
        point.setPointId(setting("facility.routing.point"));
        store.save(point);
        _facility = new Facility();
        _facility.setFcyId(setting("facility.id"));
        _facility.setFcyComplex(_complex);
        _facility.setFcyRoutingPoint(point);
        store.save(_facility);
        _yard = new Yard();
        _yard.setYrdId(setting("yard.id"));
        _yard.setYrdFacility(_facility);
        _yard.setYrdBinModel(createTrackPlan());
        store.save(_yard);
        _scope = new EntitySet();
        _scope.setEsetId(setting("complex.id"));
        store.save(_scope);
    }

    /**
     * @return the yard model with its track plan and rail tracks, centerlines in cm
     */
    private static AbstractBin createTrackPlan() {
        BinContext context = BinContext.findOrCreateBinContext("YARD", true, "YARD", true);
        AbstractBin model = bin(setting("yard.id"), null, BinType.findOrCreateBinType("YARD_MODEL", true, "YARD_MODEL", 0L, context, true));
        AbstractBin plan = bin(setting("track.plan"), model, BinType.findOrCreateBinType("RAIL_TRACK_PLAN", true, "RAIL_TRACK_PLAN", 1L, context, true));
        BinType trackType = BinType.findOrCreateBinType("RAIL_TRACK", true, "RAIL_TRACK", 2L, context, true);
        for (String name : setting("track.names").split(",")) {
            List<Coordinate> points = new ArrayList<>();
            for (String xy : setting("track." + name.trim()).split(",")) {
                String[] parts = xy.trim().split("\\s+");
                points.add(new Coordinate(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
            }
            AbstractBin track = bin(name.trim(), plan, trackType);
            track.setAbnCenterline(GEOMETRY.createLineString(points.toArray(new Coordinate[0])));
        }
        return model;
    }

    private static AbstractBin bin(String inName, AbstractBin inParent, BinType inType) {
        YardBin bin = new YardBin();
        bin.setAbnName(inName);
        bin.setAbnParentBin(inParent);
        bin.setAbnBinType(inType);
        HibernateApi.getInstance().save(bin);
        return bin;
    }

    private static ClassPathXmlApplicationContext _context;
    private static Properties _settings;
    private static Operator _operator;
    private static Complex _complex;
    private static Facility _facility;
    private static Yard _yard;
    private static EntitySet _scope;
    private static final GeometryFactory GEOMETRY = new GeometryFactory();
    private static final String HOST_BEANS = "host-beans.xml";
    private static final String MODULE_BEANS = "rail-beans.xml";
}
