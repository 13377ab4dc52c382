// Stand-in for the platform's variform command: opens the screen a variform id defines, with the attributes it was given.
package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.VariformScreens;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the screen of a variform id. Its attributes reach the screen: "source" (the keys it works on), "parent" (the
 * command or window it was opened from), "entityname" (the entity of the keys), and any set by the caller. Nothing
 * renders: the command is kept among the open windows, and the web screen its definition names (form controller,
 * table manager or inspector) is opened (VariformScreens).
 */
public class VariformUiCommand implements ICommand, IEntityCommand, IAttributeHolder {

    public VariformUiCommand(String inVariformId) {
        _variformId = inVariformId;
    }

    public String getVariformId() {
        return _variformId;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public void setSource(List inSource) {
        setAttribute(SOURCE, inSource);
    }

    public void setParent(Object inParent) {
        setAttribute(PARENT, inParent);
    }

    /**
     * Opens the screen for the entities of these keys.
     */
    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        setAttribute(ENTITY_NAME, inEntityName);
        setSource(inPrimaryKeys == null ? null : Arrays.asList(inPrimaryKeys));
        execute();
    }

    @Override
    public void execute() {
        Windows.open(this);
        VariformScreens.open(this);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public List getSource() {
        return (List) getAttribute(SOURCE);
    }

    /**
     * Sets the controller of the form the command opens, in place of the one its definition names.
     */
    public void setController(Object inController) {
        setAttribute("controller", inController);
    }

    @Override
    public String toString() {
        return "VariformUiCommand[" + _variformId + "]" + _attributes;
    }

    private static final String SOURCE = "source";
    private static final String PARENT = "parent";
    private static final String ENTITY_NAME = "entityname";
    private final String _variformId;
    private final Map<String, Object> _attributes = new HashMap<>();
}
