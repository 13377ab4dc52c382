// Stand-in for the platform's extension handler base: finds a customer extension and runs it through the subclass.
package com.talbero.extension.handler.business;

import com.talbero.extension.handler.ExtensionContext;
import com.talbero.extension.handler.ExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.invocation.dynamiccode.IExtension;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an extension: the subclass finds it (getCodeExtension) and calls it (safeInvoke). No customer extension is
 * installed in this host, so a lookup by name finds none and the response says NO_EXTENSION, which callers take as
 * "run the built-in behaviour".
 *
 * @param <C> the context type
 * @param <E> the extension interface the subclass calls
 * @param <R> the response type
 */
public abstract class AbstractExtensionHandler<C extends ExtensionContext, E, R extends ExtensionResponse> {

    /**
     * @return the response, whose status tells whether an extension ran
     */
    @SuppressWarnings("unchecked")
    public R invoke(C inContext) {
        R response = createExtensionResponse();
        IExtension extension = getCodeExtension(inContext, response);
        if (extension == null) {
            if (response.getStatus() == null) {
                response.setStatus(ExtensionResponseStatus.NO_EXTENSION);
            }
            return response;
        }
        try {
            safeInvoke(inContext, (E) extension.getExtensionInstance(), response);
        } catch (RuntimeException e) {
            LOGGER.error("extension " + extension.getExtensionName() + " failed: " + e);
            response.setStatus(ExtensionResponseStatus.FAILED);
        }
        return response;
    }

    /**
     * Calls the extension.
     */
    protected abstract void safeInvoke(C inContext, E inExtension, R inResponse);

    /**
     * @return the extension to run; null where none
     */
    @Nullable
    protected abstract IExtension getCodeExtension(C inContext, R inResponse);

    @NotNull
    protected abstract R createExtensionResponse();

    /**
     * Finds the installed extension of this name. None is installed here: the response gets NO_EXTENSION.
     *
     * @return null
     */
    @Nullable
    protected IExtension findExtensionByName(C inContext, String inExtensionName, R inResponse) {
        LOGGER.debug("no extension named " + inExtensionName + " is installed");
        inResponse.setStatus(ExtensionResponseStatus.NO_EXTENSION);
        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(AbstractExtensionHandler.class);
}
