// Stand-in for the platform's form provider: finds registered forms by id.
package com.talbero.framework.presentation.variforms.providers;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.MobileDefinitions;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.Form;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the forms of the modules' registration files.
 */
public class FormProvider {

    public static FormProvider getInstance() {
        return INSTANCE;
    }

    /**
     * @return the registered form of this id; null where none
     */
    public Form findForm(RequestContext inContext, String inFormId, FormProvider inProvider) {
        MobileDefinitions.FormDef definition = MobileDefinitions.get().getForm(inFormId);
        if (definition == null) {
            return null;
        }
        List<MetafieldId> fields = new ArrayList<>();
        for (MobileDefinitions.FieldDef field : definition.getFields()) {
            fields.add(MetafieldId.valueOf(field.getId()));
        }
        return new Form(inFormId, fields);
    }

    private static final FormProvider INSTANCE = new FormProvider();
}
