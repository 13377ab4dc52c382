// Stand-in for the platform's installed extension: a piece of customer code found by name.
package com.talbero.extension.invocation.dynamiccode;

/**
 * An installed customer extension.
 */
public interface IExtension {

    String getExtensionName();

    /**
     * @return the extension's callback object, which implements the extension interface its handler runs
     */
    Object getExtensionInstance();
}
