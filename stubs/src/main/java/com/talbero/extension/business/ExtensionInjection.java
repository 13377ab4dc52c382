// Stand-in for the platform's extension trigger entity: an extension injected on the changes of an entity, at a scope.
package com.talbero.extension.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/**
 * Triggers an extension on the changes of the entity of a name (e.g. "CarrierVisit"), for the users of a scope.
 */
public class ExtensionInjection extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return extinjGkey;
    }

    /**
     * @return the trigger of the extension on the entity, with the scope given; saved, made where there is none
     */
    public static ExtensionInjection findOrCreate(Extension inExtension, String inEntityName, ScopeCoordinates inScope) {
        ExtensionInjection injection = null;
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("ExtensionInjection"))) {
            ExtensionInjection candidate = (ExtensionInjection) found;
            if (candidate.extinjExtension == inExtension && inEntityName.equals(candidate.extinjEntityName)) {
                injection = candidate;
            }
        }
        if (injection == null) {
            injection = new ExtensionInjection();
            injection.extinjExtension = inExtension;
            injection.extinjEntityName = inEntityName;
        }
        injection.extinjScope = inScope;
        HibernateApi.getInstance().save(injection);
        return injection;
    }

    private Long extinjGkey;
    private Extension extinjExtension;
    private String extinjEntityName;
    private ScopeCoordinates extinjScope;
}
