// Stand-in for the platform's SNX entity importer: reads one element of an SNX document into entities.
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Set;

/**
 * The importer of one kind of element (see SnxService). Attribute texts are turned into values by the value
 * resolvers of their type (SnxService.getPropertyResolverRegistry); an empty attribute counts as absent; a null element
 * has no attributes. A property's type is the class of the entity's field.
 */
public abstract class AbstractSnxEntityImporter {

    public abstract void parseElement(Element inElement) throws BizViolation;

    /**
     * Notes which element is being imported (its name and the value of the identifying attribute), for messages.
     */
    protected void recordIdentifier(Element inElement, String inAttributeName) {
        _identifier = inElement.getName() + " " + inAttributeName + "=" + text(inElement, inAttributeName);
    }

    /**
     * @return the element being imported, as recordIdentifier noted it; null before
     */
    public String getIdentifier() {
        return _identifier;
    }

    protected String getRequiredAttributeStringValue(Element inElement, String inAttributeName) throws BizViolation {
        return requiredText(inElement, inAttributeName);
    }

    protected String getOptionalAttributeString(Element inElement, String inAttributeName, String inDefault) {
        String text = text(inElement, inAttributeName);
        return text == null ? inDefault : text;
    }

    protected Long getRequiredAttributeLongValue(Element inElement, String inAttributeName) throws BizViolation {
        return (Long) resolve(inAttributeName, requiredText(inElement, inAttributeName), Long.class);
    }

    protected Object getRequiredAttributeValue(Element inElement, String inAttributeName, Class inType) throws BizViolation {
        return resolve(inAttributeName, requiredText(inElement, inAttributeName), inType);
    }

    protected Object getOptionalAttributeValue(Element inElement, String inAttributeName, Class inType, Object inDefault)
            throws BizViolation {
        String text = text(inElement, inAttributeName);
        return text == null ? inDefault : resolve(inAttributeName, text, inType);
    }

    /**
     * Sets the field from the attribute where the element has it, as a value of the field's class.
     */
    protected void setOptionalProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                       MetafieldId inFieldId) throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, fieldClass(inEntity, inFieldId));
    }

    /**
     * Sets the field from the attribute where the element has it, as a value of the type.
     */
    protected void setOptionalProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                       MetafieldId inFieldId, Class inType) throws BizViolation {
        String text = text(inElement, inAttributeName);
        if (text != null) {
            inEntity.setFieldValue(inFieldId, resolve(inAttributeName, text, inType));
        }
    }

    protected void setRequiredProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                       MetafieldId inFieldId) throws BizViolation {
        inEntity.setFieldValue(inFieldId, resolve(inAttributeName, requiredText(inElement, inAttributeName),
                fieldClass(inEntity, inFieldId)));
    }

    protected void setOptionalStringProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                             MetafieldId inFieldId) throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, String.class);
    }

    protected void setOptionalLongProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                           MetafieldId inFieldId) throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Long.class);
    }

    protected void setOptionalDoubleProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                             MetafieldId inFieldId) throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Double.class);
    }

    protected void setOptionalBooleanProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity,
                                              MetafieldId inFieldId) throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Boolean.class);
    }

    /**
     * Reads the custom dynamic flex fields of the element. This host holds no dynamic flex fields: there is nothing to
     * read.
     */
    protected void parseCustomDynamicFlexFields(HibernatingEntity inEntity, Element inElement) {
    }

    /**
     * Reads the flags (holds and permissions) of the element. This host holds no flags: there is nothing to read.
     */
    protected void parseFlagsElement(Element inElement, HibernatingEntity inEntity) {
    }

    /**
     * @return true where the element's update-mode is "replace": its list of children is the whole list
     */
    protected boolean updateModeIsReplace(Element inElement) {
        return REPLACE.equalsIgnoreCase(text(inElement, UPDATE_MODE));
    }

    /**
     * Removes (and deletes) the members of the set that are not among the referenced ones.
     */
    protected void replace(Set inKeepFrom, Set inReferenced) {
        if (inKeepFrom == null) {
            return;
        }
        for (Object member : new ArrayList<Object>(inKeepFrom)) {
            if (inReferenced == null || !inReferenced.contains(member)) {
                inKeepFrom.remove(member);
                if (member instanceof Entity) {
                    HibernateApi.getInstance().delete(member);
                }
            }
        }
    }

    protected Element getOptionalChildElement(Element inElement, String inName) {
        return inElement.getChild(inName, inElement.getNamespace());
    }

    protected BizViolation genericViolation(String inText) {
        return BizViolation.create(GENERIC, null, inText, _identifier);
    }

    public static BizViolation invalidValue(String inPropertyName, String inPropertyValue) {
        return BizViolation.create(INVALID_VALUE, null, inPropertyName, inPropertyValue);
    }

    public static BizViolation badReference(String inPropertyName, String inPropertyValue) {
        return BizViolation.create(BAD_REFERENCE, null, inPropertyName, inPropertyValue);
    }

    private Object resolve(String inAttributeName, String inText, Class inType) throws BizViolation {
        if (inType == null) {
            throw genericViolation("no field for attribute " + inAttributeName);
        }
        IPropertyResolver resolver = SnxService.getPropertyResolverRegistry().get(inType);
        if (resolver == null) {
            throw BizViolation.create(NO_RESOLVER, null, inAttributeName, inType.getSimpleName());
        }
        return resolver.resolve(inAttributeName, inText);
    }

    private String requiredText(Element inElement, String inAttributeName) throws BizViolation {
        String text = text(inElement, inAttributeName);
        if (text == null) {
            throw BizViolation.create(REQUIRED_ATTRIBUTE, null, inAttributeName,
                    inElement == null ? null : inElement.getName(), _identifier);
        }
        return text;
    }

    private static String text(Element inElement, String inAttributeName) {
        if (inElement == null) {
            return null;
        }
        String text = inElement.getAttributeValue(inAttributeName);
        if (text == null) {
            text = inElement.getAttributeValue(inAttributeName, inElement.getNamespace());
        }
        return text == null || text.isEmpty() ? null : text;
    }

    private static Class fieldClass(HibernatingEntity inEntity, MetafieldId inFieldId) {
        return HiberCache.getFieldClass(inEntity.getClass(), inFieldId.getFieldId());
    }

    private String _identifier;
    public static final PropertyKey REQUIRED_ATTRIBUTE = PropertyKeyFactory.valueOf("SNX__REQUIRED_ATTRIBUTE");
    public static final PropertyKey INVALID_VALUE = PropertyKeyFactory.valueOf("SNX__INVALID_VALUE");
    public static final PropertyKey BAD_REFERENCE = PropertyKeyFactory.valueOf("SNX__BAD_REFERENCE");
    public static final PropertyKey NO_RESOLVER = PropertyKeyFactory.valueOf("SNX__NO_RESOLVER");
    public static final PropertyKey GENERIC = PropertyKeyFactory.valueOf("SNX__GENERIC");
    private static final String UPDATE_MODE = "update-mode";
    private static final String REPLACE = "replace";
}
