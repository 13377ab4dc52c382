// Stand-in for the platform's back-office screen builder: makes the screens that the navigation and variform files name.
package com.talbero.framework.ulc.server.application;

import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.table.DefaultVariformTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Builds screens from their registration: a navigation node (files NAVIGATION_RESOURCE: "nodeId=class arguments...")
 * and a table variform ("id.ulc=class arguments..."). The class is made with the constructor taking that many
 * strings ("null" passing null). Opening a node shows a table, or runs a command.
 */
public final class UlcScreens {

    private UlcScreens() {
    }

    /**
     * Opens the screen of the navigation node.
     *
     * @return the table controller shown or the command run
     */
    public static Object openNode(NavigationId inNodeId) {
        String spec = getNavigation().getProperty(inNodeId.getId());
        if (spec == null) {
            throw new IllegalArgumentException("no navigation node " + inNodeId);
        }
        Object screen = create(spec);
        if (screen instanceof DefaultVariformTableViewController) {
            ((DefaultVariformTableViewController) screen).show();
        } else {
            ((ICommand) screen).execute();
        }
        return screen;
    }

    /**
     * Shows the table variform for the entity of the key.
     */
    public static ITableViewController openTable(String inTableVariformId, Serializable inParentKey) {
        ITableViewController table = createTable(inTableVariformId);
        table.setParentKey(inParentKey);
        ((DefaultVariformTableViewController) table).show();
        return table;
    }

    /**
     * @return the controller of the table variform: the registered class, else the default table controller
     */
    public static ITableViewController createTable(String inTableVariformId) {
        String spec = VariformDefinitions.get().getProperty(inTableVariformId, "ulc");
        return spec == null ? new DefaultVariformTableViewController(inTableVariformId, null)
                : (ITableViewController) create(spec);
    }

    private static Object create(String inSpec) {
        String[] parts = inSpec.trim().split("\\s+");
        Object[] args = Arrays.stream(parts, 1, parts.length).map(a -> "null".equals(a) ? null : a).toArray();
        try {
            for (Constructor constructor : Class.forName(parts[0]).getConstructors()) {
                if (constructor.getParameterCount() == args.length
                        && Arrays.stream(constructor.getParameterTypes()).allMatch(String.class::equals)) {
                    return constructor.newInstance(args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + inSpec, e);
        }
        throw new IllegalStateException("no constructor of " + args.length + " strings: " + inSpec);
    }

    private static synchronized Properties getNavigation() {
        if (_navigation == null) {
            Properties nodes = new Properties();
            try {
                Enumeration<URL> files = UlcScreens.class.getClassLoader().getResources(NAVIGATION_RESOURCE);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        nodes.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + NAVIGATION_RESOURCE, e);
            }
            _navigation = nodes;
        }
        return _navigation;
    }

    /** The class-path name of the modules' navigation files. */
    public static final String NAVIGATION_RESOURCE = "rail-navigation.properties";
    private static Properties _navigation;
}
