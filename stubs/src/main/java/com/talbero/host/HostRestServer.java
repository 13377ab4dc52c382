// Stand-in for the platform's REST container: the module's JAX-RS resources served by Jersey 1 on the JDK HTTP server.
package com.talbero.host;

import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.util.rest.ArgoRestUtils;
import com.talbero.framework.persistence.Scope;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves the resource classes of the module's Jersey resource configurations (ResourceConfig beans, classes registered
 * explicitly; a configuration whose classes cannot be loaded is left out with a warning) on a loopback port. Each request runs with a user context bound to its thread, as the platform binds it
 * for a REST request: the user of the header x-user-id (else the host's user), in the scope of the yard that the
 * request's parameters operatorId, complexId, facilityId and yardId name.
 */
public final class HostRestServer {

    private HostRestServer(HttpServer inServer) {
        _server = inServer;
    }

    /**
     * Starts the server on the port (a free port where it is taken); null where the module registers no resource.
     *
     * @param inUserId the user of a request that names none
     * @param inScope  the scope new reference data is put in
     */
    static HostRestServer start(ApplicationContext inContext, int inPort, String inUserId, Scope inScope) {
        Set<Class<?>> classes = new HashSet<>();
        for (String name : inContext.getBeanNamesForType(ResourceConfig.class, false, false)) {
            try {
                classes.addAll(inContext.getBean(name, ResourceConfig.class).getClasses());
            } catch (BeansException e) {
                LOGGER.warn("REST resources of " + name + " not served: " + e.getMessage());
            }
        }
        if (classes.isEmpty()) {
            LOGGER.info("no REST resource registered: the REST server is not started");
            return null;
        }
        ResourceConfig config = new DefaultResourceConfig(classes);
        RequestBinding binding = new RequestBinding(inUserId, inScope);
        config.getContainerRequestFilters().add(binding);
        config.getContainerResponseFilters().add(binding);
        HttpHandler handler = ContainerFactory.createContainer(HttpHandler.class, config);
        HttpServer server = bind(inPort);
        server.createContext("/", handler);
        // The server's dispatcher thread is a daemon, as the thread that starts it: it does not keep the JVM running.
        // It inherits no bound transaction: each request binds its own.
        Thread starter = new Thread(() -> {
            TransactionParms.unbind();
            server.start();
        }, "rest-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        HostRestServer restServer = new HostRestServer(server);
        LOGGER.info("REST resources " + classes + " served at " + restServer.getUri());
        return restServer;
    }

    /**
     * @return the base URI of the resources, e.g. http://127.0.0.1:18181/
     */
    URI getUri() {
        return URI.create("http://" + _server.getAddress().getAddress().getHostAddress() + ":" + _server.getAddress().getPort() + "/");
    }

    private static HttpServer bind(int inPort) {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            try {
                return HttpServer.create(new InetSocketAddress(loopback, inPort), 0);
            } catch (BindException e) {
                LOGGER.warn("REST port " + inPort + " is taken; serving on a free port");
                return HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the REST server", e);
        }
    }

    /**
     * Binds the request's user context to the thread that runs it, and unbinds it after.
     */
    private static final class RequestBinding implements ContainerRequestFilter, ContainerResponseFilter {

        private RequestBinding(String inUserId, Scope inScope) {
            _userId = inUserId;
            _scope = inScope;
        }

        @Override
        public ContainerRequest filter(ContainerRequest inRequest) {
            MultivaluedMap<String, String> parameters = inRequest.getQueryParameters();
            if (MediaType.APPLICATION_FORM_URLENCODED_TYPE.isCompatible(inRequest.getMediaType())) {
                parameters = inRequest.getFormParameters();
            }
            Serializable yardGkey = ArgoRestUtils.getYardGkey(parameters);
            String userId = inRequest.getHeaderValue(USER_HEADER);
            UserContext user = new UserContext(userId == null ? _userId : userId);
            user.setScopeCoordinate(ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGkey).getScopeCoordinate());
            TransactionParms parms = new TransactionParms();
            parms.setUserContext(user);
            parms.setScope(_scope);
            parms.bind();
            return inRequest;
        }

        @Override
        public ContainerResponse filter(ContainerRequest inRequest, ContainerResponse inResponse) {
            TransactionParms.unbind();
            return inResponse;
        }

        private final String _userId;
        private final Scope _scope;
    }

    private final HttpServer _server;
    private static final String USER_HEADER = "x-user-id";
    private static final Logger LOGGER = Logger.getLogger(HostRestServer.class);
}
