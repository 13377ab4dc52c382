// Stand-in for the platform's SNX service: imports SNX documents and exports entities to SNX through the importers,
// exporters and value resolvers that the modules register.
package com.talbero.argo.business.snx;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * SNX import and export. The registration files (REGISTRY_RESOURCE) name, as "importer.&lt;element&gt;", the importer
 * of each element; as "exporter.&lt;entity&gt;", the exporter of each entity (an AbstractSnxXmlExporter); as
 * "report-exporter.&lt;entity&gt;", a reflecting exporter of the entity; and, as "resolver-providers" (comma
 * separated), the providers of value resolvers. The platform's own resolvers turn texts into strings, numbers, booleans
 * (Y/N, true/false), dates (SnxValues), life-cycle states and carrier visit phases (by key), and facilities, carrier
 * services and itineraries (by id).
 */
public class SnxService {

    private SnxService() {
    }

    /**
     * Imports the document: each child element of the root (or the root itself where it is no "snx" element) with the
     * importer of its name, in the thread's user context.
     *
     * @return the messages of the import: the violations of the elements that failed
     */
    public static MessageCollector importSnx(String inXml) {
        try {
            return importSnx(new SAXBuilder().build(new StringReader(inXml)));
        } catch (JDOMException | IOException e) {
            MessageCollector collector = new MessageCollector();
            collector.registerExceptions(e);
            return collector;
        }
    }

    public static MessageCollector importSnx(Document inDocument) {
        MessageCollector collector = new MessageCollector();
        Element root = inDocument.getRootElement();
        List<Element> elements = new ArrayList<>();
        if (SNX.equals(root.getName())) {
            for (Object child : root.getChildren()) {
                elements.add((Element) child);
            }
        } else {
            elements.add(root);
        }
        for (Element element : elements) {
            String importerClass = registry().getProperty(IMPORTER + element.getName());
            if (importerClass == null) {
                collector.appendMessage(BizViolation.create(NO_IMPORTER, null, element.getName()));
                continue;
            }
            AbstractSnxEntityImporter importer = (AbstractSnxEntityImporter) instantiate(importerClass);
            try {
                importer.parseElement(element);
            } catch (BizViolation violation) {
                collector.appendMessage(violation);
            } catch (RuntimeException e) {
                collector.registerExceptions(e);
            }
        }
        HibernateApi.getInstance().flush();
        return collector;
    }

    /**
     * @return an "snx" element holding the elements of the entities of the keys, written by the entity's exporter
     */
    public static Element exportSnx(String inEntityName, Serializable... inPrimaryKeys) {
        AbstractSnxXmlExporter exporter = (AbstractSnxXmlExporter) instantiate(requiredEntry(EXPORTER + inEntityName));
        Element snx = new Element(SNX);
        for (Element element : exporter.exportEntities(inPrimaryKeys)) {
            snx.addContent(element);
        }
        return snx;
    }

    /**
     * @return the element of the entity of the key, written by the entity's reflecting (report) exporter
     */
    public static Element exportSnxReport(String inEntityName, Serializable inPrimaryKey) {
        return ((AbstractReflectingHydratingXmlExporter) instantiate(requiredEntry(REPORT_EXPORTER + inEntityName)))
                .exportEntity(inPrimaryKey);
    }

    /**
     * @return the value resolvers: the platform's and those of the registered providers
     */
    public static synchronized IPropertyResolverRegistry getPropertyResolverRegistry() {
        if (_resolvers == null) {
            Registry resolvers = new Registry();
            registerPlatformResolvers(resolvers);
            for (String provider : registry().getProperty(RESOLVER_PROVIDERS, "").split(",")) {
                if (!provider.trim().isEmpty()) {
                    ((AbstractPropertyResolverProvider) instantiate(provider.trim())).register(resolvers);
                }
            }
            _resolvers = resolvers;
        }
        return _resolvers;
    }

