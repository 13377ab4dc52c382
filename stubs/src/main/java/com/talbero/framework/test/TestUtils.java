// Stand-in for the platform's test assertions on responses.
package com.talbero.framework.test;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import junit.framework.Assert;

/**
 * Assertions on the messages of a response.
 */
public class TestUtils {

    /**
     * Fails unless the response holds no error.
     */
    public static void assertTrueResponseSuccess(MessageCollector inResponse) {
        Assert.assertNotNull("no response", inResponse);
        Assert.assertFalse("request failed: " + inResponse, inResponse.hasError());
    }

    /**
     * Fails unless the response holds an error of the key.
     */
    public static void assertResponseFailed(MessageCollector inResponse, PropertyKey inKey) {
        Assert.assertTrue("expected a failure " + inKey + " but got " + inResponse, inResponse.hasError());
        Assert.assertTrue("expected " + inKey + " but got " + inResponse, inResponse.containsMessage(inKey));
    }
}
