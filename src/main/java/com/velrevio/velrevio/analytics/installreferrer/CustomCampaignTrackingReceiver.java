/*
 * Receives the install referrer broadcast, lets the analytics library's receiver handle it first,
 * then parses the campaign parameters from the same referrer string and saves them as CampaignData
 * in app preferences.
 */
package com.velrevio.velrevio.analytics.installreferrer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrevio.velrevio.analytics.campaign.CampaignData;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomCampaignTrackingReceiver extends CampaignTrackingReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		String referrer = intent.getStringExtra("referrer");
		handleReferrer(referrer);
	}
	
	private void handleReferrer(String referrer) {
		if(!StringUtils.isEmpty(referrer)) {
			String referrerData;
			
			try {
				// Malformed percent-encoding makes decode throw IllegalArgumentException; the
				// referrer is then dropped and nothing is saved.
				referrerData = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				return;
			}
			
			if(!StringUtils.isEmpty(referrerData)) {
				// Prefixing "?" lets Uri.parse read the text as a query string:
				// "utm_source=a&utm_medium=b" yields source a, medium b and null for the other
				// three.
				if(!referrerData.startsWith("?")){
					referrerData = "?" + referrerData;
				}
				
				Uri referrerUri = Uri.parse(referrerData);
				
				if(referrerUri != null){
					String campaign = referrerUri.getQueryParameter("utm_campaign");
					String source = referrerUri.getQueryParameter("utm_source");
					String medium = referrerUri.getQueryParameter("utm_medium");
					String term = referrerUri.getQueryParameter("utm_term");
					String content = referrerUri.getQueryParameter("utm_content");
					
					CampaignData data = new CampaignData(campaign, source, medium, term, content);
					
					AppPreferences.saveReferrerData(data);
				}
			}
		}
	}
}
