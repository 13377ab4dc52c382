// Stand-in for the platform's form value event: a widget's value changed.
package com.talbero.framework.ulc.server.application.view.form.widget.event;

import java.util.EventObject;

/**
 * The change of a widget's value; the source is the widget.
 */
public class FormValueEvent extends EventObject {

    public FormValueEvent(Object inSource) {
        super(inSource);
    }
}
