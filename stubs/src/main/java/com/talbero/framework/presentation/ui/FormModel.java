// Stand-in for the platform's form model: the fields a form shows, in order.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.metafields.FieldUsage;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form.
 */
public class FormModel {

    public void addFieldUsage(FieldUsage inFieldUsage) {
        _fieldUsages.add(inFieldUsage);
    }

    public List<FieldUsage> getFieldUsages() {
        return new ArrayList<>(_fieldUsages);
    }

    private final List<FieldUsage> _fieldUsages = new ArrayList<>();
}
