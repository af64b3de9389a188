/*
 * Keeps one session's navigators as entries with last-access times and expires idle ones. Lookups
 * by id or context key refresh an entry's time. cleanup picks idle, cleanable entries, lets a more
 * recently used child extend a parent's time, and removes them outside the lock. Removal destroys
 * the navigator and then recurses into its children. Unbinding from the session destroys each
 * entry that is not session-persistent and empties the list, while the static block schedules a
 * cleaner task once per class load.
 */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.commons.threads.ThreadHelper;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdp.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang3.StringUtils;

public class NavigatorsWrapper implements HttpSessionBindingListener, Serializable {
	
	private static final Logger LOGGER = Logger.getLogger(NavigatorsWrapper.class);
	
	public List<String> getNavigatorsIds(){
		List<String> ids = new ArrayList<>();
		// Iteration holds the wrapper's own monitor, the lock every method here takes before
		// walking the list.
		synchronized(this){
			for(NavigatorEntry entry : navigators){
				ids.add(entry.navigator.getId());
			}
		}
		return ids;
	}
	
	/**
	 * Entries keep insertion order and addNavigator allows at most one per navigator id.
	 */
	private final List<NavigatorEntry> navigators = Collections.synchronizedList(new LinkedList<>());

	// Holds the delay value in millisecond before a navigator entry is possibly detected as expired
	public static final long EXPIRED_DELAY;

	/**
	 * In seconds, read under this key with 60 passed as the fallback.
	 */
	public static final long PING_TIMEOUT = ConfigurationHelper.getLong("com.vdoc.navigator.ping.timeout", 60);
	
	/**
	 * Number of ping periods an entry may go unaccessed before it can expire.
	 */
	private static final long PING_COUNT = 3;
	
	/**
	* Threaded task + initialization
	*/
	static {
		long pingTimeoutMs =
			TimeUnit.MILLISECONDS.convert(PING_TIMEOUT, TimeUnit.SECONDS);

		LOGGER.info("Navigators ping timeout is " + PING_TIMEOUT + " s");
		// delay to sweep navigator wrappers
		EXPIRED_DELAY = pingTimeoutMs * PING_COUNT;
		LOGGER.info("Navigators wrapper expiration delay is " + EXPIRED_DELAY + " ms");

		// First run is immediate, then one run every ping timeout.
		ThreadHelper.startTimerTask(new NavigatorsWrapperCleanerTimerTask(), 0, pingTimeoutMs, TimeUnit.MILLISECONDS);
	}

	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		synchronized(this){
			for(NavigatorEntry entry : navigators){
				if(!entry.navigator.isSessionPersistent()){
					// Session-persistent navigators leave the list but are not destroyed.
					entry.navigator.internalDestroy();
				}
			}
			navigators.clear();
		}
		
