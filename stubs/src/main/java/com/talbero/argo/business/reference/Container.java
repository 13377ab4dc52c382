// Stand-in for the platform's container entity: equipment that carries goods.
package com.talbero.argo.business.reference;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.EquipmentState;
import org.apache.log4j.Logger;

/**
 * A container, known by its full id, of an equipment type named by its ISO code.
 */
public class Container extends Equipment {

    /**
     * @return the container with the full id; null where there is none (or the equipment of the id is no container)
     */
    public static Container findContainer(String inCtrId) {
        Equipment equipment = findEquipment(inCtrId);
        return equipment instanceof Container ? (Container) equipment : null;
    }

    /**
     * @return the container with the full id, created where there is none with the equipment type of the ISO code (an
     * unknown code makes a new type of that id; its first character gives the length: 2 for 20 ft, 4 for 40 ft). The
     * type of an existing container is left as it is. The data source is where the request comes from; it is not kept.
     *
     * @throws BizViolation where no id is given
     */
    public static Container findOrCreateContainer(String inCtrId, String inIsoCode, DataSourceEnum inDataSource)
            throws BizViolation {
        if (inCtrId == null || inCtrId.trim().isEmpty()) {
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
        }
        Container container = findContainer(inCtrId);
        if (container == null) {
            container = new Container();
            container.setEqIdFull(inCtrId);
            container.setEqEquipType(EquipType.findOrCreateEquipType(inIsoCode));
            HibernateApi.getInstance().save(container);
            LOGGER.debug("created container " + inCtrId + " (" + inIsoCode + ") from " + inDataSource);
        }
        return container;
    }

    /**
     * @return the container with the full id, created as above with no equipment type where there is none
     */
    public static Container findOrCreateContainer(String inCtrId, DataSourceEnum inDataSource) throws BizViolation {
        return findOrCreateContainer(inCtrId, null, inDataSource);
    }

    /**
     * @return the container's operator (of its equipment state), or null
     */
    public ScopedBizUnit getEquipmentOperator() {
        EquipmentState state = EquipmentState.findEquipmentState(this);
        return state == null ? null : state.getEqsEqOperator();
    }

    /**
     * @return true: the stand-in keeps no source of a tare weight that would lock it
     */
    public boolean isTareWeightUpdateAllowed() {
        return true;
    }

    /**
     * Sets the reefer type of the EDI code; an empty code leaves it as it is.
     */
    public void setReeferTypeFromEdiCode(String inRfrTypeCode) {
        if (inRfrTypeCode != null && !inRfrTypeCode.trim().isEmpty()) {
            setEqRfrType(inRfrTypeCode.trim());
        }
    }

    private static final Logger LOGGER = Logger.getLogger(Container.class);
}
