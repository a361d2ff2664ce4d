package com.velrevio.velrevio.analytics.hits;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Base for analytics hits. The shorter constructors pass null for a missing action or label, and
 * -1 as the value.
 */
public abstract class Hit {

	protected String category;
	protected String action;
	protected String label;
	// -1 means no value
	protected int value;

	public Hit (String category){
		this(category, null);
	}
	public Hit (String category, String action){
		this(category, action, null);
	}
	public Hit (String category, String action, String label){
		this(category, action, label, -1);
	}
	/**
	 * Because -1 is the "no value" marker, a real value of -1 can never be sent.
	 */
	public Hit (String category, String action, String label, int value){
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}
	
	/**
	 * Send the hit to Google Analytics.
	 * @param tracker	The tracker instance.
	 * @param customDimensions	Additional custom values (index => value)
	 */
	protected abstract void send(Tracker tracker, HashMap<Integer, Integer> customDimensions);
}
