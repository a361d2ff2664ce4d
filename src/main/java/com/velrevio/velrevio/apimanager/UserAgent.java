/*
 * Builds the HTTP User-Agent by prefixing the platform agent with the app version. E.g. version
 * "<version>" gives "ExampleApp/<version> " followed by the default agent.
 */
package com.velrevio.velrevio.apimanager;

import android.text.TextUtils;

import com.velrevio.velrevio.engines.VelrevioUtils;

public class UserAgent {

    public static String getDefaultUserAgent() {
        // Falls back to "Java" plus the java.version property when http.agent is unset.
        String u = System.getProperty("http.agent");
        if (u == null) {
            u = "Java" + System.getProperty("java.version");
        }
        return u;
    }

    public static String getUserAgent() {
    	String version = VelrevioUtils.getAppVersionName();
    	
    	// With no version name, the plain default agent is used without the app prefix.
    	return TextUtils.isEmpty(version) ? getDefaultUserAgent() : "ExampleApp/" + version + " " + getDefaultUserAgent(); 
    }
}
