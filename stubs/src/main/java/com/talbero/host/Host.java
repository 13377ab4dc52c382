// Stand-in for the platform that loads the rail module: boots it, binds a user and offers its entries into the module.
package com.talbero.host;

import com.talbero.argo.business.api.ILocationLoader;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.edi.EdiSession;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.snx.SnxService;
import com.talbero.argo.business.xps.mediators.XpsMediatorFactory;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.external.framework.request.N4RestApiDispatcher;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.MobileScreen;
import com.talbero.framework.mobile.N4MobileActionProcessor;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.inspector.Inspector;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableController;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.UlcScreens;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.UiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.upgrade.UpgradeManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.synthesizer.SynthesizedFields;
import com.talbero.rail.business.api.RailManager;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.YardBin;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.apache.xmlbeans.XmlObject;
import org.jdom.Element;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
            for (String name : _context.getBeanNamesForType(AbstractBeanFactoryPostInitializer.class, false, false)) {
                ((AbstractBeanFactoryPostInitializer) _context.getBean(name)).postInitialize(_context);
            }
            createSite();
            _restServer = HostRestServer.start(_context, Integer.parseInt(setting("rest.port")), setting("user.id"), _scope);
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

    /**
     * @return the base URI of the REST resources the host serves on the loopback; null where it serves none
     */
    public static URI restUri() {
        return _restServer == null ? null : _restServer.getUri();
    }

    /**
     * Runs a request of the platform's REST API (/&lt;api&gt;/&lt;resource&gt;) through its dispatcher.
     *
     * @return the reply as JSON
     */
    public static String restApi(String inApiName, String inHttpMethod, String inResource, Map<String, String> inParameters) {
        return N4RestApiDispatcher.dispatch(user(), inApiName, inHttpMethod, inResource, inParameters);
    }

    public static Object load(String inEntityName, Serializable inKey) {
        return HibernateApi.getInstance().load(HibernateApi.getInstance().getEntityClass(inEntityName), inKey);
    }

    /**
     * Fires a user action on the selected keys, as a back-office screen's menu does: the command that the UI command
     * registry makes for the action runs.
     */
    public static void fireUiAction(UserAction inUserAction, String inEntityName, Serializable... inKeys) {
        IUiEntityCommand command = UiEntityCommandRegistry.getInstance().createCommand(inUserAction);
        if (command == null) {
            throw new IllegalArgumentException("no command registered for " + inUserAction);
        }
        command.execute(inEntityName, inKeys);
    }

    /**
     * Opens a navigation node's back-office screen.
     *
     * @return the table shown or the command run
     */
    public static Object openNode(String inNodeId) {
        return UlcScreens.openNode(NavigationId.getInstance(inNodeId));
    }

    /**
     * Shows a table variform for the entity of the key, as an inspector or form holding it does.
     */
    public static ITableViewController openTable(String inTableVariformId, Serializable inEntityKey) {
        return UlcScreens.openTable(inTableVariformId, inEntityKey);
    }

    /**
     * Opens the inspector that the user action shows for the key.
     */
    public static AbstractArgoInspectorViewController openInspector(UserAction inInspectAction, String inEntityName,
                                                                    Serializable inKey) {
        fireUiAction(inInspectAction, inEntityName, inKey);
        return window(AbstractArgoInspectorViewController.class);
    }

    /**
     * @return the window of this kind (form view, table, inspector, dialog, variform command) opened last; null where none
     */
    public static <T> T window(Class<T> inKind) {
        return Windows.last(inKind);
    }

    /**
     * Opens a web form as an action on rows of a list of the entity does: the form's command has the keys as its source
     * and the list (a command holding the keys) as its parent. For keys of the form's own entity it is an update form;
     * with no keys a create form.
     *
     * @return the form shown; null where it refused to open
     */
    public static FormController openForm(String inFormId, String inEntityName, Serializable... inKeys) {
        PresentationContextUtils.startRequest();
        VariformUiCommand list = new VariformUiCommand(inEntityName);
        list.execute(inEntityName, inKeys);
        VariformUiCommand command = new VariformUiCommand(inFormId);
        command.setParent(list);
        command.execute(inEntityName, inKeys);
        return lastOpened(FormController.class, inFormId);
    }

    /**
     * Opens a web form that a shown table's rows offer, on selected rows (the table is its source table).
     *
     * @return the form shown; null where it refused to open
     */
    public static FormController openForm(String inFormId, TableController inTable, Serializable... inKeys) {
        PresentationContextUtils.startRequest();
        return inTable.openForm(inFormId, inKeys);
    }

    /**
     * Enters a value in a field of a shown form, as the user does (the field's listeners hear it).
     */
    public static void setField(FormController inForm, String inFieldId, Object inValue) {
        PresentationContextUtils.startRequest();
        ((CarinaWidget) inForm.getFormWidget(MetafieldIdFactory.valueOf(inFieldId))).enter(inValue);
    }

    /**
     * Presses the form's EXECUTE button.
     *
     * @return the response of the submit; null where the button was disabled or nothing was sent
     */
    public static BizResponse submit(FormController inForm) {
        PresentationContextUtils.startRequest();
        return inForm.submit();
    }

    /**
     * Shows a web table for the entity of the key, as an inspector of that entity does (the key is the table's source);
     * with no key, as a list of its own.
     */
    public static TableController showTable(String inTableId, String inEntityName, Serializable inKey) {
        PresentationContextUtils.startRequest();
        VariformUiCommand command = new VariformUiCommand(inTableId);
        command.execute(inEntityName, inKey == null ? new Serializable[0] : new Serializable[]{inKey});
        return lastOpened(TableController.class, inTableId);
    }

    /**
     * Opens a web inspector of the entity of the key, with the panes its controller lets show.
     */
    public static Inspector inspect(String inInspectorId, String inEntityName, Serializable inKey) {
        PresentationContextUtils.startRequest();
        new VariformUiCommand(inInspectorId).execute(inEntityName, new Serializable[]{inKey});
        Inspector inspector = Windows.last(Inspector.class);
        return inspector != null && inInspectorId.equals(inspector.getInspectorId()) ? inspector : null;
    }

    /**
     * Fires a web command (its bean name) that a shown table's rows offer, on selected rows.
     *
     * @return what the command returned
     */
    public static Object fireCommand(String inCommand, TableController inTable, Serializable... inKeys) {
        PresentationContextUtils.startRequest();
        return inTable.fire(inCommand, inKeys);
    }

    /**
     * Fires a web command (its bean name) on selected rows of a list of the entity.
     *
     * @return what the command returned
     */
    public static Object fireCommand(String inCommand, String inEntityName, Serializable... inKeys) {
        PresentationContextUtils.startRequest();
        VariformUiCommand list = new VariformUiCommand(inEntityName);
        list.execute(inEntityName, inKeys);
        AbstractBaseCommand command = AbstractBaseCommand.create(inCommand);
        command.setAttribute("parent", list);
        return command.run(inEntityName, inKeys);
    }

    /**
     * @return the entries of a list of values (its key), as a list widget fetches them
     */
    public static List<LovValue> fetchLov(String inLovKey) {
        PresentationContextUtils.startRequest();
        Lov lov = LovFactory.getInstance().fetchLov(LovKeyFactory.valueOf(inLovKey), PresentationContextUtils.getRequestContext());
        return lov == null ? null : new ArrayList<>(lov.getCollection(PresentationContextUtils.getRequestContext(), null));
    }

    /**
     * Sets the answer the user gives to the web screens' questions from now on; null leaves them unanswered.
     */
    public static void answerDialogs(ButtonType inAnswer) {
        OptionDialog.setAnswer(inAnswer);
    }

    private static <T> T lastOpened(Class<T> inKind, String inVariformId) {
        T screen = Windows.last(inKind);
        if (screen instanceof FormController && !inVariformId.equals(((FormController) screen).getFormId())
                || screen instanceof TableController && !inVariformId.equals(((TableController) screen).getTableId())) {
            return null;
        }
        return screen;
    }

    /**
     * Opens a mobile program (its bean name) as a hand-held client does.
     *
     * @return the first page shown
     */
    public static MobileScreen mobileOpen(String inProgramId) {
        return N4MobileActionProcessor.open(inProgramId);
    }

    /**
     * Enters a value in a field of a shown mobile form (a list field takes an entry's value or label).
     */
    public static void mobileFill(String inFormId, String inFieldId, Object inValue) {
        N4MobileActionProcessor.fill(inFormId, inFieldId, inValue);
    }

    /**
     * Enters a value in a cell of a shown mobile table.
     */
    public static void mobileFillCell(String inTableFormId, int inRow, int inColumn, Object inValue) {
        N4MobileActionProcessor.fillCell(inTableFormId, inRow, inColumn, inValue);
    }

    /**
     * Presses a mobile command (SEND, BACK, COMMIT, CLEAR, MENU ...), a form's button or a menu bar button.
     *
     * @return the page shown next
     */
    public static MobileScreen mobilePress(String inButtonId) {
        return N4MobileActionProcessor.press(inButtonId);
    }

    /**
     * Chooses a row of a shown mobile table.
     *
     * @return the page shown next
     */
    public static MobileScreen mobileSelect(String inTableFormId, int inRow) {
        return N4MobileActionProcessor.select(inTableFormId, inRow);
    }

    /**
     * Withdraws a privilege from the host's user, or gives it back, as the security administration does.
     */
    public static void allow(String inPrivilegeId, boolean inAllowed) {
        ((PrivilegeFactory.Privilege) PrivilegeFactory.valueOf(inPrivilegeId)).setAllowed(user().getUserId(), inAllowed);
    }

    /**
     * Imports an SNX document (an "snx" element of entity elements, or one entity element), as the SNX import does.
     *
     * @return the violations of the elements that failed
     */
    public static MessageCollector importSnx(String inXml) {
        return SnxService.importSnx(inXml);
    }

    /**
     * @return an "snx" element with the elements of the entities, written by the entity's SNX exporter
     */
    public static Element exportSnx(String inEntityName, Serializable... inKeys) {
        return SnxService.exportSnx(inEntityName, inKeys);
    }

    /**
     * @return the element of the entity, written by its sparse (reporting) SNX exporter
     */
    public static Element exportSnxReport(String inEntityName, Serializable inKey) {
        return SnxService.exportSnxReport(inEntityName, inKey);
    }

    /**
     * @return the value of a synthesized field of the entity, computed by its synthesizer
     */
    public static Object synthesize(Object inEntity, String inFieldId) {
        return SynthesizedFields.getFieldValue(inEntity, MetafieldIdFactory.valueOf(inFieldId));
    }

    /**
     * @return the location of the carrier mode and key, from the location loader
     */
    public static ILocation loadLocation(LocTypeEnum inCarrierMode, Serializable inKey) {
        return ((ILocationLoader) bean("locationLoader")).loadCarrierByGkey(inCarrierMode, inKey);
    }

    /**
     * Runs the upgrade action of the build number on the upgrade database (MariaDB, started by stubs/mariadb if need be).
     */
    public static MessageCollector runUpgrade(int inBuildNumber) {
        return ((UpgradeManager) bean("upgradeManager")).runUpgradeAction(inBuildNumber);
    }

    /**
     * @return the upgrade database's helper, its tables made where there are none; null where it cannot be reached
     */
    public static DatabaseHelper database() {
        return ((UpgradeManager) bean("upgradeManager")).getDatabaseHelper();
    }

    /**
     * Makes the upgrade database's tables anew, as they are before the upgrades.
     */
    public static void resetDatabase() {
        ((UpgradeManager) bean("upgradeManager")).resetSchema();
    }

    /**
     * Posts an EDI message document, as the EDI posting session builds it from the message, to the poster bean
     * (railConsistPoster, railWayBillPoster, railActivityPoster), with the data source of the message kind.
     *
     * @return the entity posted to
     */
    public static HibernatingEntity postEdi(String inPosterBean, DataSourceEnum inDataSource, XmlObject inDocument,
                                            EdiPostingContext inContext) throws BizViolation {
        return EdiSession.post(inPosterBean, inDataSource, inDocument, inContext);
    }

    /**
     * Runs an EDI extract with the extractor bean (railConsistExtractor) for the session record.
     *
     * @return the record, with the keys selected and the documents built
     */
    public static EdiExtractDao extractEdi(String inExtractorBean, EdiExtractDao inDao) throws BizViolation {
        return EdiSession.extract(inExtractorBean, inDao);
    }

    /**
     * Runs the purge job now: each purge manager's queries in turn, deleting what they find.
     *
     * @return the number each query deleted, by query name
     */
    public static Map<String, Integer> purge() {
        Map<String, Integer> purged = new LinkedHashMap<>();
        for (String name : _context.getBeanNamesForType(AbstractPurgeManager.class, false, false)) {
            purged.putAll(((AbstractPurgeManager) bean(name)).purge(user(), System.currentTimeMillis()));
        }
        return purged;
    }

    /**
     * @return the accessor the planning system (XPS) reads the entity through
     */
    public static Object xpsRead(Object inEntity) {
        return ((XpsMediatorFactory) bean("xpsMediatorFactory")).createAccessor(inEntity);
    }

    /**
     * Writes an update from the planning system onto the entity through its mutator: the values by field name (e.g.
     * "CarTrack"), then finishUpdate.
     */
    public static void xpsWrite(Object inEntity, Map<String, ?> inValues) {
        ((XpsMediatorFactory) bean("xpsMediatorFactory")).applyUpdate(inEntity, inValues);
    }

    /**
     * Sends a rail auto-stow request for the train visit to the planning system.
     *
     * @return false where the request is not valid (the faults are in the thread's message collector)
     */
    public static boolean requestRailAutoStow(CarrierVisit inTrainVisit, String inStartWorkTime, boolean inIsCarMode,
                                              String inRailCarIds, String inTrackIds) throws BizViolation {
        return ((RailManager) bean("railManager")).requestRailAutoStow(inTrainVisit, inStartWorkTime, inIsCarMode,
                inRailCarIds, inTrackIds);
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
        RoutingPoint point = RoutingPoint.findOrCreateRoutingPoint(setting("facility.routing.point"), setting("facility.unloc"));
        point.getPointUnLoc().setUnlocPlaceName(setting("facility.unloc.place"));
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
    private static HostRestServer _restServer;
    private static final GeometryFactory GEOMETRY = new GeometryFactory();
    private static final String HOST_BEANS = "host-beans.xml";
    private static final String MODULE_BEANS = "rail-beans.xml";
}
