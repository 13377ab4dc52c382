// Stand-in for the platform's test file helper: reads test data from the class path.
package com.talbero.framework.test;

import com.talbero.argo.business.api.ArgoUtils;

/**
 * Reads test data files.
 */
public class TestFileUtils {

    /**
     * @return the text of the class path file; null where there is none
     */
    public static String getFileContentsAsString(String inPath) {
        return ArgoUtils.loadClasspathFileAsString(inPath);
    }
}
