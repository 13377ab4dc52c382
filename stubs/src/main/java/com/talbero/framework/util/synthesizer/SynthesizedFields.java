// Stand-in for the platform's synthesized-field definitions: reads the modules' definition files and computes a
// synthesized field of an entity through its synthesizer.
package com.talbero.framework.util.synthesizer;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.FieldPaths;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The synthesized fields of the definition files (DEFINITIONS_RESOURCE): for a field id F, "F.synthesizer" names the
 * synthesizer class and "F.depends" the ids of the fields it depends on, comma separated. The synthesizer gets the
 * values of those fields of the entity (an entity value as its primary key), as the platform reads them from a row.
 */
public class SynthesizedFields {

    private SynthesizedFields() {
    }

    /**
     * @return the value of the synthesized field of the entity
     * @throws IllegalArgumentException where the field is no synthesized field
     */
    public static Object getFieldValue(Object inEntity, MetafieldId inFieldId) {
        String synthesizerClass = definitions().getProperty(inFieldId.getFieldId() + SYNTHESIZER);
        if (synthesizerClass == null) {
            throw new IllegalArgumentException("no synthesized field " + inFieldId);
        }
        MetafieldIdList dependents = new MetafieldIdList();
        Map<MetafieldId, Object> values = new HashMap<>();
        for (String id : definitions().getProperty(inFieldId.getFieldId() + DEPENDS, "").split(",")) {
            if (!id.trim().isEmpty()) {
                MetafieldId dependent = MetafieldIdFactory.valueOf(id.trim());
                Object value = FieldPaths.read(inEntity, dependent);
                dependents.add(dependent);
                values.put(dependent, value instanceof Entity ? ((Entity) value).getPrimaryKey() : value);
            }
        }
        return synthesizer(synthesizerClass).synthesizeFieldValue(inFieldId, dependents, values::get);
    }

    private static synchronized AbstractFieldSynthesizer synthesizer(String inClassName) {
        return SYNTHESIZERS.computeIfAbsent(inClassName, name -> {
            try {
                return (AbstractFieldSynthesizer) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make synthesizer " + name, e);
            }
        });
    }

    private static synchronized Properties definitions() {
        if (_definitions == null) {
            Properties definitions = new Properties();
            try {
                Enumeration<URL> files = SynthesizedFields.class.getClassLoader().getResources(DEFINITIONS_RESOURCE);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        definitions.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DEFINITIONS_RESOURCE, e);
            }
            _definitions = definitions;
        }
        return _definitions;
    }

    public static final String DEFINITIONS_RESOURCE = "rail-synthesized-fields.properties";
    private static final String SYNTHESIZER = ".synthesizer";
    private static final String DEPENDS = ".depends";
    private static final Map<String, AbstractFieldSynthesizer> SYNTHESIZERS = new HashMap<>();
    private static Properties _definitions;
}
