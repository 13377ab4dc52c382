// Stand-in for the platform's text configuration setting.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/**
 * A setting with a text value.
 */
public class StringConfig extends Config {

    public StringConfig(String inId, String inDefault) {
        super(inId, inDefault);
    }

    public String getSetting(UserContext inUserContext) {
        return String.valueOf(getSettingValue(inUserContext));
    }

    public boolean isSetTo(String inValue, UserContext inUserContext) {
        return inValue.equals(getSetting(inUserContext));
    }
}
