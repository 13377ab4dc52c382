/*
 * Tests RailcarDamageFormController.validateDamageNotes by building a controller on a
 * TestRequestContext and PresentationHelper and checking whether a BizViolation is thrown. A TRUE
 * damage flag with notes must pass, while a null flag with the same notes must be rejected.
 */
package com.talbero.rail.presentation.form;

import com.talbero.framework.presentation.PresentationHelper;
import com.talbero.framework.presentation.TestRequestContext;
import com.talbero.framework.util.BizViolation;

import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.Test;

public class RailcarDamageFormControllerSaTestSuite {

    /**
     * Damaged with notes must pass with no violation.
     */
    @Test
    public void testDamageAndNotes() {
        BizViolation bv = null;
        RailcarDamageFormController controller = new RailcarDamageFormController(new TestRequestContext(),
                                                                             new PresentationHelper());
        try {
            // Both tests pass null as the first argument, so only the damage flag differs between
            // the two cases.
            controller.validateDamageNotes(null, Boolean.TRUE, "testDamage");
        } catch (BizViolation inBizViolation) {
            Assert.fail("should not throw an exception");
        }

    }

    /**
     * Notes with a null damage flag must raise a violation.
     */
    @Test
    public void testDamageNotesWithoutDamage() {
        BizViolation bv = null;
        RailcarDamageFormController controller = new RailcarDamageFormController(new TestRequestContext(),
                                                                             new PresentationHelper());
        try {
            // A null damage flag is treated like false by the controller.
            controller.validateDamageNotes(null, null, "testDamage");
            // This line runs only if the call returns without throwing, so a missing violation
            // makes the test fail.
            Assert.fail("should throw a BizViolation");
        } catch (BizViolation bizV) {
           TestCase.assertTrue(bizV != null);
        }

    }

}
