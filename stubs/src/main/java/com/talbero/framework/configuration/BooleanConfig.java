// Stand-in for the platform's on/off configuration setting.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/**
 * An on/off setting.
 */
public class BooleanConfig extends Config {

    public BooleanConfig(String inId, boolean inDefault) {
        super(inId, inDefault);
    }

    public boolean isOn(UserContext inUserContext) {
        Object value = getSettingValue(inUserContext);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
