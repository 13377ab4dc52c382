// Stand-in for the platform's variform store: the forms and tables that the modules' registration files define.
package com.talbero.framework.presentation.variforms;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.metafields.FieldUsageImp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * The variforms of the files named VARIFORMS_RESOURCES on the class path, read once. An entry "id.name=value" sets a
 * property of the variform id: "entity" (the entity it works on), "fields" (its fields in order, each "fieldId",
 * "fieldId:kind" or "fieldId:kind:argument", kinds as FieldUsageImp names them), "api" (the API name it posts to),
 * "ulc" (the class of a table's back-office screen and its constructor's arguments, separated by blanks), "actions"
 * (the registered user actions a table offers); a web screen's pieces (see VariformScreens): "controller", "submit",
 * "manager", "commands", "forms", "deleteForm", "inspector", "panes".
 */
public final class VariformDefinitions {

    private VariformDefinitions(Properties inEntries) {
        _entries = inEntries;
    }

    public static synchronized VariformDefinitions get() {
        if (_instance == null) {
            Properties entries = new Properties();
            for (String resource : VARIFORMS_RESOURCES) {
                try {
                    Enumeration<URL> files = VariformDefinitions.class.getClassLoader().getResources(resource);
                    while (files.hasMoreElements()) {
                        try (InputStream in = files.nextElement().openStream()) {
                            entries.load(in);
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + resource, e);
                }
            }
            _instance = new VariformDefinitions(entries);
        }
        return _instance;
    }

    /**
     * @return a property of the variform; null where none is set
     */
    public String getProperty(String inVariformId, String inName) {
        String value = _entries.getProperty(inVariformId + "." + inName);
        return value == null ? null : value.trim();
    }

    /**
     * @return the form or table of this id, with its entity and fields; null where the id is not defined
     */
    public Form findForm(String inVariformId) {
        if (getProperty(inVariformId, "entity") == null && getProperty(inVariformId, "fields") == null) {
            return null;
        }
        List<MetafieldId> fields = new ArrayList<>();
        for (FieldUsageImp usage : getFieldUsages(inVariformId)) {
            fields.add(usage.getMetafieldId());
        }
        Form form = new Form(inVariformId, fields);
        String entity = getProperty(inVariformId, "entity");
        form.setEntityId(entity == null ? null : new EntityId(entity));
        return form;
    }

    /**
     * @return the fields of the variform in order, with the widget each is shown with
     */
    public List<FieldUsageImp> getFieldUsages(String inVariformId) {
        List<FieldUsageImp> usages = new ArrayList<>();
        String fields = getProperty(inVariformId, "fields");
        if (fields != null) {
            for (String field : fields.split(",")) {
                String[] parts = field.trim().split(":", 3);
                usages.add(new FieldUsageImp(MetafieldId.valueOf(parts[0]), parts.length > 1 ? parts[1] : "text",
                        parts.length > 2 ? parts[2] : null));
            }
        }
        return usages;
    }

    /** The class-path names of the variform files: the host's own, then the modules'. */
    public static final String[] VARIFORMS_RESOURCES = {"host-variforms.properties", "rail-variforms.properties"};
    private final Properties _entries;
    private static VariformDefinitions _instance;
}
