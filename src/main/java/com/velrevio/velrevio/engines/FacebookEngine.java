/*
 * Wraps Facebook login and Graph API reads for the app through one shared instance, whose
 * constructor registers loginCallback with the SDK's LoginManager using the CallbackManager
 * exposed by getCallbackManager. A login that grants every requested permission hands the Facebook
 * token to ApiManager.login2. Any other outcome turns chat off and reports through ErrorHandler.
 * Friend ids are fetched page by page and delivered once, all together, while albums and album
 * photos are fetched asynchronously and posted on the event bus as AlbumListPayload and
 * ImageAlbumPayload. Shared image parsing picks the widest size as a photo and the narrowest as a
 * cover or thumbnail.
 */
package com.velrevio.velrevio.engines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.AlbumListPayload;
import com.velrevio.velrevio.events.payloads.ImageAlbumPayload;
import com.velrevio.velrevio.models.facebook.Album;
import com.velrevio.velrevio.models.facebook.Image;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Facebook SDK login and Graph API requests
 */
public class FacebookEngine {

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static FacebookEngine sInstance = null;

    /**
     * Friend page size: sent as the Graph limit, and compared with each returned page's length to
     * decide whether to look for a next page.
     */
    private final int pageSize = 25;
    /**
     * Created once per engine and registered with LoginManager below; getCallbackManager hands out
     * this same object, so login results reach loginCallback through it.
     */
    private final CallbackManager callbackManager;
    private final FacebookCallback<LoginResult> loginCallback;

    public FacebookEngine() {
        callbackManager = CallbackManager.Factory.create();

        loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Success needs a token and no permission denied in this login; declining any one
                // entry of READ_PERMISSIONS goes to onLoginFailed even when a token was issued.
                if (loginResult != null && loginResult.getRecentlyDeniedPermissions().size() == 0
                        && loginResult.getAccessToken() != null) {

                    Analytics.trackEvent(AnalyticsEvent.FB_PERMISSIONS_ACCEPTED);

                    // The Facebook token is handed to the Velrevio API, which completes the app
                    // login.
                    ApiManager.login2(loginResult.getAccessToken().getToken());

                } else {

                    onLoginFailed();
                }
            }

            @Override
            public void onCancel() {

                // Cancel is tracked as its own analytics event before taking the shared failure
                // path.
                Analytics.trackEvent(AnalyticsEvent.FB_PERMISSIONS_CANCELLED);
                onLoginFailed();
            }

