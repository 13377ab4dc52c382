// Stand-in for the platform's submit listener: hears that a form's create or update succeeded.
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.IFormController;

/**
 * Hears successful submits.
 */
public interface ISubmitFormListener {

    void createSuccessful(IFormController inSource, BizResponse inResponse);

    void updateSuccessful(IFormController inSource, BizResponse inResponse);
}
