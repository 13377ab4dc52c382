// Stand-in for the platform's display mode: how a form shows a field.
package com.talbero.framework.presentation.util;

/**
 * How a field shows.
 */
public enum DisplayMode {
    /** Shown, not editable. */
    VIEW_ONLY,
    /** Not shown. */
    HIDDEN
}
