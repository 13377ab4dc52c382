// Stand-in for the platform's purge query: what a purge manager asks the purge job to delete.
package com.talbero.framework.business.model;

import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.List;

/**
 * A query of the entities to purge, the key of its description, and the settings it depends on.
 */
public class PurgeQuery {

    public PurgeQuery(DomainQuery inDomainQuery, PropertyKey inDescription, List<Config> inSettings) {
        _domainQuery = inDomainQuery;
        _description = inDescription;
    }

    public DomainQuery getDomainQuery() {
        return _domainQuery;
    }

    public PropertyKey getDescription() {
        return _description;
    }

    private final DomainQuery _domainQuery;
    private final PropertyKey _description;
}
