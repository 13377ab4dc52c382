// Stand-in for the platform's planning-system message interceptor: a customer extension that may change XPS messages.
package com.talbero.external.argo;

import com.talbero.community.bento.BentoNode;

/**
 * Sees (and may change) each request to and each response from the planning system.
 */
public interface EXpsMsgInterceptor {

    void postProcessXpsRequest(BentoNode inRequest);

    void preProcessXpsResponse(BentoNode inResponse);
}
