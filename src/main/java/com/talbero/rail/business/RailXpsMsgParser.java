/*
 * Reads a response Message back into a BentoNode and turns a non-success result into a
 * BizViolation. After decoding, an optional interceptor may change the node before its integer
 * "result" field is checked. Zero returns the node. Minus one throws with the node's error-message
 * text. Any other code throws with that code's text from BentoMessageResultCode. A decode
 * IOException becomes an XPS transport error.
 */
package com.talbero.rail.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.extension.ArgoExtensionTypes;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.external.argo.EXpsMsgInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.xpscache.constants.BentoMessageResultCode;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RailXpsMsgParser {

	/**
	 * Package-private constructor; callers use the static methods.
	 */
	RailXpsMsgParser() {
	}

	/**
	 * Uses the node only for its result check: success returns quietly and failure throws, and the
	 * decoded node is discarded.
	 */
	public static void parseRailAutoStowResponse(@NotNull Message inRASResponse) throws BizViolation {
		extractNode(inRASResponse);
	}

	public static BentoNode extractNode(Message inMsg) throws BizViolation {
		boolean debugEnabled = LOGGER.isDebugEnabled();
		BentoNode bentoNode;
		
		// Prepares the message data for reading before the BentoNode constructor decodes it.
		inMsg.getData().prepareToRead();
		try {
			bentoNode = new BentoNode(inMsg);
			if (debugEnabled)
				LOGGER.debug("ExtractNode: ID " + inMsg.getMessageID() + ": " + bentoNode.writeToBentoTextString());
			
			// The interceptor runs before the result check, so whatever it changes, including
			// "result" itself, decides success or failure.
			EXpsMsgInterceptor xpsmsgInterceptor = (EXpsMsgInterceptor) ArgoExtensionUtils
					.getExtension(ContextHelper.getThreadUserContext(), "XpsMsgInterceptor",
							ArgoExtensionTypes.XPS_MSG_INTERCEPTOR);
			if (null != xpsmsgInterceptor) {
				xpsmsgInterceptor.preProcessXpsResponse(bentoNode);
				LOGGER.info("Intercepted XPS Response: ID " + inMsg.getMessageID() + ": " + bentoNode.writeToBentoTextString());
			}

			// The "result" attribute carries the pass/fail code; on a generic failure
			// the error text is in "error-message"
			int result = bentoNode.getInteger("result");

			switch (result) {
			case -1:
				throw BizViolation.create(RailPropertyKeys.RAIL_XPS_GENERIC_ERROR, null,
						bentoNode.getString("error-message", ""), null);
			case 0:
				LOGGER.debug("RasResponse: SUCCESS");
				break;
			// Any code other than 0 or -1 is mapped to readable text; for example a result of 5
			// throws with BentoMessageResultCode.toString(5).
			default:
				throw BizViolation.create(RailPropertyKeys.RAIL_XPS_GENERIC_ERROR, null,
						BentoMessageResultCode.toString(result), null);
			}
		} catch (IOException e) {
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}
		// Reached only when result is 0.
		return bentoNode;
	}

	private static final Logger LOGGER = Logger.getLogger(RailXpsMsgParser.class);
}
