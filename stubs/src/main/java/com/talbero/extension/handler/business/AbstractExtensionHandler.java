// Stand-in for the platform's extension handler base: finds a customer extension and runs it through the subclass.
package com.talbero.extension.handler.business;

import com.talbero.extension.handler.ExtensionContext;
import com.talbero.extension.handler.ExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.invocation.dynamiccode.IExtension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an extension: the subclass finds it (getCodeExtension) and calls it (safeInvoke). No customer extension is
 * installed in this host unless one is installed by name (installExtension); a lookup by name that finds none gives
 * the response NO_EXTENSION, which callers take as "run the built-in behaviour".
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
     * Finds the installed extension of this name; where none is, the response gets NO_EXTENSION.
     *
     * @return the extension, or null
     */
    @Nullable
    protected IExtension findExtensionByName(C inContext, String inExtensionName, R inResponse) {
        Object instance = inExtensionName == null ? null : INSTALLED.get(inExtensionName);
        if (instance == null) {
            LOGGER.debug("no extension named " + inExtensionName + " is installed");
            inResponse.setStatus(ExtensionResponseStatus.NO_EXTENSION);
            return null;
        }
        return new IExtension() {
            @Override
            public String getExtensionName() {
                return inExtensionName;
            }

            @Override
            public Object getExtensionInstance() {
                return instance;
            }
        };
    }

    /**
     * Installs customer code as the extension of this name, as the platform's extension upload does; null removes it.
     */
    public static void installExtension(String inExtensionName, @Nullable Object inExtensionInstance) {
        if (inExtensionInstance == null) {
            INSTALLED.remove(inExtensionName);
        } else {
            INSTALLED.put(inExtensionName, inExtensionInstance);
        }
    }

    private static final Map<String, Object> INSTALLED = new ConcurrentHashMap<>();

    private static final Logger LOGGER = Logger.getLogger(AbstractExtensionHandler.class);
}
