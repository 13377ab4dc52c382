// Stand-in for the platform's default submit listener: closes the form once its create or update succeeded.
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;

/**
 * Closes the form after a successful submit.
 */
public class DefaultCreateAndUpdateListener implements ISubmitFormListener {

    @Override
    public void createSuccessful(IFormController inSource, BizResponse inResponse) {
        close(inSource);
    }

    @Override
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
        close(inSource);
    }

    private static void close(IFormController inSource) {
        if (inSource instanceof FormController) {
            ((FormController) inSource).close();
        }
    }
}
