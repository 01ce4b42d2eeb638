/*
 * Shows the newest chat message for a short time in a small overlay window beside the floating
 * ball. Messages come in over RxBus on the main thread. They are stored as the pending message and
 * shown only while the controller reports broadcasting, the window is attached and the full chat
 * is hidden. showMessage builds one styled line from badges, the coloured name, the body, links
 * and emote images. It then blocks further previews for 1500 ms and hides the line after 3000 ms.
 * When the block lifts, resumeRunnable shows the newest message if it has not been shown yet, so
 * in a burst only the latest message appears.
 */
package com.duowan.golive.floating.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.floatball.util.DensityUtil;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.BitmapUtils;
import com.duowan.golive.data.model.ChatEmote;
import com.duowan.golive.data.model.ChatMessage;
import com.duowan.golive.floating.FloatWindowController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatPreviewWindow extends RelativeLayout {
    private final String tag = getClass().getSimpleName();
    protected CompositeDisposable compositeDisposable;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private LinearLayout rootLayout;
    private TextView messageView;
    private View leftView;
    private View rightView;
    private Context context;
    /**
     * Set by attach and cleared by detach. It keeps addView and removeView from running twice,
     * decides whether updatePosition pushes the layout to the WindowManager, and gates showing in
     * the RxBus handler.
     */
    private boolean attached = false;
    private FloatWindowController controller;
    private ImageSpan subscriberIcon;
    private ImageSpan moderatorIcon;
    private ImageSpan turboIcon;
    private Pattern urlPattern;
    private boolean landscape = false;
    /**
     * Compared by reference with currentMessage. If the two differ, a message has arrived that has
     * not been previewed yet.
     */
    private ChatMessage lastShownMessage;
    private ChatMessage currentMessage;
    /**
     * Throttle flag. showMessage clears it, and resumeRunnable and attach set it again.
     */
    private boolean canShowMessage = true;
    // allows previews again and shows a message that arrived while they were blocked
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            canShowMessage = true;
            // A reference check, so an equal but distinct message object still counts as new.
            if (currentMessage != lastShownMessage) {
                showMessage(currentMessage);
            }
        }
    };
    /**
     * Hides the whole overlay. showMessage cancels and reposts it for each shown message, so the
     * line stays up 3000 ms after the latest one.
     */
    private Runnable hideRunnable = () -> setVisibility(GONE);

    public ChatPreviewWindow(Context context, FloatWindowController controller) {
        super(context);
        // init view
        this.context = context;
        this.controller = controller;
        // Besides marking moderators, this drawable's intrinsic size is the target size for the
        // scaled subscriber badge.
        moderatorIcon = new ImageSpan(context, R.drawable.ic_moderator, ImageSpan.ALIGN_BASELINE);
        turboIcon = new ImageSpan(context, R.drawable.ic_twitch_turbo, ImageSpan.ALIGN_BASELINE);
        // Group 1 spans the whole match and is the text linkifyUrls turns into a link.
        urlPattern = Pattern.compile("((http|https|ftp)\\:\\/\\/[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(:[a-zA-Z0-9]*)?" +
                "\\/?([a-zA-Z0\u200C123456789\\-\\._\\?\\,\\'\\/\\\\\\+&amp;%\\$#\\=~])*[^\\.\\,\\)\\(\\s])");
        initViews(context);

        // The subscription is held in compositeDisposable until dispose() and is observed on the
        // main thread because the handler touches views.
        addDisposable(RxBus.getDefault().toObservable(ChatMessage.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(chatMsg -> {
                            if (controller.isBroadcasting()) {
                                currentMessage = chatMsg;
                                // A message that is not shown now still stays in currentMessage,
                                // so onAttachedToWindow or resumeRunnable can show it later.
                                if (attached && !controller.isChatShown()) {
                                    showMessage(chatMsg);
                                }
                            } else {
                                // While not broadcasting, incoming messages are not stored and any
                                // visible preview is hidden.
                                if (getVisibility() == View.VISIBLE) {
                                    this.setVisibility(GONE);
                                }
                            }
                        }, (throwable) -> {
                            LogFacade.info(tag, "throwable" + throwable.toString());
                        })
        );
    }

    /**
     * True when the newest received message is not the one last shown.
     */
    public boolean hasPendingMessage() {
        return currentMessage != lastShownMessage;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_preview, this);
        layoutParams = new WindowManager.LayoutParams();
        // The window takes no focus and no touches, so input goes to the app beneath.
        // FLAG_LAYOUT_NO_LIMITS lets it be placed partly off screen next to an edge ball.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // From API 26, overlays added by apps must use TYPE_APPLICATION_OVERLAY. Older versions
        // use the system error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.packageName = context.getPackageName();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Half the screen width, for example 540 px on a 1080 px screen. The height equals the
        // ball width, so the line sits in the ball's row.
        layoutParams.width = (int) (BasicConfig.getInstance().getScreenWidth() * .5f);
        layoutParams.height = controller.getBallWidth();
        rootLayout = findViewById(R.id.ll_root);
        messageView = findViewById(R.id.tv_message);
        leftView = findViewById(R.id.view_left);
        rightView = findViewById(R.id.view_right);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This field only changes here and starts as false, so updatePosition assumes portrait
        // until a configuration change arrives.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void attach(WindowManager wm) {
        // Previews are re-enabled on every call, even when the window is already attached.
        canShowMessage = true;
        windowManager = wm;
        if (!attached) {
            wm.addView(this, layoutParams);
            // The window is added hidden and becomes visible with the first shown message.
            setVisibility(GONE);
            attached = true;
        }
    }

    public void detach(WindowManager wm) {
        if (attached) {
            // An Activity context removes the view synchronously. Other contexts use the normal
            // asynchronous removal.
            if (getContext() instanceof Activity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
            attached = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A message that arrived while detached is shown 500 ms after the view is back in a
        // window.
        if (hasPendingMessage()) {
            getHandler().postDelayed(() -> showMessage(currentMessage), 500);
        }
    }

    /**
     * Places the preview on the side of the ball that has room. When the ball is past the midline,
     * the preview's right edge sits 5 dp left of the ball: ball x 900, window width 540, 5 dp =
     * 15 px gives x 345. Otherwise it starts right after the ball. The window's own width is used,
     * so this holds before the first measure pass too.
     */
    public void updatePosition(WindowManager.LayoutParams ballLayoutParams) {
        if (controller != null) {
            // rootLayout is a child of this RelativeLayout, so its params are
            // RelativeLayout.LayoutParams and accept alignment rules.
            RelativeLayout.LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
            if (landscape) {
                // removeRule exists only from API 17. On older versions the opposite alignment
                // rule is not cleared first.
                if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.JELLY_BEAN) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // In landscape the midline is half of getScreenHeight(). Exactly one of leftView
                // and rightView is visible: leftView when the ball is in the left half, rightView
                // when it is in the right half.
                leftView.setVisibility(ballLayoutParams.x > BasicConfig.getInstance().getScreenHeight() / 2 ? GONE : VISIBLE);
                rightView.setVisibility(ballLayoutParams.x > BasicConfig.getInstance().getScreenHeight() / 2 ? VISIBLE : GONE);
                if (ballLayoutParams.x > BasicConfig.getInstance().getScreenHeight() / 2) {
                    layoutParams.x = ballLayoutParams.x - layoutParams.width - DensityUtil.dpToPx(getContext(), 5);
                } else {
                    layoutParams.x = ballLayoutParams.x + controller.getBallSize();
                }
            } else {
                if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.JELLY_BEAN) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Same side choice in portrait, measured against half of getScreenWidth(). For
                // example, on a 1080 px screen a ball at x 600 shows rightView and places the
                // window to its left.
                leftView.setVisibility(ballLayoutParams.x > BasicConfig.getInstance().getScreenWidth() / 2 ? GONE : VISIBLE);
                rightView.setVisibility(ballLayoutParams.x > BasicConfig.getInstance().getScreenWidth() / 2 ? VISIBLE : GONE);
                if (ballLayoutParams.x > BasicConfig.getInstance().getScreenWidth() / 2) {
                    layoutParams.x = ballLayoutParams.x - layoutParams.width - DensityUtil.dpToPx(getContext(), 5);
                } else {
                    layoutParams.x = ballLayoutParams.x + controller.getBallSize();
                }
            }
            rootLayout.setLayoutParams(params);
            // The window shares the ball's top edge.
            layoutParams.y = ballLayoutParams.y;
            // Before attach only the params are updated. attach passes them to addView later.
            if (attached) {
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    private void showMessage(ChatMessage chatMessage) {
        // Calls made during the 1500 ms block are dropped here. The message stays in
        // currentMessage, and resumeRunnable picks it up.
        if (!canShowMessage) {
            return;
        }
        setVisibility(View.VISIBLE);
        canShowMessage = false;
        // This is recorded before binding, so a message that fails to build still counts as shown.
        lastShownMessage = chatMessage;
        // binding data
        try {
            if (chatMessage.getMessage().equals("Test")) {
                Log.d(tag, "Binding Message for user");
                Log.d(tag, "Message: " + chatMessage.toString());
            }

            // Built once, from the first message that carries a subscriber icon and scaled to the
            // moderator badge size. It is then reused for every later subscriber.
            if (subscriberIcon == null && chatMessage.getSubscriberIcon() != null) {
                Bitmap scaledBitmap = BitmapUtils.scaleBitmap(chatMessage.getSubscriberIcon(), moderatorIcon.getDrawable().getIntrinsicWidth(), moderatorIcon.getDrawable().getIntrinsicHeight());
                subscriberIcon = new ImageSpan(context, scaledBitmap, ImageSpan.ALIGN_BASELINE);
            }
            SpannableStringBuilder spannableMessage = new SpannableStringBuilder();
            if (chatMessage.isMod()) {
                // Each badge takes two spaces, with the image on the first and the second as a
                // gap. Moderator covers 0..1; after it, a subscriber badge goes at length 4 minus
                // 2, so 2..3.
                spannableMessage.append("  ").setSpan(moderatorIcon, 0, 1, 0);
            }

            if (chatMessage.isSubscriber()) {
                spannableMessage.append("  ").setSpan(subscriberIcon, spannableMessage.length() - 2, spannableMessage.length() - 1, 0);
            }

            if (chatMessage.isTurbo()) {
                spannableMessage.append("  ").setSpan(turboIcon, spannableMessage.length() - 2, spannableMessage.length() - 1, 0);
            }

            if (chatMessage.getName() != null) {
                spannableMessage.append(chatMessage.getName());
                int color = parseNameColor(chatMessage.getColor());
                // The name colour covers the badges and the name, but not the body.
                spannableMessage.setSpan(new ForegroundColorSpan(color), 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The ": " prefix shifts every emote index by 2, as the emote span offsets below
                // account for.
                String body = ": " + chatMessage.getMessage();
                SpannableStringBuilder spannableBody = new SpannableStringBuilder(body);
                spannableBody.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, spannableBody.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Links are searched in the body string itself, so match offsets fit spannableBody
                // directly.
                linkifyUrls(body, spannableBody);
                List<ChatEmote> emotes = chatMessage.getEmotes();
                // A null emote list or a malformed position throws, which the catch below handles.
                for (ChatEmote emote : emotes) {
                    String[] positions = emote.getEmotePositions();
                    for (String pos : positions) {
                        // Positions are inclusive "start-end" pairs in the message text. For "3-7"
                        // the span runs from 2+3 = 5 to 7+2+1 = 10 exclusive, covering body
                        // characters 5 to 9.
                        String[] currentEmotePosition = pos.split("-");
                        int startPos = Integer.parseInt(currentEmotePosition[0]);
                        int endPos = Integer.parseInt(currentEmotePosition[1]);
                        spannableBody.setSpan(new ImageSpan(context, emote.getEmoteBitmap(), ImageSpan.ALIGN_BASELINE), ": ".length() + startPos, endPos + ": ".length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // Software layering and selectable text are set on the shared view and
                        // stay set for later messages.
                        messageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        messageView.setTextIsSelectable(true);
                    }
                }
                if (chatMessage.isHighlight()) {
                    messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.orange_color));
                } else {
                    messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.chat_preview_background));
                }

                spannableMessage.append(spannableBody);
                // A size factor of 1 leaves the text size unchanged.
                spannableMessage.setSpan(new RelativeSizeSpan(1), 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageView.setText(spannableMessage);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                // The hide timer restarts, so an earlier message's timer cannot hide this one
                // early.
                getHandler().removeCallbacks(hideRunnable);
                getHandler().postDelayed(hideRunnable, 3000);
            }
        } catch (Exception e) {
            Log.d(tag, "Failed to show Message" + e.toString() + "gethandle" + (getHandler() == null) + "delayDismissRunnable" + (hideRunnable == null));
            e.printStackTrace();
        } finally {
            // Also after a message without a name or one that failed to build, so the block lifts.
            postDelayed(resumeRunnable, 1500);
        }
    }

    private void linkifyUrls(String text, SpannableStringBuilder spannableMessage) {
        // Each URL match becomes a span that opens the address in a Custom Tab with slide and fade
        // animations and gives a 25 ms vibration.
        Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            final String urlToLoad = matcher.group(1);
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View textView) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setStartAnimations(context, R.anim.slide_in_bottom_anim, R.anim.fade_out_semi_anim);
                    builder.setExitAnimations(context, R.anim.fade_in_semi_anim, R.anim.slide_out_bottom_anim);
                    final CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(context, Uri.parse(urlToLoad));
                    final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(25L);
                }
            };
            // The offset of this match, so a URL that appears twice gets a span at each place.
            int startPos = matcher.start(1);
            // The span ends at the match start plus the URL length, which is the end of group 1.
            spannableMessage.setSpan(clickableSpan, startPos, urlToLoad.length() + startPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private int parseNameColor(String color) {
        // The checks are exact, so empty, "#000000" and "#FFFFFF" fall back to blue. Lower-case
        // "#ffffff" is passed on to parseColor, and a null color throws.
        if (color.equals("") || color.equals("#000000")) {
            return ContextCompat.getColor(context, R.color.blue_700);
        }
        else if (color.equals("#FFFFFF")) {
            return ContextCompat.getColor(context, R.color.blue_700);
        }
        else {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse. That
            // exception propagates to the catch in showMessage.
            return Color.parseColor(color);
        }
    }

    /**
     * This ends the RxBus subscription, so no further messages reach this window.
     */
    public void dispose() {
        if (compositeDisposable != null) {
            this.compositeDisposable.dispose();
        }
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // The composite is created lazily on the first add. The constructor's subscription is
        // always that first add.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }
}
