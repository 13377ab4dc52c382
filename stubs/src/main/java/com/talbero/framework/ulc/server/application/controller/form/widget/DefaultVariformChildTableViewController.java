// Stand-in for the platform's child table controller: the rows of a table variform that refer to a parent entity.
package com.talbero.framework.ulc.server.application.controller.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.table.DefaultVariformTableViewController;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.ulcjava.base.application.ULCRootPane;

/**
 * A table of the entities whose master reference field holds the parent key; none before a parent key is set.
 */
public class DefaultVariformChildTableViewController extends DefaultVariformTableViewController {

    public DefaultVariformChildTableViewController(String inTableVariformId, String inFormVariformId,
                                                   MetafieldId inMasterRefFieldId) {
        super(inTableVariformId, inFormVariformId);
        _masterRefFieldId = inMasterRefFieldId;
    }

    public MetafieldId getMasterRefFieldId() {
        return _masterRefFieldId;
    }

    @Override
    protected DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        return getParentKey() == null ? query.addDqPredicate(inEntity -> false)
                : query.addDqPredicate(PredicateFactory.eq(_masterRefFieldId, getParentKey()));
    }

    /**
     * A create data command that sets the master reference field to the parent key, and refreshes the table after a
     * create.
     */
    public static class ParentAwareCreateFormDataCommand extends CreateFormDataCommand {

        public ParentAwareCreateFormDataCommand(DefaultVariformChildTableViewController inController,
                                                IMetafieldFormView inView, ULCRootPane inFormWindow) {
            super(inView, inFormWindow);
            _controller = inController;
        }

        @Override
        protected FieldChanges collectChanges() {
            FieldChanges changes = super.collectChanges();
            changes.setFieldChange(_controller.getMasterRefFieldId(), _controller.getParentKey());
            return changes;
        }

        @Override
        public void execute() {
            super.execute();
            BizResponse response = ((MetafieldFormView) getView()).getLastResponse();
            if (response != null && !response.hasRequestFailed()) {
                _controller.refresh();
            }
        }

        private final DefaultVariformChildTableViewController _controller;
    }

    private final MetafieldId _masterRefFieldId;
}
