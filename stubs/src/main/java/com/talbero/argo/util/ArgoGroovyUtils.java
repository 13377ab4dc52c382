// Stand-in for the platform's groovy helpers: runs a site's custom validation of a change, where one is installed.
package com.talbero.argo.util;

import com.talbero.framework.util.BizViolation;

import java.util.Map;

/**
 * Site code hooks.
 */
public class ArgoGroovyUtils {

    private ArgoGroovyUtils() {
    }

    /**
     * Runs the site's custom validation of the changes. The host installs no site code, so every change passes.
     *
     * @throws BizViolation where the site code rejects the changes
     */
    public static void validateChangesUsingCustomCode(Map inArgs) throws BizViolation {
    }
}
