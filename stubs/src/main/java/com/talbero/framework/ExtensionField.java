// Stand-in for the platform's extension field ids.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of the code extensions.
 */
public class ExtensionField {

    public static final MetafieldId EXT_NAME = MetafieldIdFactory.valueOf("extName");
}
