// Stand-in for the platform's import delivery order entity: a line's order to deliver import units.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * An import delivery order of a line, known by its id, and the units assigned to it.
 */
public class ImportDeliveryOrder extends HibernatingEntity {

    /**
     * @return the line's order of the id, created (and saved) where there is none
     */
    public static ImportDeliveryOrder findOrCreate(ScopedBizUnit inLine, String inIdoId) {
        ImportDeliveryOrder ido = (ImportDeliveryOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("ImportDeliveryOrder")
                        .addDqPredicate(PredicateFactory.eq(IDO_ID, inIdoId))
                        .addDqPredicate(PredicateFactory.eq(IDO_LINE, inLine.getPrimaryKey())));
        if (ido == null) {
            ido = new ImportDeliveryOrder();
            ido.idoId = inIdoId;
            ido.idoLine = inLine;
            HibernateApi.getInstance().save(ido);
        }
        return ido;
    }

    /**
     * @return the order of the key, or null
     */
    public static ImportDeliveryOrder hydrate(Serializable inIdoGkey) {
        return (ImportDeliveryOrder) HibernateApi.getInstance().get(ImportDeliveryOrder.class, inIdoGkey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return getIdoGkey();
    }

    public Long getIdoGkey() {
        return idoGkey;
    }

    public String getIdoId() {
        return idoId;
    }

    public ScopedBizUnit getIdoLine() {
        return idoLine;
    }

    /**
     * @return the units assigned to the order
     */
    public Set<Unit> getIdoUnits() {
        return idoUnits;
    }

    private Long idoGkey;
    private String idoId;
    private ScopedBizUnit idoLine;
    private Set<Unit> idoUnits = new HashSet<>();

    private static final MetafieldId IDO_ID = MetafieldIdFactory.valueOf("idoId");
    private static final MetafieldId IDO_LINE = MetafieldIdFactory.valueOf("idoLine");
}
