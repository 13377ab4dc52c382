// Stand-in for the UI toolkit's icon: names the image it shows.
package com.ulcjava.base.application.util;

/**
 * An image.
 */
public class ULCIcon {

    public ULCIcon(String inPath) {
        _path = inPath;
    }

    public String getPath() {
        return _path;
    }

    @Override
    public String toString() {
        return _path;
    }

    private final String _path;
}
