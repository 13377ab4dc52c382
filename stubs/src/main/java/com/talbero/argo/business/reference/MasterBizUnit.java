// Stand-in for the platform's master business unit: a business unit of an organization in one role.
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.security.business.organization.Organization;

/**
 * A business unit of an organization; it takes the organization's name.
 */
public class MasterBizUnit extends ScopedBizUnit {

    /**
     * @return the business unit of the id and role, created for the organization where there is none
     */
    public static ScopedBizUnit findOrCreateBizUnit(String inId, BizRoleEnum inRole, Organization inOrganization) {
        ScopedBizUnit unit = findScopedBizUnit(inId, inRole);
        if (unit == null) {
            MasterBizUnit created = new MasterBizUnit();
            created.setBzuId(inId);
            created.setBzuName(inOrganization == null ? inId : inOrganization.getOrgName());
            created.setBzuRole(inRole);
            HibernateApi.getInstance().save(created);
            unit = created;
        }
        return unit;
    }
}
