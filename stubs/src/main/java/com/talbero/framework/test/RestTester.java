// Stand-in for the platform's REST test client: a Jersey client of the host's REST server.
package com.talbero.framework.test;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.talbero.host.Host;

/**
 * Calls the REST resources of the packages given, as served by the host.
 */
public class RestTester {

    public RestTester(String[] inResourcePackages) {
    }

    /**
     * Boots the host, whose REST server serves the module's resources.
     */
    public void setUp() {
        Host.boot();
    }

    /**
     * @return the root resource of the host's REST server
     */
    public WebResource resource() {
        return Client.create().resource(Host.restUri());
    }
}
