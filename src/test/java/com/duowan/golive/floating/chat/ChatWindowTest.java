/*
 * Runs ChatWindow against the chat server from Servers.start(). A viewer set up with a colour,
 * moderator and subscriber flags and an emote speaks in #caster; the window must list the line
 * with a coloured name and post a matching ChatMessage on the bus for the preview. After the
 * server drops the connection, the window must rejoin and keep listing.
 */
package com.duowan.golive.floating.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.model.ChatMessage;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Servers;

/** The chat window joins its channel's chat, lists what others say, feeds the preview, and comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {

    /**
     * Polls for up to 10 s of real time, running the main looper between 20 ms sleeps, and fails
     * with "timed out" once the deadline passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A second chat user who joins #caster and says text; the connection stays open until closed. */
    private static Socket say(Servers servers, String nick, String text) throws IOException {
        String[] hostPort = servers.chat.address().split(":");
        // Each call opens its own connection, so the server treats every speaker as a separate
        // client.
        Socket socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
        OutputStream out = socket.getOutputStream();
        // Logs in, joins #caster and sends one message in a single write; the lines end in CRLF as
        // chat commands require.
        out.write(("PASS oauth:other\r\nNICK " + nick + "\r\nJOIN #caster\r\nPRIVMSG #caster :" + text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return socket;
    }

    @Test
    public void listsMessagesOfTheChannelAndReconnects() throws Exception {
        Servers servers = Servers.start();
        servers.addUser("token-caster", 77, "caster");
        Context app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().init(app);
        CommonPrefs.getInstance().putString("TWITCH_ACCESS_TOKEN", "token-caster");
        CommonPrefs.getInstance().putString("TWITCH_USER_NAME", "caster");
        CommonPrefs.getInstance().putBoolean("CAN_SHOW_CHAT_PREVIEW", true);
        // Tags set on the server for "viewer" are sent along with that user's messages.
        servers.chat.user("viewer").put("color", "#FF4500");
        servers.chat.user("viewer").put("mod", "1");
        servers.chat.user("viewer").put("subscriber", "1");
        servers.chat.addEmote("Kappa", "25");
        List<ChatMessage> previews = new ArrayList<>();
        // Collects every ChatMessage the window posts so the preview's copy can be checked.
        Disposable preview = RxBus.getDefault().toObservable(ChatMessage.class).subscribe(previews::add);

        ChatWindow window = new ChatWindow(app);
        // The window is attached before any speech, so it is already connected when the viewer
        // talks.
        window.attach((WindowManager) app.getSystemService(Context.WINDOW_SERVICE), false);
        RecyclerView list = window.findViewById(R.id.rv_chat);
        // Speaking only after the join is seen keeps the message from being sent before the window
        // is in the channel.
        await(() -> servers.chat.joined("#caster") == 1);
        try (Socket viewer = say(servers, "viewer", "Kappa hi caster")) {
            await(() -> list.getChildCount() == 1);
        }

        TextView line = (TextView) list.getChildAt(0);
        assertEquals("viewer: Kappa hi caster", line.getText().toString());
        // Characters 0 to 6 cover "viewer", so this is the span that colours the name.
        ForegroundColorSpan name = ((Spanned) line.getText()).getSpans(0, 6, ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FF4500"), name.getForegroundColor());
        assertEquals(1, previews.size());
        ChatMessage message = previews.get(0);
        // Moderator and subscriber tags come through, and such a message is marked as a highlight.
        assertTrue(message.isMod() && message.isSubscriber() && message.isHighlight());
        assertFalse(message.isTurbo());
        assertNotNull(message.getSubscriberIcon());
        // "Kappa" fills characters 0 through 4 of "Kappa hi caster", hence the single position
        // "0-4".
        assertArrayEquals(new String[]{"0-4"}, message.getEmotes().get(0).getEmotePositions());
        assertNotNull(message.getEmotes().get(0).getEmoteBitmap());

        // drop() cuts the server side; the join count falls to 0 and returns to 1 once the window
        // reconnects on its own.
        servers.chat.drop();
        await(() -> servers.chat.joined("#caster") == 0);
        await(() -> servers.chat.joined("#caster") == 1);
        try (Socket viewer = say(servers, "viewer", "back again")) {
            // The adapter holds 2 items, so the line from before the drop is kept and the new one
            // is added.
            await(() -> list.getAdapter().getItemCount() == 2);
        }
        // Disposing the subscription keeps the list from filling during later tests.
        preview.dispose();
    }
}
