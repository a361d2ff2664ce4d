/*
 * Declares the REST endpoints the app calls through Retrofit, one method per request. Methods
 * taking a Callback return void and deliver the parsed response or the error to that callback
 * later; uploadContent and requestUploadContent instead return their result and block the calling
 * thread until the response arrives. Path segments such as {profileId} are filled from the
 * matching @Path argument, and bodies are converted to and from the listed model classes.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.apimanager.requestsmodels.AskForRewardRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.FeedbackRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.GetFriendsRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.InviteRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.MoveMediaRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.Rate;
import com.velrevio.velrevio.apimanager.requestsmodels.RateAppRequest;
import com.velrevio.velrevio.apimanager.requestsmodels.ReportProfileRequest;
import com.velrevio.velrevio.apimanager.responsesmodels.AskForRewardResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.CollectionResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.GetProfilesResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.InvitationSharingDataResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.RateResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.UrlResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.WinksResponse;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface IApiCalls {

	/**
	 * Shares the /feedback endpoint with sendFeedback; only the body type differs, and the
	 * response is parsed as that same request type.
	 */
	@POST("/feedback")
	void sendRateApp(@Body RateAppRequest request, Callback<RateAppRequest> callback);

	@POST("/feedback")
	void sendFeedback(@Body FeedbackRequest request, Callback<FeedbackRequest> callback);

	@GET("/track/push/{trackId}")
	void trackPush(@Path("trackId") String trackId, Callback<Response> callback);

	@POST("/users")
	void login(@Body com.velrevio.velrevio.models.User user, Callback<com.velrevio.velrevio.models.User> callback);

	@PATCH("/users/user-me")
	void setUser(@Body com.velrevio.velrevio.models.User user, Callback<com.velrevio.velrevio.models.User> callback);

	/**
	 * A null filter or cursor is left out of the query string, so a first page can be asked for
	 * with a null cursor.
	 */
	@GET("/users/datereq")
	void getWinks(@Query(value = "filter") String filter,
				  @Query(value = "cursor") String cursor,
				  Callback<WinksResponse> callback);

	@GET("/users/suggest")
	void getProfiles(Callback<GetProfilesResponse> callback);

	/**
	 * The id goes after the literal user- prefix, so "42" targets /users/user-42/rate.
	 */
	@POST("/users/user-{profileId}/rate")
	void rate(@Path(value = "profileId") String profileId,
			  @Body Rate rate, Callback<RateResponse> callback);

	@POST("/instagram/unbind")
	void unbindInstagram(Callback<User> callback);

	@GET("/instagram/oauth_url")
	void getInstagramOauthUrl(Callback<UrlResponse> callback);

	/**
	 * Sent as a multipart form whose parts are written in parameter order, so the file part
	 * follows all the fields; the path is relative to the adapter's base URL.
	 */
	@Multipart
	@POST("/")
	Response uploadContent(@Part("key") String key,
						   @Part("AWSAccessKeyId") String AWSAccessKeyId,
						   @Part("acl") String acl,
						   @Part("policy") String policy,
						   @Part("signature") String signature,
						   @Part("Content-Type") String contentType,
						   @Part(value = "file") TypedFile file);

	@POST("/users/user-me/medias")
	void addMedia(@Body Media addMediaRequest,
				  Callback<Media> callback);

	@DELETE("/users/user-me/medias/media-{mediaId}")
	void deleteMedia(@Path(value = "mediaId") String mediaId,
					 Callback<Void> callback);

	/**
	 * All three values go out as query parameters, and the parsed response is returned directly.
	 */
	@GET("/medias/upload")
	UploadContentResponse requestUploadContent(@Query(value = "content_type") String contentType,
											   @Query(value = "file_name") String fileName, @Query(value = "upload_type") String uploadType);

	@GET("/users/user-{profileId}")
	void getProfile(@Path(value = "profileId") String profileId,
					Callback<Profile> callback);

	/**
	 * A Void callback here and on the other Void endpoints reports only success or failure, with
	 * no body to read.
	 */
	@POST("/users/user-me/medias/reorder")
	void moveMedia(@Body MoveMediaRequest moveRequest,
				   Callback<Void> callback);

	@POST("/users/logout")
	void logoutUser(Callback<Void> callback);

	@POST("/sync_contacts")
	void syncFriends(@Body GetFriendsRequest getFriendsRequest, Callback<List<Friend>> callback);

	/**
	 * Reason and message travel as query parameters, since this DELETE declares no body.
	 */
	@DELETE("/users/user-me")
	void deleteUser(@Query(value = "reason") String reason, @Query(value = "message") String message,
			Callback<Void> callback);

	@GET("/users/collection")
	void getCollection(@Query(value = "rate") String rate, @Query(value = "cursor") String cursor,
			Callback<CollectionResponse> callback);

	@POST("/users/user-me/reward")
	void askReward(@Body AskForRewardRequest request, Callback<AskForRewardResponse> callback);

	@POST("/invitations")
	void getInvitationSharingData(@Body InviteRequest request, Callback<InvitationSharingDataResponse> callback);

	/**
	 * Like trackPush, the callback receives the raw Response rather than a parsed model.
	 */
	@POST("/users/user-{profileId}/report")
	void reportProfile(@Path(value = "profileId") String profileId,
			@Body ReportProfileRequest reportProfileRequest,
			Callback<Response> response);
}
