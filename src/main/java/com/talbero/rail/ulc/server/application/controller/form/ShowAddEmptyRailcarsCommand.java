/*
 * Shows a create form for adding an empty railcar to a train visit and submits it to the posting
 * API passed to the constructor. execute builds an anonymous ShowCreateFormCommand. Its view
 * factory lays out a railcar field, a railcar template type field and a message pane, and its data
 * command is a ShowAddEmptyRailcarsDataCommand. When the railcar value changes, a listener asks
 * the server for that railcar's type and locks the type field, or falls back to the default type
 * and leaves the field editable. Each submit adds the train visit key to the request, and a
 * success clears both fields and disables the execute button.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;
import com.ulcjava.base.application.util.Insets;

import java.io.Serializable;
import java.util.Map;

/**
 * 	"Add Empty Railcars" form.
 */
@SuppressWarnings("serial")
public class ShowAddEmptyRailcarsCommand implements ICommand {
	
	/**
	 * Key of the train visit; each submit sends it under the request parameter name
	 * TrainVisitDetailsGKey.
	 */
	private Serializable _trainVisitDetailsGKey;
	/**
	 * Name of the posting API; the inner data command passes it to its superclass constructor as
	 * the submit target.
	 */
	private String _postingLogicApiName;
	private String _formId;
	
	/**
	 * Width shared by the message area's top filler and its HTML pane, so the two line up.
	 */
	public static final int WIDTH = 300;
	
	public ShowAddEmptyRailcarsCommand(Serializable inTrainVisitDetailsGKey, String inFormId, String inPostingLogicApiName){
		_trainVisitDetailsGKey = inTrainVisitDetailsGKey;
		_formId = inFormId;
		_postingLogicApiName = inPostingLogicApiName;
	}
	
	public void execute() {
		// A new form command is built on every call, so each shown form keeps its own message pane
		// field; it is then run with an empty array of keys.
		ShowCreateFormCommand command = createFormCommand(_formId, _postingLogicApiName);
		command.execute(null, new Serializable[0]);
	}
	
	/**
	 * Runs the server request ralAdvancedGetDefaultRailcarTypeGKey with no parameters and returns
	 * the railcar type key from the first row of the result; the listener uses it when an entered
	 * railcar ID yields no type.
	 */
	final Serializable getDefaultRailcarTypeGKey(UserContext inUserContext) {
		BizRequest request = new BizRequest(inUserContext);
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeGKey");
		QueryResult result = response.getQueryResult();
		
		ValueHolder valueHolder = result.getValueHolder(0);
		Serializable railcarTypeGKey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
		return railcarTypeGKey;
	}
	
	final Serializable getRailcarTypeGKeyFromRailcarId(UserContext inUserContext, String inRailcarId) {
		BizRequest request = new BizRequest(inUserContext);
		// The railcar ID goes under the name of RailField.RCAR_ID, and the type key is read from
		// the first result row; the listener treats a null key as no known type for that ID.
		request.setParameter(RailField.RCAR_ID.toString(), inRailcarId);
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetRailcarTypeGKeyFromRailcarId");
		QueryResult result = response.getQueryResult();
		
		ValueHolder valueHolder = result.getValueHolder(0);
		Serializable railcarTypeGKey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
		return railcarTypeGKey;
	}
	
	/**
	 * @return command to show create form
	 */
	public ShowCreateFormCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
		return new ShowCreateFormCommand(inFormId, true){
			
			// Message pane of this form only, set when its layout is built.
			ULCHtmlPane _htmlPane;
			
			/* (non-Javadoc)
			 * @see ShowCreateFormCommand#fetchDefaultValues(Form)
			 */
			@Override
			protected ValueHolder fetchDefaultValues(Form inForm) {
				// Adds nothing to the inherited defaults; the template type field is filled by the
				// railcar listener, not here.
				ValueHolder result = super.fetchDefaultValues(inForm);	
				return result;
			}
			
			
			/**
			 * @see ShowCreateFormCommand#createCommand(ULCRootPane, IMetafieldFormView)
			 */
			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				// The data command is an inner class, so it reads this command's posting API name
				// and train visit key. The message pane is the one built for this form.
				return new ShowAddEmptyRailcarsDataCommand(inMetafieldFormView) {
					@Override
					protected ULCHtmlPane getMsgPane() {
						return _htmlPane;
					}
				};
			}

