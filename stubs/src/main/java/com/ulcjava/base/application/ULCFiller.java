// Stand-in for the UI toolkit's filler: empty space of a size.
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Dimension;

/**
 * Empty space.
 */
public class ULCFiller extends ULCComponent {

    public ULCFiller(int inWidth, int inHeight) {
        setPreferredSize(new Dimension(inWidth, inHeight));
    }
}
