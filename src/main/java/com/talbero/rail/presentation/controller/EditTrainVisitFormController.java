/*
 * Drives one form for both creating and editing a train visit, and keeps some fields in step while
 * the user edits. configure collects the selected row keys from the grandparent command and stores
 * them as the base entity keys. It then runs the framework setup before wiring listeners, because
 * the listeners look up widgets by field. The listeners recompute an estimated move total, copy
 * the facility's routing point, and stage the chosen service's itinerary in _updatedItinerary,
 * which the submit command adds to the saved changes. The total is display-only: it is ignored
 * when saving and removed from fetching.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.CarrierField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.rail.RailBizMetafield;
import com.talbero.rail.RailConfig;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Form controller for Train Visit Entity,
 * Mixed create/edit form, either create for "new" button or "Edit" for "Update" buttons
 *
 */
public class EditTrainVisitFormController extends FormController {

  @Override
  public void configure() {

    // Starts empty, so BASE_ENTITY_KEY receives an empty array when no grid command is found.
    List<Serializable> gkeys = new ArrayList<Serializable>();

    // Retrieve the gkeys for the base entity.
    Object parent = this.getAttribute("parent");
    // Walks two levels up: first to this form's parent holder, then to that holder's parent
    // command, which carries the grid selection.
    if (parent != null && (parent instanceof IAttributeHolder)) {
      Object parentParent = ((IAttributeHolder) parent)
              .getAttribute("parent");
      if (parentParent instanceof VariformUiCommand) {

        // Get the list of gkeys from the underlying table grid
        VariformUiCommand eventsCommand = (VariformUiCommand) parentParent;
        gkeys = (List<Serializable>) eventsCommand.getAttribute("source");
      }
    }
    setAttribute("baseEntityName", "TrainVisitDetails");
    // Stored as an array; for example, two selected rows give a two-element array.
    setAttribute(BASE_ENTITY_KEY, gkeys.toArray(new Serializable[gkeys.size()]));

    // Must run before the listener setup below, which looks up form widgets and skips any that are
    // not on the form.
    super.configure();

    createServiceListener();
    createFacilityListener();
    createTotalFieldListener();

    //Skipping Total field for Saving.
    setFieldsToIgnore( new MetafieldIdList( new MetafieldId[]{RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL} ));

  }

