package com.talbero.rail.business.util;

import com.talbero.cache.Caching;
import com.talbero.cache.ICache;
import com.talbero.framework.portal.Tuple;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * RGC-level cache of RGC rebalancing status in the RGC scheduler
 */
public class RgcRebalanceStatusCache {

	/**
	 * Each entry maps a track gkey to (enabled flag, user name).
	 */
	public static final String RGC_SCHEDULER_REBALANCE_CACHE_NAME = "CONTROL:RGC_SCHEDULER_REBALANCE_CACHE";
	public static final String RGC_SCHEDULER_REBALANCE_USER_NAME_CACHE_NAME = "CONTROL:RGC_SCHEDULER_REBALANCE_USER_NAME";
	private static final String EMPTY_STRING = "";

	/**
	 * Checks whether manual rebalance has been enabled for the RGC with specified gkey.
	 *
	 * @param inTrackGkey RGC GKey
	 * @return boolean indicating whether manual rebalance has been enabled
	 */
	public static boolean isRgcManualRebalanceEnabled(Serializable inTrackGkey) {

		// A null gkey reads as not enabled and never touches the cache.
		if (inTrackGkey == null) {
			return false;
		}

		ICache<Serializable, Tuple<Boolean, String>> statusCache = Caching.getCacheManager().getCache(RGC_SCHEDULER_REBALANCE_CACHE_NAME);
		Tuple<Boolean, String> value = statusCache.get(inTrackGkey);

		// A gkey with no entry counts as disabled, the same as an entry whose flag is FALSE.
		return value == null ? Boolean.FALSE : value.getFirst();
	}


	/**
	 * Checks which user has enabled manual rebalance for the RGC with specified gkey, otherwise returns empty string, if no user has or has previously enabled it.
	 *
	 * @param inTrackGkey RGC GKey
	 * @return String indicating which user has enabled manual rebalance
	 */
	public static String getRgcManualRebalanceUserName(Serializable inTrackGkey) {

		if (inTrackGkey == null) {
			return EMPTY_STRING;
		}

		ICache<Serializable, Tuple<Boolean, String>> statusCache = Caching.getCacheManager().getCache(RGC_SCHEDULER_REBALANCE_CACHE_NAME);
		Tuple<Boolean, String> value = statusCache.get(inTrackGkey);

		// The user name is returned only while the flag is TRUE, so a cleared entry never reports
		// who enabled it earlier.
		return value == null || value.getFirst().equals(Boolean.FALSE) ? EMPTY_STRING : value.getSecond();
	}

	/**
	 * Enables manual rebalance for specified RGC track.
	 *
	 * @param inTrackPlanGkey RGC GKey
	 */
	public static void enableRgcManualRebalance(final Serializable inTrackPlanGkey,  final @NotNull String inUserName) {

		// A null gkey is ignored without error, so nothing is stored for it.
		if (inTrackPlanGkey != null) {
			ICache<Serializable, Tuple<Boolean, String>> statusCache = Caching.getCacheManager().getCache(RGC_SCHEDULER_REBALANCE_CACHE_NAME);
			statusCache.put(inTrackPlanGkey, Tuple.create(Boolean.TRUE, inUserName));
		}
	}

	/**
	 * Clears manual rebalance for specified RGC track.
	 *
	 * @param inTrackPlanGkey RGC GKey
	 */
	public static void clearRgcManualRebalance(final Serializable inTrackPlanGkey) {

		if (inTrackPlanGkey != null) {
			ICache<Serializable, Tuple<Boolean, String>> statusCache = Caching.getCacheManager().getCache(RGC_SCHEDULER_REBALANCE_CACHE_NAME);
			// Clearing overwrites the entry with (FALSE, "") instead of removing it; both readers
			// treat that the same as a missing entry.
			statusCache.put(inTrackPlanGkey, Tuple.create(Boolean.FALSE, EMPTY_STRING));
		}
	}
}
