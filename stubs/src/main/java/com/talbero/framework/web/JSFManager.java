// Stand-in for the platform's web page manager bean: the lists of values of web and hand-held pages.
package com.talbero.framework.web;

import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Collection;
import java.util.Collections;

/**
 * Fetches the lists of values of web pages.
 */
public class JSFManager {

    /**
     * @return the entries of the list of this key for the field; empty where the key is unknown
     */
    public Collection<LovValue> getLovValues(WebRequestContext inContext, String inLovKey, String inMetafieldId) {
        Lov lov = LovFactory.getInstance().fetchLov(LovKeyFactory.valueOf(inLovKey), inContext);
        return lov == null ? Collections.<LovValue>emptyList() : lov.getCollection(inContext, null);
    }
}
