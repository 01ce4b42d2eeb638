/*
 * Runs the full chat as a draggable overlay window and feeds the preview overlay. On construction
 * it fetches the signed-in user's Twitch channel, then that channel's properties. It then opens a
 * ChatManager on the first chat server's host and port. Each incoming message is added to the list
 * adapter and, while previews are enabled, posted on RxBus, which ChatPreviewWindow subscribes to.
 * The preview setting is saved in CommonPrefs. Dragging moves the window by updating its
 * WindowManager params.
 */
package com.duowan.golive.floating.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.EmptyUtils;
import com.duowan.golive.common.widget.BaseWindowFrameLayout;
import com.duowan.golive.common.widget.ChatRecyclerView;
import com.duowan.golive.data.chat.twitch.ChatManager;
import com.duowan.golive.data.model.ChatMessage;
import com.duowan.golive.data.model.Emote;
import com.duowan.golive.data.model.TwitchChannel;
import com.duowan.golive.data.model.TwitchChannelProperties;
import com.duowan.golive.data.model.TwitchSteam;
import com.duowan.golive.data.model.TwitchSteamResult;
import com.duowan.golive.data.source.remote.http.HttpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChatWindow extends BaseWindowFrameLayout {
    private final String tag = getClass().getSimpleName();
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * This is the system's scaled touch slop. Drags shorter than this do not move the window.
     */
    private int touchSlop;
    private Context context;
    /**
     * downX and downY hold the gesture start, and lastX and lastY the previous move event. All are
     * raw screen coordinates.
     */
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private ChatRecyclerView chatRecyclerView;
    private ImageView closeButton;
    private TextView noMessageView;
    private ImageView chatToggleButton;
    private ChatAdapter chatAdapter;
    /**
     * Loaded from CommonPrefs in the constructor (default true) and flipped by the toggle button.
     * When false, messages still fill the list but are not posted to the preview.
     */
    private boolean previewEnabled = true;
    private OnChatCloseClickListener closeListener;
    /**
     * Keeps startChat from issuing the channel requests more than once.
     */
    private boolean chatStarted = false;
    private ChatManager chatManager;
    private TwitchChannel channel;
    private TwitchChannelProperties channelProperties;
    private boolean attached = false;
    private boolean landscape = false;
    ChatManager.ChatCallback chatCallback = new ChatManager.ChatCallback() {
        @Override
        public void onMessage(ChatMessage chatMessage) {
            LogFacade.info(tag, "ChatManager ChatCallback onMessage" + chatMessage.toString());
            // The empty-state text is hidden on the first message and never shown again here.
            if (noMessageView.getVisibility() == VISIBLE) {
                noMessageView.setVisibility(GONE);
            }
            chatAdapter.addMessage(chatMessage);
            if (previewEnabled) {
                RxBus.getDefault().post(chatMessage);
            }
            // RecyclerView throws if notified while it computes a layout. A message added during
            // that time shows up with the next notify.
            if (!chatRecyclerView.isComputingLayout()) {
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the last index, for example position 41 when the adapter holds 42
                // messages.
                chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        @Override
        public void onConnecting() {
            LogFacade.info(tag, "ChatManager ChatCallback onConnecting");
        }

        @Override
        public void onReconnecting() {
            LogFacade.info(tag, "ChatManager ChatCallback onReconnecting");
        }

        @Override
        public void onConnected() {
            LogFacade.info(tag, "ChatManager ChatCallback onConnected");
        }

        @Override
        public void onConnectionFailed() {
            LogFacade.info(tag, "ChatManager ChatCallback onConnectionFailed");
            // Opens a fresh connection to the same channel and first server and replaces the old
            // reference. channel and channelProperties are set here because a ChatManager only
            // exists after both were fetched.
            chatManager = new ChatManager(context, channel.getName(), channel.get_id(), channelProperties.getChat_servers()[0].split(":"), chatCallback);
        }

        @Override
        public void onRoomstateChange(boolean slowModeEnabled, boolean subModeEnabled, boolean r9ksModeEnabled) {
            LogFacade.info(tag, "ChatManager ChatCallback onRoomstateChange");
        }

        @Override
        public void onBttvEmoteIdFetched(List<Emote> bTTVChannelEmotes, List<Emote> bTTVSharedEmotes) {
            LogFacade.info(tag, "ChatManager ChatCallback onBttvEmoteIdFetched" + bTTVSharedEmotes.toString() + bTTVChannelEmotes.toString());
        }
    };

    public ChatWindow(Context context) {
        super(context);
        LogFacade.info(tag, "init");
        this.context = context;
        // The same key is written by the toggle button, so the choice carries over to later
        // windows.
        this.previewEnabled = CommonPrefs.getInstance().getBoolean("CAN_SHOW_CHAT_PREVIEW", true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        initViews(context);
        startChat();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_chat, this);
        chatRecyclerView = findViewById(R.id.rv_chat);
        closeButton = findViewById(R.id.iv_close);
        chatToggleButton = findViewById(R.id.iv_chat);
        noMessageView = findViewById(R.id.tv_no_message);
        layoutParams = new WindowManager.LayoutParams();
        // NOT_TOUCH_MODAL passes touches outside the window's bounds to windows behind it.
        // FLAG_NOT_FOCUSABLE keeps the keyboard and key events away from it.
        layoutParams.flags = 0
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.packageName = context.getPackageName();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The width is 86% of the shorter screen side. On 1080x1920 that is 928 px, and the height
        // is 30% of 1920 = 576 px.
        if (BasicConfig.getInstance().getScreenWidth() > BasicConfig.getInstance().getScreenHeight()) {
            layoutParams.width = (int) (BasicConfig.getInstance().getScreenHeight() * .86f);
        } else {
            layoutParams.width = (int) (BasicConfig.getInstance().getScreenWidth() * .86f);
        }
        layoutParams.height = (int) (BasicConfig.getInstance().getScreenHeight() * .3f);
        // Centred horizontally: 1080/2 - 928/2 = 76. The top is at 30% of the screen height.
        layoutParams.x = BasicConfig.getInstance().getScreenWidth() / 2 - layoutParams.width / 2;
        layoutParams.y = (int) (BasicConfig.getInstance().getScreenHeight() * .3f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // New messages fill from the bottom, as in a chat log.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(context);
        chatRecyclerView.setAdapter(chatAdapter);
        chatToggleButton.setImageResource(previewEnabled ? R.drawable.ic_chat_open : R.drawable.ic_chat_close);
        chatToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing until a chat connection has been created.
                if (chatManager != null) {
                    previewEnabled = !previewEnabled;
                    CommonPrefs.getInstance().putBoolean("CAN_SHOW_CHAT_PREVIEW", previewEnabled);
                    Toast.makeText(context, previewEnabled ? R.string.chat_open : R.string.chat_close, Toast.LENGTH_SHORT).show();
                    chatToggleButton.setImageResource(previewEnabled ? R.drawable.ic_chat_open : R.drawable.ic_chat_close);
                }
            }
        });
        // Closing is left to the registered listener. The window neither detaches nor releases
        // itself here.
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onCloseClick();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void updateOrientation(boolean isScreenLandscape) {
        // Runs only when the orientation actually changes. landscape starts false, so attaching in
        // portrait changes nothing.
        if (isScreenLandscape != landscape) {
            landscape = isScreenLandscape;
            if (landscape) {
                // Rescales the position from one screen side to the other. With width 1080 and
                // height 1920, x 100 becomes 100/1080*1920 = 177.
                layoutParams.x = (int) (layoutParams.x * 1.0f / BasicConfig.getInstance().getScreenWidth() * BasicConfig.getInstance().getScreenHeight());
                layoutParams.y = (int) (layoutParams.y * 1.0f / BasicConfig.getInstance().getScreenHeight() * BasicConfig.getInstance().getScreenWidth());
            } else {
                layoutParams.x = (int) (layoutParams.x * 1.0f / BasicConfig.getInstance().getScreenHeight() * BasicConfig.getInstance().getScreenWidth());
                layoutParams.y = (int) (layoutParams.y * 1.0f / BasicConfig.getInstance().getScreenWidth() * BasicConfig.getInstance().getScreenHeight());
            }
            // While detached only the params change, and they are applied on the next addView.
            if (windowManager != null) {
                windowManager.updateViewLayout(this, layoutParams);
            }
            LogFacade.info(tag, "isScreenLandscape: " + landscape + "screenWidth: " + BasicConfig.getInstance().getScreenWidth() + "screenHeight: " + BasicConfig.getInstance().getScreenHeight());
        }
    }

    public void startChat() {
        if (chatStarted) {
            return;
        }
        LogFacade.info(tag, "startChat");
        chatStarted = true;
        // Runs the network chain that ends in creating the ChatManager.
        getTwitchUserSteams();
    }

    public void attach(WindowManager wm, boolean isScreenLandscape) {
        windowManager = wm;
        if (!attached) {
            wm.addView(this, layoutParams);
            // Called after addView so the initial orientation rescales params that are already in
            // the window.
            updateOrientation(isScreenLandscape);
            attached = true;
        }
    }

    public void detach(WindowManager wm) {
        if (attached) {
            if (getContext() instanceof Activity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
            attached = false;
        }
        // Cleared even when the window was not attached, so later moves and rotations skip
        // updateViewLayout.
        windowManager = null;
    }

    private void getTwitchUserSteams() {
        // The second request starts only after the channel arrives. The ChatManager is created
        // only after both succeed, and a failure at either step is just logged.
        HttpUtils.getInstance().getTwitchServer().getTwitchUserChannel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(twitchChannel -> {
                    channel = twitchChannel;
                    HttpUtils.getInstance().getTwitchServer().getTwitchChannelProperties(twitchChannel.getName())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(properties -> {
                                        LogFacade.info(tag, " getTwitchChannelProperties success" + properties.toString());
                                        channelProperties = properties;
                                        // The first chat server is split on ':' into host and
                                        // port, for example "host:6667" gives two parts.
                                        String[] hostAndPort = channelProperties.getChat_servers()[0].split(":");
                                        chatManager = new ChatManager(context, channel.getName(), channel.get_id(), hostAndPort, chatCallback);
                                    }
                                    , throwable -> {
                                        LogFacade.info(tag, "error getTwitchChannelProperties failed" + throwable.toString());
                                    }
                            );
                }, throwable -> {
                    LogFacade.info(tag, "error getTwitchUserSteams failed" + throwable.toString());
                });
    }

    private void getTwitchFollowStreams() {
        // Asks for up to 20 live followed streams from offset 0, using the stored access token.
        // The first stream's channel then goes through the same properties-then-ChatManager steps.
        HttpUtils.getInstance().getTwitchServer().getTwitchFollowStrams(CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN"), "live", 20, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((TwitchSteamResult streamResult) -> {
                    // An empty or missing stream list ends the chain, and no chat is opened.
                    if (!EmptyUtils.isEmpty(streamResult.getStreams())) {
                        TwitchSteam mainStream = streamResult.getStreams().get(0);
                        channel = mainStream.getChannel();
                        HttpUtils.getInstance().getTwitchServer().getTwitchChannelProperties(mainStream.getChannel().getName())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(properties -> {
                                            channelProperties = properties;
                                            String[] hostAndPort = channelProperties.getChat_servers()[0].split(":");
                                            chatManager = new ChatManager(context, channel.getName(), channel.get_id(), hostAndPort, chatCallback);
                                        }
                                        , throwable -> {
                                            LogFacade.info(tag, "error getTwitchChannelProperties failed" + throwable.toString());
                                        }
                                );

                    }
                }, throwable -> {
                    LogFacade.info(tag, "error getTwitchUser failed" + throwable.toString());
                });
    }

    /**
     * Closes the chat connection when the controller disposes of its windows.
     */
    @Override
    public void release() {
        // Does nothing when no chat was ever opened.
        if (chatManager != null) {
            chatManager.close();
        }
    }

    public void setOnChatCloseClickListner(OnChatCloseClickListener listener) {
        this.closeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Raw coordinates are relative to the screen, so moving the window does not shift the
        // reference of later events.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchMove(x, y);
                break;
            default:
                break;
        }
        // Returning the super result lets child views and click handling work as usual.
        return super.onTouchEvent(event);
    }

    private void recordTouchDown(int x, int y) {
        downX = x;
        downY = y;
        lastX = downX;
        lastY = downY;
    }

    private void trackTouchMove(int x, int y) {
        // The total offset decides whether the slop has been passed, while the step since the last
        // event is what moves the window. With slop 24, down at (100,100) and a move to (110,130):
        // total dy 30 > 24, so the window moves by (10,30).
        int totalDX = x - downX;
        int totalDY = y - downY;
        int dx = x - lastX;
        int dy = y - lastY;
        // the window only follows the finger once the drag exceeds the touch slop
        if (Math.abs(totalDX) > touchSlop ||
                Math.abs(totalDY) > touchSlop) {
            moveWindow(dx, dy);
        }
        // The last position is updated even below the slop, so the first real move does not jump
        // by the distance already covered.
        lastX = x;
        lastY = y;
    }

    private void moveWindow(int dx, int dy) {
        // Offsets accumulate in the shared params, which updateOrientation later rescales.
        layoutParams.x += dx;
        layoutParams.y += dy;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public interface OnChatCloseClickListener {
        void onCloseClick();
    }
}
