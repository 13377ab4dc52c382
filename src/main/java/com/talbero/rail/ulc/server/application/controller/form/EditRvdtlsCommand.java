/*
 * Sets up the form for editing a train visit's details, leaving out the estimated total move
 * count. The fetched fields and the submitted changes both exclude that count. The view factory
 * made for the form is kept in a field so the update command can read an itinerary the form
 * changed. On submit, that itinerary is added to the changes as the carrier visit itinerary. After
 * the view is configured, an event is fired on the load move-count estimate widget.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.CarrierField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.web.RailGuiMetafield;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Implements editing of train visit details.
 */
public class EditRvdtlsCommand extends ShowUpdateFormCommand {

    public EditRvdtlsCommand() {
        super("RAL006");
    }

    RvdtlsMetafieldFormViewFactory _formViewFactory;

    @Override
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // Kept in a field because submitChanges below reads the updated itinerary from this same
        // factory; until this method has run the field is null and no itinerary is added.
        _formViewFactory = new RvdtlsMetafieldFormViewFactory(inForm, inFormAction);
        return _formViewFactory;
    }

    /*
    * Do not fetch estimated mc field
    */
    @Override
    protected MetafieldIdList getMetafieldsToFetch(final Form inForm) {
        // The base list is changed in place, so the removal affects only the list returned here.
        MetafieldIdList metafieldIdList = super.getMetafieldsToFetch(inForm);
        metafieldIdList.remove(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL);
        return metafieldIdList;
    }

    @Override
    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        UpdateFormDataCommand command = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
            @Override
            protected BizResponse submitChanges(final String inEntityName, final Serializable inPrimaryKey, final FieldChanges inChanges) {
                // Both null checks skip the itinerary change, so submitting without an edited
                // itinerary sends only the form's own changes.
                if (_formViewFactory != null && _formViewFactory.getUpdatedItinerary() != null) {
                    inChanges.setFieldChange(CarrierField.CVD_ITIN_VAO, _formViewFactory.getUpdatedItinerary());
                }
                return super.submitChanges(inEntityName, inPrimaryKey, inChanges);
            }
        };
        // The count was never fetched, so ignoring it stops the command from submitting a value
        // for it.
        String[] removeTheseFields = {RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL.getFieldId()};
        final MetafieldIdList ignoreList = new MetafieldIdList(removeTheseFields);
        command.setFieldsToIgnore(ignoreList);
        return command;
    }

    @Override
    protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
        // The cast assumes the widget for this field is an AbstractFormWidget; the event fires
        // only after the base configuration has run.
        AbstractFormWidget fw = ((AbstractFormWidget) inFormView.getForm().getFormWidget(RailCompoundField.RVDTLS_ESTMC_LOAD));
        fw.fireEvent();
    }
}
