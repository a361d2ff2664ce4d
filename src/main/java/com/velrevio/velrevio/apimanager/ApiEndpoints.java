/*
 * Derives every server URL from the build flavour when the class loads. The flavour picks the API
 * host, the web host and the websocket URL, and it also decides whether the API uses HTTPS. The
 * API base URL is then built from scheme, host and version path, and the templated endpoints
 * append to it.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.BuildConfig;
import com.velrevio.velrevio.session.Environment;

public class ApiEndpoints {

    /**
     * HTTPS everywhere except the devel flavour; enum constants compare by identity, so != is
     * enough here.
     */
    public static final boolean useHttps = BuildConfig.FLAVOUR_TAG != Environment.VELREVIO_DEVEL;

    public static final String apiHost = getApiHost();

    private static final String scheme = useHttps ? "https://" : "http://";
    public static final String apiBaseUrl = scheme + apiHost + "/v3.1";

    /**
     * {profileId} and {chatId} are left as literal placeholders in these strings for callers to
     * substitute.
     */
    public static final String userThumbnailUrl = apiBaseUrl + "/users/user-{profileId}/thumbnail";

    public static final String chatMediaUrl = apiBaseUrl + "/medias/chat-{chatId}";

    public static final String chatThumbnailUrl = apiBaseUrl + "/chats/chat-{chatId}/thumbnail";

    public static final String privacyUrl = "http://www." + getWebHost() + "/privacy";

    public static final String termsUrl = "http://www." + getWebHost() + "/terms";

    public static final String faqUrl = "http://www." + getWebHost() + "/faq";

    public static final String websocketUrl = getWebSocketUrl();

    /**
     * Returns an empty string for any flavour not listed in the switch.
     */
    private static final String getApiHost() {
        String url = "";

        switch (BuildConfig.FLAVOUR_TAG) {
            case VELREVIO_TEST:
                url = "api.test.service.example";
                break;
            case VELREVIO_DEVEL:
                url = "api.devel.service.example";
                break;
            case VELREVIO:
                url = "api.service.example";
        }

        return url;
    }

    public static final String getWebHost() {
        String url = "";

        switch (BuildConfig.FLAVOUR_TAG) {
            case VELREVIO_TEST:
                url = "test.service.example";
                break;
            case VELREVIO_DEVEL:
                url = "devel.service.example";
                break;
            case VELREVIO:
                url = "service.example";
        }

        return url;
    }

    /**
     * Only devel uses plain ws with an explicit port; the other flavours use wss.
     */
    private static final String getWebSocketUrl() {
        String url = "";

        switch (BuildConfig.FLAVOUR_TAG) {
            case VELREVIO_TEST:
                url = "wss://ws.test.service.example/rt2";
                break;
            case VELREVIO_DEVEL:
                url = "ws://ws.devel.service.example:8890/rt2";
                break;
            case VELREVIO:
                url = "wss://ws.service.example/rt2";
        }

        return url;
    }

}
