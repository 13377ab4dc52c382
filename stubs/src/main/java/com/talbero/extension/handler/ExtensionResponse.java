// Stand-in for the platform's extension response: the status of one run of an extension handler.
package com.talbero.extension.handler;

/**
 * The outcome of an extension handler's invoke.
 */
public class ExtensionResponse {

    /**
     * @return the status; null until the handler set one
     */
    public ExtensionResponseStatus getStatus() {
        return _status;
    }

    public void setStatus(ExtensionResponseStatus inStatus) {
        _status = inStatus;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _status + "]";
    }

    private ExtensionResponseStatus _status;
}
