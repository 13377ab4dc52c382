// Stand-in for the platform's EDI helpers: what an EDI posting reads of the settings.
package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.Config;

/**
 * Helpers of EDI posting.
 */
public class ArgoEdiUtils {

    private ArgoEdiUtils() {
    }

    /**
     * @return the value of the setting in force for the posting, read with the thread's user context: a Boolean for
     * an on/off setting, else the value as set (or the setting's default)
     */
    public static Object getConfigValue(EdiPostingContext inEdiPostingContext, Config inConfig) {
        if (inConfig instanceof BooleanConfig) {
            return ((BooleanConfig) inConfig).isOn(ContextHelper.getThreadUserContext());
        }
        return inConfig.getSettingValue(ContextHelper.getThreadUserContext());
    }
}
