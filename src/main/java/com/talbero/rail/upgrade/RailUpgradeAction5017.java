/*
 * Upgrade step for build 5017 that links each railcar's visits to a RailcarState. For each
 * operator, it lists the railcar keys under that operator's system context, then runs one
 * persistence callback for each railcar. The callback finds or creates the state, copies into it
 * the actual departure time of the outbound train of the first visit in descending order of
 * departure, and points every visit of the car at that state. A timer reports how long the work
 * took.
 */
package com.talbero.rail.upgrade;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.rail.RailField;
import com.talbero.rail.business.entity.Railcar;
import com.talbero.rail.business.entity.RailcarState;
import com.talbero.rail.business.entity.RailcarVisit;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RailUpgradeAction5017 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.info("Upgrade RailUpgradeAction5017 begin");
		// Hibernate logging is held at WARN for the run and set back on every exit.
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		if (null == _dbHelper)
		{
			LOGGER.error("upgradeTask: Unable to do upgrade with RailUpgradeAction5017. dbHelper not available.");
			LogUtils.setLogLevel("org.hibernate", prevLevel);
			// With no helper, the result is null instead of a collector.
			return null;
		}
		_dbHelper.getDataSource();

		try
		{
			// Execute upgrades
			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
			// makeRailStates returns null when no railcar was processed, and in that case the
			// fresh collector created above is kept.
			MessageCollector mc = makeRailStates();
			if (mc != null)
				messageCollector = mc;
			ct.report("create RailState entities and create reference from railcarVisit to RailcarState");
		}
		catch (Exception e)
		{
			// A thrown failure becomes a WARNING message with the generic upgrade-failure key; the
			// exception itself is only logged.
			LOGGER.warn("upgradeTask for action RailUpgradeAction5017: failed upgrade - " + e);
			messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
		}
		finally
		{
			LogUtils.setLogLevel("org.hibernate", prevLevel);
		}
		return messageCollector;
	}
	
	/**
	 * Returns the collector of the last railcar processed, or the first one holding a SEVERE
	 * message, which ends the whole run at once. Earlier collectors that are not severe are
	 * dropped.
	 */
	private MessageCollector makeRailStates() {
		MessageCollector collector = null;
		//  Determine what operators there are and iterate over each and call for its railCar and RailcarVisits
		DomainQuery dq = QueryUtils.createDomainQuery("Operator");
		Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
		for (Serializable operatorKey : operatorKeys)
		{
			// Each operator gets its own system user context, so the Railcar query and the
			// callbacks below run scoped to that operator, which the callback reads back as the
			// thread operator.
			UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);
			dq = QueryUtils.createDomainQuery("Railcar");
			Serializable[] railcarGkeys = getPrimaryKeysFromDq(dq, userContext);
			PersistenceTemplate pt = new PersistenceTemplate(userContext);
			for (Serializable railcarGkey : railcarGkeys)
			{
				// A new callback for each railcar means each car is handled in its own invoke call
				// on the template.
				UpgradeCallBack callBack = new UpgradeCallBack();
				callBack.setRailcarGkey(railcarGkey);
				collector = pt.invoke(callBack);
				if (collector.containsMessageLevel(MessageLevel.SEVERE))
				{
					return collector;
				}
			}
			// The count logged is the number of railcar keys found for this operator.
			LOGGER.warn("Fixed " + railcarGkeys.length + " Railcars for operator " + operatorKey);
		}
		
		return collector;
	}

	/**
	 * Per-railcar work that runs inside a persistence template call; the railcar gkey must be set
	 * before invoke.
	 */
	private static class UpgradeCallBack extends CarinaPersistenceCallback {
		private Serializable _railcarGkey;

		/**
		 * Pass the gkey of the Railcar whose RailcarVisits are to be changed.
		 *
		 * @param inRailcarGkey
		 */
		public void setRailcarGkey(Serializable inRailcarGkey) {
			_railcarGkey = inRailcarGkey;
		}

		protected void doInTransaction() {
			HibernateApi hibernateApi = HibernateApi.getInstance();
			Railcar car = (Railcar) hibernateApi.load(Railcar.class, _railcarGkey);
			RailcarState rcarState = RailcarState.findOrCreateRailcarState(car, ContextHelper.getThreadOperator());
			//  Update the LAST DEPARTED from the most recent RailcarVisit and then update the FK to the RailCarState on all the RailcarVisits
			MetafieldId facilitOperatorField = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.FCY_COMPLEX, ArgoField.CPX_OPERATOR);
			MetafieldId outboundCarrierId = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_TRAIN_VISIT_OUTBOUND, ArgoField.CVD_CV);
			MetafieldId outboundCarrierATD = MetafieldIdFactory.getCompoundMetafieldId(outboundCarrierId, ArgoField.CV_A_T_D);
			DomainQuery query = QueryUtils.createDomainQuery("RailcarVisit")
					.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARV_FACILITY, facilitOperatorField), ContextHelper.getThreadOperatorKey()))
					.addDqPredicate(PredicateFactory.eq(RailField.RCARV_RAILCAR,car.getRcarGkey()))
					.addDqOrdering(Ordering.desc(outboundCarrierATD));
			List rcarVisits = hibernateApi.findEntitiesByDomainQuery(query);
			if (!rcarVisits.isEmpty()) {

				for (int i = 0; i < rcarVisits.size(); i++) {
					RailcarVisit railcarVisit = (RailcarVisit) rcarVisits.get(i);
					// Only the first visit in that order sets LAST_DEPARTED (when it has an outbound
					// train), so the state is saved once per car.
					if(i==0 && railcarVisit.getRcarvTrainVisitOutbound() != null){
						rcarState.setFieldValue(RailField.RCARSTT_LAST_DEPARTED, railcarVisit.getRcarvTrainVisitOutbound().getCvdCv().getCvATD());
						hibernateApi.saveOrUpdate(rcarState);
					}
					// Every visit of the car, including the first, gets the state's gkey, whether
					// or not it had an outbound train.
					railcarVisit.setFieldValue(RailField.RCARV_RAILCAR_STATE, rcarState.getRcarsttGkey());
					hibernateApi.saveOrUpdate(railcarVisit);
				}
			}
		}
	}

	/**
	 * Runs the key query in its own template call under the given context. The one-element array
	 * lets the anonymous callback pass its result back, since it can only capture final local
	 * variables.
	 */
	private Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, UserContext inUc)
	{
		PersistenceTemplate pt = new PersistenceTemplate(inUc);
		final Object[] gkeyHolder = new Object[1];
		pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
			}
		});
		return (Serializable[])gkeyHolder[0];
	}


	private Integer _buildNumber = new Integer(5017);
	private static final Logger LOGGER  = Logger.getLogger(RailUpgradeAction5017.class);
}
