/*
 * Declares every HTTP endpoint the app uses, across all hosts, as Retrofit methods returning
 * RxJava Observables whose bodies Gson parses. HttpUtils builds one implementation per host from
 * this same interface, so a method only works through the client for its own host. For example,
 * FloatAndLiveService calls getTwitchUserChannel through getTwitchServer and getIngests through
 * getTwitchIngestsServer. Each path starts with a slash, so Retrofit resolves it from the host
 * root.
 */
package com.duowan.golive.data.source.remote.http;

import com.duowan.golive.common.proguard.DontProguardClass;
import com.duowan.golive.data.model.BadgeResult;
import com.duowan.golive.data.model.EmoteResult;
import com.duowan.golive.data.model.GameRoot;
import com.duowan.golive.data.model.IngestResult;
import com.duowan.golive.data.model.TwitchChannel;
import com.duowan.golive.data.model.TwitchChannelProperties;
import com.duowan.golive.data.model.TwitchSteamResult;
import com.duowan.golive.data.model.TwitchUpdateChannel;
import com.duowan.golive.data.model.TwitchUser;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

@DontProguardClass
public interface RetrofitHttpClient {

    @GET("/1.0/getGoLiveCategory")
    Observable<GameRoot> getGoLiveCategory();

    /**
     * Paging uses limit and offset. The token goes in the query string, in addition to the
     * Authorization header that the interceptor adds.
     */
    @GET("/kraken/streams/followed")
    Observable<TwitchSteamResult> getTwitchFollowStrams(@Query("oauth_token") String oauthToken,
                                               @Query("stream_type") String type,
                                               @Query("limit") int limit,
                                               @Query("offset") int offset);

    @GET("/2/channels/{channelName}")
    Observable<EmoteResult> getTwitchChannelEmotions(@Path("channelName") String channelName);

    @GET("/api/channels/{channelName}/chat_properties")
    Observable<TwitchChannelProperties> getTwitchChannelProperties( @Path("channelName") String channelName);

    @GET("/2/emotes")
    Observable<EmoteResult> getTwitchEmotions();

    @GET("/kraken/user")
    Observable<TwitchUser> getTwitchUser(@Query ("oauth_token") String oauth_token);

    @GET("/kraken/chat/{channelId}/badges")
    Observable<BadgeResult> getTwitchBadges(@Path("channelId") int channelId);

    /**
     * Takes no token parameter: the account comes from the Authorization header that HttpUtils
     * adds.
     */
    @GET("/kraken/channel")
    Observable<TwitchChannel> getTwitchUserChannel();

    /**
     * The Gson converter serialises the body to JSON.
     */
    @PUT("/kraken/channels/{channelId}")
    Observable<TwitchChannel> updateChannel(@Path("channelId") int channelId, @Body TwitchUpdateChannel twitchUpdateChannel);

    @GET("/ingests")
    Observable<IngestResult> getIngests();

    /**
     * Multipart request with two parts. The one named nyy carries the given body. The file part
     * has no name here, so the MultipartBody.Part passed in must carry its own.
     */
    @Multipart
    @POST("/userFeedback")
    Observable<ResponseBody> userFeedback(@Part("nyy")RequestBody json, @Part MultipartBody.Part  file);
}
