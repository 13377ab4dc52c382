// Stand-in for the platform's mobile configuration store: the programs, forms and lists of values that modules register.
package com.talbero.framework.mobile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mobile definitions of the registration files named MOBILE_RESOURCE on the class path, read once:
 * {@code <program>} (bean, layout bean, pages with their forms and next page), {@code <form>} (fields; a table form's
 * fields are its columns) and {@code <lov>} (values listed, an enumeration's keys, or an entity's field values).
 */
public final class MobileDefinitions {

    private MobileDefinitions() {
    }

    public static synchronized MobileDefinitions get() {
        if (_instance == null) {
            MobileDefinitions definitions = new MobileDefinitions();
            try {
                Enumeration<URL> files = MobileDefinitions.class.getClassLoader().getResources(MOBILE_RESOURCE);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        definitions.read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + MOBILE_RESOURCE, e);
            }
            _instance = definitions;
        }
        return _instance;
    }

    public ProgramDef getProgram(String inProgramId) {
        return _programs.get(inProgramId);
    }

    public FormDef getForm(String inFormId) {
        return _forms.get(inFormId);
    }

    public LovDef getLov(String inLovKey) {
        return _lovs.get(inLovKey);
    }

    /**
     * @return the first field of this id in any form; null where none
     */
    public FieldDef findField(String inFieldId) {
        for (FormDef form : _forms.values()) {
            FieldDef field = form.getField(inFieldId);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private void read(Document inDocument) {
        NodeList programs = inDocument.getElementsByTagName("program");
        for (int i = 0; i < programs.getLength(); i++) {
            Element e = (Element) programs.item(i);
            ProgramDef program = new ProgramDef(e.getAttribute("id"), attr(e, "layout"));
            NodeList pages = e.getElementsByTagName("page");
            for (int j = 0; j < pages.getLength(); j++) {
                Element p = (Element) pages.item(j);
                program._pages.put(p.getAttribute("id"), new PageDef(p.getAttribute("id"), p.getAttribute("forms"), attr(p, "next")));
            }
            _programs.put(program._id, program);
        }
        NodeList forms = inDocument.getElementsByTagName("form");
        for (int i = 0; i < forms.getLength(); i++) {
            Element e = (Element) forms.item(i);
            FormDef form = new FormDef(e.getAttribute("id"), "true".equals(e.getAttribute("table")), attr(e, "page"));
            NodeList fields = e.getElementsByTagName("field");
            for (int j = 0; j < fields.getLength(); j++) {
                Element f = (Element) fields.item(j);
                String type = attr(f, "type");
                form._fields.add(new FieldDef(f.getAttribute("id"), type == null ? "text" : type, attr(f, "lov"),
                        attr(f, "page"), attr(f, "forms")));
            }
            _forms.put(form._id, form);
        }
        NodeList lovs = inDocument.getElementsByTagName("lov");
        for (int i = 0; i < lovs.getLength(); i++) {
            Element e = (Element) lovs.item(i);
            LovDef lov = new LovDef(e.getAttribute("key"), attr(e, "enum"), attr(e, "entity"), attr(e, "value"), attr(e, "label"));
            NodeList values = e.getElementsByTagName("value");
            for (int j = 0; j < values.getLength(); j++) {
                Element v = (Element) values.item(j);
                lov._values.add(new String[]{v.getAttribute("value"), v.getAttribute("label")});
            }
            _lovs.put(lov._key, lov);
        }
    }

    private static String attr(Element inElement, String inName) {
        return inElement.hasAttribute(inName) ? inElement.getAttribute(inName) : null;
    }

    /**
     * @return the trimmed ids of a comma-separated list
     */
    public static List<String> split(String inIds) {
        List<String> ids = new ArrayList<>();
        if (inIds != null) {
            for (String id : inIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /**
     * A mobile program: its bean, layout bean and pages.
     */
    public static final class ProgramDef {
        private ProgramDef(String inId, String inLayoutBean) {
            _id = inId;
            _layoutBean = inLayoutBean;
        }

        public String getId() {
            return _id;
        }

        public String getLayoutBean() {
            return _layoutBean;
        }

        public Map<String, PageDef> getPages() {
            return Collections.unmodifiableMap(_pages);
        }

        public String getFirstPageId() {
            return _pages.keySet().iterator().next();
        }

        private final String _id;
        private final String _layoutBean;
        private final Map<String, PageDef> _pages = new LinkedHashMap<>();
    }

    /**
     * A page: the forms it shows at first and the page that SEND leads to.
     */
    public static final class PageDef {
        private PageDef(String inId, String inForms, String inNext) {
            _id = inId;
            _forms = inForms;
            _next = inNext;
        }

        public String getId() {
            return _id;
        }

        public String getForms() {
            return _forms;
        }

        public String getNext() {
            return _next;
        }

        private final String _id;
        private final String _forms;
        private final String _next;
    }

    /**
     * A form: its fields, whether it is a table, and for a table the page a chosen row leads to.
     */
    public static final class FormDef {
        private FormDef(String inId, boolean inTable, String inPage) {
            _id = inId;
            _table = inTable;
            _page = inPage;
        }

        public String getId() {
            return _id;
        }

        public boolean isTable() {
            return _table;
        }

        public String getPage() {
            return _page;
        }

        public List<FieldDef> getFields() {
            return Collections.unmodifiableList(_fields);
        }

        public FieldDef getField(String inFieldId) {
            for (FieldDef field : _fields) {
                if (field.getId().equals(inFieldId)) {
                    return field;
                }
            }
            return null;
        }

        private final String _id;
        private final boolean _table;
        private final String _page;
        private final List<FieldDef> _fields = new ArrayList<>();
    }

    /**
     * A field: its id and type (text, checkbox, lov, button, label); a list field's list; the page and forms a button
     * leads to.
     */
    public static final class FieldDef {
        private FieldDef(String inId, String inType, String inLov, String inPage, String inForms) {
            _id = inId;
            _type = inType;
            _lov = inLov;
            _page = inPage;
            _forms = inForms;
        }

        public String getId() {
            return _id;
        }

        public String getType() {
            return _type;
        }

        public String getLov() {
            return _lov;
        }

        public String getPage() {
            return _page;
        }

        public String getForms() {
            return _forms;
        }

        private final String _id;
        private final String _type;
        private final String _lov;
        private final String _page;
        private final String _forms;
    }

    /**
     * A list of values: listed values, the keys of an enumeration class, or one field (value) and another (label) of the
     * entities of a name.
     */
    public static final class LovDef {
        private LovDef(String inKey, String inEnum, String inEntity, String inValueField, String inLabelField) {
            _key = inKey;
            _enum = inEnum;
            _entity = inEntity;
            _valueField = inValueField;
            _labelField = inLabelField;
        }

        public String getKey() {
            return _key;
        }

        public String getEnum() {
            return _enum;
        }

        public String getEntity() {
            return _entity;
        }

        public String getValueField() {
            return _valueField;
        }

        public String getLabelField() {
            return _labelField;
        }

        public List<String[]> getValues() {
            return Collections.unmodifiableList(_values);
        }

        private final String _key;
        private final String _enum;
        private final String _entity;
        private final String _valueField;
        private final String _labelField;
        private final List<String[]> _values = new ArrayList<>();
    }

    /** The class-path name of the modules' mobile registration files. */
    public static final String MOBILE_RESOURCE = "rail-mobile.xml";
    private static MobileDefinitions _instance;
    private final Map<String, ProgramDef> _programs = new LinkedHashMap<>();
    private final Map<String, FormDef> _forms = new LinkedHashMap<>();
    private final Map<String, LovDef> _lovs = new LinkedHashMap<>();
}
