/*
 * Adds User-Agent and JSON Content-Type headers to each outgoing request. When the session's user
 * exists and has a session, it also adds an Authorization header of the form "Token " plus the
 * auth token.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.session.SessionManager;

import retrofit.RequestInterceptor;

final class AuthInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("User-Agent", UserAgent.getUserAgent());
        request.addHeader("Content-Type", "application/json");

        // Without a user or a session, no Authorization header is added.
        if (SessionManager.getInstance().getUser() != null && SessionManager.getInstance().getUser().hasSession()) {
            request.addHeader("Authorization", "Token " + SessionManager.getInstance().getUser().getAuthToken());
        }
    }
}
