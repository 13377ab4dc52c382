// Stand-in for the platform's mobile menu bar item: a built-in command (SEND, BACK, COMMIT ...) or a custom button.
package com.talbero.framework.mobile.components.menubar;

import com.talbero.framework.metafields.MetafieldId;

/**
 * An item of a mobile page's menu bar. A built-in item is known by its command id; a custom item by its button's field
 * id, and pressing it runs the program's custom action.
 */
public class MenuBarValueObject {

    private MenuBarValueObject(String inId) {
        _id = inId;
        _label = inId;
    }

    /**
     * @return the item of a built-in command
     */
    public static MenuBarValueObject createMenuBarValueObject(String inCommandId) {
        return new MenuBarValueObject(inCommandId);
    }

    /**
     * @return an item for a custom button, with its shortcut key and icon
     */
    public static MenuBarValueObject createCustomMenuBarValueObject(MetafieldId inButtonId, String inShortcutKey,
                                                                    boolean inShowIcon, String inIconPath) {
        return new MenuBarValueObject(inButtonId.getFieldId());
    }

    public String getId() {
        return _id;
    }

    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    @Override
    public String toString() {
        return _id.equals(_label) ? _id : _id + "(" + _label + ")";
    }

    private final String _id;
    private String _label;
}
