/*
 * Accumulates per-item-type statistics of repository fetches and cache hits: a count of each and
 * the summed fetch time. Callers report each event through addFetch or addCacheHit, which also
 * write a debug line when debug logging is on. toString renders the totals, and clear resets them.
 * All statistics live in one map keyed by item type, and an entry is created the first time its
 * type is seen.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ItemStoreProfiler {
	
	private final static Log fgLogger = LogFactory.getLog(ItemStoreProfiler.class);
	
	private Map<IItemType, ProfileInfo> fProfileInfo;
	
	/**
	 * Mutable counters for one item type. totalTime sums the timeSpent values of fetches only;
	 * cache hits add no time.
	 */
	private static class ProfileInfo {
		public int numberFetches= 0;
		public int numberCacheHits= 0;
		public long totalTime= 0;
		
		/**
		 * The compound assignment narrows the double sum back to long, dropping any fraction.
		 * Callers in this class pass long values, so nothing is lost.
		 */
		public void addFetch(double timeSpent) {
			numberFetches++;
			totalTime+= timeSpent;
		}
		public void addCacheHit() {
			numberCacheHits++;
		}
	}
	
	public ItemStoreProfiler() {
		fProfileInfo= new HashMap<IItemType, ProfileInfo>();
	}
	
	/**
	 * The call counts as a fetch whether gotCached is true or false. gotCached and isMultiFetch
	 * affect only the debug text.
	 */
	public void addFetch(IItemHandle handle, String[] properties, boolean gotCached, boolean isMultiFetch, long timeSpent) {
		if (fgLogger.isDebugEnabled()) {
			StringBuilder buf= new StringBuilder("Fetched: ");
			if (isMultiFetch) {
				buf.append("(multi) ");
			}
			buf.append(itemToString(handle)).append(' ');
			buf.append(propertiesToString(properties)).append(' ');
			buf.append("in ").append(timeSpent);
			if (gotCached)
				buf.append("(cached) ");
			else
				buf.append("(not cached) ");
			fgLogger.debug(buf.toString());
		}
		getProfileInfo(handle.getItemType()).addFetch(timeSpent);
	}
	
	public void addCacheHit(IItemHandle handle, String[] properties, boolean isMultiFetch) {
		if (fgLogger.isDebugEnabled()) {
			StringBuilder buf= new StringBuilder("Cache Hit: ");
			if (isMultiFetch) {
				buf.append("(multi) ");
			}
			buf.append(itemToString(handle)).append(' ');
			buf.append(propertiesToString(properties)).append(' ');
			fgLogger.debug(buf.toString());
		}
		getProfileInfo(handle.getItemType()).addCacheHit();
	}
	
	/**
	 * Creates the counters for a type lazily, so the first event of a type starts from zero.
	 */
	private ProfileInfo getProfileInfo(IItemType type) {
		ProfileInfo profileInfo= fProfileInfo.get(type);
		if (profileInfo == null) {
			profileInfo= new ProfileInfo();
			fProfileInfo.put(type, profileInfo);
		}
		return profileInfo;
	}
	
	public void clear() {
		fProfileInfo.clear();
	}

	/**
	 * Each type contributes its name, hits, fetches, total time and, when it has fetches, the
	 * average, with each segment ending in " // ". The grand total of fetch time is inserted at
	 * the front once the loop has summed it.
	 */
	public String toString() {
		StringBuilder builder= new StringBuilder("  ");
		if(fProfileInfo != null) {
			long total= 0;
			for(Map.Entry<IItemType, ProfileInfo> entry : fProfileInfo.entrySet()) {
				ProfileInfo value= entry.getValue();
				builder.append(
						new StringBuilder().append(entry.getKey().getName())
						.append(" ").append(value.numberCacheHits).append("h / ")
						.append(value.numberFetches).append("f /  ")
						.append(PerfMeter.formatNanos(value.totalTime)).append("tot").toString());
				if (value.numberFetches != 0) {
					// This is integer division of long values, so 10 units over 3 fetches averages
					// to 3. The guard skips types seen only as cache hits, which would otherwise
					// divide by zero.
					builder.append(" / ").append(PerfMeter.formatNanos(value.totalTime / value.numberFetches)).append("av");
				}
				builder.append("  // ");
				total+= value.totalTime;
			}
			builder.insert(0, new StringBuilder().append("Item store: ").append(PerfMeter.formatNanos(total)).append(" // ").toString());
		}
		return builder.toString(); 
	}

	/**
	 * Prefers an EMF "name" feature, then an "id" feature, each only if it is set and holds a
	 * String. Otherwise it falls back to the item id's string form. Passing false to eGet means
	 * proxies are not resolved.
	 */
	public static String itemToString(IItemHandle o) {
		if (o instanceof EObject) {
			EObject eObject= (EObject) o;
			EStructuralFeature feature= eObject.eClass().getEStructuralFeature("name");
			if (feature != null && eObject.eIsSet(feature)) {
				Object val= eObject.eGet(feature, false);
				if (val instanceof String) {
					return (String) val;
				}
			}
			feature= eObject.eClass().getEStructuralFeature("id");
			if (feature != null && eObject.eIsSet(feature)) {
				Object val= eObject.eGet(feature, false);
				if (val instanceof String) {
					return (String) val;
				}
			}
		}
		return o.getItemId().toString();
	}
	
	/**
	 * A null array renders as "complete" and an empty array as an empty string; {"a","b"} gives
	 * "a, b".
	 */
	public static String propertiesToString(String[] properties) {
		if (properties == null) {
			return "complete";
		}
		StringBuilder buf= new StringBuilder();
		for (String string : properties) {
			if (buf.length() > 0)  {
				buf.append(", ");
			}
			buf.append(string);
		}
		return buf.toString();
	}


	
}
