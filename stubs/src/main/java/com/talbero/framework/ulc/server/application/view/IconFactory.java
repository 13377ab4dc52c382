// Stand-in for the platform's icon factory: the icon of an image path.
package com.talbero.framework.ulc.server.application.view;

import com.ulcjava.base.application.util.ULCIcon;

/**
 * Makes icons.
 */
public class IconFactory {

    private IconFactory() {
    }

    public static ULCIcon getIcon(String inPath) {
        return new ULCIcon(inPath);
    }
}
