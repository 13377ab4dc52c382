// Stand-in for the platform's organization entity: a company that business units belong to.
package com.talbero.security.business.organization;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/**
 * An organization, by its id.
 */
public class Organization extends HibernatingEntity {

    /**
     * @return the organization of the id, created with the name and notes where there is none
     */
    public static Organization findOrCreateOrganization(String inId, String inName, String inNotes) {
        Organization org = (Organization) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("Organization").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("orgId"), inId)));
        if (org == null) {
            org = new Organization();
            org.setOrgId(inId);
            org.setOrgName(inName);
            org.setOrgNotes(inNotes);
            HibernateApi.getInstance().save(org);
        }
        return org;
    }

    @Override
    public Serializable getPrimaryKey() {
        return orgGkey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String inOrgId) {
        orgId = inOrgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String inOrgName) {
        orgName = inOrgName;
    }

    public void setOrgNotes(String inOrgNotes) {
        orgNotes = inOrgNotes;
    }

    private Long orgGkey;
    private String orgId;
    private String orgName;
    private String orgNotes;
}
