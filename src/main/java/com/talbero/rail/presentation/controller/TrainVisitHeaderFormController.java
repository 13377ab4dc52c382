/*
 * Loads a fixed set of header fields for one train visit details entity and keeps them in _values
 * for display and for subclasses. initForm resolves the primary key first and stops the form if
 * none is found. configure then builds the field list and fetches the values, in that order,
 * because the fetch needs both the key and the list.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;

import java.io.Serializable;
import java.util.List;

public class TrainVisitHeaderFormController extends FormController {
    /**
     * Set in initForm; obtainFreshValues uses it later to load the entity.
     */
    private Serializable _trainVisitDetailsPrimaryKey;
    private MetafieldIdList _fields;
    /**
     * Protected so subclasses can read the fetched values; null until obtainFreshValues has run.
     */
    protected ValueHolder _values;

    @Override
    public boolean initForm() {
        _trainVisitDetailsPrimaryKey = getEntityPrimaryKey();
        // The && short-circuit means super.initForm is never called when no key was found.
        return _trainVisitDetailsPrimaryKey != null && super.initForm();
    }

    @Override
    protected void configure() {
        super.configure();
        defineFields();
        obtainFreshValues();
    }

    private void defineFields() {
        // A new list on each call keeps repeated calls from adding the fields twice.
        _fields = new MetafieldIdList();
        addField(RailField.RVDTLS_ID);
        addField(RailCompoundField.CVD_CV_ID);
        addField(RailCompoundField.RVDTLS_RR_ID);
        addField(RailCompoundField.RVDTLS_R_R);
        addField(RailField.RVDTLSD_DIRECTION);
        addField(RailCompoundField.RVDTLS_SERVICE_ID);
        addField(RailCompoundField.RVDTLS_FACILITY_ID);
        addField(RailCompoundField.CVD_CV_PHASE);

        // rail car counts plan
        addField(RailCompoundField.RVDTLS_ESTMC_LOAD);
        addField(RailCompoundField.RVDTLS_ESTMC_DISCHARGE);
        addField(RailCompoundField.RVDTLS_ESTMC_BBKLOAD);
        addField(RailCompoundField.RVDTLS_ESTMC_BBKDISCH);

        // estimated and actual arrival and departure times
        addField(ArgoField.CVD_E_T_A);
        addField(ArgoField.CVD_E_T_D);
        addField(RailCompoundField.RVDTLS_A_T_A);
        addField(RailCompoundField.RVDTLS_A_T_D);
        addField(RailField.RVDTLS_TIME_BEGIN_RECEIVE);

        addField(ArgoCompoundField.CVD_CVGKEY);
    }

    private void addField(MetafieldId inField) {
        _fields.add(inField);
    }

    protected void obtainFreshValues() {
        // Re-queries the entity on every call and replaces the previous values; it is protected so
        // subclasses can refresh.
        _values = FrameworkPresentationUtils.getEntityFieldValues(
                "TrainVisitDetails", _trainVisitDetailsPrimaryKey, _fields, false);
    }

    private Serializable getEntityPrimaryKey() {
        // First choice is this form's own "source" list.
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        Serializable tvdGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
        if (tvdGkey == null) {
            Object parent = getAttribute("parent");
            // The direct parent is checked first; when it is a VariformUiCommand, the grandparent
            // is not consulted.
            if (parent instanceof VariformUiCommand) {
                VariformUiCommand parentCommand = (VariformUiCommand) parent;
                gkeys = (List<Serializable>) parentCommand.getAttribute("source");
            } else if (parent instanceof IAttributeHolder) {
                Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
                if (parentParent != null && parentParent instanceof VariformUiCommand) {
                    VariformUiCommand parentCommand = (VariformUiCommand) parentParent;
                    gkeys = (List<Serializable>) parentCommand.getAttribute("source");
                }
            }
            // A null or empty list at either level yields null, which makes initForm return false.
            tvdGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
        }
        return tvdGkey;
    }
}