		LOGGER.debug("NavigatorsWrapper unbounded from session");
	}

	
	/**
	 * adds a navigator into the wrapper
	 * @param navigator navigator to be added
	 */
	public void addNavigator(Navigator navigator) {
		
		if(null == navigator){
			throw new IllegalArgumentException("Bad navigator argument.");
		}
		if(null == navigator.getId()){
			throw new IllegalArgumentException("Bad navigatorId argument.");
		}
		// The duplicate check and the add share one lock, so two concurrent adds of the same id
		// cannot both pass.
		synchronized(this){
			// Check if navigator is already in the wrapper
			Iterator<NavigatorEntry> it = navigators.iterator();
			while(it.hasNext()){
				NavigatorEntry entry = it.next();
				// A different instance with an existing id is rejected here, before the identity
				// check.
				if(StringUtils.equals(navigator.getId(), entry.navigator.getId()) ){
					throw new IllegalStateException("navigatorId already set");
				}else if(navigator == entry.navigator){
					throw new IllegalStateException("navigator already set");
				}
			}
			// Add navigator
			navigators.add(new NavigatorEntry(navigator));
		}

		LOGGER.debug("Navigator added : "+navigator);
	}
	
	/**
	 * removes a navigator
	 * @param navigator navigator to be removed
	 */
	public void removeNavigator(Navigator navigator) {
		synchronized(this){
			Iterator<NavigatorEntry> it = navigators.iterator();
			while(it.hasNext()){
				NavigatorEntry entry = it.next();
				// Only the first match is removed; destroying and the child cleanup below run even
				// when no entry matched.
				if(entry.navigator.equals(navigator)){
					it.remove();
					break;
				}
			}
		}
		
		navigator.internalDestroy();
		
		LOGGER.debug("Navigator removed and destroyed (start cleaning it's children) : "+navigator);
		
		// Iterates over a copy of the children list rather than the returned collection itself.
		List<Navigator> childList = new ArrayList<>(navigator.getChildrenNavigators(
				false, false));
		//Recursively clean up the navigator's children navigators
		for (Navigator child : childList) {
			removeNavigator(child);
		}
		
	}

	public Navigator getNavigator(String navigatorId) {
		return getNavigatorInternal(navigatorId, null);
	}
	
	public Navigator getNavigatorByContext(String contextKey) {
		return getNavigatorInternal(null, contextKey);
	}
	
	protected Navigator getNavigatorInternal(String navigatorId, String contextKey) {
		Navigator foundNavigator = null;
		
		synchronized(this){
			for (Iterator<NavigatorEntry> it = navigators.iterator(); it.hasNext();) {
				NavigatorEntry entry = it.next();
				// Callers pass exactly one key; the other stays null and cannot match.
				if ((navigatorId != null && navigatorId.equals(entry.navigator.getId())) ||
					(contextKey != null && contextKey.equals(entry.navigator.getContextKey()))) {
					
					foundNavigator = entry.navigator;
					// Any lookup counts as an access and keeps the entry from expiring.
					entry.lastAccessedTime = System.currentTimeMillis();
					break;
				}
			}
		}

		return foundNavigator;
	}

	private long getLastAccessTime(Navigator navigator) {
		synchronized(this){
			Iterator it = navigators.iterator();
			while (it.hasNext()) {
				NavigatorEntry entry = (NavigatorEntry) it.next();
				if (navigator.equals(entry.navigator)) {
					return entry.lastAccessedTime;
				}
			}
		}
		// A navigator not held here yields -1, which never raises a parent's time in
		// checkChildren.
		return -1;
	}

	/**
	 * clean navigators that are expired. It is also run periodically by a timer task,
	 * see NavigatorsWrapperCleanerTimerTask
	 */
	public void cleanup() {
		long now = System.currentTimeMillis();
		List<Navigator> expiredNavigator = new ArrayList<Navigator>();
		synchronized(this){
			for(NavigatorEntry entry : navigators){
				// With last access at 1000 and delay 180000, the entry qualifies only once now
				// exceeds 181000.
				if(entry.lastAccessedTime + EXPIRED_DELAY < now && isCleanable(entry)) {
					// check children last access time
					checkChildren(entry);
					// Checked again because checkChildren may have moved the time forward.
					if(entry.lastAccessedTime + EXPIRED_DELAY < now){
						expiredNavigator.add(entry.navigator);
					}
				}
			}
		}

		// Removal happens after the lock is released; each removeNavigator call takes it again.
		for (Navigator navigator : expiredNavigator) {
			removeNavigator(navigator);
		}

	}


	private void checkChildren(NavigatorEntry entry){
		// A child's time can only raise the parent's time, never lower it.
		for(Navigator child : entry.navigator.getChildrenNavigators(false, true)){
			long childAccessTime = getLastAccessTime(child);
			if(childAccessTime > entry.lastAccessedTime){
				entry.lastAccessedTime = childAccessTime;
			}
		}
	}

	private boolean isCleanable(NavigatorEntry entry) {
		// Children of an active parent are never expired on their own.
		return (entry.navigator.getParentNavigator() == null
				|| !entry.navigator.getParentNavigator().isActive())
				&& !entry.navigator.isExpirationPersistent();
	}

	protected static class NavigatorEntry implements Serializable {
		protected Navigator navigator;
		protected long creationTime;
		protected long lastAccessedTime;

		protected NavigatorEntry(Navigator navigator) {
			this.navigator = navigator;
			// Both start at creation; only lastAccessedTime changes later.
			this.creationTime = this.lastAccessedTime = System.currentTimeMillis();
		}
	}

	public static String getCacheScopeKey(String scope) {
		// Null or blank scopes all share the "NoScope" key.
		return StringUtils.isNotBlank(scope) ? scope : "NoScope";
	}

}
