/*
 * Checks TrackPriority's validation and pre-processing on new, unsaved entities. Each test sets
 * the flag and target time on one entity, passes a FieldChanges and asserts either the violation
 * key returned or the field changes recorded. The changes object is reused between steps of
 * testValidateChanges, so each step builds on the one before.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.ManualHibernateTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;

import java.util.Date;

import org.apache.log4j.Logger;

public class TrackPrioritySaTestSuite extends ManualHibernateTestCase {

  public TrackPrioritySaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Test the validation logic for TrackPriority
   */
  public void testValidateChanges() {
    FieldChanges changes = new FieldChanges();
    TrackPriority tp = new TrackPriority();
    tp.setRtrackprtyIsHighPriority(false);
    tp.setRtrackprtyTargetCompletionTime(null);
    // With no field changes only the required-time rule applies: flag false and no time gives
    // NULL_TARGET_COMPLETION_TIME.
    BizViolation bv = tp.validateChanges(changes);
    assertException(bv, RailPropertyKeys.NULL_TARGET_COMPLETION_TIME);

    tp.setRtrackprtyIsHighPriority(true);
    tp.setRtrackprtyTargetCompletionTime(null);
    // High priority with no time and no changes passes both rules, so no violation is expected.
    bv = tp.validateChanges(changes);
    String msg = bv != null ? bv.toString() : null;
    assertNull("Unexpected BizVioation was generated: " + msg, bv);

    long currTime = new Date().getTime();
    Date pastDate = new Date(currTime - TEN_MINUTES);
    tp.setRtrackprtyTargetCompletionTime(pastDate);
    // The change's new value, not the entity's field, is what the past-time rule reads; ten
    // minutes ago is well past the one-minute buffer, and with the flag still true the
    // required-time rule stays quiet.
    changes.setFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME, null, pastDate);
    bv = tp.validateChanges(changes);
    assertException(bv, RailPropertyKeys.INVALID_TARGET_COMPLETION_TIME);

    Date futureDate = new Date(currTime + TEN_MINUTES);
    // The entity still holds the past date, but the change now carries a future date, so the
    // past-time rule passes and no violation is expected.
    tp.setRtrackprtyTargetCompletionTime(pastDate);
    changes.setFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME, null, futureDate);
    bv = tp.validateChanges(changes);
    msg = bv != null ? bv.toString() : null;
    assertNull("Unexpected BizVioation was generated: " + msg, bv);
  }

  /**
   * Test that when IsHighPriority flag is set to True,
   * TargetCompletionTime is being reset to NULL
   */
  public void testPreProcessInsertOrUpdate() {
    TrackPriority tp = new TrackPriority();
    FieldChanges changes = new FieldChanges();
    long time = new Date().getTime() + TEN_MINUTES;
    Date testDate = new Date(time);

    // Flag set to TRUE. Target Completion Time provided - expected reset to NULL
    tp.setRtrackprtyIsHighPriority(true);
    tp.setRtrackprtyTargetCompletionTime(testDate);

    // Flag true: the time is cleared on the entity and exactly one change is recorded, with a null
    // new value.
    tp.preProcessInsertOrUpdate(changes);
    assertNull("Target Completion Time was not set to null", tp.getRtrackprtyTargetCompletionTime());
    assertEquals("Unexpected number of fields were changed", 1, changes.getFieldChangeCount());
    assertTrue("Target Completion Time was not changed",
        changes.hasFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME));
    assertNull("Target Completion Time ChangeField was not changed to null",
        changes.getFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME).getNewValue());

    // Flag set to FALSE. Target Completion Time provided - expected no change
    FieldChanges changes2 = new FieldChanges();
    tp.setRtrackprtyIsHighPriority(false);
    tp.setRtrackprtyTargetCompletionTime(testDate);

    // Flag false: the time is left alone and no change is recorded.
    tp.preProcessInsertOrUpdate(changes2);
    assertEquals("Non Null Target Completion Time was changed ", testDate.getTime(), tp.getRtrackprtyTargetCompletionTime().getTime());
    assertEquals("Unexpected number of fields were changed", 0, changes2.getFieldChangeCount());
    assertFalse("Non Null Target Completion Time FieldChange was changed ",
        changes2.hasFieldChange(RailField.RTRACKPRTY_TARGET_COMPLETION_TIME));
  }

  private static final Logger LOGGER = Logger.getLogger(TrackPrioritySaTestSuite.class);

  /**
   * 600000 ms is ten minutes, far outside the one-minute tolerance, so the past and future cases
   * do not depend on test timing.
   */
  private static long TEN_MINUTES = 600000;

}
