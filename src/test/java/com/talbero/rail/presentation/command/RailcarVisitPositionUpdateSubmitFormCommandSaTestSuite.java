/*
 * EasyMock tests for the railcar-visit position submit command. They cover a valid track-slot
 * value that must reach the facade exactly once, and two malformed values that must yield a
 * specific severe message without touching the facade. Each test builds its own mocks and injects
 * them through the three-argument constructor. The response is supplied through a lambda, so the
 * test holds the same instance the command returns.
 */
package com.talbero.rail.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.PresentationHelper;
import com.talbero.framework.presentation.TestRequestContext;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.message.MessageCollectorFake;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.web.RailGuiMetafield;

import java.io.Serializable;
import java.util.HashMap;

import org.easymock.EasyMock;
import org.easymock.EasyMockSupport;
import org.junit.Before;
import org.junit.Test;
import org.testng.Assert;

/**
 * Unit tests for RailcarVisitPositionUpdateSubmitFormCommand
 */
@SuppressWarnings("squid:S2699")
public class RailcarVisitPositionUpdateSubmitFormCommandSaTestSuite extends EasyMockSupport {

  /**
   * Initial setup
   */
  @Before
  public void setUp() {
    new PresentationHelper();
    // The form controllers below return this context, and it carries the mocked user that the
    // facade call expects.
    _requestContext = new TestRequestContext();
    _testUser = EasyMock.createMock(UserContext.class);
    _requestContext.setUserContext(_testUser);
  }
  @Test
  public void testSubmit() {

    EasyMockSupport easyMockSupport = new EasyMockSupport();

    FieldChanges fieldChanges = new FieldChanges();
    // "1-1" splits at its last dash into track "1" and slot "1", which are the exact strings
    // expected in the facade call below.
    String rcarPos = "1-1";
    Boolean reseq = false;
    Serializable entityGKey = 44L;

    fieldChanges.setFieldChange(RailCompoundField.RCARV_POS_SLOT, rcarPos);
    fieldChanges.setFieldChange(RailGuiMetafield.RCAR_RESEQUENCE, reseq);

    HashMap<Object, Object> podUnlocationPtnpMap = new HashMap<>();

    IRailBizFacade railBizFacade = easyMockSupport.createMock(IRailBizFacade.class);
    MessageCollectorFake messageCollector = new MessageCollectorFake();
    IFormController formController = easyMockSupport.createMock(IFormController.class);
    IPresentationHelper presnnHelper = easyMockSupport.createMock(IPresentationHelper.class);
    // These stubs are anyTimes, so verification passes whether or not the command calls them.
    EasyMock.expect(presnnHelper.getUserContext())
            .andReturn(_testUser)
            .anyTimes();
    EasyMock.expect(formController.getPresentationHelper())
            .andReturn(presnnHelper)
            .anyTimes();
    EasyMock.expect(formController.getRequestContext())
            .andReturn(_requestContext)
            .anyTimes();

    // The response is a mock with no recorded calls, so after replay any method the command
    // invoked on it would fail. The valid path hands it to the facade without touching it.
    BizResponse mockBizResponse = easyMockSupport.createMock(BizResponse.class);
    // Recorded expectation: the facade gets the mocked user, the supplied response, gkey 44 as a
    // Long, track "1", slot "1" and resequence false. The argument values must match for the call
    // to count.
    railBizFacade.railcarVisitUpdatePosition(_testUser, mockBizResponse, (long)44,  "1", "1", false);

    EasyMock.expectLastCall().once();
    easyMockSupport.replayAll();
    RailcarVisitPositionUpdateSubmitFormCommand command = new RailcarVisitPositionUpdateSubmitFormCommand(formController, railBizFacade, () -> mockBizResponse);
    BizResponse response = command.submit("RailcarVisit", entityGKey, fieldChanges);
    Assert.assertNotNull(response);
    // Fails if the expected facade call was never made.
    easyMockSupport.verifyAll();
  }
  @Test
  public void testSubmitInvalidTrackSlot() {

    FieldChanges fieldChanges = new FieldChanges();
    // "1-0" has a dash, so it passes the first check, but slot "0" is not positive and is rejected
    // before the facade is called.
    String rcarPos = "1-0";
    Serializable entityGKey = 1;

    fieldChanges.setFieldChange(RailCompoundField.RCARV_POS_SLOT, rcarPos);

    EasyMockSupport easyMockSupport = new EasyMockSupport();
    HashMap<Object, Object> podUnlocationPtnpMap = new HashMap<>();

    MessageCollectorFake messageCollector = new MessageCollectorFake();
    // The facade mock has no expectations, so any call to it during submit fails the test.
    IRailBizFacade railBizFacade = easyMockSupport.createMock(IRailBizFacade.class);

    IFormController formController = easyMockSupport.createMock(IFormController.class);
    IPresentationHelper presnnHelper = easyMockSupport.createMock(IPresentationHelper.class);
    EasyMock.expect(presnnHelper.getUserContext())
            .andReturn(_testUser)
            .anyTimes();
    EasyMock.expect(formController.getPresentationHelper())
            .andReturn(presnnHelper)
            .anyTimes();
    EasyMock.expect(formController.getRequestContext())
            .andReturn(_requestContext)
            .anyTimes();

    // A real BizResponse over a fake collector, so the test can read back the messages the command
    // appended.
    BizResponse mockBizResponse = new BizResponse(messageCollector);

    easyMockSupport.replayAll();

    RailcarVisitPositionUpdateSubmitFormCommand command = new RailcarVisitPositionUpdateSubmitFormCommand(formController, railBizFacade, () -> mockBizResponse);
    BizResponse response = command.submit("RailcarVisit", entityGKey, fieldChanges);
    Assert.assertNotNull(response);
    Assert.assertTrue(response.getMessageCollector().hasError());
    Assert.assertTrue(response.getMessageCollector().containsMessage(RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_SPOT));
    easyMockSupport.verifyAll();
  }
  @Test
  public void testSubmitInvalidTrackPosition() {

    FieldChanges fieldChanges = new FieldChanges();
    // "1" has no dash, so it takes the invalid-position branch without any split.
    String rcarPos = "1";
    Serializable entityGKey = 1;

    fieldChanges.setFieldChange(RailCompoundField.RCARV_POS_SLOT, rcarPos);
    EasyMockSupport easyMockSupport = new EasyMockSupport();
    HashMap<Object, Object> podUnlocationPtnpMap = new HashMap<>();
    MessageCollectorFake messageCollector = new MessageCollectorFake();
    IRailBizFacade railBizFacade = (IRailBizFacade) easyMockSupport.createMock(IRailBizFacade.class);
    IFormController formController = (IFormController) easyMockSupport.createMock(IFormController.class);
    IPresentationHelper presnnHelper = (IPresentationHelper) easyMockSupport.createMock(IPresentationHelper.class);
    EasyMock.expect(presnnHelper.getUserContext())
            .andReturn(_testUser)
            .anyTimes();
    EasyMock.expect(formController.getPresentationHelper())
            .andReturn(presnnHelper)
            .anyTimes();
    EasyMock.expect(formController.getRequestContext())
            .andReturn(_requestContext)
            .anyTimes();

    BizResponse mockBizResponse = new BizResponse(messageCollector);

    easyMockSupport.replayAll();

    RailcarVisitPositionUpdateSubmitFormCommand command = new RailcarVisitPositionUpdateSubmitFormCommand(formController, railBizFacade, () -> mockBizResponse);
    BizResponse response = command.submit("RailcarVisit", entityGKey, fieldChanges);
    Assert.assertNotNull(response);
    Assert.assertTrue(response.getMessageCollector().hasError());
    Assert.assertTrue(response.getMessageCollector().containsMessage(RailPropertyKeys.UPDATE_RAILCAR_TRACK_POSITION_FAILED_INVALID_TRACK_POSITION));
    EasyMock.verify(formController, presnnHelper);
    easyMockSupport.verifyAll();
  }

  private UserContext _testUser;
  private TestRequestContext _requestContext;
}
