// Stand-in for the platform's framework form field ids.
package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Form field ids of the framework screens.
 */
public class FrameworkGuiMetafield {

    public static final MetafieldId MOBILE_BUTTON_BACK = MetafieldIdFactory.valueOf("mobileButtonBack");
    public static final MetafieldId MOBILE_BUTTON_SEND = MetafieldIdFactory.valueOf("mobileButtonSend");
}
