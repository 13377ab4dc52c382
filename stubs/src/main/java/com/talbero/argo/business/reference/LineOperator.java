// Stand-in for the platform's line operator entity: a shipping line, a business unit in role LINEOP.
package com.talbero.argo.business.reference;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

/**
 * A line operator. The one of id UNK stands for an operator not known.
 */
public class LineOperator extends ScopedBizUnit {

    public LineOperator() {
        setBzuRole(BizRoleEnum.LINEOP);
    }

    /**
     * @return the line operator of the id, created where there is none
     */
    public static LineOperator findOrCreateLineOperator(String inLineId) {
        DomainQuery dq = QueryUtils.createDomainQuery("LineOperator")
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ID, inLineId))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.LINEOP));
        LineOperator line = (LineOperator) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (line == null) {
            line = new LineOperator();
            line.setBzuId(inLineId);
            line.setBzuName(inLineId);
            HibernateApi.getInstance().save(line);
        }
        return line;
    }

    /**
     * @return the line operator that stands for an operator not known, created where there is none
     */
    public static LineOperator getUnknownLineOperator() {
        return findOrCreateLineOperator(UNKNOWN_LINE_ID);
    }

    /**
     * @return true where the unit is the line operator standing for an operator not known
     */
    public static boolean isUnknownLineOperator(ScopedBizUnit inBizUnit) {
        return inBizUnit != null && BizRoleEnum.LINEOP.equals(inBizUnit.getBzuRole()) && UNKNOWN_LINE_ID.equals(inBizUnit.getBzuId());
    }

    /**
     * @return the unit as a line operator; null where it is none
     */
    public static LineOperator resolveLineOprFromScopedBizUnit(ScopedBizUnit inBizUnit) {
        return inBizUnit instanceof LineOperator ? (LineOperator) inBizUnit : null;
    }

    /**
     * @return true where the line's units get PIN numbers
     */
    public Boolean getLineopUsePinNbr() {
        return lineopUsePinNbr;
    }

    public void setLineopUsePinNbr(Boolean inLineopUsePinNbr) {
        lineopUsePinNbr = inLineopUsePinNbr;
    }

    private Boolean lineopUsePinNbr = Boolean.FALSE;

    private static final String UNKNOWN_LINE_ID = "UNK";
}
