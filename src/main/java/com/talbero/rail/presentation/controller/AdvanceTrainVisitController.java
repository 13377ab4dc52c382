/*
 * Drives a form that moves a rail visit forward: it sets its phase and actual departure time, then
 * submits the change as one server request. configure fills the phase and departure-time widgets.
 * If a widget is empty it reads the stored record for the first primary key, then attaches the
 * listeners. A phase change to cancelled asks for confirmation. A change to departed may enable a
 * picker for the visit at the next facility, and typing an unknown id there opens a nested create
 * form whose new key is written back into that picker. The departure-time listener holds the
 * Execute button disabled while a future time awaits confirmation.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.presentation.ui.JobProgressBar;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Form controller whose fields come from the form definition, so every widget lookup below may
 * return null when the form lacks that field, and each use is guarded for that case.
 */
public class AdvanceTrainVisitController extends FormController {

    private static final Logger LOGGER = Logger.getLogger(AdvanceTrainVisitController.class);

    @Override
    protected void configure() {
        // The base configuration runs first because the widgets read below are only available once
        // it has been done.
        super.configure();

        // The phase list is set before the listeners are attached in
        // createAdvanceRailVisitListener, so setting the initial phase value here does not run the
        // cancel or departed handling.
        setPhaseLov();
        final ICarinaWidget rvdtsATD;
        rvdtsATD = getFormWidget(RailCompoundField.RVDTLS_A_T_D);
        if (rvdtsATD != null) {
            // A value already on the widget is kept and simply set again; the stored record is
            // fetched only when the widget is empty.
            Date atdDate = (Timestamp) rvdtsATD.getValue();
            if (atdDate != null) {
                rvdtsATD.setValue(atdDate);
            } else {
                ValueHolder rvdtls = null;
                try {
                    // Only the first primary key is used, so the form is expected to open on a
                    // single visit; an empty key array would throw here before the try can help.
                    rvdtls = fetchCurrentValues((Serializable) (getPrimaryKeys()[0]));
                    // An empty or null holder leaves the widget blank rather than clearing it.
                    if (rvdtls != null && rvdtls.getFieldCount() > 0) {
                        atdDate = (Date) rvdtls.getFieldValue(RailCompoundField.RVDTLS_A_T_D);
                        rvdtsATD.setValue(atdDate);
                    }
                } catch (BizViolation inBizViolation) {
                    // A lookup failure is shown to the user and configuration continues, so the
                    // phase listener is still attached.
                    MessageDialog.showMessageDialog(inBizViolation, null, RailPropertyKeys.ADVANCE_RAIL_VISIT);
                }

            }
        }

        createAdvanceRailVisitListener();
    }

    // Sets the lov of the train phase widget according to the current phase of the train visit.
    private void setPhaseLov() {
        final ICarinaLovWidget phaseWidget;
        // The cast assumes the phase field is defined as a list widget on this form.
        phaseWidget = (ICarinaLovWidget) getFormWidget(RailCompoundField.CVD_CV_PHASE);
        if (phaseWidget != null) {
            CarrierVisitPhaseEnum currentPhase = (CarrierVisitPhaseEnum) phaseWidget.getValue();

            // Same fallback as for the departure time: the stored phase is read only when the
            // widget has no value.
            if (currentPhase == null) {
                ValueHolder phasedtls = null;
                try {
                    phasedtls = fetchCurrentValues((Serializable) (getPrimaryKeys()[0]));
                    if (phasedtls != null && phasedtls.getFieldCount() > 0) {
                        currentPhase = (CarrierVisitPhaseEnum) phasedtls.getFieldValue(RailCompoundField.CVD_CV_PHASE);
                    }
                } catch (BizViolation inBizViolation) {
                    MessageDialog.showMessageDialog(inBizViolation, null, RailPropertyKeys.ADVANCE_RAIL_VISIT);
                }

            }
            // If the phase is still null after the lookup, the widget keeps whatever list it was
            // defined with.
            final CarrierVisitPhaseEnum finalCurrentPhase = currentPhase;
            if (finalCurrentPhase != null) {
                // The list key is built from the phase key, so a phase whose key is K uses the
                // list named argoLov.trainVisitPhase.K, which limits the choices offered from that
                // phase.
                phaseWidget.setLovKey(LovKeyFactory.valueOf("argoLov.trainVisitPhase." + finalCurrentPhase.getKey()));
                phaseWidget.setValue(finalCurrentPhase);
            }
        }
    }

