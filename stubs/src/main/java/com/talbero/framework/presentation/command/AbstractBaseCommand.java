// Stand-in for the platform's UI command: a command fired on selected keys, with the attributes of where it was fired.
package com.talbero.framework.presentation.command;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A command. Fired on keys (execute(entity, keys)), its "source" attribute holds the keys and "entityname" their entity;
 * the platform also sets "parent" (the command of the screen it was fired from) and "controller" (that screen).
 */
public abstract class AbstractBaseCommand implements IBaseCommand, IEntityCommand, IAttributeHolder {

    /**
     * @return the command of this bean name, else of this class name
     */
    public static AbstractBaseCommand create(String inCommand) {
        if (PortalApplicationContext.getContext().containsBean(inCommand)) {
            return (AbstractBaseCommand) PortalApplicationContext.getBean(inCommand);
        }
        try {
            return (AbstractBaseCommand) Class.forName(inCommand).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no command " + inCommand, e);
        }
    }

    /**
     * Fires the command on the keys, as the platform does.
     *
     * @return what the command returned
     */
    public Object run(String inEntityName, Serializable[] inPrimaryKeys) {
        execute(inEntityName, inPrimaryKeys);
        return _result;
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        setAttribute("entityname", inEntityName);
        setAttribute("source", inPrimaryKeys == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(inPrimaryKeys)));
        _result = execute(_attributes);
    }

    @Override
    public Object execute(Map<String, Object> inAttributes) {
        return null;
    }

    /**
     * @return the keys the command was fired on
     */
    public Serializable[] getSourceAsArray() {
        List source = (List) getAttribute("source");
        return source == null ? new Serializable[0] : (Serializable[]) source.toArray(new Serializable[0]);
    }

    /**
     * @return how many keys the command takes: 1 one, 2 one or more
     */
    public int getPrimaryKeySupport() {
        return 1;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    private final Map<String, Object> _attributes = new HashMap<>();
    private Object _result;
}
