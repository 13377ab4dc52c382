// Stand-in for the platform's XPS mediator registration: which mediators to create for a module's entities.
package com.talbero.argo.business.xps.mediators;

import java.util.Collections;
import java.util.Map;

/**
 * Names, for each entity class of a module (by class name), the class of the accessor the planning-system interface
 * reads it through and of the mutator it writes updates through.
 */
public class XpsMediatorRegistration {

    public Map<String, String> getAccessors() {
        return _accessors;
    }

    public void setAccessors(Map<String, String> inAccessors) {
        _accessors = inAccessors;
    }

    public Map<String, String> getMutators() {
        return _mutators;
    }

    public void setMutators(Map<String, String> inMutators) {
        _mutators = inMutators;
    }

    private Map<String, String> _accessors = Collections.emptyMap();
    private Map<String, String> _mutators = Collections.emptyMap();
}
