// Stand-in for the platform's site test base: runs a test as the host's user at the test site (the host's reference data).
package com.talbero.argo.test;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.snx.SnxService;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.message.MessageCollector;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.ManualHibernateTestCase;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.host.Host;

/**
 * A test at the test site: the host's operator, complex 11, facility 111 and yard 1111; facilities 112 and 115 are
 * further facilities of the complex, made on first use, as are the routing points 1 to 4 and 6.
 */
public abstract class BaseArgoTestCase extends ManualHibernateTestCase {

    protected BaseArgoTestCase() {
    }

    protected BaseArgoTestCase(String inName) {
        super(inName);
    }

    protected UserContext getTestUserContextAtYrd1111() {
        return userAt(getFcy111(), Host.yard());
    }

    /**
     * @return the test user: the one at yard 1111
     */
    protected UserContext getTestUserContext() {
        return getTestUserContextAtYrd1111();
    }

    /**
     * Binds the test user to the thread.
     */
    protected void startHibernate() {
        startHibernateAtYard1111();
    }

    protected UserContext getTestUserContextAtFcy111() {
        return userAt(getFcy111(), null);
    }

    protected UserContext getTestUserContextAtCpx11() {
        return userAt(null, null);
    }

    protected void startHibernateAtYard1111() {
        startHibernateWithUser(getTestUserContextAtYrd1111());
    }

    protected void startHibernateAtFcy111() {
        startHibernateWithUser(getTestUserContextAtFcy111());
    }

    protected void startHibernateAtFcy112() {
        startHibernateWithUser(userAt(getFcy112(), null));
    }

    protected void startHibernateAtFcy115() {
        startHibernateWithUser(userAt(getFcy115(), null));
    }

    protected UserContext getTestUserContextAtYrd1121() {
        return userAt(getFcy112(), getYrd1121());
    }

    protected UserContext getTestUserContextAtYrd1131() {
        return userAt(getFcy113(), getYrd1131());
    }

    protected void startHibernateAtYard1121() {
        startHibernateWithUser(getTestUserContextAtYrd1121());
    }

    protected void startHibernateAtYard1131() {
        startHibernateWithUser(getTestUserContextAtYrd1131());
    }

    protected PersistenceTemplate sessionForYard1131() {
        return new PersistenceTemplate(getTestUserContextAtYrd1131());
    }

    /**
     * Binds a user at yard 2111 (of facility 211 in complex 21, another complex of the operator) to the thread.
     */
    protected void startHibernateAtYard2111() {
        Yard yard = getYrd2111();
        startHibernateWithUser(userAt(yard.getYrdFacility(), yard));
    }

    protected void startHibernateAtCpx11() {
        startHibernateWithUser(getTestUserContextAtCpx11());
    }

    /**
     * @return a template that runs work as the user at the yard
     */
    protected PersistenceTemplate sessionForYard1111() {
        return new PersistenceTemplate(getTestUserContextAtYrd1111());
    }

    protected PersistenceTemplate sessionForCpx11() {
        return new PersistenceTemplate(getTestUserContextAtCpx11());
    }

    protected PersistenceTemplate sessionForFacility111() {
        return new PersistenceTemplate(getTestUserContextAtFcy111());
    }

    protected Complex getCpx11() {
        return getFcy111().getFcyComplex();
    }

    protected Facility getFcy111() {
        Host.boot();
        return Host.yard().getYrdFacility();
    }

    protected Yard getYrd1111() {
        Host.boot();
        return Host.yard();
    }

    /**
     * @return yard 2111, made on first use with its facility 211 and complex 21
     */
    protected Yard getYrd2111() {
        Yard yard = findYard("YRD2111");
        if (yard == null) {
            Complex complex = new Complex();
            complex.setCpxId("CPX21");
            complex.setCpxOperator(getCpx11().getCpxOperator());
            HibernateApi.getInstance().save(complex);
            Facility facility = new Facility();
            facility.setFcyId("FCY211");
            facility.setFcyComplex(complex);
            facility.setFcyRoutingPoint(findOrCreateRoutingPoint("FCY211"));
            HibernateApi.getInstance().save(facility);
            yard = findOrCreateYard("YRD2111", facility);
        }
        return yard;
    }