  /**
   * The returned command sends a create through requestCreate and an edit through a business
   * request built here.
   */
  public ISubmitFormCommand getCreateUpdateDataCommand() {

    return (new SubmitFormCommand(this, createSubmitFormListener()) {

      @Override
      @NotNull
      public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        // Only set by replaceItineraryFromService(). Null means no service change since the form
        // opened, so the stored itinerary is left unchanged.
        if (_updatedItinerary != null) {
          inOutFieldChanges.setFieldChange(CarrierField.CVD_ITIN_VAO, _updatedItinerary);
        }

        // The "new" button opens this form for a create: there is no visit to update yet.
        if (FormAction.CREATE.equals(getFormAction())) {
          // No gkey is passed because there is no entity yet; the field changes, including any
          // staged itinerary, become the new record's values.
          return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), "TrainVisitDetails", null, inOutFieldChanges);
        }

        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

        // Wraps the changes in one operation against the single visit identified by inEntityGkey.
        CrudOperation crud = new CrudOperation(null, 2, "TrainVisitDetails", inOutFieldChanges, new Serializable[]{inEntityGkey});

        req.addCrudOperation(crud);

        // The edit is sent under a named business action instead of the generic create call.
        return CrudDelegate.executeBizRequest(req, "ralEditTrainVisitDetails");
      }
    }
    );
  }

  @Override
  protected FieldUsage configureField(FieldUsage inFieldUsage) {
    // When visit references are auto-calculated for this user, the ID field becomes optional so
    // the form can be saved without one. Every other field gets the default configuration.
    if (RailField.RVDTLS_ID.equals(inFieldUsage.getMetafieldId()) && RailConfig.RVFM_AUTO_CALCULATE_VISIT_REFERENCE.isOn(FrameworkPresentationUtils.getUserContext())){
      FieldUsageImp fieldId = (FieldUsageImp)inFieldUsage;
      fieldId.setRequired(false);
      return fieldId;
    }
    return super.configureField(inFieldUsage);
  }


  /**
   * removing EstMoveCountTotal from field fetch. This is only used in form editing.
   *
   * @return calls super method after removing EstMoveCountTotal from the list
   */
  @Override
  public MetafieldIdList getMetafieldsToFetch() {
    MetafieldIdList metafieldIdList = super.getMetafieldsToFetch();
    metafieldIdList.remove(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL);
    return metafieldIdList;
  }


  /**
   * Override to take care of the custom EST_MOVE_COUNT_TOTAL widget
   *
   * @param inWidget
   * @param inValue
   */
  @Override
  public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
    // When the framework fills the total widget, inValue is ignored and the total is rebuilt from
    // the four count widgets, so it stays derived. For example, load 10 and discharge 5 with both
    // break-bulk fields empty give 15. Any other widget gets the default handling.
    if (RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL.equals(inWidget.getMetafieldId())) {
      ICarinaWidget[] widgets = {
              getFormWidget(RailCompoundField.RVDTLS_ESTMC_LOAD),
              getFormWidget(RailCompoundField.RVDTLS_ESTMC_DISCHARGE),
              getFormWidget(RailCompoundField.RVDTLS_ESTMC_BBKLOAD),
              getFormWidget(RailCompoundField.RVDTLS_ESTMC_BBKDISCH)
      };

      long total = 0;
      for (ICarinaWidget widget : widgets) {
        // Missing widgets and empty values count as zero.
        if (widget == null || widget.getValue() == null) {
          continue;
        }
        // Each value is cast to Long, so the count fields must hold Long values.
        total += (Long) widget.getValue();
      }
      ICarinaWidget totalWidget = getFormWidget(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL);
      if (totalWidget != null) {
        totalWidget.setValue(total);
      }
    } else {
      super.setWidgetValue(inWidget, inValue);
    }
  }

  /**
   * Create a listener on the form fields that feed the total estimated count so
   * that the total can be automatically updated.
   */
  private void createTotalFieldListener() {

    // Resolved once here and captured by the listener, which sums the same four fields as
    // setWidgetValue.
    final ICarinaWidget[] widgets = {
            getFormWidget(RailCompoundField.RVDTLS_ESTMC_LOAD),
            getFormWidget(RailCompoundField.RVDTLS_ESTMC_DISCHARGE),
            getFormWidget(RailCompoundField.RVDTLS_ESTMC_BBKLOAD),
            getFormWidget(RailCompoundField.RVDTLS_ESTMC_BBKDISCH)
    };

    // One listener is shared by all four count widgets. Any change recomputes the whole total
    // instead of adjusting it by the difference.
    ICarinaFormValueListener totalListener = new AbstractCarinaFormValueListener() {

      @Override
      protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        long total = 0;
        for (ICarinaWidget widget : widgets) {
          if (widget == null || widget.getValue() == null) {
            continue;
          }
          total += (Long) widget.getValue();
        }
        ICarinaWidget totalWidget = getFormWidget(RailGuiMetafield.RVDTLS_EST_MOVE_COUNT_TOTAL);
        if (totalWidget != null) {
          totalWidget.setValue(total);
        }
      }
    };

    // Only widgets present on the form get the listener.
    for (ICarinaWidget widget : widgets) {
      if (widget != null) {
        widget.addFormValueListener(totalListener);
      }
    }
  }

  /**
   * Listens for changes of the service and replaces the itinerary from the selected service,
   * unless the visit already has a deviant itinerary.
   */
  private void createServiceListener() {

    final ICarinaWidget serviceWidget = getFormWidget(ArgoField.CVD_SERVICE);
    // Reset on every configure, so the first service change after the form opens always replaces
    // the itinerary.
    _previousServiceGKey = null;

    if (serviceWidget != null) {

      serviceWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

        @Override
        protected void safeValueChanged(CarinaFormValueEvent inEvent) {
          ValueHolder valueHolder = getValues();
          // A null flag counts as not deviant. The check is skipped while _previousServiceGKey is
          // still null, so the first change always replaces the itinerary.
          Boolean hasDeviantItinerary = (Boolean) valueHolder.getFieldValue(RailBizMetafield.RVDTLS_HAS_DEVIANT_ITINERARY);
          //If itinerary has been modified then dont overwrite the itinerary, a dialog is displayed to the user instead.
          if (_previousServiceGKey != null && hasDeviantItinerary != null &&  hasDeviantItinerary) {
            //Gets the translated message from property keys.
            OptionDialog.showInformation(RailPropertyKeys.RAIL_VISIT_HAS_DEVIANT_ITINERARY, RailPropertyKeys.RVDTLS_VISIT);
          } else {
            // Stages the new service's itinerary; it is saved only when the form is submitted.
            replaceItineraryFromService();
          }
          // Recorded after either branch, so later changes see a previous service even when the
          // dialog was shown.
          _previousServiceGKey = (Serializable) valueHolder.getFieldValue(ArgoField.CVD_SERVICE);
        }
      });
    }
  }

  private void replaceItineraryFromService() {
    // Replace the current itinerary with the one of the selected service.

    try {
      ICarinaWidget serviceWidget = getFormWidget(ArgoField.CVD_SERVICE);
      // A missing widget gives a null key, which is still passed to the lookup.
      Long srvcPrimaryKey = (serviceWidget == null) ? null : (Long) serviceWidget.getValue();
      // Reads the itinerary field of the CarrierService entity with that key.
      _updatedItinerary = FrameworkPresentationUtils.getEntityFieldValue("CarrierService",
              (Serializable) srvcPrimaryKey,
              CarrierField.SRVC_ITIN_VAO);
    } catch (Exception e) {
      // On any failure the error is logged and _updatedItinerary keeps its earlier value, so
      // submit sends the last itinerary fetched, or none.
      LOGGER.error("replaceItineraryFromService failed with: " + e);
    }
  }

  private void createFacilityListener() {
    // Keeps the routing point field in step with the chosen facility.
    final ICarinaWidget facilityWidget = getFormWidget(RailCompoundField.RVDTLS_FACILITY);
    if (facilityWidget != null) {
      facilityWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

        protected void safeValueChanged(CarinaFormValueEvent inEvent) {

          try {

            Serializable fcyGkey = (Serializable) facilityWidget.getValue();
            // Looks up the routing point stored on the Facility entity with the selected gkey.
            Object rtgPoint = FrameworkPresentationUtils.getEntityFieldValue("Facility", fcyGkey, ArgoField.FCY_ROUTING_POINT);
            ICarinaWidget vvdPortCodeWidget = getFormWidget(RailBizMetafield.RVDTLS_ROUTING_POINT);
            if (vvdPortCodeWidget != null) {
              vvdPortCodeWidget.setValue((Object) rtgPoint);
            }
          } catch (Exception e) {
            // On failure the error is logged and the routing point widget keeps its current value.
            LOGGER.error("createFacilityListener failed with : " + e);
          }
        }
      });
    }
  }

  /**
   * Attribute name under which configure stores the selected gkeys.
   */
  public static final String BASE_ENTITY_KEY = "baseEntityGkey";
  /**
   * Staged by replaceItineraryFromService and read by the submit command.
   */
  private Object _updatedItinerary;
  /**
   * Service key seen at the last service change; it decides whether the deviant-itinerary check
   * applies.
   */
  private Serializable _previousServiceGKey;
  private static final Logger LOGGER = Logger.getLogger(EditTrainVisitFormController.class);


}
