package com.sap.xsahaa.database;

/**
 * A cache structure that supports time limits.
 */
public class TimedCache {
	
	/** The timestamp of the last filing of the cache. */
	private long lastUpdate = 0L;
	
	/** Number of milliseconds to wait before update is needed. */
	private long updateIntervalMillis = 0L;
	
	
	/**
	 * Instantiates a new timed cache with an update interval in milliseconds.
	 *
	 * @param cacheTtl The time to live of the cache in milliseconds.
	 */
	public TimedCache(long cacheTtl) {
		// The interval is used as given; a value of 0 makes the cache valid only within the same
		// millisecond as the update.
		this.updateIntervalMillis = cacheTtl;
	}
	
	/**
	 * Answers if the cache is valid, e.g. not timed out.
	 *
	 * @return True, if the cache has not timed out
	 */
	protected boolean isCacheValid() {
		long now = System.currentTimeMillis();
		// Example: TTL 5000 and update at 1000 keeps the cache valid up to and including 6000.
		// Before the first update lastUpdate is 0, so the cache reads as invalid.
		long nextUpdate = lastUpdate + updateIntervalMillis;
		return now <= nextUpdate;
	}
	
	/**
	 * Sets the timestamp to current time to reflect that the cache is fresh.
	 */
	protected void cacheUpdated() {
		this.lastUpdate = System.currentTimeMillis();		
	}
}
