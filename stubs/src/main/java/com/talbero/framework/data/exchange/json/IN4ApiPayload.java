// Stand-in for the platform's REST API payload contract: what a REST API request answers with.
package com.talbero.framework.data.exchange.json;

/**
 * The answer of a REST API request, written as JSON.
 */
public interface IN4ApiPayload {

    /**
     * @return the payload as JSON
     */
    String toJson();
}