    /**
     * Replaces the default create/update command: instead of a plain update, the form's changes
     * travel in a BizRequest to a named server action, and a background job may be started from
     * it.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                // The job name comes back with the server's response, so it is read after the submit.
                QueryResult qr = inOutBizResponse.getQueryResult();
                if (qr != null) {
                    // The job name is taken from the first column of the first row of the returned
                    // result; a null name shows no progress bar.
                    String jobName = (String) qr.getValue(0, 0);
                    if (jobName != null)
                        JobProgressBar.show(jobName);
                }
            }

            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // The request carries the current user's context so the server action runs for
                // that user.
                BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

                CrudOperation crud = null;

                // One CrudOperation holds this form's entity name, the changed fields and the
                // visit key as its only key value.
                crud = new CrudOperation(null, 4, AdvanceTrainVisitController.this.getEntityName(), inOutFieldChanges, new Object[]{inEntityGkey});
                req.addCrudOperation(crud);

                // The request is run under the action name ralAdvanceRailVisit, and its response
                // is what doAfterSubmit receives.
                return CrudDelegate.executeBizRequest(req, "ralAdvanceRailVisit");
            }
        };
    }

    /**
     * Wires two behaviours: phase changes manage the next-facility visit picker, and
     * departure-time changes gate the Execute button.
     */
    private void createAdvanceRailVisitListener() {
        final ICarinaWidget phaseWidget = getFormWidget(RailCompoundField.CVD_CV_PHASE);
        final ICarinaLovWidget nextFcyRailVisitWidget = (ICarinaLovWidget) getFormWidget(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
        if (nextFcyRailVisitWidget != null) {
            // The next-facility visit picker starts disabled and is enabled only after a departed
            // phase finds a suitable next facility.
            nextFcyRailVisitWidget.setEnabled(false);
        }
        if (phaseWidget != null) {
            phaseWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                // Holds the listener last added to the next-facility picker so it can be removed
                // when the phase moves away from departed; null until the first successful set-up.
                private ICarinaFormValueListener _listener;

                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {

                    try {
                        // getValues holds the form's loaded values, while the widget holds the new
                        // choice, so comparing the two shows the transition being made.
                        final ValueHolder vh = AdvanceTrainVisitController.this.getValues();
                        final CarrierVisitPhaseEnum oldPhase = (CarrierVisitPhaseEnum) vh.getFieldValue(RailCompoundField.CVD_CV_PHASE);
                        final CarrierVisitPhaseEnum newPhase = (CarrierVisitPhaseEnum) phaseWidget.getValue();
                        // The prompt appears only when entering the cancelled phase, not when the
                        // phase already was cancelled.
                        if (!CarrierVisitPhaseEnum.CANCELED.equals(oldPhase) && CarrierVisitPhaseEnum.CANCELED.equals(newPhase)) {
                            OptionDialog.showMessage(RailPropertyKeys.PROMPT__CANCEL_TRAIN_VISIT, RailPropertyKeys.CANCEL_TRAIN_VISIT, "questionMessage", ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                                @Override
                                protected void safeExecute(ButtonType inOption) {
                                    // Any answer other than Yes, including closing the dialog,
                                    // puts the previous phase back.
                                    if (!ButtonType.YES.equals(inOption)) {
                                        phaseWidget.setValue(oldPhase);
                                    }
                                }
                            });
                        }
                        // The picker is disabled on every phase change, so it is enabled again
                        // only by the departed branch.
                        if (nextFcyRailVisitWidget != null) {
                            nextFcyRailVisitWidget.setEnabled(false);
                        }
                        // Choosing departed reads the visit's stored details; any other phase
                        // detaches the picker's listener if one was added.
                        if (CarrierVisitPhaseEnum.DEPARTED.equals(newPhase)) {
                            checkNextFacilityVisit();
                        } else if (nextFcyRailVisitWidget != null && _listener != null) {
                            nextFcyRailVisitWidget.removeFormValueListener(getListener());

                        }
                    } catch (Exception e) {
                        LOGGER.error("Exception while changing train visit phase: " + e);
                    }
                }

                private void checkNextFacilityVisit() {
                    final Serializable[] primaryKeys = AdvanceTrainVisitController.this.getPrimaryKeys();
                    final MetafieldIdList trainVisitFieldList = getFieldsToQuery();
                    // The stored record is read rather than the form values, so a next facility or
                    // direction edited but not yet saved is not seen here.
                    final ValueObject vo = FrameworkPresentationUtils.getEntityFieldValues("TrainVisitDetails", primaryKeys[0], trainVisitFieldList, false);
                    final Long nextFcyGkey = (Long) vo.getFieldValue(RailCompoundField.RVDTLS_NEXT_FACILITY);
                    final TrainDirectionEnum trainDirection = (TrainDirectionEnum) vo.getFieldValue(RailField.RVDTLSD_DIRECTION);
                    final Long carrierServiceGkey = (Long) vo.getFieldValue(ArgoField.CVD_SERVICE);
                    final Long scopedBizUnitGkey = (Long) vo.getFieldValue(RailCompoundField.RVDTLS_R_R);
                    // Only outbound or through trains with a next facility get a picker; for
                    // example an inbound train, or one with no next facility, goes to the else
                    // branch and loses the picker listener.
                    if (nextFcyGkey != null && (TrainDirectionEnum.OUTBOUND.equals(trainDirection) || TrainDirectionEnum.THROUGH.equals(trainDirection))) {
                        populateNextFacilityWidget(carrierServiceGkey, scopedBizUnitGkey, nextFcyGkey);
                    } else if (nextFcyRailVisitWidget != null && _listener != null) {
                        nextFcyRailVisitWidget.removeFormValueListener(getListener());
                    }
                }

                private void populateNextFacilityWidget(Long inCarrierServiceGkey, Long inScopedBizUnitGkey, Long inNextFcyGkey) {
                    // Without both a service and a railroad the query is not built and the picker
                    // stays disabled.
                    if (inCarrierServiceGkey != null && inScopedBizUnitGkey != null) {
                        // Candidate visits must be at the next facility, on the same service and
                        // railroad, still in the created or inbound phase, and arriving as inbound
                        // or through trains; only their id is fetched for display.
                        final DomainQuery domainQuery = QueryUtils.createDomainQuery("TrainVisitDetails")
                                .addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_FACILITY, inNextFcyGkey))
                                .addDqPredicate(PredicateFactory.eq(ArgoField.CVD_SERVICE, inCarrierServiceGkey))
                                .addDqPredicate(PredicateFactory.in(RailCompoundField.CVD_CV_PHASE, new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.INBOUND}))
                                .addDqPredicate(PredicateFactory.eq(RailCompoundField.RVDTLS_R_R, inScopedBizUnitGkey))
                                .addDqPredicate(PredicateFactory.in(RailField.RVDTLSD_DIRECTION, new TrainDirectionEnum[]{TrainDirectionEnum.INBOUND, TrainDirectionEnum.THROUGH}))
                                .addDqField(RailCompoundField.RVDTLS_ID);

                        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(domainQuery);
                        lovKey.setStyle(Style.STYLE_DEFAULT);
                        final ICarinaLovWidget ralLovFormWidget = nextFcyRailVisitWidget;
                        ralLovFormWidget.setLovKey(lovKey);
                        nextFcyRailVisitWidget.setEnabled(Boolean.TRUE);
                        // A fresh listener is stored and added on each departed set-up, and
                        // getListener returns the one to remove later.
                        setListener(new AbstractCarinaFormValueListener() {
                            @Override
                            protected void safeValueChanged(CarinaFormValueEvent inFormEvent) {
                                UserContext userContext = FrameworkPresentationUtils.getUserContext();
                                // Without the privilege to add train visits on the fly, any value
                                // is ignored and no create form opens.
                                if (ArgoPrivs.ADD_TRAIN_VISIT_ON_THE_FLY.isAllowed(userContext)) {
                                    if (nextFcyRailVisitWidget.getValue() != null) {
                                        // A String value is taken as an id typed rather than
                                        // picked. That text becomes the id of a new visit created
                                        // through form RAL007.
                                        if (nextFcyRailVisitWidget.getValue() instanceof String) {
                                            VariformUiCommand variformUiCommand = new VariformUiCommand("RAL007");
                                            ShowCreateRailVisitController showCreateRailVisitController = new
                                                    ShowCreateRailVisitController((String) nextFcyRailVisitWidget.getValue(),
                                                    AdvanceTrainVisitController.this.getPrimaryKeys()[0]);
                                            variformUiCommand.setController(showCreateRailVisitController);
                                            variformUiCommand.execute();
                                        }
                                    }
                                }
                            }
                        });
                        nextFcyRailVisitWidget.addFormValueListener(getListener());
                    }
                }

                // Lists the four fields the departed branch needs from the stored visit: next
                // facility, service, railroad and direction.
                private MetafieldIdList getFieldsToQuery() {
                    final MetafieldIdList trainVisitFieldList = new MetafieldIdList();
                    trainVisitFieldList.add(RailCompoundField.RVDTLS_NEXT_FACILITY);
                    trainVisitFieldList.add(ArgoField.CVD_SERVICE);
                    trainVisitFieldList.add(RailCompoundField.RVDTLS_R_R);
                    trainVisitFieldList.add(RailField.RVDTLSD_DIRECTION);
                    return trainVisitFieldList;
                }

                public ICarinaFormValueListener getListener() {
                    return _listener;
                }

                public void setListener(ICarinaFormValueListener inListener) {
                    _listener = inListener;
                }
            });
        }
        final ICarinaWidget rvdtsATD = getFormWidget(RailCompoundField.RVDTLS_A_T_D);
        final CarinaButton executeButton = getButton(FrameworkUserActions.EXECUTE);
        if (rvdtsATD != null) {
            rvdtsATD.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {

                    try {
                        // Execute is disabled as soon as the time changes and is enabled again by
                        // either branch below, or by a Yes answer to the warning.
                        executeButton.setEnabled(false);
                        final ValueHolder vh = AdvanceTrainVisitController.this.getValues();
                        // The previously loaded time is kept so a No answer can restore it.
                        final Date preDate = (Date) vh.getFieldValue(RailCompoundField.RVDTLS_A_T_D);
                        final Date newDate = (Date) rvdtsATD.getValue();
                        boolean isSameDay = false;
                        // With either time missing, isSameDay stays false and the future check
                        // decides alone.
                        if (preDate != null && newDate != null) {
                            isSameDay = DateUtils.isSameDay(preDate, newDate);
                        }
                        // A time later than now warns only when it falls on a different day from
                        // the loaded one; for example, a loaded 08:00 changed to 22:00 of the same
                        // day skips the warning even if 22:00 is still ahead.
                        if (!isSameDay && newDate != null && ArgoUtils.timeNow().before(newDate)) {
                            OptionDialog.showWarning(RailPropertyKeys.TRAIN_VISIT_CV_ATD_FUTURE, RailPropertyKeys.TRAIN_VISIT_CV_ATD, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                                @Override
                                protected void safeExecute(ButtonType inOption) {
                                    // No restores the earlier time and returns focus to the field;
                                    // Execute stays disabled until the time is changed again.
                                    if (ButtonType.NO.equals(inOption)) {
                                        rvdtsATD.setValue(preDate);
                                        rvdtsATD.requestFocus();
                                    } else {
                                        executeButton.setEnabled(true);
                                    }
                                }
                            });
                        } else {
                            executeButton.setEnabled(true);

                        }
                    } catch (Exception e) {
                        // Errors are logged and swallowed so the form stays open; Execute may then
                        // remain disabled.
                        LOGGER.error("Exception while changing the train visit ATD: " + e);
                    }
                }
            });
        }


    }

    /**
     * Nested form that creates the visit at the next facility, opened with the typed id and the
     * key of the visit being advanced; it copies service, railroad and facility from that visit
     * and locks those fields.
     */
    private class ShowCreateRailVisitController extends FormController {
        /**
         * Values read from the advanced visit and reshaped into a new record before being shown.
         */
        private ValueObject _valuesToPopulate;
        /**
         * The id the user typed in the next-facility picker, used as the new visit's id.
         */
        private String _tvDId;

        private final Serializable _primaryKey;

        /**
         * The primary key belongs to the visit being advanced, not to a record of this form.
         */
        ShowCreateRailVisitController(String inTvDId, final Serializable inPrimaryKey) {
            this._tvDId = inTvDId;
            _primaryKey = inPrimaryKey;
        }

        @Nullable
        private ValueObject getValuesToPopulate(final RequestContext inRequestContext, final String inEntityName, final Serializable inPrimaryKey, final MetafieldIdList inMetafieldIdList) {
            final ValueObject valueObject = com.talbero.framework.query.presentation.QueryUtils.retrieveValueObjectForEntity(inRequestContext, inEntityName, inPrimaryKey, inMetafieldIdList);
            return valueObject;
        }

        @Override
        protected void configure() {

            //Disabling the train service, railroad and facility fields.
            disableFormFields();
            final ICarinaWidget facilityFormWidget = getFormWidget(ArgoCompoundField.CVD_FACILITY);
            if (facilityFormWidget instanceof ICarinaLovWidget) {
                final ICarinaLovWidget facilityWidget = (ICarinaLovWidget) facilityFormWidget;
                // The facility list is switched to one without scope, so the next facility copied
                // in below can be shown even when it lies outside the current scope.
                facilityWidget.setLovKey(LovKeyFactory.valueOf("argoLov.facilityWithoutScope"));
            }
            final String entityId = getEntityName();
            if (entityId != null) {
                // Only the locked fields are read, so the new record starts from the old visit's
                // service, railroad and facility.
                _valuesToPopulate = getValuesToPopulate(PresentationContextUtils.getRequestContext(), entityId, _primaryKey, getFieldsToDisable());
            }
            if (_valuesToPopulate != null) {
                // The typed id replaces the copied one before the values reach the form.
                _valuesToPopulate.setFieldValue(RailField.RVDTLS_ID, _tvDId);
                populateMandatoryFields(_valuesToPopulate);
            }

            // Direction is set after the values are filled so inbound wins over any direction
            // carried in them.
            setTrainDirectionDefaultToInbound();

        }


        @Override
        protected void afterValuesAssigned() {
            super.afterValuesAssigned();
            final String entityId = getEntityName();
            if (entityId != null) {
                _valuesToPopulate = getValuesToPopulate(PresentationContextUtils.getRequestContext(), entityId, _primaryKey, getFieldsToDisable());
            }
            if (_valuesToPopulate != null) {
                _valuesToPopulate.setFieldValue(RailField.RVDTLS_ID, _tvDId);
                populateMandatoryFields(_valuesToPopulate);
            }
            setTrainDirectionDefaultToInbound();
        }

        private void setTrainDirectionDefaultToInbound() {
            final ICarinaWidget trainDirectionWidget = getFormWidget(RailField.RVDTLSD_DIRECTION);
            if (trainDirectionWidget != null) {
                trainDirectionWidget.setValue(TrainDirectionEnum.INBOUND);
            }
        }

        private void populateMandatoryFields(final ValueObject inValueObject) {
            // The facility of the new visit is the next facility of the advanced visit, read
            // separately from the stored record.
            final Object nextFacilityGkey = FrameworkPresentationUtils.getEntityFieldValue("TrainVisitDetails", _primaryKey, ArgoCompoundField.CVD_NEXT_FACILITY);
            inValueObject.setFieldValue(ArgoCompoundField.CVD_FACILITY, nextFacilityGkey);
            // Clearing the key fields makes the filled values describe a new record instead of the
            // advanced visit.
            inValueObject.setFieldValue(ArgoField.CVD_GKEY, null);
            inValueObject.setEntityPrimaryKey(null);
            setValues(inValueObject);
        }


        @Override
        public ISubmitFormListener createSubmitFormListener() {
            return new RailVisitFormListener();
        }


        /**
         * Submits as a create, even though the form is filled from an existing visit.
         */
        public ISubmitFormCommand getCreateUpdateDataCommand() {
            return new SubmitFormCommand(this, createSubmitFormListener()) {
                public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                    // The disabled fields are added to the changes here before the create request
                    // is sent.
                    ShowCreateRailVisitController.this.populateFieldChanges(inOutFieldChanges);
                    return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), inEntityName, inEntityGkey, inOutFieldChanges);
                }
            };
        }

        private void populateFieldChanges(FieldChanges inOutChanges) {
            if (inOutChanges != null) {
                // The primary key change is removed so the create does not reuse the advanced
                // visit's key.
                inOutChanges.removeFieldChange(MetafieldId.PRIMARY_KEY);
                // The service is read from the train service value on the form and stored under
                // the carrier service field.
                inOutChanges.setFieldChange(ArgoField.CVD_SERVICE, getValues().getFieldValue(RailBizMetafield.CVD_TRAIN_SERVICE));
                inOutChanges.setFieldChange(ArgoCompoundField.CVD_FACILITY, getValues().getFieldValue(ArgoCompoundField.CVD_FACILITY));
                inOutChanges.setFieldChange(RailField.RVDTLS_R_R, getValues().getFieldValue(RailField.RVDTLS_R_R));
                // The typed id is applied again here, so the new visit keeps that id even if the
                // id field was edited.
                inOutChanges.setFieldChange(RailField.RVDTLS_ID, _tvDId);

            }
        }

        /**
         * Each widget whose field is in the locked list is disabled; other widgets are left as
         * they are.
         */
        private void disableFormFields() {
            final ICarinaWidget[] iFormWidgets = getFormWidgets();
            final MetafieldIdList idList = getFieldsToDisable();
            for (ICarinaWidget formWidget : iFormWidgets) {
                if (idList.contains(formWidget.getMetafieldId())) {
                    formWidget.setEnabled(false);
                }
            }
        }



        /**
         * A new list is built on each call, so callers may not share or change it.
         */
        private MetafieldIdList getFieldsToDisable() {
            return new MetafieldIdList(new MetafieldId[]{RailGuiMetafield.CVD_TRAIN_SERVICE, RailField.RVDTLS_R_R, ArgoCompoundField.CVD_FACILITY});
        }

    }

    /**
     * After a successful nested create, puts the new visit's key into the parent form's
     * next-facility visit picker so the new record is selected there.
     */
    private class RailVisitFormListener extends DefaultCreateAndUpdateListener {

        @Override
        public void createSuccessful(IFormController inSource, BizResponse inResponse) {
            super.createSuccessful(inSource, inResponse);
            ICarinaWidget iFormWidget = AdvanceTrainVisitController.this.getFormWidget(RailGuiMetafield.RVDTLS_NEXT_FCY_RAIL_VISIT);
            // The key of the record just created is taken from the server response.
            Serializable primaryKey = inResponse.getCreatedPrimaryKey();
            if (iFormWidget instanceof ICarinaLovWidget) {
                // The key is set only when the picker is a list widget; on other widget types it
                // is not set.
                iFormWidget.setValue(primaryKey);

            }

        }
    }
}
