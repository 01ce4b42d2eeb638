/*
 * Runs an OAuth implicit-grant sign-in inside a WebView. onCreate binds the views, then
 * initWebView wipes cookies, form data and cache and loads the authorization page. The
 * WebViewClient checks each navigation. When it reaches the redirect address carrying an
 * access_token, the token is cut from the URL, saved to CommonPrefs and used to fetch the user;
 * the user's name is saved, the record is inserted into the database, and the activity finishes
 * with RESULT_OK. The progress bar is the only state the page callbacks and the fetch share.
 */
package com.duowan.golive.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import com.duowan.golive.R;
import com.duowan.golive.common.base.BaseActivity;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.source.remote.http.HttpUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    /**
     * While static initialization runs, stack frame 1 is this class's initializer, so the tag
     * becomes this class's fully qualified name.
     */
    private static final String logTag = Thread.currentThread().getStackTrace()[1].getClassName();

    /**
     * isRedirectUrl compares against this, so it must name the same address as the redirect_uri in
     * the authorization URL, or the token navigation is never caught.
     */
    private static final String REDIRECT_URI = "http://auth.example/app/redirect";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.webView = findViewById(R.id.wv_login);
        this.progressBar = findViewById(R.id.pb_loading);

        initWebView();
    }

    /**
     * Cookies, saved form data and cache are cleared before the page loads, so each login starts
     * without a previous session.
     */
    private void initWebView() {

        //Clear Cookie
        CookieManager.getInstance().removeAllCookie();
        //Clear Data
        WebViewDatabase.getInstance(this).clearFormData();

        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the authorization page itself is logged; errors on any other
                // load are ignored.
                if (failingUrl.equals(HttpUtils.serverUrl("https://api.twitch.tv/kraken/oauth2/authorize?response_type=token&client_id=YOUR_TWITCH_CLIENT_ID&redirect_uri=http://auth.example/app/redirect&scope=user_read+channel_read+chat_login+user_follows_edit+user_subscriptions+channel_editor"))) {
                    Log.e(logTag, "The WebView failed to load URL - " + failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(logTag, "shouldOverrideUrlLoading");
                // The token is only accepted on a navigation whose scheme, host and path match the
                // redirect address and whose URL also contains access_token.
                if (isRedirectUrl(url) && url.contains("access_token")) {
                    String accessToken = extractAccessToken(url);
                    Log.d(logTag, "Access token received");

                    // The token is stored before the user fetch, so it is kept even if that
                    // request fails.
                    CommonPrefs.getInstance().putString("TWITCH_ACCESS_TOKEN", accessToken);

                    fetchTwitchUser(accessToken);

                    // Session state is wiped once the token is taken, so a later login cannot
                    // silently reuse this one.
                    CookieManager.getInstance().removeAllCookie();
                    view.clearCache(true);
                    view.clearHistory();
                    view.clearFormData();

                    // Returning true cancels this navigation, so no onPageFinished hides the bar;
                    // it stays visible until fetchTwitchUser succeeds or fails.
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                } else if (url.contains("The+user+denied+you+access")) {
                    Log.d(logTag, "The user cancelled the login");
                    progressBar.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(HttpUtils.serverUrl("https://api.twitch.tv/kraken/oauth2/authorize?response_type=token&client_id=YOUR_TWITCH_CLIENT_ID&redirect_uri=http://auth.example/app/redirect&scope=user_read+channel_read+chat_login+user_follows_edit+user_subscriptions+channel_editor"));
    }

    private static boolean isRedirectUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri redirect = Uri.parse(REDIRECT_URI);
        return redirect.getScheme().equalsIgnoreCase(uri.getScheme())
                && redirect.getHost().equalsIgnoreCase(uri.getHost())
                && redirect.getPath().equals(uri.getPath());
    }

    /**
     * The value starts one character past "access_token", skipping the "=", and ends at "&scope";
     * for "r#access_token=abc&scope=x", start is 2+12+1=15, end is 18, giving "abc".
     */
    private String extractAccessToken(String url) {
        int startOfTokenValue = url.indexOf("access_token") + "access_token".length() + 1;
        int endOfTokenValue = url.indexOf("&scope");
        return url.substring(startOfTokenValue, endOfTokenValue);
    }


    private void fetchTwitchUser(String accessToken) {
        // The request runs on the io scheduler and results arrive on the main thread, so views and
        // finish() can be touched.
        HttpUtils.getInstance().getTwitchServer()
                .getTwitchUser(accessToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(twitchUser -> {
                    CommonPrefs.getInstance().putString("TWITCH_USER_NAME", twitchUser.getName());

                    LogFacade.log(logTag, "getTwitchUser success" + twitchUser.toString());
                    // The insert is a separate chain on the io scheduler registered through
                    // addDisposable; finish() below does not wait for it.
                    addDisposable(Completable.fromAction(() -> GoliveDatabase.Companion.getInstance(LoginActivity.this).twitchUserDao().insertAll(twitchUser))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(()-> LogFacade.log(logTag, "insertAll success"), e-> LogFacade.log(logTag, "insertAll failed" + e.toString())));

                    setResult(Activity.RESULT_OK);
                    finish();
                }, e -> {
                    // On failure only the bar is hidden; the activity stays open and no result is
                    // set.
                    LogFacade.log(logTag, "error getTwitchUser failed" + e.toString());
                    progressBar.setVisibility(View.GONE);
                });
    }
}