			/**
			 * @see ShowCreateFormCommand#createFormViewFactory(Form, FormAction)
			 */
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new DefaultMetafieldFormViewFactory(inForm, inFormAction){	
					
					/**
					 * @return panel for notification messages
					 */
					@Override
					protected ULCContainer createMessagePane() {
						// The filler spans both columns above the HTML pane, leaving a gap 10 high
						// and setting the width to WIDTH.
						ULCBoxPane msgPane = new ULCBoxPane(2, 1);
						msgPane.add(2, ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(WIDTH, 10));
						// Each call replaces the stored pane, and the data command's getMsgPane
						// returns whichever pane was built last.
						_htmlPane = new ULCHtmlPane();
						_htmlPane.setPreferredSize(new Dimension(WIDTH, 60));
						_htmlPane.setOpaque(false);
						msgPane.add(ULCBoxPane.BOX_EXPAND_TOP, _htmlPane);
						
				        // In NORTH the box keeps its preferred height at the top of the panel
				        // instead of being stretched to fill it.
				        final ULCBorderLayoutPane panel = new ULCBorderLayoutPane();
				        panel.add(msgPane, ULCBorderLayoutPane.NORTH);
						return panel;
					}
					
					private ULCButton createButton() {
						ULCCarinaButton button = new ULCCarinaButton();
						button.setName("inspect");
						button.setOpaque(false);
						button.setIcon(FrameworkIcons.INSPECT_16x16_NORMAL.getIcon());
						ViewHelper.setHTMLToolTipText(button, InventoryPropertyKeys.UNIT_INSPECTOR_BUTTON_TIP);
						button.setEnabled(false);
						button.setMargin(new Insets(2, 2, 2, 2));

						return button;
					}
					
					@Override
					protected void configureView(final IMetafieldFormView inView) {
						// The inherited configuration runs before the listener is attached, and
						// the listener then reads its widgets from the view's form.
						super.configureView(inView);
						
						// Attach listener to railcar ID for updating Railcar Template Type
						final IMetafieldForm form = inView.getForm();
						createRailcarListener(form);
					}
					
					/**
					 * Add a listener for railcar ID to update Railcar Template Type.
					 */
					private void createRailcarListener(final IMetafieldForm form)
					{
						final IFormWidget railcarWidget = form.getFormWidget(RailBizMetafield.UNIT_RAIL_CAR);
						// A form without a railcar widget gets no listener, so this class never
						// sets its template type field.
						if (railcarWidget == null) 
						{
							return;
						}
						railcarWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
							
							@Override
							public void safeValueChanged(FormValueEvent inEvent) {
								// Every value change makes a server call with the current value,
								// which may be null or only partly typed.
								String railcarId = (String) railcarWidget.getValue();

								Serializable railcarTypeGKey = getRailcarTypeGKeyFromRailcarId(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), railcarId);
								
								IFormWidget railcarTypeComboBox = form.getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
								if(railcarTypeComboBox != null) {
									// A known type belongs to the existing railcar, so it is
									// forced and locked; an unknown ID gets the default type and
									// leaves the field open for the user.
									if (railcarTypeGKey != null) {
										railcarTypeComboBox.setValue(railcarTypeGKey);
										railcarTypeComboBox.setEnabled(false);
									} else {
										railcarTypeGKey = getDefaultRailcarTypeGKey(UlcRequestContextFactory.currentUlcRequestContext().getUserContext());
										railcarTypeComboBox.setValue(railcarTypeGKey);
										railcarTypeComboBox.setEnabled(true);
									}
								}
							}
						});

					}
					

					/**
					 * @see DefaultMetafieldFormViewFactory#createLayout()
					 */
					@Override
					protected ILayoutStrategy createLayout() {
						return new NullSafeLayoutStrategy() {

							@Override
							@SuppressWarnings("unchecked")
							protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
								// The railcar comes first and the template type second, so the
								// field the listener watches sits above the field it fills.
								MultipleFieldLayoutPanel topPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								topPanel.setTitle(RailPropertyKeys.STOW_RAIL);
								topPanel.addFieldAndLabel(RailBizMetafield.UNIT_RAIL_CAR);
								topPanel.addFieldAndLabel(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
								// Building the message pane here sets _htmlPane, which the data
								// command then uses for its messages.
								final ULCContainer container = createMessagePane();
								
								TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
								outerPanel.setTopPanel(topPanel);
								outerPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));

								return outerPanel.getComponent();
							}
						};
					}
				};
			}
			
		};
	}
	/**
	 * Submits the form to the enclosing command's posting API. As an inner class it reads that
	 * command's fields directly.
	 */
	class ShowAddEmptyRailcarsDataCommand extends AbstractDirectSubmitFormDataCommand {
		
		ShowAddEmptyRailcarsDataCommand(IMetafieldFormView inView){ 
			super(_postingLogicApiName, inView, false);
			setSendAllFormData(true);
		}
		
		@Override
		protected void augmentRequest(BizRequest inBizRequest) {
			// The train visit key travels as a separate request parameter next to the form data.
			inBizRequest.setParameter("TrainVisitDetailsGKey", _trainVisitDetailsGKey);
		}

		@Override
		protected ULCHtmlPane getMsgPane() {
			return _htmlPane;
		}

		@Override
		protected void handleResponse(BizResponse inResponse) {
			// On failure the message comes from the response, and focus moves to the field the
			// server reports as failed.
			if (inResponse.hasRequestFailed()) {
				setErrorMsg(extractErrorMessage(inResponse));
				focusOnField(extractFailedField(inResponse));

			} else {
				QueryResult qr = inResponse.getQueryResult();
				// Both values come from the first result row and fill the message parameters in
				// order: railcar first, then train visit.
				Object railCar = qr.getValue(0, RailBizMetafield.UNIT_RAIL_CAR);
				Object trainVisit = qr.getValue(0, RailBizMetafield.UNIT_I_B_RAIL_VISIT);
				Object [] parms = new Object[2];
				parms[0] = railCar;
				parms[1] = trainVisit;
				setSuccessMsg(ViewHelper.getTranslation(RailPropertyKeys.RAIL_ADD_EMPTY_RAILCARS_MSG, parms));

				MetafieldId metafield = RailBizMetafield.UNIT_RAIL_CAR;
				// Clearing the railcar and template type and then focusing the railcar field
				// readies the form for the next car.
				assignField(metafield, null);
				
				metafield = RailField.RCAR_RAILCAR_TEMPLATE_TYPE;
				assignField(metafield, null);
				focusOnField(RailBizMetafield.UNIT_RAIL_CAR);

				// disable the execute button for the form
				IMetafieldFormView view = getView();
				// The execute button is looked up by its action and disabled only if the view has
				// one.
				ULCButton executeButton = view.getButton(FrameworkUserActions.EXECUTE);
				if (executeButton != null) {
					executeButton.setEnabled(false);
				}
			}
		}
		
	}
	/**
	 * Each form command keeps its own message pane in a field of the same name, so this
	 * package-private field stays null.
	 */
	ULCHtmlPane _htmlPane;

	
	
}
