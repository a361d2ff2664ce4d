/*
 * Builds and sends one analytics event hit from the category, action, label and value fields
 * inherited from Hit. HitTracker keeps registered instances and calls send with its pending rating
 * counts; sends carrying extra values use a copy that applyParams fills first.
 */
package com.velrevio.velrevio.analytics.hits;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class EventHit extends Hit {

	public EventHit(String category) {
		super(category);
	}
	public EventHit(String category, String action) {
		super(category, action);
	}
	public EventHit(String category, String action, String label) {
		super(category, action, label);
	}
	
	@Override
	protected void send(Tracker tracker, HashMap<Integer, Integer> customDimensions) {		
		// Nothing is sent without a tracker and a non-empty category and action, so a hit built
		// with only a category never reaches the tracker.
		if(tracker != null && !StringUtils.isEmpty(category) && !StringUtils.isEmpty(action)){			
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action);

			if(label != null){
				eventBuilder.setLabel(label);
			}
			// -1 is the no-value marker, so a real value of -1 is never sent.
			if(value != -1){
				eventBuilder.setValue(value);
			}
			if(customDimensions != null){
				for(Map.Entry<Integer, Integer> dimension : customDimensions.entrySet()){
					eventBuilder.setCustomMetric(dimension.getKey(), dimension.getValue());
				}
			}
			
			tracker.send(eventBuilder.build());
			
			VelrevioUtils.log("GOOGLE_ANALYTICS", "Send GA event: " + category + " - " + action + " - " + label + " - " + value);
		}
	}
	
	/**
	 * A field is overwritten only when the map holds the matching type; a value given as the
	 * String "5" or as a Long is ignored and the old value kept.
	 */
	public void applyParams(HashMap<String, Object> params) {
		if(params != null){
			Object actionObj = params.get("action");
			if(actionObj instanceof String){
				action = (String)actionObj;
			}

			Object labelObj = params.get("label");
			if(labelObj instanceof String){
				label = (String)labelObj;
			}
			
			Object valueObj = params.get("value");
			if(valueObj instanceof Integer){
				value = (Integer)valueObj;
			}
		}
	}
}
