// Stand-in for the platform's equipment id listener: looks up the equipment typed in and hands its values on.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

/**
 * On a new equipment id, finds the equipment and passes its type and tare weight (all null for an unknown id) to
 * populateAdditionalFields.
 */
public class EquipmentIdListener extends AbstractCarinaFormValueListener {

    /**
     * @param inCreateIfMissing unused: no equipment is created here
     * @param inShowWarnings    unused: nothing is shown
     */
    public EquipmentIdListener(boolean inCreateIfMissing, boolean inShowWarnings) {
    }

    @Override
    protected void safeValueChanged(FormValueEvent inEvent) {
        Object equipmentId = ((IFormWidget) inEvent.getSource()).getValue();
        Equipment equipment = equipmentId == null ? null : Equipment.findEquipment(equipmentId.toString());
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(ArgoRefField.EQ_EQUIP_TYPE);
        fields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
        ValueObject values = QueryUtils.retrieveValueObjectForEntity(UlcRequestContextFactory.currentUlcRequestContext(),
                "Equipment", equipment == null ? null : equipment.getPrimaryKey(), fields);
        populateAdditionalFields(values != null ? values : new ValueObject("Equipment"));
    }

    protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
    }
}
