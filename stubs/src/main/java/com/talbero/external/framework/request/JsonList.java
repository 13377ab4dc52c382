// Stand-in for the platform's JSON list: the objects a REST API payload writes as a JSON array.
package com.talbero.external.framework.request;

import java.util.ArrayList;

/**
 * The objects of a JSON array, in order.
 */
public class JsonList extends ArrayList<Object> {
}
