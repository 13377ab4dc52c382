// Stand-in for the platform's security role entity: a named set of privileges that users are given.
package com.talbero.argo.business.security;

import com.talbero.argo.business.model.Operator;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.security.authorization.IPrivilege;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A role, known by its name, of an operator: the ids of the privileges it grants.
 */
public class ArgoSecRole extends HibernatingEntity {

    /**
     * @return the role of the name, created (saved) where there is none
     */
    public static ArgoSecRole findOrCreateSecRole(String inRoleName) {
        ArgoSecRole role = (ArgoSecRole) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("ArgoSecRole").addDqPredicate(PredicateFactory.eq(ROLE_SEC_NAME, inRoleName)));
        if (role == null) {
            role = new ArgoSecRole();
            role.setRoleSecName(inRoleName);
            HibernateApi.getInstance().save(role);
        }
        return role;
    }

    @Override
    public Serializable getPrimaryKey() {
        return getRoleGkey();
    }

    /**
     * Grants the privilege with the role.
     */
    public void addPrivilege(IPrivilege inPrivilege) {
        rolePrivilegeIds.add(inPrivilege.getPrivilegeId());
    }

    public Long getRoleGkey() {
        return roleGkey;
    }

    public void setRoleGkey(Long inRoleGkey) {
        roleGkey = inRoleGkey;
    }

    public String getRoleSecName() {
        return roleSecName;
    }

    public void setRoleSecName(String inRoleSecName) {
        roleSecName = inRoleSecName;
    }

    public void setRoleDescription(String inRoleDescription) {
        roleDescription = inRoleDescription;
    }

    public void setRoleCreator(String inRoleCreator) {
        roleCreator = inRoleCreator;
    }

    public void setArgroleOperator(Operator inArgroleOperator) {
        argroleOperator = inArgroleOperator;
    }

    private Long roleGkey;
    private String roleSecName;
    private String roleDescription;
    private String roleCreator;
    private Operator argroleOperator;
    private final Set<String> rolePrivilegeIds = new HashSet<>();

    private static final MetafieldId ROLE_SEC_NAME = MetafieldIdFactory.valueOf("roleSecName");
}
