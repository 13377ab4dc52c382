// Stand-in for the platform's configuration settings: a setting with an id, a kind and a default; the host's settings
// file (entries "config.<ID>=value") or a test sets its value.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A configuration setting. Its value is the one set for its id, else its default.
 */
public abstract class Config {

    protected Config(String inId, Object inDefault) {
        _id = inId;
        _default = inDefault;
    }

    public String getId() {
        return _id;
    }

    /**
     * @return the value in force for the user context: the one set, else the default
     */
    public Object getSettingValue(UserContext inUserContext) {
        Object value = VALUES.get(_id);
        return value == null ? _default : value;
    }

    /**
     * Sets the value of a setting, as the settings screen would.
     */
    public static void setValue(String inId, Object inValue) {
        if (inValue == null) {
            VALUES.remove(inId);
        } else {
            VALUES.put(inId, inValue);
        }
    }

    @Override
    public String toString() {
        return _id;
    }

    private final String _id;
    private final Object _default;
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
}
