// Stand-in for the platform's extension response status: how the run of a customer extension ended.
package com.talbero.extension.handler;

/**
 * The outcome of an extension handler's invoke.
 */
public enum ExtensionResponseStatus {

    /** The extension ran to its end. */
    OK,
    /** The extension ran and failed. */
    FAILED,
    /** No extension of the name is installed. */
    NO_EXTENSION,
    /** The extension is installed but switched off. */
    EXTENSION_DISABLED
}