    private static void registerPlatformResolvers(IPropertyResolverRegistry inRegistry) {
        inRegistry.put(String.class, (name, value) -> value);
        inRegistry.put(Long.class, (name, value) -> {
            try {
                return Long.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw AbstractSnxEntityImporter.invalidValue(name, value);
            }
        });
        inRegistry.put(Integer.class, (name, value) -> {
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw AbstractSnxEntityImporter.invalidValue(name, value);
            }
        });
        inRegistry.put(Double.class, (name, value) -> {
            try {
                return Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw AbstractSnxEntityImporter.invalidValue(name, value);
            }
        });
        inRegistry.put(Boolean.class, (name, value) -> {
            if (SnxValues.YES.equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
                return Boolean.TRUE;
            }
            if (SnxValues.NO.equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                return Boolean.FALSE;
            }
            throw AbstractSnxEntityImporter.invalidValue(name, value);
        });
        inRegistry.put(Date.class, (name, value) -> {
            Date date = SnxValues.parseDate(value);
            if (date == null) {
                throw AbstractSnxEntityImporter.invalidValue(name, value);
            }
            return date;
        });
        inRegistry.put(LifeCycleStateEnum.class, (name, value) -> {
            LifeCycleStateEnum state = LifeCycleStateEnum.getEnum(value);
            if (state == null) {
                throw AbstractSnxEntityImporter.invalidValue(name, value);
            }
            return state;
        });
        inRegistry.put(CarrierVisitPhaseEnum.class, (name, value) -> {
            CarrierVisitPhaseEnum phase = CarrierVisitPhaseEnum.getEnum(value);
            if (phase == null) {
                throw AbstractSnxEntityImporter.invalidValue(name, value);
            }
            return phase;
        });
        inRegistry.put(Facility.class, (name, value) -> byId("Facility", "fcyId", name, value));
        inRegistry.put(CarrierService.class, (name, value) -> byId("CarrierService", "srvcId", name, value));
        inRegistry.put(CarrierItinerary.class, (name, value) -> byId("CarrierItinerary", "itinId", name, value));
    }

    private static Object byId(String inEntityName, String inIdField, String inName, String inValue) throws BizViolation {
        Object found = HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery(inEntityName)
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inIdField), inValue)));
        if (found == null) {
            throw AbstractSnxEntityImporter.badReference(inName, inValue);
        }
        return found;
    }

    private static String requiredEntry(String inKey) {
        String value = registry().getProperty(inKey);
        if (value == null) {
            throw new IllegalArgumentException("no " + inKey + " in " + REGISTRY_RESOURCE);
        }
        return value;
    }

    /**
     * @return a new object of the class, made through its no-argument constructor, even a protected one
     */
    private static Object instantiate(String inClassName) {
        try {
            Constructor constructor = Class.forName(inClassName).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + inClassName, e);
        }
    }

    private static synchronized Properties registry() {
        if (_registry == null) {
            Properties registry = new Properties();
            try {
                Enumeration<URL> files = SnxService.class.getClassLoader().getResources(REGISTRY_RESOURCE);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        registry.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + REGISTRY_RESOURCE, e);
            }
            _registry = registry;
        }
        return _registry;
    }

    /**
     * Resolvers by type; a type without one uses its nearest superclass's.
     */
    private static final class Registry implements IPropertyResolverRegistry {

        @Override
        public void put(Class inType, IPropertyResolver inResolver) {
            _resolvers.put(inType, inResolver);
        }

        @Override
        public IPropertyResolver get(Class inType) {
            for (Class c = inType; c != null; c = c.getSuperclass()) {
                IPropertyResolver resolver = _resolvers.get(c);
                if (resolver != null) {
                    return resolver;
                }
            }
            return null;
        }

        private final Map<Class, IPropertyResolver> _resolvers = new HashMap<>();
    }

    public static final String REGISTRY_RESOURCE = "rail-snx.properties";
    private static final String SNX = "snx";
    private static final String IMPORTER = "importer.";
    private static final String EXPORTER = "exporter.";
    private static final String REPORT_EXPORTER = "report-exporter.";
    private static final String RESOLVER_PROVIDERS = "resolver-providers";
    private static final PropertyKey NO_IMPORTER = PropertyKeyFactory.valueOf("SNX__NO_IMPORTER");
    private static Properties _registry;
    private static IPropertyResolverRegistry _resolvers;
}
