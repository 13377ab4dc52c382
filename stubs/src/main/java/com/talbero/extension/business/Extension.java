// Stand-in for the platform's code extension entity: a customer's uploaded code, by name, in the entity store.
package com.talbero.extension.business;

import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/**
 * An uploaded extension: its name, language, extension type, code and scope; enabled once uploaded. This host runs
 * no uploaded code: an extension runs only where its callback is installed by name (AbstractExtensionHandler).
 */
public class Extension extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return extGkey;
    }

    /**
     * Uploads the code as the extension of the name: the stored one of the name gets the language, type, code and
     * scope given, else a new enabled one is saved.
     *
     * @return the extension
     */
    public static Extension createOrUpdate(String inName, ExtensionLanguageEnum inLanguage, String inTypeId,
                                           byte[] inContents, ScopeCoordinates inScope) {
        Extension extension = (Extension) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("Extension").addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_NAME, inName)));
        if (extension == null) {
            extension = new Extension();
            extension.extName = inName;
            extension.extEnabled = Boolean.TRUE;
        }
        extension.extLanguage = inLanguage;
        extension.extType = inTypeId;
        extension.extContents = inContents;
        extension.extScope = inScope;
        HibernateApi.getInstance().save(extension);
        return extension;
    }

    public String getExtName() {
        return extName;
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(extEnabled);
    }

    private Long extGkey;
    private String extName;
    private ExtensionLanguageEnum extLanguage;
    private String extType;
    private byte[] extContents;
    private ScopeCoordinates extScope;
    private Boolean extEnabled;
}
