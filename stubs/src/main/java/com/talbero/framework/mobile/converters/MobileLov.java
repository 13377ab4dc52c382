// Stand-in for the platform's mobile list-of-values entry: what a hand-held client sends for a value picked from a list.
package com.talbero.framework.mobile.converters;

import java.io.Serializable;

/**
 * A picked list entry: its key (gkey) and its label.
 */
public class MobileLov implements Serializable {

    public MobileLov(String inGkey, String inLabel) {
        _gkey = inGkey;
        _label = inLabel;
    }

    public String getGkey() {
        return _gkey;
    }

    public String getLabel() {
        return _label;
    }

    /**
     * @return the label without surrounding blanks; null where there is no label
     */
    public String getTrimmedLabel() {
        return _label == null ? null : _label.trim();
    }

    @Override
    public String toString() {
        return _label;
    }

    private final String _gkey;
    private final String _label;
}
