/*
 * Signs in through LoginActivity's WebView against the server from Servers.start(). The authorize
 * page is fetched over plain HTTP with the login added, and the redirect it returns is handed to
 * the WebView client as a browser would. The token must be stored, the name and database row must
 * appear, and the activity must finish with RESULT_OK.
 */
package com.duowan.golive.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.duowan.golive.MainLoop;
import com.duowan.golive.R;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.model.TwitchUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Servers;

/** Sign-in on the stand-in's page; the token and the fetched user are stored, and the screen returns OK. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInStoresTheTokenAndTheUser() throws Exception {
        Servers servers = Servers.start();
        servers.addUser("token-5", 5, "signer");
        // An empty token makes the activity load the sign-in page.
        CommonPrefs.getInstance().putString("TWITCH_ACCESS_TOKEN", "");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wv_login);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The page address is given as the assertion message, so a mismatch shows what was loaded.
        assertTrue(page, page.startsWith(servers.address() + "/kraken/oauth2/authorize?"));

        // The browser's part: the user signs in on the page, which redirects to the app's redirect URI.
        HttpURLConnection connection = (HttpURLConnection) new URL(page + "&login=signer").openConnection();
        // Redirects are not followed, so the 302 and its Location can be read and passed to the
        // WebView.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        // Returning true means the app handles the redirect itself, taking the token from it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        // The token is stored before shouldOverrideUrlLoading returns, so it is checked without
        // waiting.
        assertEquals("token-5", CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN"));
        // The finish and the user name follow the user fetch, so they are awaited.
        MainLoop.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("signer", CommonPrefs.getInstance().getString("TWITCH_USER_NAME"));
        // The database row is written on its own schedule, so the query is repeated until user 5
        // appears.
        MainLoop.until(() -> {
            List<TwitchUser> users = GoliveDatabase.Companion.getInstance(activity).twitchUserDao().getTwitchUsers().blockingFirst();
            return users.stream().anyMatch(user -> user.get_id() == 5 && "signer".equals(user.getName()));
        });
    }
}
