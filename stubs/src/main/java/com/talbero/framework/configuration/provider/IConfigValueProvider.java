// Stand-in for the platform's settings provider: the setting values in force for a piece of work.
package com.talbero.framework.configuration.provider;

import com.talbero.framework.configuration.Config;

/**
 * Gives the value of a setting.
 */
public interface IConfigValueProvider {

    Object getConfigValue(Config inConfig);
}
