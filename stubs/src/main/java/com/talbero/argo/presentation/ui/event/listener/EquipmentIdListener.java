// Stand-in for the platform's equipment id listener: on an equipment id entered, hands the equipment's values on.
package com.talbero.argo.presentation.ui.event.listener;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.ValueHolder;

/**
 * Hears an equipment id widget: the values of the equipment of the id entered (its type and tare; none for an unknown
 * id) go to populateAdditionalFields.
 */
public abstract class EquipmentIdListener extends AbstractCarinaFormValueListener {

    /**
     * @param inCreateIfMissing whether an unknown id makes an equipment (not done here)
     * @param inRequireExisting whether an unknown id is refused (not done here)
     */
    public EquipmentIdListener(boolean inCreateIfMissing, boolean inRequireExisting) {
    }

    @Override
    protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        Object id = ((ICarinaWidget) inEvent.getSource()).getValue();
        Equipment equipment = id == null ? null : Equipment.findEquipment(String.valueOf(id));
        ValueObject values = new ValueObject("Equipment", equipment == null ? null : equipment.getEqGkey());
        if (equipment != null) {
            for (MetafieldId field : new MetafieldId[]{ArgoRefField.EQ_ID_FULL, ArgoRefField.EQ_EQUIP_TYPE,
                    ArgoRefField.EQ_TARE_WEIGHT_KG}) {
                values.setFieldValue(field, QueryUtils.readValue(equipment, field));
            }
        }
        populateAdditionalFields(values);
    }

    public abstract void populateAdditionalFields(ValueHolder inEquipmentValues);
}
