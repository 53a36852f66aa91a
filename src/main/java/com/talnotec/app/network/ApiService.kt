/*
 * Declares the app's HTTP API as a Retrofit interface, with one abstract method per server
 * endpoint, each returning an RxJava 1 Observable of a typed response model. Every path is
 * relative and joins a controller segment to an action segment from the companion's constants, so
 * it resolves under SERVER_URL. Wall and comment methods instead take their controller segment
 * from a wallType path argument. Small requests go as form-encoded fields and uploads go as
 * multipart parts, and the interface keeps no state of its own.
 */
package com.talnotec.app.network

import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.signup.userdetails.SignUpResponseModel
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse
import com.talnotec.app.data.models.authentication.InvitationCodeResponse
import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse
import com.talnotec.app.data.models.response.gigs.EmailGigResponse
import com.talnotec.app.data.models.response.gigs.GetGigResponse
import com.talnotec.app.data.models.response.gigs.GetGigsResponse
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.homefeed.IdResponse
import com.talnotec.app.data.models.response.homefeed.PinUnPinPostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.data.models.response.homefeed.ReportPostResponse
import com.talnotec.app.data.models.response.homefeed.SetPostResponse
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.DeleteLiveVideoResponse
import com.talnotec.app.data.models.response.live.FinishStreamResponse
import com.talnotec.app.data.models.response.live.InitiateStreamResponse
import com.talnotec.app.data.models.response.live.LiveCommentResponse
import com.talnotec.app.data.models.response.live.LiveVideoItemResponse
import com.talnotec.app.data.models.response.live.LiveVideoResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.data.models.response.main.AppsVersionResponse
import com.talnotec.app.data.models.response.main.DataStringListResponse
import com.talnotec.app.data.models.response.main.EnvironmentResponse
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.data.models.response.main.RegisterDeviceResponse
import com.talnotec.app.data.models.response.main.TestImplementationResponse
import com.talnotec.app.data.models.response.main.UserMentionsResponse
import com.talnotec.app.data.models.response.main.ViewAssetNotification
import com.talnotec.app.data.models.response.music.AlbumResponse
import com.talnotec.app.data.models.response.music.AlbumsResponse
import com.talnotec.app.data.models.response.music.RegisterPlayResponse
import com.talnotec.app.data.models.response.photos.DeletePhotosResponse
import com.talnotec.app.data.models.response.photos.GetPhotoResponse
import com.talnotec.app.data.models.response.photos.GetPhotosResponse
import com.talnotec.app.data.models.response.photos.SetPhotoResponseWrapper
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserDataResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import com.talnotec.app.data.models.response.videos.DeleteVideoResponse
import com.talnotec.app.data.models.response.videos.ModifyVideoResponse
import com.talnotec.app.data.models.response.videos.SetVideoResponse
import com.talnotec.app.data.models.response.videos.VideoResponse
import com.talnotec.app.data.models.response.videos.VideosResponse
import com.talnotec.app.data.models.response.wallet.WalletBalanceResponse
import com.talnotec.app.data.models.response.wallet.WalletPaymentResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

import rx.Observable

interface ApiService {

    /**
     * Form-encoded POST, so the three arguments travel as the email, password and platform fields
     * of the body, not in the URL. Through the RxJava call adapter that this return type needs,
     * the request is made when the Observable is subscribed.
     */
    @FormUrlEncoded
    @POST("$USER/$AUTHENTICATE")
    fun emailLogin(@Field(EMAIL) emailAddress: String,
                   @Field(PASSWORD) password: String,
                   @Field(PLATFORM) platform: String): Observable<AuthenticationResponseContent>

    /**
     * Plain GET that sends no query, field or body values of its own; callers pass nothing.
     */
    @GET("$USER/$AUTHORISE")
    fun requestAuthorisation(): Observable<AuthorizationResponse>

    /**
     * User's controller API endpoints
     */
    @FormUrlEncoded
    @POST("$USER/$IS_USERNAME_VALID")
    fun isUsernameValid(@Field(USERNAME) username: String): Observable<UserValidationResponse>


