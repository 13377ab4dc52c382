// Stand-in for the platform's web screen opener: opens the form, table or inspector a variform definition names.
package com.talbero.framework.presentation;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.inspector.CarinaInspectorController;
import com.talbero.framework.presentation.ui.inspector.Inspector;
import com.talbero.framework.presentation.ui.table.TableController;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens web screens. A variform's definition names its screen: "inspector" (the inspector controller class) with
 * "panes" (the variform ids it may show), "manager" (a table's UI manager class and its constructor's arguments), or
 * "controller" / "submit" (a form's controller class, its submit command class). Each screen gets the attributes of
 * the command that opens it (its source as a list of its own) with "parent" that command.
 */
public class VariformScreens {

    private VariformScreens() {
    }

    /**
     * @return the screen opened: a FormController, TableController or Inspector; null where the variform names no web
     * screen, or its form refused to open
     */
    public static Object open(VariformUiCommand inCommand) {
        String id = inCommand.getVariformId();
        VariformDefinitions definitions = VariformDefinitions.get();
        if (definitions.getProperty(id, "inspector") != null) {
            return inspect(inCommand);
        }
        if (definitions.getProperty(id, "manager") != null) {
            return showTable(inCommand);
        }
        if (inCommand.getAttribute("controller") instanceof FormController
                || definitions.getProperty(id, "controller") != null || definitions.getProperty(id, "submit") != null) {
            return openForm(inCommand);
        }
        return null;
    }

    private static FormController openForm(VariformUiCommand inCommand) {
        Object given = inCommand.getAttribute("controller");
        String controllerClass = VariformDefinitions.get().getProperty(inCommand.getVariformId(), "controller");
        FormController form = given instanceof FormController ? (FormController) given
                : (FormController) instantiate(controllerClass == null ? FormController.class.getName() : controllerClass);
        Map<String, Object> attributes = attributesOf(inCommand);
        attributes.remove("controller");
        return form.open(inCommand.getVariformId(), attributes) ? form : null;
    }

    private static TableController showTable(VariformUiCommand inCommand) {
        DefaultSharedUiTableManager manager = (DefaultSharedUiTableManager)
                instantiate(VariformDefinitions.get().getProperty(inCommand.getVariformId(), "manager"));
        TableController table = new TableController(inCommand.getVariformId(), manager, inCommand);
        manager.show(table, attributesOf(inCommand));
        Windows.open(table);
        return table;
    }

    private static Inspector inspect(VariformUiCommand inCommand) {
        String id = inCommand.getVariformId();
        VariformDefinitions definitions = VariformDefinitions.get();
        CarinaInspectorController controller = (CarinaInspectorController)
                instantiate(definitions.getProperty(id, "inspector"));
        controller.getAttributes().putAll(attributesOf(inCommand));
        inCommand.setAttribute("controller", controller);
        Inspector inspector = new Inspector(id, controller);
        String panes = definitions.getProperty(id, "panes");
        for (String pane : panes == null ? new String[0] : panes.split(",")) {
            pane = pane.trim();
            if (controller.shouldInspectionBeAdded(pane)) {
                VariformUiCommand paneCommand = new VariformUiCommand(pane);
                paneCommand.getAttributes().putAll(attributesOf(inCommand));
                paneCommand.setAttribute("parent", inCommand);
                Windows.open(paneCommand);
                Object screen = open(paneCommand);
                inspector.addPane(pane, screen == null ? paneCommand : screen);
            }
        }
        Windows.open(inspector);
        return inspector;
    }

    /**
     * @return the command's attributes, its source as a list of the screen's own, and "parent" the command
     */
    private static Map<String, Object> attributesOf(VariformUiCommand inCommand) {
        Map<String, Object> attributes = new HashMap<>(inCommand.getAttributes());
        List source = inCommand.getSource();
        if (source != null) {
            attributes.put("source", new ArrayList<>(source));
        }
        attributes.put("parent", inCommand);
        return attributes;
    }

    /**
     * @return an instance of the class named first, made with the string arguments that follow it
     */
    private static Object instantiate(String inClassAndArguments) {
        String[] parts = inClassAndArguments.trim().split("\\s+");
        try {
            Class screenClass = Class.forName(parts[0]);
            if (parts.length == 1) {
                return screenClass.getConstructor().newInstance();
            }
            Class[] types = new Class[parts.length - 1];
            java.util.Arrays.fill(types, String.class);
            return screenClass.getConstructor(types).newInstance((Object[]) java.util.Arrays.copyOfRange(parts, 1, parts.length));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + inClassAndArguments, e);
        }
    }
}
