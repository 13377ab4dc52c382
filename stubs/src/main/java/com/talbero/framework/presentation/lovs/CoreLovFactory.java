// Stand-in for the platform's core list-of-values factory: the lists the platform itself defines.
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.MobileDefinitions;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.util.AtomizedEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the core lists of values. "argoLov.equipType" and "argoLov.acryEquipType" list the equipment types (value: gkey,
 * label: type id), "argoLov.empty" nothing; other keys are the lists of the registration files.
 */
public class CoreLovFactory implements LovFactory {

    /**
     * @return the list of this key; null where none is known
     */
    @Override
    public Lov fetchLov(LovKey inKey, RequestContext inContext) {
        String key = inKey.getKey();
        if (EMPTY.equals(key)) {
            return new Lov(key, ArrayList::new);
        }
        if (EQUIP_TYPES.equals(key) || ACCESSORY_TYPES.equals(key)) {
            return new Lov(key, () -> entityValues("EquipType", MetafieldId.PRIMARY_KEY, MetafieldId.valueOf("eqtypId")));
        }
        MobileDefinitions.LovDef definition = MobileDefinitions.get().getLov(key);
        if (definition == null) {
            return null;
        }
        return new Lov(key, () -> values(definition));
    }

    private static List<LovValue> values(MobileDefinitions.LovDef inDefinition) {
        List<LovValue> values = new ArrayList<>();
        if (inDefinition.getEnum() != null) {
            try {
                Class enumClass = Class.forName(inDefinition.getEnum());
                for (Object atom : (List) enumClass.getMethod("getEnumList").invoke(null)) {
                    String atomKey = ((AtomizedEnum) atom).getKey();
                    values.add(new LovValue(atomKey, atomKey));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no enumeration " + inDefinition.getEnum(), e);
            }
        } else if (inDefinition.getEntity() != null) {
            values.addAll(entityValues(inDefinition.getEntity(), MetafieldId.valueOf(inDefinition.getValueField()),
                    MetafieldId.valueOf(inDefinition.getLabelField())));
        }
        for (String[] listed : inDefinition.getValues()) {
            values.add(new LovValue(listed[0], listed[1]));
        }
        return values;
    }

    private static List<LovValue> entityValues(String inEntityName, MetafieldId inValueField, MetafieldId inLabelField) {
        List<LovValue> values = new ArrayList<>();
        for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName))) {
            Object value = MetafieldId.PRIMARY_KEY.equals(inValueField) ? ((HibernatingEntity) entity).getPrimaryKey()
                    : FieldPaths.read(entity, inValueField);
            Object label = FieldPaths.read(entity, inLabelField);
            values.add(new LovValue(String.valueOf(value), label == null ? null : String.valueOf(label)));
        }
        return values;
    }

    private static final String EMPTY = "argoLov.empty";
    private static final String EQUIP_TYPES = "argoLov.equipType";
    private static final String ACCESSORY_TYPES = "argoLov.acryEquipType";
}
