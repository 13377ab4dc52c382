// Stand-in for the platform's list-of-values style: how an entry's label is made from the fields of its row.
package com.talbero.framework.presentation.lovs;

/**
 * How the entries of a list of values are labelled.
 */
public enum Style {
    /** The first field. */
    STYLE_DEFAULT,
    /** The first field only. */
    LABEL_ONLY,
    /** The first field, then the second in parentheses. */
    LABEL1_PAREN_LABEL2
}
