// Stand-in for the platform's handler of the custom inventory correction validator ("customInventoryCorrectionValidatorHandler").
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the validator extension named in the context. No customer extension is installed in this host, so the
 * response says NO_EXTENSION (the caller then runs its built-in rules) and the rail position is not declared valid.
 * The answer of the last invoke is kept on the handler, so one handler serves one request at a time.
 */
public class CustomInventoryCorrectionValidatorHandler
        extends AbstractExtensionHandler<ArgoExtensionContext, Object, ArgoExtensionResponse>
        implements ICustomInventoryCorrectionValidatorHandler {

    @Override
    public ArgoExtensionResponse invoke(ArgoExtensionContext inContext) {
        _railPositionValid = false;
        return super.invoke(inContext);
    }

    @Override
    public boolean isRailPositionValid() {
        return _railPositionValid;
    }

    /**
     * Not reached: no validator extension can be installed in this host, so no validation contract is known to call.
     */
    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, Object inExtension, ArgoExtensionResponse inResponse) {
        inResponse.setStatus(ExtensionResponseStatus.FAILED);
    }

    @Nullable
    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        return findExtensionByName(inContext, inContext.getClassName(), inResponse);
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

    private boolean _railPositionValid;
}
