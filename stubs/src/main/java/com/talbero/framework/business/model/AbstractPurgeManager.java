// Stand-in for the platform's purge manager base: a module's purge queries, and the purge job that runs them.
package com.talbero.framework.business.model;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.UserContext;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A module's purge manager: it names its purge queries; the purge job runs them in the order given, deleting what
 * each finds.
 */
public abstract class AbstractPurgeManager {

    /**
     * @param inNowInMilliSeconds the time the purge runs at
     * @return the purge queries by name, in the order they run
     */
    public abstract Map<String, PurgeQuery> getPurgeQueries(UserContext inUc, long inNowInMilliSeconds);

    /**
     * @return the time the setting's number of days before now: what is older is purged
     */
    protected Date getCutoffDate(UserContext inUc, long inNowInMilliSeconds, Config inDaysToRetain) {
        long days = Long.parseLong(String.valueOf(inDaysToRetain.getSettingValue(inUc)));
        return new Date(inNowInMilliSeconds - days * MILLIS_PER_DAY);
    }

    /**
     * The purge job: runs each query in turn and purges each entity it finds in a transaction of its own, archiving it
     * first where it asks for it.
     *
     * @return the number of entities each query deleted, by query name
     */
    public Map<String, Integer> purge(UserContext inUc, long inNowInMilliSeconds) {
        Map<String, Integer> purged = new LinkedHashMap<>();
        for (Map.Entry<String, PurgeQuery> query : getPurgeQueries(inUc, inNowInMilliSeconds).entrySet()) {
            List found = HibernateApi.getInstance().findEntitiesByDomainQuery(query.getValue().getDomainQuery());
            for (Object entity : found) {
                if (entity instanceof IArchiveable && ((IArchiveable) entity).doArchive()) {
                    HibernateApi.getInstance().save(ArgoDatabasePurgeBean.cloneArchiveObject(entity));
                }
                ((HibernatingEntity) entity).purge();
                HibernateApi.getInstance().commit();
            }
            purged.put(query.getKey(), found.size());
        }
        return purged;
    }

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
}
