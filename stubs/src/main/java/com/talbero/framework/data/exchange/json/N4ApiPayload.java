// Stand-in for the platform's REST API payload: a list of objects written as JSON with Gson (keys from @SerializedName).
package com.talbero.framework.data.exchange.json;

import com.google.gson.Gson;
import com.talbero.external.framework.request.JsonList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/**
 * A JSON array of the list's objects, each written field by field under its @SerializedName key.
 */
public class N4ApiPayload implements IN4ApiPayload {

    public N4ApiPayload(UserContext inUserContext, MessageCollector inMessageCollector, JsonList inList) {
        _list = inList;
    }

    @Override
    public String toJson() {
        return GSON.toJson(_list);
    }

    private final JsonList _list;
    private static final Gson GSON = new Gson();

    /** The payload of a request that has nothing to answer: an empty array. */
    public static final N4ApiPayload EMPTY_PAYLOAD = new N4ApiPayload(null, null, new JsonList());
}
