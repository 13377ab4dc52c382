/*
 * Upgrade step for build 6025 that reruns each railcar visit's SPARCS visibility rule. upgradeTask
 * lowers Hibernate logging and calls fixRCVVisitVisibility. For every operator, that method
 * fetches all railcar visit keys and invokes one UpgradeCallBack per visit through a
 * PersistenceTemplate bound to that operator's system context. getPrimaryKeysFromDq runs a domain
 * query inside a callback and hands back its keys.
 */
package com.talbero.rail.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.rail.business.entity.RailcarVisit;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RailUpgradeAction6025 extends AbstractUpgradeAction {

    /*
    This upgrade class fixes the visibility of Railcar visits.
     */

    public Integer getBuildNumber() {
        return this._buildNumber;
    }

    public MessageCollector upgradeTask() {

        LOGGER.info("Upgrade RailUpgradeAction6025 begin");
		// Hibernate logging is held at WARN while every railcar visit is touched. The earlier
		// level is put back on every exit.
		Level prevLevel = LogUtils.pushLogLevel(HIBERNATE_LOG_KEY, Level.WARN);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Without the helper the step returns null instead of a collector. The Hibernate level is
        // restored here because this exit comes before the try whose finally would restore it.
        if (null == this._dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade with RailUpgradeAction6025. dbHelper not available.");
            LogUtils.setLogLevel(HIBERNATE_LOG_KEY, prevLevel);
            return null;
        }

        try {
            CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
            // A null result, as when no operator exists, keeps the empty collector created above
            // as the return value.
            MessageCollector mc = fixRCVVisitVisibility();
            if (mc != null) {
                messageCollector = mc;
            }
            ct.report("Update Railcar visit visibility in SPARCS based on the visit phase of I/B or O/B train visit");
        }
        catch (Exception e) {
            LOGGER.warn("upgradeTask for action RailUpgradeAction6025: failed upgrade - " + e);
			messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
        }
        finally {
		    LogUtils.setLogLevel(HIBERNATE_LOG_KEY, prevLevel);
        }
        return messageCollector;
    }


    /**
     * Returns the collector from the last callback run, or from the first one holding a SEVERE
     * message, which also skips every remaining visit and operator; returns null when no callback
     * ran.
     */
    private MessageCollector fixRCVVisitVisibility() {
        MessageCollector collector = null;
        //Find all operators
        DomainQuery operatorDq = QueryUtils.createDomainQuery("Operator");
        Serializable[] operatorKeys = getPrimaryKeysFromDq(operatorDq, UserContextUtils.getSystemUserContext());

        for (Serializable operatorKey : operatorKeys) {
            //Create system user context for operator
            UserContext userContext =
                    ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);

            //Query all railcar visits and fix their visibility in the operator's context
            DomainQuery rcvDq = QueryUtils.createDomainQuery("RailcarVisit");

            // The same query under the same system context runs for every operator. With 2
            // operators and 100 visits, the inner loop makes 200 callback calls, each visit
            // handled once per operator context.
            Serializable[] rcvGkeys = getPrimaryKeysFromDq(rcvDq, UserContextUtils.getSystemUserContext());
            PersistenceTemplate pt = new PersistenceTemplate(userContext);
            for (Serializable rcvGkey : rcvGkeys) {
                UpgradeCallBack callBack = new UpgradeCallBack();
                callBack.setRcvGkeyToFix(rcvGkey);
                collector = pt.invoke(callBack);
                if (collector.containsMessageLevel(MessageLevel.SEVERE)) {
                    return collector;
                }
            }
        }
        return collector;
    }

    private static class UpgradeCallBack extends CarinaPersistenceCallback {
        private Serializable _rcvGkey;

        public void setRcvGkeyToFix(Serializable inRcvGkey) {
            _rcvGkey = inRcvGkey;
        }

        protected void doInTransaction() {
            // Loads the visit by the key given to setRcvGkeyToFix, so the setter must run before
            // the template invokes this callback.
            RailcarVisit rcv = (RailcarVisit) HibernateApi.getInstance().load(RailcarVisit.class, _rcvGkey);
            LOGGER.info("Fixing visibility of Railcar Visit. Gkey = " + rcv.getRcarvGkey() + " Id = " + rcv.getRcarvId());
            rcv.determineSPARCSVisibilityOnUpgrade();
        }
    }

    private Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, UserContext inUc) {
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        // An anonymous class cannot assign a local variable, so a one-element array carries the
        // query result out of doInTransaction; it is read only after invoke returns.
        final Object[] gkeyHolder = new Object[1];
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
            }
        });
        return (Serializable[]) gkeyHolder[0];
    }

    private Integer _buildNumber = 6025;
    private static final Logger LOGGER = Logger.getLogger(RailUpgradeAction6025.class);

	private static final String HIBERNATE_LOG_KEY ="org.hibernate";
}
