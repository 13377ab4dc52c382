// Stand-in for the platform's user entity: a user who logs in with a password and holds roles.
package com.talbero.argo.business.security;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A user, known by its login id, with its password and roles.
 */
public class ArgoUser extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getUserGkey();
    }

    public Long getUserGkey() {
        return userGkey;
    }

    public void setUserGkey(Long inUserGkey) {
        userGkey = inUserGkey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String inUserId) {
        userId = inUserId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String inUserPassword) {
        userPassword = inUserPassword;
    }

    /**
     * @return the roles the user holds
     */
    public Set<ArgoSecRole> getUserRoles() {
        return userRoles;
    }

    private Long userGkey;
    private String userId;
    private String userPassword;
    private final Set<ArgoSecRole> userRoles = new HashSet<>();
}