            @Override
            public void onError(FacebookException error) {

                // Unlike cancel, an SDK error also logs out of Facebook, and no analytics event is
                // tracked.
                logOut();
                onLoginFailed();
            }

        };

        // Runs in the constructor, so each FacebookEngine instance attaches its own loginCallback.
        LoginManager.getInstance().registerCallback(
                callbackManager,
                loginCallback);
    }

    /**
     * Shared failure path for denied permissions, cancel and SDK errors: it undoes the chat flag
     * that logIn set to true and reports code 102 for an FB_LOGIN request.
     */
    final void onLoginFailed() {

        SessionManager.getInstance().setChatEnabled(false);

        ErrorHandler.getInstance().handleErrorCode(RequestType.FB_LOGIN,
                102);
    }

    /**
     * Walks every friends page by passing the same anonymous callback back into fetchFriendsPage
     * with each next-page Bundle, gathering ids in friendIds. The caller's callback runs once,
     * after the last page, with every id gathered, that page's error and a null nextPage.
     */
    public void fetchAllFriends(final GraphPageCallback callback) {
        final List<String> friendIds = new ArrayList<>();

        fetchFriendsPage(null, new GraphPageCallback() {
            @Override
            public void onPage(FacebookRequestError error, List<String> friends, Bundle nextPage) {
                if (friends != null) {
                    friendIds.addAll(friends);
                }

                // A page with an error never carries a nextPage, so an error ends the walk and is
                // reported together with the ids gathered from the earlier pages.
                if (nextPage != null) {
                    // we have more friends to fetch
                    fetchFriendsPage(nextPage, this);

                } else {
                    // deliver the results to the caller
                    if (callback != null) {
                        callback.onPage(error, friendIds, null);
                    }
                }
            }
        });
    }

    /**
     * Sends one friends request. bundle is null for the first page and otherwise holds the query
     * parameters copied from the previous page's next link. The limit written here replaces any
     * limit carried over in that bundle.
     */
    private void fetchFriendsPage(final Bundle bundle, final GraphPageCallback callback) {
        Bundle parameters = bundle;

        if (parameters == null) {
            parameters = new Bundle();
        }

        // limit the page size
        parameters.putInt("limit", pageSize);

        // create the graph request and fire it off
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {

                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                        // Both stay null on error, which tells the caller there are no ids and no
                        // further page; on success friends is at least an empty list.
                        List<String> friends = null;
                        Bundle nextPage = null;

                        // get the error if any
                        final FacebookRequestError error = response.getError();

                        if (error == null) {
                            // get the friend list if present
                            friends = new ArrayList<>();

                            // if we have data
                            if (jsonArray != null) {
                                String id;
                                int len = jsonArray.length();

                                // add a friend id string
                                for (int i = 0; i < len; i++) {
                                    JSONObject friendJson = VelrevioUtils.getJsonObjectAt(jsonArray, i);
                                    id = VelrevioUtils.getJsonString(friendJson, "id");

                                    // if valid id
                                    if (id != null) {
                                        friends.add(id);
                                    }
                                }
                            }

                            // a full page means there may be more friends:
                            // build the parameters of the next page
                            // from the paging "next" link
                            if (jsonArray != null && jsonArray.length() == pageSize) {
                                JSONObject root = response.getJSONObject();

                                JSONObject paging = VelrevioUtils.getJsonObject(root, "paging");

                                if (paging != null && paging.has("next")) {
                                    try {
                                        String next = paging.getString("next");

                                        if (next != null) {
                                            // Every query parameter of the next link becomes a
                                            // string entry in the next request's Bundle; for a
                                            // link ending in ?limit=25&after=abc, the Bundle gets
                                            // limit and after.
                                            Uri uri = Uri.parse(next);
                                            Set<String> parameters = uri.getQueryParameterNames();

                                            if (parameters != null && parameters.size() > 0) {
                                                nextPage = new Bundle();

                                                for (String param : parameters) {
                                                    nextPage.putString(param, uri.getQueryParameter(param));
                                                }
                                            }
                                        }

                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                        }

                        // if we have a callback to notify, do so
                        if (callback != null) {
                            callback.onPage(error, friends, nextPage);
                        }
                    }
                });

        // add the parameters to the request
        request.setParameters(parameters);

        // fire it off
        request.executeAsync();
    }

    /**
     * Creates the shared engine on first use, so that first call also registers the login
     * callback.
     */
    public static FacebookEngine getInstance() {

        if (sInstance == null) {
            sInstance = new FacebookEngine();
        }

        return sInstance;
    }

    /**
     * Looks for an exact, case-sensitive match among the current token's granted permissions.
     * Returns false when there is no token, permission is null or nothing was granted.
     */
    private boolean hasPermission(String permission) {
        boolean permit = false;
        final AccessToken token = AccessToken.getCurrentAccessToken();

        if (token != null && permission != null) {
            final Set<String> permissions = token.getPermissions();

            if (permissions != null && permissions.size() > 0) {
                for (String perm : permissions) {
                    // permit is overwritten on every pass, so the break is what keeps a match as
                    // the result.
                    permit = perm != null && perm.equals(permission);

                    if (permit) {
                        break;
                    }
                }
            }
        }

        return permit;
    }

    public boolean hasUserFriendsPermission() {
        // FriendsManager.syncFriends checks this before it sends any friends request.
        return hasPermission("user_friends");
    }

    /**
     * Requested as a whole on every logIn; a decline of any one of them in the dialog leads to
     * onLoginFailed.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList(
            "public_profile",
            "user_friends",
            "email",
            "user_birthday",
            "user_photos",
            "user_education_history",
            "user_work_history");

    /**
     * Chat is enabled before the SDK login starts, and onLoginFailed turns it off again if the
     * login does not finish with every permission granted.
     */
    public void logIn(Activity activity) {

        SessionManager.getInstance().setChatEnabled(true);

        LoginManager.getInstance().logInWithReadPermissions(activity
                , READ_PERMISSIONS);
    }

    /**
     * Clears only the Facebook SDK login; the chat flag and the app's own session are left as they
     * are.
     */
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Fetches the first album page; its null cursor lets handleAlbumsResponse add the
     * tagged-photos album.
     */
    public void loadAlbums() {
        fetchAlbums(null);
    }

    /**
     * Requests one page of the user's albums with their cover images. after is the cursor from an
     * earlier AlbumListPayload, and a blank value asks for the first page.
     */
    public void fetchAlbums(final String after) {
        Bundle parameters = new Bundle();

        parameters.putString("fields", "id, name, count, cover_photo{images}, paging");

        if (!StringUtils.isBlank(after)) {
            parameters.putString("after", after);
        }

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/albums",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        // after is passed along so the handler can tell the first page from later
                        // ones.
                        handleAlbumsResponse(response, after);
                    }
                }).executeAsync();
    }

    /**
     * On success of the first page this continues into fetchTaggedPhotos, which posts the payload;
     * later pages and the error path post it here.
     */
    private void handleAlbumsResponse(GraphResponse response, String after) {
        // cursor stays null on error, on a parse failure or when paging has no next link.
        String cursor = null;
        List<Album> albums = new ArrayList<>();
        final boolean hasError = response.getError() != null;

        try {
            // if we have no error
            if (!hasError) {
                final JSONObject body = response.getJSONObject();

                // if we have data
                if (body.has("data")) {
                    JSONObject jsonAlbum;
                    JSONArray array = body.optJSONArray("data");

                    // loop through albums
                    for (int i = 0; i < array.length(); i++) {
                        jsonAlbum = array.getJSONObject(i);

                        // list album
                        Album album = new Album(
                                jsonAlbum.optString("id"),
                                jsonAlbum.optString("name"));

                        // set the album size
                        album.setSize(jsonAlbum.optInt("count"));

                        // parse cover image (can be null)
                        album.setCover(parseCoverImage(jsonAlbum.optJSONObject("cover_photo")));

                        // add in list
                        albums.add(album);
                    }
                }

                // get paging cursor
                cursor = getNextCursor(body);

            } else {
                // The error is reported here, yet the code below still delivers the empty list and
                // null cursor.
                ErrorHandler.getInstance().handleError(RequestType.FB_GET_ALBUMS);
            }

        } catch (Exception ignored) {
            // A parse failure keeps the albums added before it and leaves cursor null when it
            // happens before getNextCursor.
            ignored.printStackTrace();
        }

        // if needed, load all the tagged pictures that
        // have been tagged on Facebook for the current user
        if (StringUtils.isBlank(after) && (!hasError || albums.size() != 0)) {
            // On error the album list is always empty, so this branch runs exactly when the first
            // album request succeeded.
            fetchTaggedPhotos(albums, cursor);

        } else {
            // deliver the fetched result
            BusProvider.getBus().post(new AlbumListPayload(albums, cursor));
        }
    }

    /**
     * Runs for the first album page only, so the tagged album heads the list once whenever the
     * user has tagged photos. after is the album cursor and is passed through unchanged.
     */
    private void fetchTaggedPhotos(final List<Album> albums, final String after) {
        // Asks for up to 2000 tagged photos in one request with no cursor, so the tagged album's
        // size counts at most that many.
        Bundle parameters = new Bundle();

        parameters.putInt("limit", 2000);
        parameters.putString("type", "tagged");
        parameters.putString("fields", "images");

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/photos",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The fixed id tagged_album is what fetchAlbumPhotos recognizes and maps
                        // back to a tagged-photos query on me.
                        Album album = new Album("tagged_album",
                                Velrevio.getInstance().getString(R.string.facebook_image_picker_about_me_album));
                        // parsePhotos reports a failed request and returns an empty list, so the
                        // album list is still posted, just without the tagged album.
                        List<Image> images = parsePhotos(response);

                        if (images != null && images.size() > 0) {
                            // The cover is the first tagged photo, as the widest size that
                            // parsePhotos picked for it.
                            album.setCover(images.get(0));
                            album.setSize(images.size());

                            // add the tagged album at the beginning of album list
                            albums.add(0, album);
                        }

                        // The album cursor is passed through, not a photo cursor, so the next
                        // fetchAlbums call carries on with the album list.
                        BusProvider.getBus().post(new AlbumListPayload(albums, after));
                    }

                }).executeAsync();
    }

    /**
     * Returns the after cursor only when paging holds both next and cursors. optString yields an
     * empty string when cursors has no after.
     */
    private String getNextCursor(JSONObject body) {
        String cursor = null;

        // get paging cursor
        if (body != null && body.has("paging")) {
            final JSONObject paging = body.optJSONObject("paging");

            if (paging.has("next") && paging.has("cursors")) {
                cursor = paging.optJSONObject("cursors").optString("after");
            }
        }

        return cursor;
    }

    /**
     * Returns the narrowest size of the album's cover photo. When cover_photo is missing,
     * jsonCover is null, the failure is caught here and null is returned.
     */
    private Image parseCoverImage(JSONObject jsonCover) {
        Image image = null;

        try {
            JSONArray images = jsonCover.optJSONArray("images");

            // parse the response
            List<Image> imageList = parseImages(images);

            // set the result image
            image = selectImage(imageList, Image.Type.SMALLEST);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return image;
    }

    /**
     * Builds one Image per entry from source, width and height, with optInt giving 0 for missing
     * sizes. A failure partway returns the images parsed so far, and a null array yields an empty
     * list.
     */
    private List<Image> parseImages(JSONArray jsonImages) {
        List<Image> images = new ArrayList<>();

        try {
            JSONObject jsonImage;
            for (int i = 0; i < jsonImages.length(); i++) {
                jsonImage = jsonImages.getJSONObject(i);

                Image image = new Image(jsonImage.optString("source"));
                image.setWidth(jsonImage.optInt("width"));
                image.setHeight(jsonImage.optInt("height"));

                images.add(image);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return images;
    }

    /**
     * Starts from the first image and folds every entry through pickSmaller or pickLarger,
     * comparing widths only. On a tie the later image wins: for widths 720, 130, 130 the second
     * 130 is chosen as SMALLEST. Returns null for a null or empty list.
     */
    private Image selectImage(List<Image> images, Image.Type size) {
        Image image = null;

        if (images != null && !images.isEmpty()) {
            image = images.get(0);

            for (Image img : images) {

                switch (size) {
                    case SMALLEST:
                        image = pickSmaller(img, image);
                        break;

                    case BIGGEST:
                        image = pickLarger(img, image);
                        break;

                    default:
                }
            }
        }

        return image;
    }

    /**
     * If either image is null, imageA is returned, so a null imageA yields null. Otherwise imageB
     * is kept only when strictly narrower.
     */
    private Image pickSmaller(Image imageA, Image imageB) {
        Image pickedImage;

        if (imageA == null || imageB == null) {
            pickedImage = imageA;

        } else if (imageB.getWidth() < imageA.getWidth()) {
            pickedImage = imageB;

        } else {
            pickedImage = imageA;
        }

        return pickedImage;
    }

    /**
     * Mirrors pickSmaller: imageB is kept only when strictly wider, so on equal widths imageA is
     * returned.
     */
    private Image pickLarger(Image imageA, Image imageB) {
        Image pickedImage;

        if (imageA == null || imageB == null) {
            pickedImage = imageA;

        } else if (imageB.getWidth() > imageA.getWidth()) {
            pickedImage = imageB;

        } else {
            pickedImage = imageA;
        }

        return pickedImage;
    }

    /**
     * Fetches the first page of an album's photos.
     */
    public void loadAlbumPhotos(String albumId) {
        fetchAlbumPhotos(albumId, null);
    }

    /**
     * The id tagged_album, made up by fetchTaggedPhotos, is turned into the me/photos edge with
     * type tagged, and any other id is used as the Graph node itself. after continues from an
     * earlier ImageAlbumPayload cursor.
     */
    public void fetchAlbumPhotos(final String albumId, final String after) {
        String fbAlbumId = albumId;
        String type = null;

        Bundle parameters = new Bundle();

        parameters.putString("fields", "id, images, paging");

        parameters.putInt("limit", 2000);

        if (!StringUtils.isBlank(after)) {
            parameters.putString("after", after);
        }

        if ("tagged_album".equals(albumId)) {
            fbAlbumId = "me";
            type = "tagged";

            parameters.putString("type", type);
        }

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + fbAlbumId + "/photos",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The albumId as given, tagged_album included, goes into the payload
                        // rather than the rewritten Graph id.
                        handlePhotosResponse(response, albumId);
                    }
                }).executeAsync();
    }

    /**
     * A payload is posted even on error, holding an empty image list and a null cursor in that
     * case.
     */
    private void handlePhotosResponse(GraphResponse response, String albumId) {
        String cursor = null;

        // parse the response
        List<Image> images = parsePhotos(response);

        // get the paging cursor if the request succeeded
        if (response.getError() == null) {
            JSONObject body = response.getJSONObject();

            cursor = getNextCursor(body);
        }

        // deliver the event
        BusProvider.getBus().post(new ImageAlbumPayload(images, albumId, cursor));
    }

    /**
     * Each photo becomes one Image whose url is its widest size, with its narrowest size as
     * thumbnail. A failed request is reported as FB_GET_ALBUMS, photo requests included, and gives
     * an empty list. A JSONException stops parsing and returns the photos gathered so far.
     */
    private List<Image> parsePhotos(GraphResponse response) {
        List<Image> images = new ArrayList<>();

        try {
            // if we have data
            if (response.getError() == null) {
                final JSONObject body = response.getJSONObject();

                if (body.has("data")) {
                    JSONArray photos = body.optJSONArray("data");

                    JSONObject jsonPhoto;
                    for (int i = 0; i < photos.length(); i++) {
                        jsonPhoto = photos.getJSONObject(i);

                        JSONArray jsonImages = jsonPhoto.optJSONArray("images");

                        // parse the response
                        List<Image> imageList = parseImages(jsonImages);

                        // set the result image
                        Image image = selectImage(imageList, Image.Type.BIGGEST);
                        // Both picks scan the same list, so for sizes 960, 480 and 130 wide the
                        // 960 image is kept with the 130 image's url as its thumbnail.
                        image.setThumbnailUrl(selectImage(imageList, Image.Type.SMALLEST).getUrl());

                        // add the picked image
                        images.add(image);
                    }
                }

            } else {
                ErrorHandler.getInstance().handleError(RequestType.FB_GET_ALBUMS);
            }

        } catch (JSONException ignored) {
        }

        return images;
    }

    /**
     * Null event names are ignored; appEventsLogger is created on the first non-null name and
     * reused after that.
     */
    public void logEvent(String eventName) {
        if (eventName != null) {
            if (appEventsLogger == null) {
                appEventsLogger = com.facebook.appevents.AppEventsLogger.newLogger(Velrevio.getInstance());
            }

            appEventsLogger.logEvent(eventName);
        }
    }

    /**
     * Created by logEvent on its first non-null event, using the application instance as context.
     */
    private com.facebook.appevents.AppEventsLogger appEventsLogger;

    /**
     * Fetches deferred app link data and, when it carries a target_url, sends it to this app's own
     * package as an INSTALL_REFERRER broadcast with a referrer extra.
     */
    public static void handleDeferredDeepLink(final Context context) {
        if (context != null) {
            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(context, new com.facebook.applinks.AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData appLinkData) {
                    if (appLinkData != null && appLinkData.getArgumentBundle() != null) {
                        String target_url = appLinkData.getArgumentBundle().getString("target_url");

                        if (context != null && !StringUtils.isEmpty(target_url)) {
                            // get the referrer parameter
                            String[] stringParts = target_url.split("velrevio://");

                            // create an intent with the appropriate action
                            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");

                            // set the intent package
                            intent.setPackage(context.getPackageName());

                            // store the referrer parameter without the Velrevio link
                            intent.putExtra("referrer", stringParts[stringParts.length - 1]);

                            // broadcast the intent
                            context.sendBroadcast(intent);
                        }

                    }
                }
            });
        }
    }
}
