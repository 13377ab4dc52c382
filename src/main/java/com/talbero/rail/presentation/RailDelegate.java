/*
 * Presentation-side helpers for rail business requests, built on CrudDelegate.
 */
package com.talbero.rail.presentation;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

import java.io.Serializable;

public class RailDelegate extends CrudDelegate {


    public RailDelegate() {
        super();
    }

    /**
     * Puts the selected keys into a request parameter named "TrainVisitDetails", attaches a CRUD
     * operation on that entity with empty field changes, and runs it as the "ralRecallTrain"
     * request. The response is returned to the caller unchanged.
     */
    public static BizResponse recallTrain(Serializable[] inPrimaryKeys) {

        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter("TrainVisitDetails", inPrimaryKeys);
        // The operation carries no field changes, so the keys reach the request only through the
        // parameter set above.
        CrudOperation crud = new CrudOperation(null, 1,
                "TrainVisitDetails", new FieldChanges(),
                null);
        req.addCrudOperation(crud);
        return executeBizRequest(req, "ralRecallTrain");
    }
}
