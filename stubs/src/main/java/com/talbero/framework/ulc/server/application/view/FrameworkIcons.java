// Stand-in for the platform's icon set.
package com.talbero.framework.ulc.server.application.view;

import com.ulcjava.base.application.util.ULCIcon;

/**
 * The platform's icons.
 */
public enum FrameworkIcons {

    INSPECT_16x16_NORMAL("/images/inspect16x16.png");

    FrameworkIcons(String inPath) {
        _path = inPath;
    }

    public ULCIcon getIcon() {
        return IconFactory.getIcon(_path);
    }

    private final String _path;
}