    /**
     * Sends the address and an invitation code together in one form body. checkInvitationCode
     * below posts only the code and maps the reply to InvitationCodeResponse rather than
     * MessageResponse.
     */
    @FormUrlEncoded
    @POST("$USER/$EMAIL_REGISTRATION")
    fun requestEmailRegistration(@Field(EMAIL) emailAddress: String,
                                 @Field(INVITATION_CODE) invitationCode: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("$USER/$CHECK_INVITATION_CODE")
    fun checkInvitationCode(@Field(INVITATION_CODE) invitationCode: String): Observable<InvitationCodeResponse>

    /**
     * Calls main/getAppEnv, a different action from getEnvironment's main/getEnv, and maps the
     * reply to its own response type, so the two methods are not interchangeable.
     */
    @GET("$MAIN/$GET_APP_ENVIRONMENT")
    fun getAppEnvironment(): Observable<AppEnvironmentResponse>

    /**
     * Only the email goes up here. performChangePasswordRequest below posts a code field together
     * with a new password and the email.
     */
    @FormUrlEncoded
    @POST("$USER/$RESET_PASSWORD_REQUEST")
    fun requestResetPasswordCode(@Field(EMAIL) emailAddress: String): Observable<RegisterDeviceResponse>

    /**
     * The confirmation code is sent under the field key code, the same key performSignUpRequest
     * uses for its code part.
     */
    @FormUrlEncoded
    @POST("$USER/$SET_NEW_PASSWORD")
    fun performChangePasswordRequest(@Field(PASSWORD) password: String,
                                     @Field(CODE) confirmationCode: String,
                                     @Field(EMAIL) emailAddress: String): Observable<PasswordResetSetResponse>


    /**
     * unblockUser and blockUser post the same single userId field and differ only in the action
     * segment, so swapping the constant would invert the operation without any type error.
     */
    @FormUrlEncoded
    @POST("$USER/$UNBLOCK_USER")
    fun unblockUser(@Field(USER_ID) userId: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("$USER/$BLOCK_USER")
    fun blockUser(@Field(USER_ID) userId: String): Observable<MessageResponse>

    @Multipart
    @POST("$USER/$MODIFY_USER")
    fun modifyUser(@Part("userHash") userHash: RequestBody, @Part(USER_ID) userId: RequestBody,
                   @Part(FIRST_NAME) firstName: RequestBody, @Part(LAST_NAME) lastName: RequestBody,
                   @Part(USERNAME) username: RequestBody, @Part avatar: MultipartBody.Part,
                   @Part(ABOUT) aboutMe: RequestBody): Observable<ModifyUserResponse>

    /**
     * Both performSignUpRequest overloads post to user/emailRegUser with the same text parts. This
     * one adds the avatar file part, while the one below leaves it out, so a sign-up without an
     * image goes through the other overload.
     */
    @Multipart
    @POST("$USER/$EMAIL_REGISTER_USER")
    fun performSignUpRequest(@Part avatar: MultipartBody.Part, @Part(CODE) confirmationCode: RequestBody,
                             @Part(FIRST_NAME) firstName: RequestBody, @Part(LAST_NAME) lastName: RequestBody,
                             @Part(PASSWORD) password: RequestBody,
                             @Part(EMAIL) emailAddress: RequestBody): Observable<SignUpResponseModel>

    /**
     * Kotlin picks between the two overloads by argument types. A call whose first argument is the
     * RequestBody code lands here, and one that starts with a MultipartBody.Part lands above.
     */
    @Multipart
    @POST("$USER/$EMAIL_REGISTER_USER")
    fun performSignUpRequest(@Part(CODE) confirmationCode: RequestBody,
                             @Part(FIRST_NAME) firstName: RequestBody, @Part(LAST_NAME) lastName: RequestBody,
                             @Part(PASSWORD) password: RequestBody,
                             @Part(EMAIL) emailAddress: RequestBody): Observable<SignUpResponseModel>

    @FormUrlEncoded
    @POST("$USER/$GET_USER")
    fun getUser(@Field(USER_ID) userId: String): Observable<UserDataResponse>

    /**
     * Sends the username text to user/getMentions. The method is named for users while the action
     * constant is GET_MENTIONS, so trace the endpoint by the constant, not the method name.
     */
    @FormUrlEncoded
    @POST("$USER/$GET_MENTIONS")
    fun getUsers(@Field(USERNAME) username: String): Observable<UserMentionsResponse>

    /**
     * Multipart rather than form-encoded even though both values are plain text, so each one
     * arrives as its own form-data part, named userHash and userId.
     */
    @Multipart
    @POST("$USER/$DELETE_USER")
    fun deleteUser(@Part("userHash") userHash: RequestBody,
                   @Part(USER_ID) userId: RequestBody): Observable<DeleteUserResponse>


    /**
     * Gig's controller API endpoints
     */
    @FormUrlEncoded
    @POST("$GIGS/$GET_GIG")
    fun requestGig(@Field(TICKET_ID) ticketId: String): Observable<GetGigResponse>

    /**
     * emailGig takes a gigId field while getGig above takes ticketId; the two keys come from
     * separate constants.
     */
    @FormUrlEncoded
    @POST("$GIGS/$EMAIL_GIG")
    fun requestEmailGig(@Field(GIG_ID) gigId: String): Observable<EmailGigResponse>

    /**
     * The field key contains brackets, which form encoding percent-escapes, so the body reads
     * filter%5Bcountry%5D= followed by the encoded filter value.
     */
    @FormUrlEncoded
    @POST("$GIGS/$GET_GIG_LIST")
    fun requestGigs(@Field(COUNTRY_FILTER) filter: String): Observable<GetGigsResponse>


    /**
     * Main controller API endpoints
     */
    @FormUrlEncoded
    @POST("$MAIN/$VIEW_NOTIFICATION")
    fun viewNotification(@Field(NOTIFICATION_ID) notificationId: Int): Observable<ViewAssetNotification>


    /**
     * Registers a push token together with a network string. requestDeviceUnregistration below
     * sends only the token.
     */
    @FormUrlEncoded
    @POST("$MAIN/$REGISTER_DEVICE")
    fun sendRegistrationToServer(@Field(TOKEN) token: String,
                                 @Field(NETWORK) network: String): Observable<RegisterDeviceResponse>

    @FormUrlEncoded
    @POST("$MAIN/$UNREGISTER_DEVICE")
    fun requestDeviceUnregistration(@Field(TOKEN) token: String): Observable<RegisterDeviceResponse>

    /**
     * Posts the version string to the getReleaseNotes action; the constant name APPS_VERSION does
     * not match its path text.
     */
    @FormUrlEncoded
    @POST("$MAIN/$APPS_VERSION")
    fun appsVersion(@Field(VERSION) version: String): Observable<AppsVersionResponse>

    @FormUrlEncoded
    @POST("$MAIN/$TEST_NOTIFICATIONS")
    fun testNotifications(@Field(TOKEN) token: String): Observable<TestImplementationResponse>

    /**
     * Parameterless GET to main/getEnv; see getAppEnvironment for the similarly named action.
     */
    @GET("$MAIN/$GET_ENVIRONMENT")
    fun getEnvironment(): Observable<EnvironmentResponse>

    /**
     * Paging here and in getPhotos, getPosts, getComments, getVideosFromVideoController and
     * getVideos sends the same two string fields, lastId and dir. Both are passed through
     * untouched, so the values they accept are decided by the server.
     */
    @FormUrlEncoded
    @POST("$MAIN/$GET_NOTIFICATIONS")
    fun getNotifications(@Field(LAST_ID) lastId: String,
                         @Field(DIRECTION) dir: String): Observable<NotificationsResponse>


    /**
     * Photo's controller API endpoints
     */
    @Multipart
    @POST("$PHOTOS/$SET_PHOTOS")
    fun uploadPhoto(@Part("userHash") userHash: RequestBody,
                    @Part file: MultipartBody.Part): Observable<SetPhotoResponseWrapper>

    @FormUrlEncoded
    @POST("$PHOTOS/$GET_PHOTO")
    fun getPhoto(@Field(PHOTO_ID) photoId: String): Observable<GetPhotoResponse>

    @FormUrlEncoded
    @POST("$PHOTOS/$GET_PHOTOS")
    fun getPhotos(@Field(LAST_ID) lastId: String,
                  @Field(DIRECTION) direction: String): Observable<GetPhotosResponse>


    /**
     * Takes a single photoId despite its plural name and posts to photos/deletePhoto.
     */
    @FormUrlEncoded
    @POST("$PHOTOS/$DELETE_PHOTO")
    fun deletePhotos(@Field(PHOTO_ID) photoId: String): Observable<DeletePhotosResponse>


    /**
     * Post's controller API endpoints
     */
    @Multipart
    @POST("{$WALL_TYPE}/$SET_POST")
    fun setPost(@Path(WALL_TYPE) wallType: String, @Part file: MultipartBody.Part,
                @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Observable<SetPostResponse>

    @Multipart
    @POST("{$WALL_TYPE}/$MODIFY_POST")
    fun modPost(@Path(WALL_TYPE) wallType: String, @Part file: MultipartBody.Part,
                @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Observable<SetPostResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$GET_POST")
    fun getPost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<PostItemResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$GET_POSTS")
    fun getPosts(@Path(WALL_TYPE) wallType: String, @Field(LAST_ID) lastId: String,
                 @Field(DIRECTION) dir: String): Observable<PostItemsResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$DELETE_POST")
    fun deletePost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<DeletePostResponse>

    /**
     * Combines a post id with the lastId and dir paging fields, so comment pages are fetched one
     * post at a time.
     */
    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$GET_COMMENTS")
    fun getComments(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String,
                    @Field(LAST_ID) lastId: String, @Field(DIRECTION) direction: String): Observable<CommentItemsResponse>

    /**
     * pinPost and unpinPost share PinUnPinPostResponse, whereas likePost and unlikePost return
     * MessageResponse.
     */
    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$PIN_POST")
    fun pinPost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<PinUnPinPostResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$UNPIN_POST")
    fun unpinPost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<PinUnPinPostResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$LIKE_POST")
    fun likePost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$UNLIKE_POST")
    fun unlikePost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$REPORT_POST")
    fun reportPost(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String): Observable<ReportPostResponse>


    /**
     * Comment's controller API endpoints
     */
    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$SET_COMMENT")
    fun setComment(@Path(WALL_TYPE) wallType: String, @Field(POST_ID) postId: String,
                   @Field(MESSAGE) message: String,
                   @Field(USER_ID_MENTIONS_ARRAY) vararg mentions: String): Observable<IdResponse>

    /**
     * The comment actions from here on take a commentId field. setComment above takes the post id,
     * the message and a vararg of mention ids instead. With mentions "7" and "9" it sends two
     * repeated mentions[] fields with values 7 and 9; with no mentions it sends no mentions field
     * at all.
     */
    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$DELETE_COMMENT")
    fun deleteComment(@Path(WALL_TYPE) wallType: String, @Field(COMMENT_ID) commentId: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$LIKE_COMMENT")
    fun likeComment(@Path(WALL_TYPE) wallType: String, @Field(COMMENT_ID) commentId: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$UNLIKE_COMMENT")
    fun unlikeComment(@Path(WALL_TYPE) wallType: String, @Field(COMMENT_ID) commentId: String): Observable<MessageResponse>

    @FormUrlEncoded
    @POST("{$WALL_TYPE}/$REPORT_COMMENT")
    fun reportComment(@Path(WALL_TYPE) wallType: String, @Field(COMMENT_ID) commentId: String): Observable<MessageResponse>


    /**
     * Music controller API endpoints
     */
    @GET("$MUSIC/$GET_ALBUMS")
    fun requestAlbums(): Observable<AlbumsResponse>

    @FormUrlEncoded
    @POST("$MUSIC/$GET_ALBUM")
    fun requestAlbum(@Field(ALBUM_ID) albumId: String): Observable<AlbumResponse>

    /**
     * Posts the trackId field to music/regPlay.
     */
    @FormUrlEncoded
    @POST("$MUSIC/$REGISTER_PLAY_SONG")
    fun requestPlay(@Field(TRACK_ID) trackId: String): Observable<RegisterPlayResponse>


    /**
     * Wallet controller API endpoints
     */
    @GET("$WALLET/$GET_BALANCE")
    fun getBalance(): Observable<WalletBalanceResponse>


    /**
     * Parameterless GET to main/getPastPaymentPlatforms. The overload below posts to the same path
     * with a userHash field.
     */
    @GET("$MAIN/$GET_PAST_PAYMENT_PLATFORMS")
    fun getPastPaymentPlatforms(): Observable<DataStringListResponse>

    /**
     * The default expression calls AccountCredentials.getUserHash() on each call that leaves the
     * argument out, not once. A bare call with no arguments resolves to the GET overload above,
     * because Kotlin prefers the candidate that fills no defaults, so only an explicit userHash
     * selects this POST.
     */
    @FormUrlEncoded
    @POST("$MAIN/$GET_PAST_PAYMENT_PLATFORMS")
    fun getPastPaymentPlatforms(@Field("userHash") userHash: String = AccountCredentials.getUserHash()): Observable<DataStringListResponse>


    /**
     * platform defaults to "google" when the caller passes only the receipt, and the receipt
     * string is forwarded unchanged.
     */
    @FormUrlEncoded
    @POST("$WALLET/$SET_IN_APP_PAYMENT")
    fun setInAppPayment(@Field(RECEIPT) receipt: String, @Field(PLATFORM) platform: String = "google"):
            Observable<WalletPaymentResponse>


    /**
     * Video's controller API endpoints
     */
    @FormUrlEncoded
    @POST("$VIDEOS/$SET_VIDEO")
    fun setVideoFromVideoController(@Field(URL) url: String, @Field(RATE) rate: String): Observable<SetVideoResponse>

    /**
     * publicVideo is a String, so the caller decides its text form; it goes out under the key
     * public alongside videoId and rate.
     */
    @FormUrlEncoded
    @POST("$VIDEOS/$MODIFY_VIDEO")
    fun modVideoFromVideoController(@Field(VIDEO_ID) videoId: String, @Field(PUBLIC) publicVideo: String,
                  @Field(RATE) rate: String): Observable<ModifyVideoResponse>

    @FormUrlEncoded
    @POST("$VIDEOS/$GET_VIDEOS")
    fun getVideosFromVideoController(@Field(LAST_ID) lastId: String,
                   @Field(DIRECTION) dir: String): Observable<VideosResponse>

    @FormUrlEncoded
    @POST("$VIDEOS/$GET_VIDEO")
    fun getVideo(@Field(VIDEO_ID) videoId: String): Observable<VideoResponse>


    /**
     * The videos and live controllers share the action names getVideos, getVideo, modVideo and
     * deleteVideo. Only the controller segment, VIDEOS or LIVE_VIDEO, tells them apart, which is
     * why these method names carry a controller suffix.
     */
    @FormUrlEncoded
    @POST("$VIDEOS/$DELETE_VIDEO")
    fun deleteVideoFromVideoController(@Field(VIDEO_ID) videoId: String): Observable<DeleteVideoResponse>

    /**
     * Live controller API endpoints
     */
    @GET("$LIVE_VIDEO/$GET_INITIALISED_STREAM")
    fun getInitStream(): Observable<AlreadyInitiatedStreamResponse>


    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$INITIALISE_STREAM")
    fun initStream(@Field(START_TIMESTAMP) start: String?): Observable<InitiateStreamResponse>


    /**
     * abortStream and endStream send the same streamId field and share FinishStreamResponse; only
     * the action segment differs.
     */
    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$ABORT_STREAM")
    fun abortStream(@Field(STREAM_ID) streamId: String): Observable<FinishStreamResponse>

    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$END_STREAM")
    fun endStream(@Field(STREAM_ID) streamId: String): Observable<FinishStreamResponse>

    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$ATTACH_VIEWER_TO_STREAM")
    fun setViewer(@Field(STREAM_ID) streamId: String): Observable<SetViewerSuccessResponse>

    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$DETACH_VIEWER_FROM_STREAM")
    fun unsetViewer(@Field(STREAM_ID) streamId: String): Observable<UnsetViewerSuccessResponse>


    /**
     * Live listing uses the same lastId and dir paging as the videos controller but maps the reply
     * to LiveVideoResponse.
     */
    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$GET_VIDEOS")
    fun getVideos(@Field(LAST_ID) lastId: String, @Field(DIRECTION) dir: String): Observable<LiveVideoResponse>

    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$GET_VIDEO")
    fun getLiveVideo(@Field(VIDEO_ID) videoId: String): Observable<LiveVideoItemResponse>


    /**
     * None of the four fields is nullable, so every edit sends title, rate and public together
     * with videoId, even when only one of them changes.
     */
    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$MODIFY_VIDEO")
    fun modifyVideo(@Field(VIDEO_ID) videoId: String, @Field(TITLE) title: String,
                    @Field(RATE) rate: String, @Field(PUBLIC) isPublic: String): Observable<DeleteLiveVideoResponse>

    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$DELETE_VIDEO")
    fun deleteVideoFromLiveController(@Field(VIDEO_ID) videoId: String): Observable<DeleteLiveVideoResponse>


    /**
     * Retrofit drops null entries in mentions and a null giftId. With mentions ["4", null] and
     * giftId null, the body holds only the msg field and a single mentions[] field with value 4. A
     * non-null gift goes under the giftIdx key.
     */
    @FormUrlEncoded
    @POST("$LIVE_VIDEO/$SET_COMMENT")
    fun setLiveComment(@Field(MESSAGE) message: String, @Field(USER_ID_MENTIONS_ARRAY) mentions: Array<String?>,
                       @Field(GIFT_ID) giftId: Int?): Observable<LiveCommentResponse>


    /**
     * Every value is const, so it can be used in annotation arguments, and templates such as
     * "$USER/$AUTHENTICATE" stay constant expressions.
     */
    companion object {
        // Base for every relative path above. The paths have no leading slash, so they extend this
        // base path instead of replacing it, and that holds only while the value keeps its
        // trailing slash.
        const val SERVER_URL = "https://api.service.example/v1.3/"

        const val ABORT_STREAM = "abortStream"
        const val ABOUT = "about"
        const val ACCESS_TOKEN = "accessToken"
        const val ALBUM_ID = "albumId"
        const val APPS_VERSION = "getReleaseNotes"
        const val ASSET = "asset"
        const val ATTACH_VIEWER_TO_STREAM = "setViewer"
        const val AUTHENTICATE = "authenticate"
        const val AUTHORISE = "authorise"
        const val BLOCK_USER = "blockUser"
        const val CHECK_INVITATION_CODE = "checkInvitation"
        const val CODE = "code"
        const val COMMENT_ID = "commentId"
        const val COUNTRY_FILTER = "filter[country]"
        const val DELETE_COMMENT = "deleteComment"
        const val DELETE_PHOTO = "deletePhoto"
        const val DELETE_POST = "deletePost"
        const val DELETE_USER = "deleteUser"
        const val DELETE_VIDEO = "deleteVideo"
        const val DETACH_VIEWER_FROM_STREAM = "unsetViewer"
        const val DIRECTION = "dir"
        const val EMAIL = "email"
        const val EMAIL_GIG = "emailGig"
        const val EMAIL_REGISTER_USER = "emailRegUser"
        const val EMAIL_REGISTRATION = "emailReg"
        const val END_STREAM = "endStream"
        const val FACEBOOK_NODE_ID = "nodeId"
        const val FACEBOOK_NODE_TYPE = "nodeType"
        const val FAN_WALL = "fanwall"
        const val FIRST_NAME = "firstName"
        const val GET_ALBUM = "getAlbum"
        const val GET_ALBUMS = "getAlbums"
        const val GET_APP_ENVIRONMENT = "getAppEnv"
        const val GET_BALANCE = "getBalance"
        const val GET_COMMENTS = "getComments"
        const val GET_ENVIRONMENT = "getEnv"
        const val GET_GIG = "getGig"
        const val GET_GIG_LIST = "getGigList"
        const val GET_INITIALISED_STREAM = "getInitStream"
        const val GET_MENTIONS = "getMentions"
        const val GET_NOTIFICATIONS = "getNotifications"
        // Used under MAIN, not WALLET, by both getPastPaymentPlatforms overloads.
        const val GET_PAST_PAYMENT_PLATFORMS = "getPastPaymentPlatforms"
        const val GET_PHOTO = "getPhoto"
        const val GET_PHOTOS = "getPhotos"
        const val GET_POST = "getPost"
        const val GET_POSTS = "getPosts"
        const val GET_USER = "getUser"
        const val GET_VIDEO = "getVideo"
        // GET_VIDEOS and GET_VIDEO serve both the videos and the live controllers, so editing
        // either constant changes two endpoints.
        const val GET_VIDEOS = "getVideos"
        const val GIFT_ID = "giftIdx"
        const val GIGS = "gigs"
        const val GIG_ID = "gigId"
        const val INITIALISE_STREAM = "initStream"
        const val INVITATION_CODE = "invitationCode"
        const val IS_USERNAME_VALID = "isUsernameValid"
        const val LAST_ID = "lastId"
        const val LAST_NAME = "lastName"
        const val LIKE_COMMENT = "likeComment"
        const val LIKE_POST = "likePost"
        const val LIVE_VIDEO = "live"
        const val MAIN = "main"
        // msg is the message key in both setComment and setLiveComment.
        const val MESSAGE = "msg"
        const val MODIFY_POST = "modPost"
        const val MODIFY_USER = "modUser"
        const val MODIFY_VIDEO = "modVideo"
        const val MUSIC = "music"
        const val NETWORK = "network"
        const val NOTIFICATION_ID = "notificationId"
        const val PASSWORD = "password"
        const val PHOTOS = "photos"
        const val PHOTO_ID = "photoId"
        const val PIN_POST = "pinPost"
        const val PLATFORM = "platform"
        const val POST_ID = "postId"
        const val PREMIUM_WALL = "premiumwall"
        const val PUBLIC = "public"
        const val RATE = "rate"
        const val RECEIPT = "receipt"
        const val REGISTER_DEVICE = "regDevice"
        const val REGISTER_PLAY_SONG = "regPlay"
        const val REPORT_COMMENT = "reportComment"
        const val REPORT_POST = "reportPost"
        const val RESET_PASSWORD_REQUEST = "passwordReset"
        // Action for both wall comments and live comments.
        const val SET_COMMENT = "setComment"
        const val SET_IN_APP_PAYMENT = "setInAppPayment"
        const val SET_NEW_PASSWORD = "passwordResetSet"
        const val SET_PHOTOS = "setPhotos"
        const val SET_POST = "setPost"
        const val SET_VIDEO = "setVideo"
        const val START_TIMESTAMP = "start"
        const val STREAM_ID = "streamId"
        const val TEST_NOTIFICATIONS = "testNotification"
        const val TICKET_ID = "ticketId"
        const val TITLE = "title"
        const val TOKEN = "token"
        const val TRACK_ID = "trackId"
        const val UNBLOCK_USER = "unblockUser"
        const val UNLIKE_COMMENT = "unlikeComment"
        const val UNLIKE_POST = "unlikePost"
        const val UNPIN_POST = "unpinPost"
        const val UNREGISTER_DEVICE = "unregDevice"
        const val URL = "url"
        const val USER = "user"
        const val USERNAME = "username"
        const val USER_ID = "userId"
        // The brackets are part of the key; each array element is sent as a separate field under
        // this same name.
        const val USER_ID_MENTIONS_ARRAY = "mentions[]"
        const val VERSION = "version"
        const val VIDEOS = "videos"
        const val VIDEO_ID = "videoId"
        const val VIEW_NOTIFICATION = "viewNotification"
        const val WALL = "wall"
        const val WALLET = "wallet"
        // Used both as the @Path name and as the text inside every {…} placeholder. Retrofit
        // matches the two by name, so they stay in step only because both come from this one
        // constant.
        const val WALL_TYPE = "wallType"
    }

}
