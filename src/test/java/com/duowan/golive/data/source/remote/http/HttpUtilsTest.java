/*
 * Drives each Retrofit service that HttpUtils hands out against the servers started by
 * Servers.start(). It checks the user, channel, ingest and chat-property calls, the game
 * catalogue, and the multipart feedback upload, then reads what the servers recorded. A last case
 * shows that an HTTP failure reaches the subscriber's error consumer.
 */
package com.duowan.golive.data.source.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.model.TwitchChannel;
import com.duowan.golive.data.model.TwitchUpdateChannel;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import standin.Servers;

/** Each HTTP call the app makes, through HttpUtils, with golive.server pointing at the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        // The servers are started fresh for each test, and user 42 is registered under "token-42"
        // before any call is made.
        servers = Servers.start();
        servers.addUser("token-42", 42, "streamer");
        BasicConfig.getInstance().init(RuntimeEnvironment.getApplication());
        // Calls that take no token argument authenticate with this stored preference;
        // aFailingCallReachesTheErrorConsumer changes it to get a 401.
        CommonPrefs.getInstance().putString("TWITCH_ACCESS_TOKEN", "token-42");
    }

    @Test
    public void twitchCalls() {
        RetrofitHttpClient twitch = HttpUtils.getInstance().getTwitchServer();
        assertEquals("streamer", twitch.getTwitchUser("token-42").blockingFirst().getName());

        // The channel is fetched first so the update sends back a full channel object with only
        // status and game changed.
        TwitchChannel channel = twitch.getTwitchUserChannel().blockingFirst();
        channel.setStatus("Ranked games");
        channel.setGame("Kart Rally");
        TwitchUpdateChannel update = new TwitchUpdateChannel();
        update.setChannel(channel);
        twitch.updateChannel(channel.get_id(), update).blockingFirst();
        // servers.channel(42) reads the record held by the server, which shows the update reached
        // it, not just the local object.
        assertEquals("Ranked games", servers.channel(42).get("status").getAsString());
        assertEquals("Kart Rally", servers.channel(42).get("game").getAsString());

        String template = HttpUtils.getInstance().getTwitchIngestsServer().getIngests().blockingFirst().getIngests().get(0).getUrl_template();
        // The server's ingest address is compared with the template the client parsed.
        assertEquals(servers.ingest.urlTemplate(), template);
        assertEquals(servers.chat.address(), twitch.getTwitchChannelProperties("streamer").blockingFirst().getChat_servers()[0]);
    }

    @Test
    public void catalogueAndFeedback() {
        List<GameCategory> games = HttpUtils.getInstance().getGameServer().getGoLiveCategory().blockingFirst().getData().getCategorys();
        // Index 2 expects the catalogue's third entry to be "Kart Rally", the same name
        // twitchCalls sets as the channel's game.
        assertEquals("Kart Rally", games.get(2).getName());

        RequestBody json = RequestBody.create(MediaType.parse("text/plain"), "{\"data\":{\"title\":\"t\"}}");
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "logs.zip", RequestBody.create(MediaType.parse("application/zip"), "zipped logs"));
        // Feedback uploads accumulate, so reading at the old size picks this call's upload no
        // matter what came before.
        int before = servers.feedback.size();
        HttpUtils.getInstance().getInfoReceiverServer().userFeedback(json, file).blockingFirst();
        Map<String, String> upload = servers.feedback.get(before);
        // The text part is recorded under the form name "nyy" exactly as sent, and the file part
        // under "file".
        assertEquals("{\"data\":{\"title\":\"t\"}}", upload.get("nyy"));
        assertEquals("zipped logs", upload.get("file"));
    }

    @Test
    public void aFailingCallReachesTheErrorConsumer() {
        // No user is registered for "unknown", so the channel request is rejected.
        CommonPrefs.getInstance().putString("TWITCH_ACCESS_TOKEN", "unknown");
        Throwable[] error = new Throwable[1];
        // blockingSubscribe with an error consumer hands the failure to the lambda instead of
        // throwing, and the array lets the lambda store it.
        HttpUtils.getInstance().getTwitchServer().getTwitchUserChannel().blockingSubscribe(channel -> { }, e -> error[0] = e);
        assertTrue(error[0] instanceof HttpException);
        assertEquals(401, ((HttpException) error[0]).code());
    }
}
