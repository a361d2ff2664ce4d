/*
 * Static facade over the REST API that builds a fresh Retrofit service for each call. Each service
 * uses Gson limited to @Expose fields, optional type adapters for one response type, an auth
 * request interceptor and a shared OkHttp disk cache. Most public methods start an asynchronous
 * call whose ApiCallback subclass handles the result, and some return that callback so the caller
 * can cancel it. Collection and winks requests are limited to one at a time by pending flags that
 * callers clear through the finish methods. Failures are turned into numeric codes and passed to
 * ErrorHandler. Uploads are a two-step sequence: requestUploadContent2 fetches a target
 * synchronously, then uploadContent posts the file there.
 */
package com.velrevio.velrevio.apimanager;

import android.content.Context;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.requestsmodels.AskForRewardRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;
import com.velrevio.velrevio.apimanager.requestsmodels.FeedbackRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.GetFriendsRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.InviteRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.MoveMediaRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.Rate;
import com.velrevio.velrevio.apimanager.requestsmodels.RateAppRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.ReportProfileRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.ReportProfileRequest.ReportReason;
import com.velrevio.velrevio.apimanager.responsesmodels.AskForRewardResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.CollectionResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.GetProfilesResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.InvitationSharingDataResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.RateResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.RestError;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse.UploadContentType;
import com.velrevio.velrevio.apimanager.responsesmodels.WinksResponse;
import com.velrevio.velrevio.apimanager.types.FriendDeserializer;
import com.velrevio.velrevio.apimanager.types.GetProfilesResponseDeserializer;
import com.velrevio.velrevio.apimanager.types.InvitationSharingDataResponseDeserializer;
import com.velrevio.velrevio.apimanager.types.ProgressListener;
import com.velrevio.velrevio.apimanager.types.ProgressTypedFile;
import com.velrevio.velrevio.apimanager.types.RateResponseDeserializer;
import com.velrevio.velrevio.apimanager.types.RewardResponseDeserializer;
import com.velrevio.velrevio.apimanager.types.UserDeserializer;
import com.velrevio.velrevio.apimanager.types.UserSerializer;
import com.velrevio.velrevio.apimanager.types.WinksResponseDeserializer;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.engines.LocationStopTimer;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.NamePair;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.models.User.RewardAction;
import com.velrevio.velrevio.models.User.RewardType;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.profiles.LikeRequest;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class ApiManager {

    /**
     * Lazily created by initHttpCache and shared by all services; null until creation succeeds and
     * again after clearHttpCache.
     */
    private static Cache httpCache = null;

    /**
     * Set when a request starts; getWinks and getCollection refuse to start another while theirs
     * is true, whereas loadProfiles sets its flag without checking it.
     */
    static boolean winksRequestPending = false;

    static boolean collectionRequestPending = false;

    static boolean profilesRequestPending = false;

    /**
     * Cancels the callback so a late result is dropped, then clears the flag so getCollection can
     * send again; a null callback only clears the flag.
     */
    public static void finishCollectionRequest(ApiCallback<CollectionResponse> callback) {
        if (callback != null)
            callback.cancel();

        collectionRequestPending = false;
    }

    public static void finishWinksRequest(ApiCallback<WinksResponse> callback) {
        if (callback != null)
            callback.cancel();

        winksRequestPending = false;
    }

    public static boolean isCollectionRequestPending() {
        return collectionRequestPending;
    }

    public static boolean isProfilesRequestPending() {
        return profilesRequestPending;
    }

    public static boolean isWinksRequestPending() {
        return winksRequestPending;
    }

    /**
     * Being offline is checked first and wins even if a response exists (101); otherwise the HTTP
     * status is used, else 100. E.g. a 404 while connected gives 404, and a timeout while
     * connected, having no response, gives 100.
     */
    static int getErrorCode(RetrofitError error) {
        int errorCode = 100;

        if (!NetworkMonitor.getInstance().isConnected())
            errorCode = 101;
        else if (error != null && error.getResponse() != null)
            errorCode = error.getResponse().getStatus();

        return errorCode;
    }

    static void reportError(RequestType requestType, RetrofitError error) {
        reportErrorWithDetail(requestType, error, null);
    }

    static void reportErrorWithDetail(RequestType requestType, RetrofitError error, HashMap<String, Object> additionalInfo) {
        int errorCode = getErrorCode(error);

        String errorDetail = null;
        // Only a 403 body is parsed as RestError; a parse failure is swallowed and leaves the
        // detail null.
        if (errorCode == 403) {
            RestError err = null;

            try {
                err = (RestError)error.getBodyAs(RestError.class);
            } catch (Exception ex) {

            }

            if (err != null && err.hasDetail()) {
                errorDetail = err.getDetail();
            }
        }

        // additionalInfo may be null, as passed by reportError.
        ErrorHandler.getInstance().handleErrorDetails(requestType, errorCode, errorDetail, additionalInfo);
    }

    /**
     * Returns the callback so the caller can cancel it; the reward response is parsed by
     * RewardResponseDeserializer registered for AskForRewardResponse.
     */
    public static ApiCallback<AskForRewardResponse> askForReward(final RewardAction action, RewardType rewardType) {
        RewardCallback callback = new RewardCallback(action);
        createApiService(AskForRewardResponse.class, new RewardResponseDeserializer()).askReward(new AskForRewardRequest(rewardType), callback);
        return callback;
    }

    /**
     * Returns null, sending nothing, while a collection request is pending; the caller must later
     * call finishCollectionRequest or no further request will be sent.
     */
    public static ApiCallback<CollectionResponse> getCollection(final String rate, String cursor) {
        ApiCallback<CollectionResponse> res = null;

        // Only one collection request may run at a time
        if (!collectionRequestPending) {
            // The flag is set before the call is started, so a second call made before any
            // response is already refused.
            collectionRequestPending = true;
            CollectionRateCallback callback = new CollectionRateCallback(rate);
            res = callback;
            getApiService().getCollection(rate, cursor, callback);
        }

        return res;
    }

    /**
     * Same single-request rule as getCollection, paired with finishWinksRequest. filter must not
     * be null.
     */
    public static ApiCallback<WinksResponse> getWinks(WinkInfo.Filter filter, String cursor) {
        ApiCallback<WinksResponse> res = null;

        // Only one winks request may run at a time
        if (!winksRequestPending) {
            winksRequestPending = true;
            WinksCallback callback = new WinksCallback(cursor);
            res = callback;
            WinksResponseDeserializer deserializer = new WinksResponseDeserializer();
            createApiService(WinksResponse.class, deserializer).getWinks(filter.getValue(), cursor, callback);
        }

        return res;
    }

    /**
     * Service with no type adapters: the null type makes buildApiService skip registration.
     */
    private static IApiCalls getApiService() {
        return createApiService(null);
    }

    private static IApiCalls createApiService(Type type, Object... deserializers) {
        return buildApiService(ApiEndpoints.apiBaseUrl, type, deserializers);
    }

    /**
     * A new RestAdapter, Gson and OkHttpClient are built on every call; only the disk cache is
     * shared between them.
     */
    private static IApiCalls buildApiService(String endpoint, Type type, Object... deserializers) {
        final AuthInterceptor requestInterceptor = new AuthInterceptor();

        final GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        // Each adapter is registered against the same type, so a serializer and a deserializer can
        // both apply to User; with a null type any adapters passed in are ignored.
        if (deserializers != null && type != null) {
            for (Object deserializer : deserializers) {
                gsonBuilder.registerTypeAdapter(type, deserializer);
            }
        }

        // Runs before the client is configured so the first request already gets the cache when it
        // can be created.
        initHttpCache();

        OkHttpClient okc = new OkHttpClient();
        if (httpCache != null) {
            okc.setCache(httpCache);
        }

        final Gson gson = gsonBuilder.create();

        final RestAdapter rest = new RestAdapter.Builder()
                .setClient(new OkClient(okc))
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(LogLevel.BASIC)
                .setLog(new AndroidLog("EXAMPLE_API"))
                .setConverter(new GsonConverter(gson))
                .build();

        return rest.create(IApiCalls.class);
    }

    /**
     * 10 * 1024 * 1024 = 10 MiB under <cacheDir>/velrevio_api. An IOException leaves the field null
     * and the next request retries.
     */
    private static void initHttpCache() {
        if (httpCache == null) {
            try {
                File httpCacheDirectory = getHttpCacheFile();
                // With no context the directory is null, the cache stays null and the client runs
                // uncached.
                if (httpCacheDirectory != null)
                    httpCache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
            } catch (IOException e) {
                httpCache = null;
            }
        }
    }

    private static File getHttpCacheFile() {
        Context context = Velrevio.getContext();
        // Returns null when Velrevio.getContext() has no context yet.
        File dir = context != null ? new File(context.getCacheDir(), "velrevio_api") : null;

        return dir;
    }

    /**
     * No-op when no cache exists. Delete errors are swallowed, and the finally block nulls the
     * field so the next request creates a new cache before the directory is removed.
     */
    public static void clearHttpCache() {
        if (httpCache != null) {
            try {
                httpCache.delete();
            } catch (IOException e) {

            } finally {
                httpCache = null;
            }

            File file = getHttpCacheFile();
            if (file != null) {
                file.delete();
            }
        }
    }

    public static void loadProfile(final String profileId) {
        getApiService().getProfile(profileId, new ProfileCallback());
    }

    public static void loadProfiles() {
        final boolean sessStarted = SessionManager.getInstance().hasSessionStarted();
        final boolean datingModeEnabled = SessionManager.getInstance().isDatingModeEnabled();
        // Sends nothing and leaves the flag unchanged unless a session has started and dating mode
        // is on.
        if (sessStarted && datingModeEnabled) {
            profilesRequestPending = true;
            createApiService(GetProfilesResponse.class, new GetProfilesResponseDeserializer()).getProfiles(new ProfilesCallback());
        }
    }

    public static void login2(String facebookToken) {
        // Chat is enabled before the login request is sent, whatever its outcome.
        SessionManager.getInstance().setChatEnabled(true);

        final HashMap<String, String> serializationOptions = new HashMap<>();
        // The token travels through the serializer options under "fb_access_token" together with
        // User.LOGIN_SERIALIZATION_FIELDS.
        serializationOptions.put("fb_access_token", facebookToken);
        createApiService(User.class, new UserSerializer(serializationOptions, User.LOGIN_SERIALIZATION_FIELDS), new UserDeserializer()).login(SessionManager.getInstance().getUser(), new SessionLoginCallback());
    }

    public static void requestDate(ProfileInterface profile, String message) {
        if (profile != null) {
            // The bus event is posted only for a non-null profile, before the rating is sent.
            BusProvider.getBus().post(new NamePair(profile.getProfileId(), "date_request"));
        }

        // No LikeRequest, so no markSending, and the callback is not returned to the caller.
        sendRating(null, profile, RateType.DATE_REQUEST, message);
    }

    public static ApiCallback<RateResponse> rateProfile(LikeRequest request, RateType rateType) {
        // A null request returns null with no network call.
        if (request != null)
            return sendRating(request, request.getProfile(), rateType, null);

        return null;
    }

    private static ApiCallback<RateResponse> sendRating(LikeRequest request, ProfileInterface profile, RateType rateType, String message) {
        // LIKE maps to "flirt" and DATE_REQUEST to "date_request"; NO_LIKE matches no case and
        // keeps the default "pass".
        String rateString = "pass";
        switch (rateType) {
            case LIKE:
                rateString = "flirt";
                break;
            case DATE_REQUEST:
                rateString = "date_request";
                break;
        }

        if (request != null)
            request.markSending();

        final RateProfileCallback callback = new RateProfileCallback(request, profile, rateString, rateType);
        createApiService(RateResponse.class, new RateResponseDeserializer()).rate(profile.getProfileId(), new Rate(rateString, message), callback);
        return callback;
    }



    public static final void reportProfile2(final String reportedId, final ReportReason reportReason, String message) {
        AnalyticsEvent event = null;
        // A null reason skips analytics, but the report is still sent with that null reason.
        if (reportReason != null) {
            switch (reportReason) {
                case INAPPROPRIATE_PHOTOS:
                    event = AnalyticsEvent.PROFILE_REPORT_INNAPROPRIATE_PHOTOS;
                    break;
                case INAPPROPRIATE_MSG:
                    event = AnalyticsEvent.PROFILE_REPORT_INNAPROPRIATE_MSG;
                    break;
                case SPAM:
                    event = AnalyticsEvent.PROFILE_REPORT_SPAM;
                    break;
                case OTHER:
                    event = AnalyticsEvent.PROFILE_REPORT_OTHER;
                    break;
            }

            if (event != null)
                Analytics.trackEvent(event);
        }

        getApiService().reportProfile(reportedId, new ReportProfileRequest(reportReason, message), new ReportCallback());
    }

    /**
     * Friend ids are passed as varargs; the returned callback allows cancellation.
     */
    public static ApiCallback<List<Friend>> syncFriends2(String... friends) {
        FriendsCallback callback = new FriendsCallback();
        createApiService(Friend.class, new FriendDeserializer()).syncFriends(new GetFriendsRequest(friends), callback);
        return callback;
    }

    public static void setUser2(String... accessToken) {
        // The location stop timer is cancelled before the user is synced.
        LocationStopTimer.getInstance().cancel();

        // The same access-token varargs go to both the serializer and the callback.
        createApiService(User.class, new UserSerializer(accessToken), new UserDeserializer()).setUser(SessionManager.getInstance().getUser(), new UserSyncCallback(accessToken));
    }

    public static void logout() {
        getApiService().logoutUser(new RestartCallback());
    }

    public static void deleteAccount(Reason reason, String reasonText) {
        // The reason is sent as its lowercased enum name.
        getApiService().deleteUser(reason.name().toLowerCase(), reasonText, new DeleteUserCallback());
    }

    /**
     * Synchronous: there is no callback argument, so the call blocks the calling thread. A
     * RetrofitError is swallowed and yields null, and the type is sent as its lowercased enum
     * name.
     */
    public static UploadContentResponse requestUploadContent2(String mimeType, String chatId, UploadContentType type) {
        UploadContentResponse res = null;

        try {
            res = getApiService().requestUploadContent(mimeType, chatId, type.name().toLowerCase());
        } catch (RetrofitError e) {}

        return res;
    }

    /**
     * Posts the file to the target from requestUploadContent2 on a dedicated adapter with no auth
     * interceptor, Gson converter or cache. It blocks the calling thread and returns the HTTP
     * status, a getErrorCode value on failure, or 108 when no response object came back.
     */
    public static int uploadContent(String mimeType, File file, UploadContentResponse response, ProgressListener progressListener) {
        OkHttpClient okc = new OkHttpClient();
        // Five-minute read and connect timeouts leave room for large files on slow links.
        okc.setReadTimeout(5L, TimeUnit.MINUTES);
        okc.setConnectTimeout(5L, TimeUnit.MINUTES);

        RestAdapter rest = new RestAdapter.Builder()
                .setEndpoint(response.getUrl())
                .setLogLevel(LogLevel.BASIC)
                .setLog(new AndroidLog("EXAMPLE_API"))
                .setClient(new OkClient(okc))
                .build();

        IApiCalls awsService = rest.create(IApiCalls.class);
        Response upRes = null;

        try {
            // Progress is reported as ProgressTypedFile streams the file; the path, key, ACL,
            // policy and signature all come from the upload response.
            upRes = awsService.uploadContent(response.getPath(), response.getAWSAccessKey(),
                    response.getACL(), response.getPolicy(), response.getSignature(), mimeType, new ProgressTypedFile(mimeType, file, progressListener));
        } catch (RetrofitError error) {
            VelrevioUtils.logDebug("error uploading content: " + error.toString());
            return getErrorCode(error);
        }

        return upRes != null ? upRes.getStatus() : 108;
    }

    public static void deleteMedia2(Media media) {
        // A missing media or one without a valid id is reported as code 100 and no request is
        // sent.
        if (media == null || !media.hasValidId()) {
            ErrorHandler.getInstance().handleErrorCode(RequestType.DELETE_MEDIA, 100);
        }
        else {
            getApiService().deleteMedia(media.getId(), new DeleteMediaCallback(media));
        }
    }

    public static void moveMedia2(Media media, String position) {
        if (media == null || !media.hasValidId()) {
            ErrorHandler.getInstance().handleErrorCode(RequestType.MOVE_MEDIA, 100);
        }
        else {
            getApiService().moveMedia(new MoveMediaRequest(media.getId(), position), new MoveMediaCallback(media, position));
        }
    }

    public static void addMedia2(Media media) {
        getApiService().addMedia(media, new AddMediaCallback(media));
    }

    public static void getInstagramOauthUrl2() {
        getApiService().getInstagramOauthUrl(new InstagramUrlCallback());
    }

    public static void unbindInstagram2() {
        getApiService().unbindInstagram(new UnbindInstagramCallback());
    }

    public static void inviteFriends(Context context, LoadingDialog dialog) {
        inviteFriends(context, dialog, null);
    }

    /**
     * Only SUGGEST and DATE_REQUEST add a label; other rewards send an empty params map and a null
     * reward sends null params.
     */
    public static void inviteFriends(Context context, LoadingDialog dialog, RewardType reward) {
        HashMap<String, Object> params = null;

        if (reward != null) {
            params = new HashMap<>();
            switch (reward) {
                case SUGGEST:
                    params.put("label", "RewardSuggest");
                    break;
                case DATE_REQUEST:
                    params.put("label", "RewardDateRequest");
                    break;
            }
        }

        Analytics.trackEventWithParams(AnalyticsEvent.INVITE, params);

        if (dialog != null) {
            // The dialog is shown before the request and handed, with the context, to the
            // callback.
            if (!dialog.isShowing())
                dialog.show();
        }

        createApiService(InvitationSharingDataResponse.class, new InvitationSharingDataResponseDeserializer()).getInvitationSharingData(new InviteRequest(reward), new InvitationSharingCallback(dialog, context));
    }

    public static void sendFeedback2(final String feedback) {
        // Only null is rejected with code 100; an empty string is still sent.
        if (feedback == null) {
            ErrorHandler.getInstance().handleErrorCode(RequestType.SEND_FEEDBACK, 100);
        }
        else {
            getApiService().sendFeedback(new FeedbackRequest(feedback), new FeedbackCallback());
        }
    }

    public static void sendRateApp2(int rating, String feedback) {
        getApiService().sendRateApp(new RateAppRequest(rating, feedback), new RateAppCallback());
    }

    public static void trackPush2(final String serial) {
        // Skipped silently when StringUtils.isEmpty reports the serial empty.
        if (!StringUtils.isEmpty(serial))
            getApiService().trackPush(serial, new EmptyResponseCallback());
    }
}
