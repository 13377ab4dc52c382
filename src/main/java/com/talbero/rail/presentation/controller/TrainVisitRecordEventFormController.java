/*
 * Opens a record-event form for one train visit details entity and points the base event form at
 * it. initForm looks for the key in three places, in order: the first element of "source", the
 * shared table manager's source primary key, then the source form controller's entity key. The
 * form opens only if one of these gives a key. configure hands the key, the entity name and an
 * orders LOV key to the base class before the base configuration runs.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.List;

public class TrainVisitRecordEventFormController
        extends RecordEventFormController {
    private Serializable _tvdtlsGkey;

    @Override
    public boolean initForm() {
        // get Train Visit details key
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        _tvdtlsGkey = (gkeys != null && gkeys.size() != 0) ? gkeys.get(0) : null;

        if (_tvdtlsGkey == null) {
            ISharedUiTableManager sharedUiTable = (ISharedUiTableManager) getAttribute("sourceTableSharedUiManager");
            if (sharedUiTable != null && sharedUiTable.getSourcePrimaryKey() != null) {
                _tvdtlsGkey = sharedUiTable.getSourcePrimaryKey();
            }

            if (_tvdtlsGkey == null) {
                IFormController sourceController = (IFormController) getAttribute("sourceFormController");
                if (sourceController != null && sourceController.getEntityGkey() != null) {
                    _tvdtlsGkey = sourceController.getEntityGkey();
                }
            }
        }
        // super.initForm is skipped when none of the three places gave a key.
        return _tvdtlsGkey != null && super.initForm();
    }

    @Override
    public void configure() {
        setAttribute("baseEntityName", "TrainVisitDetails");
        // The single key is wrapped in a one-element array for the baseEntityGkey attribute.
        setAttribute("baseEntityGkey", new Serializable[]{_tvdtlsGkey});
        setAttribute("ORDER_LOV_KEY", "ordersLov.cvsrvOrdrNbr");
        super.configure();
    }
}
