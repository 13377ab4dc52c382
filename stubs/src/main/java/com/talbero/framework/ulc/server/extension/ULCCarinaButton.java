// Stand-in for the platform's button: a toolkit button.
package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCButton;

/**
 * The platform's button.
 */
public class ULCCarinaButton extends ULCButton {
}
