/*
 * Pairs an analytics event with per-send parameters; EventHit.applyParams reads only the keys
 * action, label and value from the map.
 */
package com.velrevio.velrevio.analytics.event;

import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;

import java.util.HashMap;

public class EventValues {

	private AnalyticsEvent event;
	private HashMap<String, Object> values;
	
	public EventValues(AnalyticsEvent event, HashMap<String, Object> values){
		this.event = event;
		this.values = values;		
	}
	
	public AnalyticsEvent getEvent(){
		return event;
	}
	public HashMap<String, Object> getValues(){
		return values;
	}
}
