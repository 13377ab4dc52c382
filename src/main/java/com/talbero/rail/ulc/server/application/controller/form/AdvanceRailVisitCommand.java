/*
 * Shows the "RAL010" update form for advancing a train visit and sends its changes through the
 * "ralAdvanceRailVisit" API, opening a job progress dialog when the response names a job. Before
 * display, the phase choices are narrowed to an LOV keyed by the current phase. configureView adds
 * two listeners: a phase listener that confirms cancellation and, on DEPARTED, offers rail visits
 * at the next facility; and an ATD listener that keeps the save button disabled until the date is
 * not in the future or a future date is confirmed. When the next-facility widget holds a String,
 * the nested ShowCreateRailVisitFormCommand opens "RAL007" prefilled from the visit being advanced
 * and writes the created key back into that widget.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.JobProgressViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ApiNameUpdateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.DefaultCreateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.web.RailGuiMetafield;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class AdvanceRailVisitCommand extends ShowUpdateFormCommand {

	private static final Logger LOGGER = Logger.getLogger(AdvanceRailVisitCommand.class);

    public AdvanceRailVisitCommand() {
        // "RAL010" is the form id handed to the superclass, which shows that form for updating.
        super("RAL010");
    }

    @Override
    protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
        // The superclass call comes first so the widgets hold the entity's current values;
        // setPhaseLov then reads the phase from its widget.
        super.populateForm(inCurrentValues, inFormView);
        setPhaseLov(inFormView.getForm());
    }

    /**
     * {@inheritDoc}
     */
    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) {
        // Wraps the normal submit so the response can be checked for a background job once the
        // update is sent.
        UpdateFormDataCommand updateCommand = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
            @Override
            protected BizResponse submitChanges(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
                BizResponse bizResponse = super.submitChanges(inEntityName, inPrimaryKey, inChanges);
                QueryResult qr = bizResponse.getQueryResult();
                if( qr != null ){
                    // The cell at row 0, column 0 of the returned query result is read as a job
                    // name; when present, the progress dialog for that job is shown, otherwise the
                    // response is returned unchanged.
                    String jobName = (String)qr.getValue( 0, 0 );
                    if( jobName != null ){
                        JobProgressViewController.showProgressDialog(jobName );
                    }
                }
                return bizResponse;
            }
        };
        //submit the update through the advance rail visit API
        ApiNameUpdateSubmitter submitter = new ApiNameUpdateSubmitter("ralAdvanceRailVisit");
        // Swapping in the submitter makes the update go through the named API call instead of the
        // default update path.
        updateCommand.setSubmitter(submitter);
        return updateCommand;
    }

    /**
     * Gets the value of the current train visit phase and sets the LOV of the train visit phase to only include the 'next'
     * phases in the train visit life cycle.
     *
     * @param inForm
     */
    private void setPhaseLov(IMetafieldForm inForm) {
        // When the form layout has no phase widget, the LOV and value are left as they are.
        IFormWidget phaseWidget = inForm.getFormWidget(RailCompoundField.CVD_CV_PHASE);

        if (phaseWidget != null) {
            final CarrierVisitPhaseEnum currentPhase = (CarrierVisitPhaseEnum) phaseWidget.getValue();

            phaseWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inFormWidget) {
                    // The key is built by string concatenation, so a phase whose key is "X" gives
                    // "argoLov.trainVisitPhase.X", and a null phase gives
                    // "argoLov.trainVisitPhase.null". Only LOV widgets are affected, because the
                    // visitor overrides only this visit method.
                    inFormWidget.setLovKey(LovKeyFactory.valueOf("argoLov.trainVisitPhase." +
                            (currentPhase != null ? currentPhase.getKey() : null)));
                    // Re-applies the phase read before the LOV key was replaced.
                    inFormWidget.setValue(currentPhase);
                }
            });
        }
    }

    /**
     * Adds the listeners for the phase, next facility train visit and ATD widgets.
     *
     * @param inView
     */
    @Override
    protected void configureView(IMetafieldFormView inView) {
        super.configureView(inView);

        final IMetafieldForm form = inView.getForm();

        //create listeners for executing the form
        final ULCButton saveButton = inView.getButton(FrameworkUserActions.EXECUTE);

        createAdvanceRailVisitListener(form, saveButton);      
    }

    /**
     * Creates the listeners for the following widgets:
     * <ul>
     *     <li>Train Visit Phase</li>
     *     <li>Rail Visit ATD</li>
     *     <li>Next Facility Train Visit</li>
     * </ul>
     *
     * @param inForm
     * @param inSaveButton
     */
    private void createAdvanceRailVisitListener(final IMetafieldForm inForm, final ULCButton inSaveButton) {
        // Both widgets may be absent from the layout. Without the next-facility widget no phase
        // listener is added, but the ATD listener below is still set up.
        final IFormWidget phaseWidget = inForm.getFormWidget(RailCompoundField.CVD_CV_PHASE);
        final IFormWidget nextFcyRailVisitWidget = inForm.getFormWidget(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);

        if(nextFcyRailVisitWidget != null) {
            // Starts disabled; it is enabled only when a DEPARTED phase finds a next facility to
            // offer.
            nextFcyRailVisitWidget.setEnabled(false);

            if (phaseWidget != null) {
                //add the listener to the phase widget
                phaseWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    // Holds the listener most recently added to the next-facility widget, so that
                    // a later phase change or a failed lookup can remove it again.
                    private IFormValueListener _listener;

                    protected void safeValueChanged(FormValueEvent inEvent) {
                        try {
                            ValueHolder vh = inForm.getValues();
                            // oldPhase comes from the form's value holder, newPhase from the
                            // widget. The prompt below fires only when oldPhase is not CANCELED
                            // and newPhase is.
                            final CarrierVisitPhaseEnum oldPhase =
                                    (CarrierVisitPhaseEnum) vh.getFieldValue(RailCompoundField.CVD_CV_PHASE);
                            CarrierVisitPhaseEnum newPhase = (CarrierVisitPhaseEnum) phaseWidget.getValue();

                            // first handle the case when user is trying to go to CARRIER_VISIT_PHASE.CANCELED from anything else
                            if (! CarrierVisitPhaseEnum.CANCELED.equals(oldPhase) &&
                                    CarrierVisitPhaseEnum.CANCELED.equals(newPhase)) {
                                // if canceled selected
                                OptionDialog.showMessage(RailPropertyKeys.PROMPT__CANCEL_TRAIN_VISIT,
                                        RailPropertyKeys.CANCEL_TRAIN_VISIT,
                                        MessageType.QUESTION_MESSAGE,
                                        ButtonTypes.YES_NO,
                                        new AbstractCarinaOptionCommand() {
                                            protected void safeExecute(ButtonType inOption) {
                                                // Any answer other than YES, not only NO, puts the
                                                // widget back to oldPhase.
                                                if (! ButtonType.YES.equals(inOption)) {
                                                    // restore previous value
                                                    phaseWidget.setValue(oldPhase);
                                                }
                                            }
                                        }
                                );
                            }

                            // Disabled again on every phase change, so it is only usable after a
                            // successful DEPARTED lookup.
                            nextFcyRailVisitWidget.setEnabled(false);

                            // For example, picking DEPARTED runs the lookup, while picking any
                            // other phase detaches the stored create-on-the-fly listener.
                            if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
                                checkNextFacilityVisit();
                            } else {
                                nextFcyRailVisitWidget.removeFormValueListener(getListener());
                            }
                        } catch (Exception e) {
                            // Errors, including a failed cast or lookup, are logged and not
                            // rethrown, so the form stays open with whatever widget state was
                            // reached.
                            LOGGER.error("Exception while changing train visit phase: " + e);
                        }
                    }

                    private void checkNextFacilityVisit() {
                        // Element 0 is taken as the key of the visit being advanced. An empty
                        // array would throw here, and that is logged by the catch in
                        // safeValueChanged.
                        Serializable[] primaryKeys = getMostRecentPrimaryKeys();
                        MetafieldIdList trainVisitFieldList = getFieldsToQuery();

                        // Reads only the four fields listed by getFieldsToQuery from that visit.
                        ValueObject vo = ViewHelper.getEntityFieldValues("TrainVisitDetails", primaryKeys[0], trainVisitFieldList, false);
                        Long nextFcyGkey = (Long) vo.getFieldValue(RailCompoundField.RVDTLS_NEXT_FACILITY);
                        TrainDirectionEnum trainDirection = (TrainDirectionEnum) vo.getFieldValue(RailField.RVDTLSD_DIRECTION);
                        Long carrierServiceGkey = (Long) vo.getFieldValue(ArgoField.CVD_SERVICE);
                        Long scopedBizUnitGkey = (Long) vo.getFieldValue(RailCompoundField.RVDTLS_R_R);

                        // For example, an OUTBOUND or THROUGH visit with a next facility gets the
                        // LOV of candidate visits. An INBOUND visit, or any visit with no next
                        // facility, only has the listener removed, and the widget stays disabled.
                        if (nextFcyGkey != null && (TrainDirectionEnum.OUTBOUND.equals(trainDirection) ||
                            TrainDirectionEnum.THROUGH.equals(trainDirection))) {
                            populateNextFacilityWidget(carrierServiceGkey, scopedBizUnitGkey, nextFcyGkey);
                        } else {
                            nextFcyRailVisitWidget.removeFormValueListener(getListener());
                        }
                    }

                    private void populateNextFacilityWidget( Long inCarrierServiceGkey, Long inScopedBizUnitGkey, Long inNextFcyGkey) {
                        // When the service or the R_R value is null, nothing is set, and the
                        // widget stays disabled from the phase change.
                        if ( inCarrierServiceGkey != null && inScopedBizUnitGkey != null) {
                            // Selects TrainVisitDetails at the next facility with the same carrier
                            // service and the same R_R value, in phase CREATED or INBOUND and
                            // direction INBOUND or THROUGH, returning their IDs for display.
                            DomainQuery domainQuery = QueryUtils.createDomainQuery("TrainVisitDetails")
                                    .addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_FACILITY, inNextFcyGkey))
                                    .addDqPredicate(PredicateFactory.eq(ArgoField.CVD_SERVICE, inCarrierServiceGkey))
                                    .addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE,
                                            new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.INBOUND}))
                                    .addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_R_R, inScopedBizUnitGkey))
                                    .addDqPredicate(PredicateFactory.in(RailField.RVDTLSD_DIRECTION, new TrainDirectionEnum[]{TrainDirectionEnum.INBOUND, TrainDirectionEnum.THROUGH}))
                                    .addDqField(RailCompoundField.RVDTLS_ID)
                                    ;
                            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(domainQuery);
                            lovKey.setStyle(Style.STYLE_DEFAULT);
                            ((AbstractLovFormWidget) nextFcyRailVisitWidget).setLovKey(lovKey);

                            nextFcyRailVisitWidget.setEnabled(Boolean.TRUE);

                            // try to create one
                            setListener(new AbstractCarinaFormValueListener() {
                                protected void safeValueChanged(FormValueEvent inFormEvent) {
                                    UserContext userContext = getUlcRequestContext().getUserContext();
                                    // Creating a visit on the fly needs the
                                    // ADD_TRAIN_VISIT_ON_THE_FLY privilege for the current user;
                                    // without it, typed values trigger nothing.
                                    if (ArgoPrivs.ADD_TRAIN_VISIT_ON_THE_FLY.isAllowed(userContext)) {
                                        // Runs only when the value is a String. In that case the text
                                        // typed into the widget has no matching LOV entry, so it
                                        // is used as the ID of a new visit. That visit is created
                                        // in the modal "RAL007" form, copying from the visit being
                                        // advanced.
                                        if (nextFcyRailVisitWidget.getValue() instanceof String) {
                                            // Passes the parent form so the created key can be
                                            // written back, the typed text as the new visit's ID,
                                            // "RAL007" as the form id, true for a modal window,
                                            // and the advanced visit's key as the copy source.
                                            ShowCreateFormCommand createRVCommand = new ShowCreateRailVisitFormCommand(inForm, (String) nextFcyRailVisitWidget.getValue(), "RAL007", true, getMostRecentPrimaryKeys()[0]);
                                            createRVCommand.execute(getMostRecentEntityName(), getMostRecentPrimaryKeys());
                                        }
                                    }
                                }
                            });
                            nextFcyRailVisitWidget.addFormValueListener(getListener());
                        }
                    }

                    // The four fields checkNextFacilityVisit needs in order to decide whether, and
                    // with which filters, to build the next-facility LOV.
                    private MetafieldIdList getFieldsToQuery() {
                        MetafieldIdList trainVisitFieldList = new MetafieldIdList();
                        trainVisitFieldList.add(RailCompoundField.RVDTLS_NEXT_FACILITY);
                        trainVisitFieldList.add(ArgoField.CVD_SERVICE);
                        trainVisitFieldList.add(RailCompoundField.RVDTLS_R_R);
                        trainVisitFieldList.add(RailField.RVDTLSD_DIRECTION);
                        return trainVisitFieldList;
                    }

                    public IFormValueListener getListener() {
                        return _listener;
                    }

                    public void setListener(IFormValueListener inListener) {
                        _listener = inListener;
                    }

                });

            }
        }

        final IFormWidget rvdtsATD = inForm.getFormWidget(RailCompoundField.RVDTLS_A_T_D);
        if (rvdtsATD != null) {
            // Only widgets present in the layout get the listener.
            final Date enteredDate = (Date) rvdtsATD.getValue();
            rvdtsATD.addFormValueListener(new AbstractCarinaFormValueListener() {

                protected void safeValueChanged(FormValueEvent inEvent) {
                    try {
                        // Save is disabled on each ATD change and re-enabled only below, so
                        // clearing the date leaves save disabled.
                        inSaveButton.setEnabled(false);
                        ValueHolder vh = inForm.getValues();
                        // preDate is taken from the form's value holder and is what a NO answer
                        // restores.
                        Date preDate = (Date) vh.getFieldValue(RailCompoundField.RVDTLS_A_T_D);
                        Date newDate = (Date) rvdtsATD.getValue();
                        if (newDate != null) {
                            // For example, with the clock at 10:00, an entry of 11:00 raises the
                            // warning: NO restores preDate and refocuses the field, while YES
                            // enables save. An entry of 09:00 enables save at once.
                            if (ArgoUtils.timeNow().before(newDate)) {
                                OptionDialog.showWarning(RailPropertyKeys.TRAIN_VISIT_CV_ATD_FUTURE, RailPropertyKeys.TRAIN_VISIT_CV_ATD, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                                    protected void safeExecute(ButtonType inButtonType) {
                                        if (ButtonType.NO.equals(inButtonType)) {
                                            rvdtsATD.setValue(preDate);
                                            rvdtsATD.getComponent().requestFocus();
                                        } else {
                                            inSaveButton.setEnabled(true);
                                        }
                                    }
                                });
                            } else {
                                inSaveButton.setEnabled(true);
                            }
                        }
                    } catch ( Exception e ) {
                        LOGGER.error("Exception while changing the train visit ATD: " + e);
                    }
                }
            });
        }
    }

    /**
     * Create-form command that prefills a new rail visit from the one being advanced and merges
     * those copied values into the submitted changes.
     */
    private static class ShowCreateRailVisitFormCommand extends ShowCreateFormCommand {

        /**
         * Key of the visit being advanced, used both to load copied values and to look up its next
         * facility.
         */
        private Serializable _primaryKey;
        /**
         * Loaded in configureView and reused at submit time by populateFieldChanges; it stays null
         * when the form has no entity id or the load returns nothing.
         */
        private ValueObject _valuesToPopulate;
        /**
         * ID text taken from the parent's next-facility widget, written into the new visit's ID
         * field.
         */
        private String _tvDId;
        /**
         * The advance form whose next-facility widget receives the new visit's key after a
         * successful create.
         */
        private IMetafieldForm _parentForm;

        ShowCreateRailVisitFormCommand(String inFormId) {
            // These two constructors leave the copy source, ID and parent form unset.
            super(inFormId);
        }
        ShowCreateRailVisitFormCommand(String inFormId, boolean inIsModal) {
            super(inFormId, inIsModal);
        }

        ShowCreateRailVisitFormCommand(IMetafieldForm inParentForm, String inTvDId, String inFormId, boolean inIsModal,  Serializable inPrimaryKey) {
            super(inFormId, inIsModal);
            _primaryKey = inPrimaryKey;
            _tvDId = inTvDId;
            _parentForm = inParentForm;
        }

        @Nullable
        private ValueObject getValuesToPopulate(RequestContext inRequestContext, String inEntityName, Serializable inPrimaryKey, MetafieldIdList inMetafieldIdList) {
            // May return null, which configureView checks before using the result.
            ValueObject valueObject = com.talbero.framework.query.presentation.QueryUtils.retrieveValueObjectForEntity(inRequestContext, inEntityName, inPrimaryKey, inMetafieldIdList);
            return valueObject;
        }

        /**
         * Configures the form based off the values of the entity being copied from.
         * @param inFormView
         */
        @Override
        protected void configureView(IMetafieldFormView inFormView) {
            // Service, R_R and facility widgets are disabled, so those values come from the copied
            // visit.
            disableFormFields(inFormView);

            IFormWidget facilityFormWidget = inFormView.getForm().getFormWidget(ArgoCompoundField.CVD_FACILITY);
            if (facilityFormWidget instanceof AbstractLovFormWidget) {
                AbstractLovFormWidget facilityWidget = (AbstractLovFormWidget) facilityFormWidget;
                // The facility LOV is switched to the unscoped facility list, presumably so the
                // next facility, which is filled in below, can be shown.
                facilityWidget.setLovKey(LovKeyFactory.valueOf("argoLov.facilityWithoutScope"));
            }

            // The entity name comes from the definition of this command's form id, and the values
            // are read for _primaryKey, limited to the three fields that are disabled.
            Form form = ViewHelper.findForm(getFormId());
            EntityId entityId = form.getEntityId();

            if (entityId != null) {
                _valuesToPopulate = getValuesToPopulate(getUlcRequestContext(), entityId.getEntityName(),
                        _primaryKey, getFieldsToDisable());
            }

            //populate the associated rail visit
            if (_valuesToPopulate != null) {
                // Replaces the copied ID with the typed text.
                _valuesToPopulate.setFieldValue(RailField.RVDTLS_ID, _tvDId);

                //populate the mandatory fields
                populateMandatoryFields(inFormView, _valuesToPopulate);
            }

            // Runs after the values are set, so the direction widget shows INBOUND whatever was
            // loaded.
            setTrainDirectionDefaultToInbound(inFormView);
        }

        private void setTrainDirectionDefaultToInbound(IMetafieldFormView inFormView) {
            IFormWidget trainDirectionWidget = inFormView.getForm().getFormWidget(RailField.RVDTLSD_DIRECTION);
            if(trainDirectionWidget != null) {
                trainDirectionWidget.setValue(TrainDirectionEnum.INBOUND);
            }
        }

        private void populateMandatoryFields(IMetafieldFormView inFormView, ValueObject inValueObject) {

            //set the facility field
            Object nextFacilityGkey = ViewHelper.getEntityFieldValue("TrainVisitDetails", _primaryKey, ArgoCompoundField.CVD_NEXT_FACILITY);
            // The new visit's facility is the source visit's next facility.
            inValueObject.setFieldValue(ArgoCompoundField.CVD_FACILITY, nextFacilityGkey);

            //null out all unneeded fields
            inValueObject.setFieldValue(ArgoField.CVD_GKEY, null);

            // The gkey and the entity primary key are cleared so the value object carries no
            // identity of the source visit.
            inValueObject.setEntityPrimaryKey(null);

            // Pushes the prepared values into the form widgets.
            inFormView.getForm().setValues(inValueObject);
        }

        /**
         * Overriding to handle populating our form with the next facilities rail visit
         * @param inMetafieldFormView
         * @return
         */
        protected CreateFormDataCommand.ICreateListener createListener(IMetafieldFormView inMetafieldFormView)
        {
            return new CreateFormExecutionListener(inMetafieldFormView) {
                @Override
                public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {
                    // The superclass handling runs first; the new primary key is then set on the
                    // parent's next-facility widget, but only if it is an LOV widget.
                    super.createSuccessful(inSource,inResponse);
                    IFormWidget iFormWidget = _parentForm.getFormWidget(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
                    Serializable primaryKey = inResponse.getCreatedPrimaryKey();
                    if(iFormWidget instanceof AbstractLovFormWidget)   {
                        iFormWidget.setValue(primaryKey);
                    }
                }
            };
        }

        /**
         * We override this method to handle our customized approach to creating our form fields
         *
         * @param inFormWindow
         * @param inMetafieldFormView
         * @return
         */
        protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView)
        {
            CreateFormDataCommand.ICreateSubmitter createSubmitter = new CreateFormDataCommand.ICreateSubmitter()
            {
                public BizResponse submit(String inEntityName, FieldChanges inChanges)
                {
                    DefaultCreateSubmitter submitter = new DefaultCreateSubmitter();
                    // Adds changes built from _valuesToPopulate to the user's changes before the
                    // default submitter sends them, so the disabled fields' values are included.
                    populateFieldChanges(inChanges);
                    BizResponse response = submitter.submit(inEntityName, inChanges);
                    return response;
                }
            };

            CreateFormDataCommand createCommand = new CreateFormDataCommand(inMetafieldFormView, inFormWindow);
            createCommand.setSubmitter(createSubmitter);

            return createCommand;
        }

        private void populateFieldChanges(FieldChanges inOutChanges) {
            // Null changes are passed through untouched.
            if (inOutChanges != null) {
                FieldChanges fieldChanges = new FieldChanges(_valuesToPopulate);
                inOutChanges.addFieldChanges(fieldChanges);
            }
        }

        private void disableFormFields(IMetafieldFormView inFormView) {
            IFormWidget[] iFormWidgets = inFormView.getForm().getFormWidgets();
            MetafieldIdList idList = getFieldsToDisable();
            for(IFormWidget formWidget : iFormWidgets) {
                // Matches each widget by its metafield id against the disable list.
                if(idList.contains(formWidget.getMetafieldId())) {
                    formWidget.setEnabled(false);
                }
            }
        }

        private MetafieldIdList getFieldsToDisable() {
           // A fresh list on each call; it serves both as the set of widgets to disable and as the
           // fields loaded from the source visit.
           return new MetafieldIdList(new MetafieldId[]{
                   RailGuiMetafield.CVD_TRAIN_SERVICE,
                   RailField.RVDTLS_R_R,
                   ArgoCompoundField.CVD_FACILITY
           });
        }
    }
}
