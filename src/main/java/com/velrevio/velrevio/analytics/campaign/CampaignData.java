/*
 * Holds the five campaign attribution values parsed from an install referrer, fixed at
 * construction and possibly null when a parameter was absent. The has* checks report presence
 * through StringUtils.isEmpty, so callers can test a value before reading its getter.
 */
package com.velrevio.velrevio.analytics.campaign;

import com.velrevio.velrevio.ui.StringUtils;

public class CampaignData {
	
	private String campaign;
	private String source;
	private String medium;
	private String term;
	private String content;
	
	/**
	 * Any argument may be null, because the referrer receiver passes whatever query parameters it
	 * finds, missing ones included.
	 */
	public CampaignData(String campaign, String source, String medium, String term, String content){
		this.campaign = campaign;
		this.source = source;
		this.medium = medium;
		this.term = term;
		this.content = content;
	}
	
	public boolean hasCampaign(){
		return !StringUtils.isEmpty(campaign);
	}
	
	public boolean hasContent(){
		return !StringUtils.isEmpty(content);
	}	
	
	public boolean hasMedium(){
		return !StringUtils.isEmpty(medium);
	}
	
	public boolean hasSource(){
		return !StringUtils.isEmpty(source);
	}
	
	public boolean hasTerm(){
		return !StringUtils.isEmpty(term);
	}
	
	public String getCampaign() {
		return campaign;
	}

	public String getContent() {
		return content;
	}

	public String getMedium() {
		return medium;
	}

	public String getSource() {
		return source;
	}

	public String getTerm() {
		return term;
	}
}
