// Stand-in for the platform's REST API dispatcher: serves /<api>/<resource> with the REST API request bean of the API.
package com.talbero.external.framework.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbero.framework.data.exchange.json.IN4ApiPayload;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a REST API request: the API's request bean ("&lt;api&gt;RestApiRequest", e.g. "railRestApiRequest", registered by
 * the module) handles the resource, method and parameters.
 */
public class N4RestApiDispatcher {

    private N4RestApiDispatcher() {
    }

    /**
     * @return the reply as JSON: {"payload": the request's payload (null where it gave none), "messages": [{"level",
     * "message"}...]}
     */
    public static String dispatch(UserContext inUserContext, String inApiName, String inHttpMethod, String inResource,
                                  Map<String, ?> inParameters) {
        Map<String, Object> parameters = new HashMap<>();
        if (inParameters != null) {
            parameters.putAll(inParameters);
        }
        parameters.put(RESOURCE, inResource);
        parameters.put(HTTP_METHOD, inHttpMethod);
        AbstractN4RestApiRequest request =
                (AbstractN4RestApiRequest) PortalApplicationContext.getBean(inApiName + REQUEST_BEAN_SUFFIX);
        MessageCollector messages = MessageCollectorFactory.createMessageCollector();
        IN4ApiPayload payload = request.handleRestApiRequest(inUserContext, messages, parameters);
        JsonObject reply = new JsonObject();
        reply.add("payload", payload == null ? null : JsonParser.parseString(payload.toJson()));
        JsonArray replyMessages = new JsonArray();
        for (UserMessage message : messages.getMessages()) {
            JsonObject replyMessage = new JsonObject();
            replyMessage.addProperty("level", String.valueOf(message.getSeverity()));
            replyMessage.addProperty("message", message.toString());
            replyMessages.add(replyMessage);
        }
        reply.add("messages", replyMessages);
        return new Gson().toJson(reply);
    }

    private static final String RESOURCE = "resource";
    private static final String HTTP_METHOD = "http_method";
    private static final String REQUEST_BEAN_SUFFIX = "RestApiRequest";
}
