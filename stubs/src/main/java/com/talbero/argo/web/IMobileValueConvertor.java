// Stand-in for the platform's mobile value converter: turns a stored value into what a mobile form shows.
package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.web.context.WebRequestContext;

/**
 * Converts values for mobile forms.
 */
public interface IMobileValueConvertor {

    Object convertValue(WebRequestContext inContext, MetafieldId inFieldId, Object inValue);
}
