package com.talbero.rail.ulc;

import com.talbero.rail.BaseRailHostTest;
import org.junit.Assume;
import org.junit.BeforeClass;

/**
 * Base of the back-office screen tests: they run where the module's screens are compiled.
 */
public abstract class BaseUlcScreenTest extends BaseRailHostTest {

    @BeforeClass
    public static void screensBuilt() {
        try {
            Class.forName("com.talbero.rail.ulc.server.application.controller.RailUiEntityCommandProvider");
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue("the back-office screens are not compiled", false);
        }
    }

    /**
     * Skips the test where the module's web screens, which some back-office actions open, are not compiled.
     */
    protected static void assumeWebScreensBuilt() {
        try {
            Class.forName("com.talbero.rail.presentation.controller.TrainVisitCreateServiceOrderFormController");
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue("the web screens are not compiled", false);
        }
    }
}
