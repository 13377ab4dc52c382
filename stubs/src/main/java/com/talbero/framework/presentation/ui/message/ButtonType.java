// Stand-in for the platform's dialog button type: a button the user answers a dialog with.
package com.talbero.framework.presentation.ui.message;

/**
 * A dialog button.
 */
public enum ButtonType {
    YES,
    NO
}
