/*
 * Routes analytics events posted on the Otto bus to Google Analytics through one shared instance.
 * After init registers it on the bus, posted screen and event enums are looked up in maps filled
 * by registerScreen and registerEvent, and the matching hit is sent with the lazily built tracker.
 * User and friends sync events set tracker-wide fields that go with later hits, while rating
 * events add to two count maps that ride along with the next event hit and the next screen hit and
 * are then cleared.
 */
package com.velrevio.velrevio.analytics.hits;

import android.content.Context;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsRegistry;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.analytics.event.EventValues;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FriendsListEvent;
import com.velrevio.velrevio.events.payloads.TextEvent;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class HitTracker {
	
	private static HitTracker instance;

	private HashMap<AnalyticsScreen, ScreenHit> screenHits;
	private HashMap<AnalyticsEvent, EventHit> eventHits;

	private Context context;
	private Tracker tracker;
	private ScreenHit currentScreenHit;
	private boolean initialized;
	
	// The key for the current user id
	private final String userIdKey = "&uid";
	private final String categoryKey = "&cd";
	// Keys for custom dimensions
	private final String dimension1Key = "&cd1";
	private final String dimension2Key = "&cd2";
	private final String dimension3Key = "&cd3";
	private final String dimension4Key = "&cd4";
	private final String dimension5Key = "&cd5";
	private final String dimension6Key = "&cd6";
	
	private final int ratedKey = 1;
	private final int flirtKey = 2;
	private final int passKey = 3;
	
	/**
	 * Rating counts keyed by ratedKey, flirtKey and passKey; each map is locked on itself while it
	 * is updated, or sent and cleared.
	 */
	private final HashMap<Integer, Integer> eventCounts = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> screenCounts = new HashMap<Integer, Integer>();
	
	public static HitTracker getInstance() {
		if(instance == null){
			instance = new HitTracker();
		}
		
		return instance;
	}

	public void registerScreen(AnalyticsScreen screen, ScreenHit hit) {
		if(screen != null && hit != null){
			if(screenHits == null){
				screenHits = new HashMap<AnalyticsScreen, ScreenHit>();
			}
			
			screenHits.put(screen, hit);
		}
	}	
	public void registerEvent(AnalyticsEvent event, EventHit hit) {
		if(event != null && hit != null){
			if(eventHits == null){
				eventHits = new HashMap<AnalyticsEvent, EventHit>();
			}
			
			eventHits.put(event, hit);
		}
	}

	/**
	 * Must run before any hit is sent, since the tracker is built from this context. Later calls
	 * only replace the stored context; registry setup and bus registration happen once.
	 */
	public void init(Context context) {
		this.context = context;
		
		if(!initialized){
			initialized = true;

			AnalyticsRegistry.register();
			BusProvider.getBus().register(this);
		}
	}
	
	private void incrementCount(HashMap<Integer, Integer> counts, int key){
		// Key -1 is skipped; otherwise a missing key starts at 0, so the first rating stores 1.
		if(key != -1){
			int count = 0;
			if(counts.containsKey(key)){
				count = counts.get(key);
			}
			
			count++;
			
			counts.put(key, count);
		}
	}
	
	/**
	 * The two maps are counted separately, so one rating is reported once with the next event hit
	 * and again with the next screen hit.
	 */
	private void recordRating(int customParameter){
		synchronized (eventCounts) {
			incrementCount(eventCounts, customParameter);
		}
		
		synchronized (screenCounts) {
			incrementCount(screenCounts, customParameter);
		}
	}
	
	private synchronized void ensureTracker(){
		if(tracker == null){
			tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
	        tracker.enableAdvertisingIdCollection(true);
		}
	}
	
	private synchronized Tracker getTracker(){
		ensureTracker();

		return tracker;
	}
	
	private EventHit findEventHit(AnalyticsEvent event){		
		if(eventHits == null){
			return null;
		}
		
		return eventHits.get(event);
	}
	private ScreenHit findScreenHit(AnalyticsScreen screen){
		if(screenHits == null){
			return null;
		}
		
		return screenHits.get(screen);
	}
	
	private void sendEventHit(EventHit hit){
		if(hit != null){
			synchronized (eventCounts) {
				// The counts are cleared after every send call, even one where the hit sends
				// nothing because its action is empty; a null hit leaves them in place.
				hit.send(getTracker(), eventCounts);
				
				eventCounts.clear();
			}
		}
	}
	private void sendScreenHit(ScreenHit hit){
		if(hit != null){
			synchronized (screenCounts) {
				hit.send(getTracker(), screenCounts);
				
				screenCounts.clear();
				
				// Remembered so onScreenEvent can skip sending the same screen twice in a row.
				currentScreenHit = hit;
			}
		}
	}
	
	@Subscribe
	public void onScreenEvent(AnalyticsScreen screen){
		ScreenHit hit = findScreenHit(screen);
		
		// An unregistered screen gives null, which sendScreenHit ignores without changing
		// currentScreenHit.
		if(currentScreenHit != hit){
			sendScreenHit(hit);			
		}
	}	
	
	@Subscribe
	public void onEvent(AnalyticsEvent event){
		EventHit hit = findEventHit(event);
		
		sendEventHit(hit);
	}
	@Subscribe
	public void onEventWithValues(EventValues eventValues){
		EventHit hit = findEventHit(eventValues.getEvent());
		// Unregistered events are ignored. The values go on a copy of the registered hit, so they
		// do not stick to later sends of the same event.
		if(hit != null){
			hit = new EventHit(hit.category, hit.action, hit.label);
			hit.applyParams(eventValues.getValues());
			
			sendEventHit(hit);
		}
	}
	
	@Subscribe
	public void onUserSynchronized(WarmupEvent event){
		ensureTracker();
		
		User currentUser = SessionManager.getInstance().getUser();
		// With no session user nothing is set, and later hits keep any values set earlier.
		if(currentUser != null){
			tracker.set(dimension1Key, currentUser.isMale() ? "male" : "female");
			tracker.set(dimension2Key, currentUser.getAge() + "");
			
			tracker.set(dimension3Key, currentUser.isDatingModeEnabled() ? "full" : "incognito");
			tracker.set(dimension4Key, currentUser.getInterestedInGender());
			
			tracker.set(dimension6Key, currentUser.getProfileId());
			tracker.set(userIdKey, currentUser.getProfileId());
		}
	}
	@Subscribe
	public void onFriendsSynchronized(FriendsListEvent event){
		ensureTracker();
		
		// A null friends list is reported as "0".
		tracker.set(dimension5Key, "" + (event.getFriends() != null ? event.getFriends().size() : 0));
	}
	
	@Subscribe
	public void onProfileRatedEvent(TextEvent event){
		ensureTracker();
		
		// Every rating counts under ratedKey, and flirt or pass also under its own key: one flirt
		// leaves each map at {1: 1, 2: 1}, while any other message only adds to key 1.
		recordRating(ratedKey);
		
		if("flirt".equals(event.getMessage())){
			recordRating(flirtKey);
		} else if("pass".equals(event.getMessage())){
			recordRating(passKey);
		}
	}
}
