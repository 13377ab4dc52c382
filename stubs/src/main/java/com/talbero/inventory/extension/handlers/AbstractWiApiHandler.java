// Stand-in for the platform's base of the work-instruction API handlers: runs an installed extension or the built-in API.
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plans through the extension "WiApi" where one is installed, else (none is installed in this host) through the
 * built-in work-instruction API set on the handler. The response is OK with the planned work instruction, or FAILED
 * where planning threw (bad input); without a built-in API it keeps the status NO_EXTENSION.
 *
 * @param <C> the request's context
 */
public abstract class AbstractWiApiHandler<C extends WiApiExtensionContext>
        extends AbstractExtensionHandler<C, EWiApi, WiApiExtensionResponse> {

    @Override
    public WiApiExtensionResponse invoke(C inContext) {
        WiApiExtensionResponse response = super.invoke(inContext);
        boolean noExtensionRan = ExtensionResponseStatus.NO_EXTENSION.equals(response.getStatus())
                || ExtensionResponseStatus.EXTENSION_DISABLED.equals(response.getStatus());
        if (noExtensionRan && _builtInWiApi != null) {
            safeInvoke(inContext, _builtInWiApi, response);
        }
        return response;
    }

    /**
     * The work-instruction API run when no extension is installed.
     */
    public void setBuiltInWiApi(EWiApi inBuiltInWiApi) {
        _builtInWiApi = inBuiltInWiApi;
    }

    @Override
    protected void safeInvoke(C inContext, EWiApi inApi, WiApiExtensionResponse inResponse) {
        try {
            inResponse.setWi(plan(inApi, inContext));
            inResponse.setStatus(ExtensionResponseStatus.OK);
        } catch (RuntimeException e) {
            LOGGER.info("work-instruction plan refused: " + e.getMessage());
            inResponse.setWi(null);
            inResponse.setStatus(ExtensionResponseStatus.FAILED);
        }
    }

    @Nullable
    @Override
    protected IExtension getCodeExtension(C inContext, WiApiExtensionResponse inResponse) {
        return findExtensionByName(inContext, inContext.getClassName(), inResponse);
    }

    @NotNull
    @Override
    protected WiApiExtensionResponse createExtensionResponse() {
        return new WiApiExtensionResponse();
    }

    /**
     * @return the work instruction the API plans for the request
     */
    protected abstract WorkInstruction plan(EWiApi inApi, C inContext);

    private EWiApi _builtInWiApi;
    private static final Logger LOGGER = Logger.getLogger(AbstractWiApiHandler.class);
}
