/*
 * Builds and caches the Retrofit clients for each remote host the app calls. Each getter creates a
 * client for one base URL on first use and keeps it in a static field, so later calls reuse it.
 * createHttpClient passes the base URL through serverUrl, which can point every host at one server
 * named by a system property. Each client gets its own OkHttpClient from getDefaultHttp, which
 * logs every request and adds the account headers to it.
 */
package com.duowan.golive.data.source.remote.http;

import android.content.Context;

import com.duowan.golive.common.proguard.DontProguardClass;
import com.duowan.golive.common.utils.CommonPrefs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@DontProguardClass
public class HttpUtils {
    /**
     * Created on the first getInstance call and then returned for every later call.
     */
    private static HttpUtils mHttpUtils;
    private static String BASE_URL_TWITCH = "https://api.twitch.tv";
    private static String BASE_URL_TWITCH_EMOTE = "https://api.betterttv.net";
    private static String BASE_URL_TWITCH_INGESTS = "https://ingest.twitch.tv";
    private static String BASE_INFO_RECEIVER = "http://collector.example";
    private static String GAME_URL_YY = "http://catalog.example";
    private static RetrofitHttpClient mHttpClient;
    private static RetrofitHttpClient mEmoteHttpClient;
    private static RetrofitHttpClient mIngestHttpClient;
    private static RetrofitHttpClient mGameHttpClient;
    private static RetrofitHttpClient mInfoReceiverHttpClient;
    private Context mContext;

    public void initContext(Context context){
        mContext = context;
    }

    public static HttpUtils getInstance(){
        if (mHttpUtils == null){
            mHttpUtils = new HttpUtils();
        }

        return mHttpUtils;
    }

    /**
     * Because clients are cached after the first call, serverUrl is only consulted then, and later
     * changes to golive.server do not affect an existing client. The access token is different: it
     * is read again on every request.
     */
    public RetrofitHttpClient getTwitchServer(){
        if (mHttpClient == null) {
            mHttpClient = createHttpClient(BASE_URL_TWITCH);
        }

        return mHttpClient;
    }

    public RetrofitHttpClient getTwitchEmoteServer() {
        if (mEmoteHttpClient == null) {
            mEmoteHttpClient = createHttpClient(BASE_URL_TWITCH_EMOTE);
        }
        return mEmoteHttpClient;
    }

    public RetrofitHttpClient getTwitchIngestsServer() {
        if (mIngestHttpClient == null) {
            mIngestHttpClient = createHttpClient(BASE_URL_TWITCH_INGESTS);
        }
        return mIngestHttpClient;
    }

    public RetrofitHttpClient getGameServer() {
        if (mGameHttpClient == null) {
            mGameHttpClient = createHttpClient(GAME_URL_YY);
        }
        return mGameHttpClient;
    }


    public RetrofitHttpClient getInfoReceiverServer() {
        if (mInfoReceiverHttpClient == null) {
            mInfoReceiverHttpClient = createHttpClient(BASE_INFO_RECEIVER);
        }
        return mInfoReceiverHttpClient;
    }

    private RetrofitHttpClient createHttpClient(String baseUrl){
        // The Gson converter parses JSON bodies, and the RxJava2 adapter lets the interface
        // methods return Observables.
        return  new Retrofit.Builder().client(getDefaultHttp())
                .baseUrl(serverUrl(baseUrl))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RetrofitHttpClient.class);
    }

    /**
     * When the system property golive.server is set (for example http://127.0.0.1:8080), its scheme, host
     * and port take the place of the URL's; the rest of the URL stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("golive.server");
        if (server == null) {
            return url;
        }
        // HttpUrl.port() gives the scheme's default port when none is written, so a property with
        // http and no port sends requests to port 80. Paths and queries of the original URL are
        // kept.
        HttpUrl to = HttpUrl.parse(server);
        return HttpUrl.parse(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    /**
     * Builds a new OkHttpClient on every call, so each cached Retrofit client has its own
     * connection pool. Connect timeout is 10 seconds; read and write timeouts are 20 seconds.
     */
    public OkHttpClient getDefaultHttp(){
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies. Interceptors run in the order they are added,
        // so this logger sees each request before the header interceptor below has added its
        // headers.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("Connection", "keep-alive");
                builder.addHeader("Accept", "application/vnd.twitchtv.v5+json");
                builder.addHeader("Content-Encoding", "gzip");
                builder.addHeader("Client-ID", "YOUR_TWITCH_CLIENT_ID");
                // The token is read from CommonPrefs on each request, so a token saved after login
                // applies at once without rebuilding the client.
                builder.addHeader("Authorization", "OAuth "+ CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN"));
                builder.addHeader("Content-Type", "application/json");
                return chain.proceed(builder.build());
            }
        });

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        });
        return builder.build();
    }

}