    private static Yard findYard(String inYardId) {
        return (Yard) HibernateApi.getInstance().getUniqueEntityByDomainQuery(com.talbero.framework.portal.QueryUtils
                .createDomainQuery("Yard").addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(YRD_ID, inYardId)));
    }

    private static Yard findOrCreateYard(String inYardId, Facility inFacility) {
        Yard yard = findYard(inYardId);
        if (yard == null) {
            yard = new Yard();
            yard.setYrdId(inYardId);
            yard.setYrdFacility(inFacility);
            HibernateApi.getInstance().save(yard);
        }
        return yard;
    }

    protected Facility getFcy112() {
        return findOrCreateFacility("FCY112");
    }

    protected Facility getFcy113() {
        return findOrCreateFacility("FCY113");
    }

    /**
     * @return yard 1121 of facility 112, made on first use
     */
    protected Yard getYrd1121() {
        return findOrCreateYard("YRD1121", getFcy112());
    }

    protected Yard getYrd1131() {
        return findOrCreateYard("YRD1131", getFcy113());
    }

    protected Facility getFcy115() {
        return findOrCreateFacility("FCY115");
    }

    protected RoutingPoint getRoutingPoint1() {
        return findOrCreateRoutingPoint("TRP1");
    }

    protected RoutingPoint getRoutingPoint2() {
        return findOrCreateRoutingPoint("TRP2");
    }

    protected RoutingPoint getRoutingPoint3() {
        return findOrCreateRoutingPoint("TRP3");
    }

    protected RoutingPoint getRoutingPoint4() {
        return findOrCreateRoutingPoint("TRP4");
    }

    protected RoutingPoint getRoutingPoint6() {
        return findOrCreateRoutingPoint("TRP6");
    }

    /**
     * @return the test site's first line operator, created where there is none
     */
    protected ScopedBizUnit getTestLineOp1() {
        return LineOperator.findOrCreateLineOperator(TEST_LINE_OP_1);
    }

    /**
     * @return the vessel visit of the id at facility 111, created where there is none, run by the line of the id
     */
    protected CarrierVisit createTestVesselVisit(String inCvId, String inLineId) {
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(getFcy111(), inCvId);
        cv.updateCvOperator(LineOperator.findOrCreateLineOperator(inLineId));
        return cv;
    }

    /**
     * The carrier visit arrives at its facility at the time given (null: none recorded).
     */
    protected void arriveCarrierToFacility(CarrierVisit inCv, Date inATA) {
        inCv.arriveToFacility(inATA);
    }

    protected VesselVisitFinder getVvFinder() {
        return new VesselVisitFinder();
    }

    /**
     * @return the business unit of the id and role, created where there is none
     */
    protected ScopedBizUnit findOrCreateTestScopedBizUnit(String inId, BizRoleEnum inRole) {
        ScopedBizUnit unit = ScopedBizUnit.findScopedBizUnit(inId, inRole);
        if (unit == null) {
            unit = new ScopedBizUnit();
            unit.setBzuId(inId);
            unit.setBzuName(inId);
            unit.setBzuRole(inRole);
            HibernateApi.getInstance().save(unit);
        }
        return unit;
    }

    /**
     * Deletes every carrier visit of the id.
     */
    protected void purgeCarrierVisit(String inCvId) {
        for (Object cv : HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("CarrierVisit").addDqPredicate(
                        com.talbero.framework.portal.query.PredicateFactory.eq(CV_ID, inCvId)))) {
            HibernateApi.getInstance().delete(cv);
        }
    }

    /**
     * Imports the SNX document as the user.
     *
     * @return the import's messages
     */
    protected MessageCollector importSnx(Document inDocument, UserContext inUserContext) {
        startHibernateWithUser(inUserContext);
        try {
            return SnxService.importSnx(inDocument);
        } finally {
            endHibernate();
        }
    }

    /**
     * Imports the SNX file of the class path as the user.
     */
    protected MessageCollector importSnxFromFile(String inPath, UserContext inUserContext) {
        return importSnx(loadDocumentFromClasspath(inPath), inUserContext);
    }

    /**
     * Imports SNX text (an element, or a whole "snx" document) as the thread's user.
     */
    protected MessageCollector importSnxStringElement(String inXml) {
        return SnxService.importSnx(inXml);
    }

    protected MessageCollector importCompleteSnxAsString(String inXml) {
        return SnxService.importSnx(inXml);
    }

    /**
     * Imports the entity's SNX element as the thread's user.
     */
    protected MessageCollector importEntityViaSnx(String inEntityName, Element inElement) {
        return SnxService.importSnx(new Document((Element) inElement.clone()));
    }

    /**
     * @return the "snx" element of the entities of the keys
     */
    protected Element exportEntityViaSnx(String inEntityName, Serializable[] inKeys) {
        return SnxService.exportSnx(inEntityName, inKeys);
    }

    protected Document loadDocumentFromClasspath(String inPath) {
        String xml = loadFileAsStringFromClasspath(inPath);
        assertNotNull("no class path file " + inPath, xml);
        try {
            return new SAXBuilder().build(new StringReader(xml));
        } catch (JDOMException | IOException e) {
            throw new IllegalStateException("cannot parse " + inPath, e);
        }
    }

    protected String loadFileAsStringFromClasspath(String inPath) {
        return ArgoUtils.loadClasspathFileAsString(inPath);
    }

    /**
     * Exports the entity by SNX, deletes it, imports the export and checks that one entity of its kind matches the
     * predicate again.
     */
    protected void verifySnxImportWithMinProperties(Entity inEntity, PredicateIntf inPredicate) {
        verifySnxRoundTrip(inEntity, inPredicate);
    }

    protected void verifySnxImportWithAllProperties(Entity inEntity, PredicateIntf inPredicate) {
        verifySnxRoundTrip(inEntity, inPredicate);
    }

    private void verifySnxRoundTrip(Entity inEntity, PredicateIntf inPredicate) {
        Element export = SnxService.exportSnx(inEntity.getEntityName(), inEntity.getPrimaryKey());
        HibernateApi.getInstance().delete(inEntity, true);
        MessageCollector messages = SnxService.importSnx(new Document(export));
        assertFalse("import failed: " + messages, messages.hasError());
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery(inEntity.getEntityName()).addDqPredicate(inPredicate));
        assertEquals("entities imported", 1, found.size());
    }

    /**
     * Saves the site's names and group for the field at the scope (a yard's key), as the field settings screen does.
     */
    protected void overrideFlexFields(String inFieldId, String inShortName, String inLongName, Serializable inScopeGkey,
                                      String inGroupId) {
        startHibernateAtYard1111();
        com.talbero.framework.configuration.metafield.business.DbMetafield field =
                new com.talbero.framework.configuration.metafield.business.DbMetafield();
        field.setMfdId(inFieldId);
        field.setMfdShortName(inShortName);
        field.setMfdLongName(inLongName);
        field.setMfdScopeGkey(inScopeGkey);
        field.setMfdGroupId(inGroupId);
        HibernateApi.getInstance().save(field);
        endHibernate();
    }

    /**
     * @return the setting's value in force, as a list of one value
     */
    protected Object getSetting(Config inConfig) {
        return new String[]{String.valueOf(inConfig.getSettingValue(getTestUserContextAtYrd1111()))};
    }

    protected void setSetting(Config inConfig, Object inValue) {
        Config.setValue(inConfig.getId(), inValue);
    }

    /**
     * Runs the purge job now, as the user at complex 11: each purge manager's queries, archiving what asks for it
     * before deleting.
     */
    protected void invokePurgeBean() {
        new PersistenceTemplate(getTestUserContextAtCpx11()).invokeRunnable(Host::purge).throwIfError();
    }

    /**
     * Runs the purge job as the user and checks that it archived and purged the entity of the class and key: the
     * entity is gone and one archive of it has the key in the archive field (its original key). An
     * {@link IArchiveTestCase} makes its entity ready first (prepareForPurge) and checks the archive further
     * (doCustomValidation). Without a key the purge just runs.
     */
    protected void invokePurgeBean(UserContext inUc, Class inEntityClass, MetafieldId inArchiveField, Long inKey) {
        if (inKey == null) {
            new PersistenceTemplate(inUc).invokeRunnable(Host::purge).throwIfError();
            return;
        }
        if (this instanceof IArchiveTestCase) {
            ((IArchiveTestCase) this).prepareForPurge();
        }
        Class archiveClass = (Class) new PersistenceTemplate(inUc).invokeCallable(() -> {
            Object entity = HibernateApi.getInstance().get(inEntityClass, inKey);
            assertTrue("no archivable " + inEntityClass.getSimpleName() + " " + inKey, entity instanceof IArchiveable);
            return ((IArchiveable) entity).getArchiveClass();
        }).throwIfError().getResult();
        new PersistenceTemplate(inUc).invokeRunnable(Host::purge).throwIfError();
        new PersistenceTemplate(inUc).invokeRunnable(() -> {
            assertNull("not purged: " + inEntityClass.getSimpleName() + " " + inKey,
                    HibernateApi.getInstance().get(inEntityClass, inKey));
            Object archive = HibernateApi.getInstance().getUniqueEntityByDomainQuery(com.talbero.framework.portal.QueryUtils
                    .createDomainQuery(archiveClass.getSimpleName())
                    .addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(inArchiveField, inKey)));
            assertNotNull("not archived: " + inEntityClass.getSimpleName() + " " + inKey, archive);
            if (this instanceof IArchiveTestCase) {
                ((IArchiveTestCase) this).doCustomValidation((HibernatingEntity) archive);
            }
        }).throwIfError();
    }

    /**
     * @return a time the purge takes as old enough under the days-to-retain setting: two days before its cutoff
     */
    protected Date getValidDateForPurging(LongConfig inDaysToRetain) {
        long days = inDaysToRetain.getValue(getTestUserContextAtCpx11()) + 2;
        return new Date(System.currentTimeMillis() - days * MILLIS_PER_DAY);
    }

    /**
     * @return the time of day (hour, minute, second, millisecond) on the day that many days from today
     */
    protected Calendar getDate(int inDaysFromToday, int inHour, int inMinute, int inSecond, int inMillisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, inDaysFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, inHour);
        calendar.set(Calendar.MINUTE, inMinute);
        calendar.set(Calendar.SECOND, inSecond);
        calendar.set(Calendar.MILLISECOND, inMillisecond);
        return calendar;
    }

    /**
     * @return the host's services manager, which records events
     */
    protected ServicesManager getServiceManager() {
        return (ServicesManager) com.talbero.framework.business.Roastery.getBean("servicesManager");
    }

    /**
     * @return the stored event type of the built-in type, stored first where it is missing
     */
    protected com.talbero.services.business.rules.EventType getEvnttyp(com.talbero.argo.business.atoms.EventEnum inEventEnum) {
        return com.talbero.services.business.rules.EventType.resolveIEventType(inEventEnum);
    }

    /**
     * Deletes the user of the login id and the role of the name, where there are.
     */
    protected void purgeUserAndRole(String inUserId, String inRoleName) {
        HibernateApi.getInstance().delete(findUser(inUserId));
        HibernateApi.getInstance().delete(HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("ArgoSecRole").addDqPredicate(
                        com.talbero.framework.portal.query.PredicateFactory.eq(ROLE_SEC_NAME, inRoleName))));
    }

    /**
     * @return the key of a new user of the login id (saved), whose password is the id
     */
    protected Serializable createUser(String inUserId) {
        com.talbero.argo.business.security.ArgoUser user = new com.talbero.argo.business.security.ArgoUser();
        user.setUserId(inUserId);
        user.setUserPassword(inUserId);
        HibernateApi.getInstance().save(user);
        return user.getUserGkey();
    }

    /**
     * Gives the user of the key the role of the key.
     */
    protected void assignUserToRole(Serializable inUserGkey, Serializable inRoleGkey) {
        com.talbero.argo.business.security.ArgoUser user = (com.talbero.argo.business.security.ArgoUser)
                HibernateApi.getInstance().load(com.talbero.argo.business.security.ArgoUser.class, inUserGkey);
        user.getUserRoles().add((com.talbero.argo.business.security.ArgoSecRole)
                HibernateApi.getInstance().load(com.talbero.argo.business.security.ArgoSecRole.class, inRoleGkey));
    }

    /**
     * @return the context of the user of the login id working in the scope, as a login makes it; null where there is
     * no such user or the password is not the user's
     */
    protected UserContext getAuthenticatedUserContext(String inUserId, String inPassword, ScopeCoordinates inScope) {
        com.talbero.argo.business.security.ArgoUser user = findUser(inUserId);
        if (user == null || inPassword == null || !inPassword.equals(user.getUserPassword())) {
            return null;
        }
        UserContext userContext = new com.talbero.argo.portal.context.ArgoUserContext(inUserId);
        userContext.setScopeCoordinate(inScope);
        return userContext;
    }

    private static com.talbero.argo.business.security.ArgoUser findUser(String inUserId) {
        return (com.talbero.argo.business.security.ArgoUser) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("ArgoUser").addDqPredicate(
                        com.talbero.framework.portal.query.PredicateFactory.eq(USER_ID, inUserId)));
    }

    private UserContext userAt(Facility inFacility, Yard inYard) {
        Complex complex = inFacility == null ? getCpx11() : inFacility.getFcyComplex();
        UserContext user = new UserContext(Host.user().getUserId());
        user.setScopeCoordinate(new ScopeCoordinates(complex.getCpxOperator().getOprGkey(), complex.getCpxGkey(),
                inFacility == null ? null : inFacility.getFcyGkey(), inYard == null ? null : inYard.getYrdGkey()));
        return user;
    }

    private Facility findOrCreateFacility(String inFcyId) {
        Facility facility = Facility.findFacility(inFcyId, getCpx11());
        if (facility == null) {
            facility = new Facility();
            facility.setFcyId(inFcyId);
            facility.setFcyComplex(getCpx11());
            facility.setFcyRoutingPoint(findOrCreateRoutingPoint(inFcyId));
            HibernateApi.getInstance().save(facility);
        }
        return facility;
    }

    private static RoutingPoint findOrCreateRoutingPoint(String inPointId) {
        RoutingPoint point = RoutingPoint.findRoutingPoint(inPointId);
        if (point == null) {
            point = new RoutingPoint();
            point.setPointId(inPointId);
            HibernateApi.getInstance().save(point);
        }
        return point;
    }

    private static final String TEST_LINE_OP_1 = "TLO1";
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    private static final com.talbero.framework.metafields.MetafieldId YRD_ID =
            com.talbero.framework.metafields.MetafieldIdFactory.valueOf("yrdId");
    private static final com.talbero.framework.metafields.MetafieldId USER_ID =
            com.talbero.framework.metafields.MetafieldIdFactory.valueOf("userId");
    private static final com.talbero.framework.metafields.MetafieldId ROLE_SEC_NAME =
            com.talbero.framework.metafields.MetafieldIdFactory.valueOf("roleSecName");
    private static final com.talbero.framework.metafields.MetafieldId CV_ID =
            com.talbero.framework.metafields.MetafieldIdFactory.valueOf("cvId");
}
