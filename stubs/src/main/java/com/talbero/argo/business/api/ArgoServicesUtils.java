// Stand-in for the platform's services helpers.
package com.talbero.argo.business.api;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.ValueObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Value objects for holds and permissions.
 */
public class ArgoServicesUtils {

    private ArgoServicesUtils() {
    }

    /**
     * @return one value object for each impediment: a value object as it is, an entity as its name and key
     */
    public static List createVosForImpediments(Collection inImpediments) {
        List<ValueObject> vos = new ArrayList<>();
        if (inImpediments != null) {
            for (Object impediment : inImpediments) {
                if (impediment instanceof ValueObject) {
                    vos.add((ValueObject) impediment);
                } else if (impediment instanceof Entity) {
                    Entity entity = (Entity) impediment;
                    vos.add(new ValueObject(entity.getEntityName(), entity.getPrimaryKey()));
                }
            }
        }
        return vos;
    }
}
