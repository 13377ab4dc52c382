// Stand-in for the platform's core extension response: the status of one run of a core extension handler.
package com.talbero.argo.extension.handlers;

import com.talbero.extension.handler.ExtensionResponse;

/**
 * The outcome of a run of a core extension handler.
 */
public class ArgoExtensionResponse extends ExtensionResponse {
}
