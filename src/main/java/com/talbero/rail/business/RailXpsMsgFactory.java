/*
 * Builds the request that asks the rail auto-stow planner to plan a train visit and packs it into
 * a transport Message. The request is a BentoNode tree: each argument becomes a named field, and
 * any null argument is simply left out. The parameter map is flattened into one comma-separated
 * string. The composed request text is recorded as an INFO message in the rail message collector.
 * constructMessage then logs the node and lets an optional interceptor extension change it.
 * Finally it writes the node into a Message; a write failure is logged and turned into a
 * BizViolation.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.extension.ArgoExtensionTypes;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.external.argo.EXpsMsgInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.entity.RailAutoStowTransactionHolder;
import com.talbero.rail.business.util.RailBizUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailXpsMsgFactory {

	/**
	 * Name of the root BentoNode of every auto-stow request.
	 */
	public static final String RAIL_AUTOSTOW_REQUEST = "Rail AutoStow Request";

    /**
     * Unpacks the holder's getters, in the order the main overload expects, so callers that hold a
     * transaction holder need not pass eleven arguments.
     */
    public static Message railAutoStowRequest(@NotNull RailAutoStowTransactionHolder inRASTransHolder) throws BizViolation {
        return railAutoStowRequest(inRASTransHolder.getTrainVisit(), inRASTransHolder.getStartWorkTime(),
                inRASTransHolder.isCarMode(), inRASTransHolder.getRailCarIds(), inRASTransHolder.getTrackIds(),
                inRASTransHolder.getNumRailCranes(), inRASTransHolder.isCreatingMultipleWQs(),
                inRASTransHolder.isPerformingHubAssignment(), inRASTransHolder.isIgnoringPinCompatibility(),
                inRASTransHolder.isPlanSpecialHandlingBox(), inRASTransHolder.getRasParameters());
    }

    @Nullable
	public static Message railAutoStowRequest(@NotNull CarrierVisit inTrainVisit, @NotNull String inStartWorkTime,
											  @NotNull Boolean inIsCarMode, @Nullable String inRailCarIds,
											  @Nullable String inTrackIds, @Nullable Integer inNumRailCranes,
											  @Nullable Boolean inCreateMultipleWQs, @Nullable Boolean inPerformHubAssignment,
											  @Nullable Boolean inIgnorePinCompatibility, @Nullable Boolean inPlanSpecialHandlingBox,
											  @Nullable Map<String, String> inRasParameters)
			throws BizViolation {
		// Fields are added in the order below; only the names matter to a reader of the node, but
		// each null value leaves its field out entirely.
		BentoNode request = new BentoNode(RAIL_AUTOSTOW_REQUEST);

		// trainVisitId comes from the visit's cv id; if that id is null the field is omitted,
		// because addString drops nulls.
		addString(request, "trainVisitId", inTrainVisit.getCvId());
		addString(request, "startWorkTime", inStartWorkTime);
		addBoolean(request, "isCarMode", inIsCarMode);
		if (inRailCarIds != null) {
			addString(request, "railCarIds", inRailCarIds);
		}
		if (inTrackIds != null) {
			addString(request, "trackIds", inTrackIds);
		}
		// The numeric and flag options go through helpers that skip null, so an absent option is
		// missing from the node rather than sent as a default.
		addInteger(request, "numRailCranes", inNumRailCranes);
		addBoolean(request, "createMultipleWqs", inCreateMultipleWQs);
		addBoolean(request, "performHubAssignment", inPerformHubAssignment);
		addBoolean(request, "ignorePinCompatibility", inIgnorePinCompatibility);
		addBoolean(request, "planSpecialHandlingBox", inPlanSpecialHandlingBox);
		// Flattens the map into alternating key and value, for example {A=1, B=2} becomes
		// "A,1,B,2". The pair order follows the map's iteration order. An empty but non-null map
		// still adds a parameters field, holding an empty string.
		if (inRasParameters != null) {
			StringBuilder param = new StringBuilder();
			Iterator<Map.Entry<String, String>> iterator = inRasParameters.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> pair = iterator.next();
				String paramID = pair.getKey();
				String paramValue = pair.getValue();

				param.append(paramID).append(",");
				param.append(paramValue);

				// A separator goes between pairs but not after the last one, so the string never
				// ends with a comma.
				if (iterator.hasNext()) {
					param.append(",");
				}
			}
			addString(request, "parameters", param.toString());
		}
		// Records the request as composed here, before any interceptor has run, so this text can
		// differ from what is finally sent.
		RailBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,
				RailPropertyKeys.RAIL_AUTOSTOW_REQUEST_COMPOSED, null, new Object[]{request.writeToBentoTextString()});

		// Wraps the node in a Message with this fixed message id.
		return constructMessage(request, 20019);
	}

	// ----------------------------------------------------------------------
	// Utility Methods
	// ----------------------------------------------------------------------

	private static void addString(BentoNode inOutNode, String inMetafieldId, String inString) {
		if (inString != null) {
			inOutNode.addString(inMetafieldId, inString);
		}
	}

	/**
	 * Same null-skipping rule as addString, applied to Boolean fields.
	 */
	private static void addBoolean(BentoNode inOutNode, String inMetafieldId, Boolean inBoolean) {
		if (inBoolean != null) {
			inOutNode.addBoolean(inMetafieldId, inBoolean);
		}
	}

	/**
	 * Same null-skipping rule, applied to Integer fields.
	 */
	private static void addInteger(BentoNode inOutNode, String inMetafieldId, Integer inInt) {
		if (inInt != null) {
			inOutNode.addInteger(inMetafieldId, inInt);
		}
	}

	/**
	 * Shared last step for requests: log the node, let the optional interceptor change it, then
	 * serialize it into a new Message with the given id.
	 */
	private static Message constructMessage(BentoNode inNode, int inMsgId) throws BizViolation {
		LOGGER.info("constructMessage: ID " + inMsgId + ": " + inNode.writeToBentoTextString());

		// The interceptor is looked up on every call from the current thread's user context; when
		// none is configured the node is sent unchanged.
		EXpsMsgInterceptor xpsmsgInterceptor = (EXpsMsgInterceptor) ArgoExtensionUtils
				.getExtension(ContextHelper.getThreadUserContext(), "XpsMsgInterceptor",
						ArgoExtensionTypes.XPS_MSG_INTERCEPTOR);
		if (null != xpsmsgInterceptor) {
			xpsmsgInterceptor.postProcessXpsRequest(inNode);
			// Logged a second time after the interceptor runs, so the log shows both the original
			// and the changed request.
			LOGGER.info("Intercepted XPS Request: ID " + inMsgId + ": " + inNode.writeToBentoTextString());
		}
		// Writing streams the whole node tree into the message body; on success the filled message
		// is returned.
		Message msg = new Message(inMsgId);
		try {
			inNode.writeToStream(msg);
			return msg;
		} catch (IOException e) {
			// Logs the full stack trace before converting the IOException, because the
			// BizViolation below carries no cause.
			LOGGER.error(e.toString() + "\n" + CarinaUtils.getStackTrace(e));
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(RailXpsMsgFactory.class);

}
