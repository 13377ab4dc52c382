/*
 * Shows the itinerary update form and keeps its route, service and deviant-itinerary checkbox
 * consistent with each other. A custom view factory puts a RouteWidget on the itinerary field and
 * then wires three listeners onto the built form. Changing the service reloads the route from that
 * service's stored itinerary, unless the checkbox is ticked. Unticking the checkbox asks the user
 * before reloading, and any edit to the route tree ticks the checkbox again. All handlers look up
 * their widgets from the form passed to configureView, so they share no state apart from the
 * stored tree listener.
 */
package com.talbero.rail.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.CarrierField;
import com.talbero.argo.ulc.server.application.view.component.RouteWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaTreeModelListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailPropertyKeys;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.event.ITreeModelListener;
import com.ulcjava.base.application.event.TreeModelEvent;

import org.apache.log4j.Logger;

/**
 * Special command for handling the itinerary update form.
 */
public class EditItineraryCommand extends ShowUpdateFormCommand {

	/**
	 * Holds the tree listener created by the most recent configureView call, and is overwritten
	 * each time a view is configured.
	 */
	ITreeModelListener _itineraryTreeModelListener;

	public EditItineraryCommand() {
        super("RAL034");
    }

    /**
     * Uses the stock UpdateFormDataCommand, bound to the given view and parent window, so saving
     * gets no itinerary-specific handling here.
     */
    protected IUpdateFormDataCommand createCommand(ULCRootPane inParentWindow, IMetafieldFormView inFormView) {
		IUpdateFormDataCommand updateFormDataCommand = new UpdateFormDataCommand(inFormView, inParentWindow);
        return updateFormDataCommand;
	}
    
	protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
   	    IMetafieldFormViewFactory formViewFactory = new DefaultMetafieldFormViewFactory(inForm, inFormAction) {
    	  
    	    protected IMetafieldFormView createView() {
    	    	
    	    	IMetafieldFormView view = super.createView();
    	    	
                // The RouteWidget casts made later in configureView depend on this factory having
                // built the widget for CVD_ITIN_VAO; any other widget type there would throw
                // ClassCastException.
                view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
                    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                        //Apply Custom Widgets only to the Itinerary fields
                        MetafieldId metafieldId = inFieldUsage.getMetafieldId();
                        if (CarrierField.CVD_ITIN_VAO.equals(metafieldId)) {
                            return new RouteWidget(inFieldUsage);
                        }
                        // Returns null for every other field, so this factory supplies a widget
                        // for the itinerary field only.
                        return null;
                    }
                });
    	        
    	        return view;
    	        		
    	    }
    	    /**
    	     * @see com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory#configureView(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView)
    	     */
    	    protected void configureView(IMetafieldFormView inView) {
    	        super.configureView(inView);
    	        IMetafieldForm form = inView.getForm();
				// The route listeners run first because they link the route widget to the checkbox
				// with setEnabler before the other listeners are attached.
				createRouteListeners(form);
                createServiceListener(form);
                createItineraryTreeListener(form);
    	    }
			
			private void createRouteListeners(final IMetafieldForm inForm) {
                final IFormWidget deviantWidget = inForm.getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
                final RouteWidget routeWidget = ((RouteWidget) inForm.getFormWidget(CarrierField.CVD_ITIN_VAO));
				routeWidget.setEnabler(deviantWidget);
                
				// Reacts only when the checkbox ends up unticked; ticking it does nothing, so the
				// current route is kept as the deviant one.
				deviantWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    @Override
					protected void safeValueChanged(FormValueEvent inEvent) {
                        // overwrite itinerary whenever the checkbox is *not* checked
                        // ask for confirmation whether to replace the itinerary
                        if (!isDeviantCheckBoxChecked(inForm)) {
                            OptionDialog.showQuestion(RailPropertyKeys.RAIL_VISIT_USE_DEFAULT_ITINERARY, RailPropertyKeys.RVDTLS_VISIT, ButtonTypes.YES_NO,
                                                     new AbstractCarinaOptionCommand() {
                                                         protected void safeExecute(ButtonType inOption) {
                                                             // YES reloads the route from the selected service;
                                                             // any other answer ticks the box again, which keeps
                                                             // the user's route and its deviant flag.
                                                             if (ButtonType.YES.equals(inOption)) {
                                                                 replaceItineraryFromService(inForm);
                                                             } else {
                                                                 deviantWidget.setValue(true);
                                                             }
                                                         }
                                                     }
                                                                     );
                        } // end if checkbox is not checked
                    } //end safeValueChanged
                }
                                                            );
    	    }

			private void createServiceListener(final IMetafieldForm inForm) {
                final IFormWidget serviceWidget = inForm.getFormWidget(ArgoField.CVD_SERVICE);
				// Unlike the checkbox path, a service change replaces the route without asking,
				// but only while the checkbox is unticked.
				serviceWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					protected void safeValueChanged(FormValueEvent inEvent) {
						// overwrite itinerary whenever the checkbox is *not* checked
						if (!isDeviantCheckBoxChecked(inForm)) {
							// on service changed, automatically replace the itinerary
							replaceItineraryFromService(inForm);
						} // end if checkbox is not checked
					}
				});
			}

			private void createItineraryTreeListener(final IMetafieldForm inForm) {
				final RouteWidget routeWidget = ((RouteWidget) inForm.getFormWidget(CarrierField.CVD_ITIN_VAO));
				// All four kinds of tree change (node edits, inserts, removals and structure
				// changes) go to the same handler, so any edit to the route marks it as deviant.
				_itineraryTreeModelListener = new AbstractCarinaTreeModelListener() {
					@Override
					public void safeTreeNodesChanged(TreeModelEvent inEvent) {
						treeHasBeenModified(inForm);
					}

					@Override
					public void safeTreeNodesInserted(TreeModelEvent inEvent) {
						treeHasBeenModified(inForm);
					}

					@Override
					public void safeTreeNodesRemoved(TreeModelEvent inEvent) {
						treeHasBeenModified(inForm);
					}

					@Override
					public void safeTreeStructureChanged(TreeModelEvent inEvent) {
						treeHasBeenModified(inForm);
					}
				};
				routeWidget.addTreeModelListener(_itineraryTreeModelListener);
			}
			// This is the only lookup of the checkbox that checks for null, so tree edits are
			// ignored when the form has no deviant widget.
			final void treeHasBeenModified(IMetafieldForm inForm) {
				//When the tree has been modefied, then set "has itin changed" flag to true
				final IFormWidget deviantWidget = inForm.getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
				if (deviantWidget != null) {
					deviantWidget.setValue(true);
				}
			}
			
			// Reads the service's primary key from the form and fetches that CarrierService's
			// SRVC_ITIN_VAO through ViewHelper. It then writes that value into the route widget.
			final void replaceItineraryFromService(final IMetafieldForm inForm) {
				try {
					final IFormWidget serviceWidget = inForm.getFormWidget(ArgoField.CVD_SERVICE);
					// The value must be a Long; any other type throws ClassCastException, which
					// the catch below handles.
					Long srvcPrimaryKey = (Long) serviceWidget.getValue();
					Object itinVao = ViewHelper.getEntityFieldValue("CarrierService", srvcPrimaryKey, CarrierField.SRVC_ITIN_VAO);
					// set the value of our route widget
					final RouteWidget routeWidget = ((RouteWidget) inForm.getFormWidget(CarrierField.CVD_ITIN_VAO));
					routeWidget.setValue(itinVao);
				} catch (Exception e) {
					LOGGER.error("replaceItineraryFromService failed with: " + e);
				}
			}
			
			// Returns true only for Boolean.TRUE. A null or non-Boolean value counts as unticked,
			// so the callers go on to replace the route.
			final boolean isDeviantCheckBoxChecked(final IMetafieldForm inForm) {
				final IFormWidget deviantWidget = inForm.getFormWidget(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
				final Object value = deviantWidget.getValue();
				return value instanceof Boolean && (Boolean) value;
            }
        };
        return formViewFactory;
    }

	/**
	 * The static logger is also used by the anonymous factory, through
	 * replaceItineraryFromService.
	 */
	static final Logger LOGGER = Logger.getLogger(EditItineraryCommand.class);
}
