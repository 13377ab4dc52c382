// Stand-in for the platform's table action description: the name and label of a table's action.
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.util.internationalization.PropertyKey;

/**
 * How an action shows on a table.
 */
public class TableActionDescription {

    public String getName() {
        return _name;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public PropertyKey getText() {
        return _text;
    }

    public void setText(PropertyKey inText) {
        _text = inText;
    }

    private String _name;
    private PropertyKey _text;
}
