package com.talbero.rail;

import com.talbero.host.Host;
import org.junit.Before;

/**
 * Base of the module's tests: boots the host as the start does and binds its user to the test's thread.
 */
public abstract class BaseRailHostTest {

    @Before
    public void bootHost() {
        Host.boot();
    }
}
