/*
 * Sends one screen view hit named by its category, attaching the pending rating counts as custom
 * metrics.
 */
package com.velrevio.velrevio.analytics.hits;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class ScreenHit extends Hit {

	public ScreenHit(String category) {
		super(category);
	}

	@Override
	protected void send(Tracker tracker, HashMap<Integer, Integer> customDimensions) {
		if(tracker != null){
			// The screen name is set on the tracker itself, so it stays on later hits through that
			// tracker until another screen replaces it.
			tracker.setScreenName(category);
			
			HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
			if(customDimensions != null){
				for(Map.Entry<Integer, Integer> dimension : customDimensions.entrySet()){
					screenViewBuilder.setCustomMetric(dimension.getKey(), dimension.getValue());
				}
			}
			
			tracker.send(screenViewBuilder.build());
			
			VelrevioUtils.log("GOOGLE_ANALYTICS", "Send GA screen: " + category);
		}		
	}
}
