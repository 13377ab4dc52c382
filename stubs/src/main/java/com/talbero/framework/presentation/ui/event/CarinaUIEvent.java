// Stand-in for the platform's UI event: something that happened on a screen, with its source.
package com.talbero.framework.presentation.ui.event;

/**
 * An event of a screen.
 */
public class CarinaUIEvent {

    public CarinaUIEvent(Object inSource) {
        _source = inSource;
    }

    public Object getSource() {
        return _source;
    }

    private final Object _source;
}
