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

    /**
     * @return true where the setting's value reads as this text (a setting that grew from on/off to several values)
     */
    public boolean isSetTo(String inValue, UserContext inUserContext) {
        return inValue.equals(String.valueOf(getSettingValue(inUserContext)));
    }
}
