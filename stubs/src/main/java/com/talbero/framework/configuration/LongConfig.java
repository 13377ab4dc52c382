// Stand-in for the platform's numeric configuration setting, with the largest value it allows.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/**
 * A setting with a whole-number value.
 */
public class LongConfig extends Config {

    public LongConfig(String inId, long inDefault, long inMaxValue) {
        super(inId, inDefault);
        _maxValue = inMaxValue;
    }

    public long getValue(UserContext inUserContext) {
        return Long.parseLong(String.valueOf(getSettingValue(inUserContext)));
    }

    public long getMaxValue() {
        return _maxValue;
    }

    private final long _maxValue;
}
