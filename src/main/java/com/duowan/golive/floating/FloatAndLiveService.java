/*
 * Runs the floating ball and screen-capture live streaming as one foreground service.
 * onStartCommand reads SERVICE_TYPE from the intent: 1 sets up the float ball and starts live, 2
 * stops live, and 0 or any other value shows the float window. Starting live builds a
 * MediaProjection from the permission result in the intent and configures a GameLiveSession for
 * capture and encoding. It then fetches the channel and the ingest list over HTTP, and the session
 * is started only once both arrive. stopLive releases the session and projection; onDestroy also
 * cancels pending requests and removes the float ball.
 */
package com.duowan.golive.floating;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.duowan.golive.MainActivity;
import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.floatball.FloatBallCfg;
import com.duowan.golive.common.floatball.menu.MenuOffset;
import com.duowan.golive.common.floatball.util.DensityUtil;
import com.duowan.golive.common.hiido.HiidoReporter;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.LoginStateHelper;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.model.Ingest;
import com.duowan.golive.data.model.TwitchChannel;
import com.duowan.golive.data.source.remote.http.HttpUtils;
import com.drarorix.gamelivesdk.api.GLiveConstants;
import com.drarorix.gamelivesdk.api.GameLiveSdk;
import com.drarorix.gamelivesdk.api.GameLiveSession;
import com.drarorix.gamelivesdk.api.IGameLiveListener;
import com.drarorix.gamelivesdk.common.GameLiveEvent;
import com.drarorix.gamelivesdk.util.GLog;
import com.drarorix.videoengine.base.VideoEncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;

import io.reactivex.disposables.CompositeDisposable;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FloatAndLiveService extends Service {

    private final String tag = getClass().getSimpleName();

    /**
     * Read by initScreenCapture each time a session is configured. Because these are static and
     * mutable, a change affects every later session.
     */
    public static int FRAME_RATE = 30;

    public static int VIDEO_HEIGHT = 720;
    public static int VIDEO_WIDTH = 1280;
    public static int VIDEO_BITRATE = 2109440;

    /**
     * Static, so every service instance shares one adapter, and each onCreate registers it with
     * GLog.
     */
    private static FloatLogAdapter logger = new FloatLogAdapter();

    //直播相关
    private MediaProjection mediaProjection;
    /**
     * Created on the first live start and set to null by stopLive. startPublish and
     * onConfigurationChanged check it, so they do nothing while no session exists.
     */
    private GameLiveSession liveSession;
    /**
     * Only assigned in createChannel, so it stays null below Android 8.0, and onDestroy then skips
     * cancelAll.
     */
    NotificationManager notificationManager;
    private VideoEncoderConfig encoderConfig;
    /**
     * channel and ingest are filled by the two requests in fetchChannelAndIngests. startPublish
     * combines the channel's stream key with the ingest's URL template.
     */
    private TwitchChannel channel;
    private Ingest ingest;

    /**
     * Starts at 0, and a null intent leaves it unchanged. So a service the system has recreated
     * after START_STICKY takes the float branch.
     */
    private int serviceType = 0;

    /**
     * Created once by initFloatBall. Its being non-null also means the foreground notification has
     * been posted.
     */
    private FloatWindowController floatBallManager;
    private GameCategory category;
    /**
     * Holds both HTTP subscriptions so onDestroy can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through start commands; it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each service creation configures the SDK with the application context, app name, device
        // id and app version. The logger is registered before initSDK is called.
        GameLiveSdk.SdkConfig config = new GameLiveSdk.SdkConfig();
        config.mAppContext = getApplicationContext();
        config.mAppName = getString(R.string.app_name);
        config.mDeviceId = HiidoReporter.getInstance().getDeviceId();
        config.mAppVer = LoginStateHelper.getInstance(BasicConfig.getInstance().getContext()).getAppVersion();

        GLog.registerLogger(logger);
        GameLiveSdk.initSDK(config);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            serviceType = intent.getIntExtra("SERVICE_TYPE", 0);
        }

        switch (serviceType) {
            case 0:
                LogFacade.info(tag, "SERVICE_TYPE_FLOAT showFloat");
                showFloat(intent);
                break;
            case 1:
                LogFacade.info(tag, "SERVICE_TYPE_LIVE_START initAndStartLive");
                // The float ball and foreground notification are set up before capture and
                // publishing begin.
                initFloatBall();
                initAndStartLive(intent);
                break;
            case 2:
                LogFacade.info(tag, "SERVICE_TYPE_LIVE_STOP stopLive" );
                stopLive();
                break;
            default:
                LogFacade.info(tag, "default showFloat" );
                showFloat(intent);
                break;
        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent, which showFloat ignores.
        return START_STICKY;
    }

    /**
     * Does nothing on a null intent. Otherwise it makes sure the float ball exists and shows it as
     * broadcasting or idle, using the isBoardCasting extra (false when absent). It then passes on
     * the gameCategory extra, which is null when absent.
     */
    private void showFloat(Intent intent) {
        if (intent != null) {
            initFloatBall();
            boolean isBroadcasting = intent.getBooleanExtra("isBoardCasting", false);
            floatBallManager.showWindow(isBroadcasting);
            category = (GameCategory)intent.getSerializableExtra("gameCategory");
            floatBallManager.setCategory(category);
        }
    }

    private void initFloatBall() {
        LogFacade.info(tag, "initFloatBall mFloatballManager is null" + (floatBallManager == null));
        // Only the first call builds the ball and posts the notification; later calls just log.
        if (floatBallManager == null) {
            // The ball size comes from 45, and the menu from 180 by 40, each passed through
            // DensityUtil.dpToPx. The ball starts at the left centre and can be dragged.
            int btnSize = DensityUtil.dpToPx(this, 45);
            FloatBallCfg ballCfg = new FloatBallCfg(btnSize, R.drawable.ic_floatball, FloatBallCfg.Gravity.LEFT_CENTER);
            ballCfg.setMovable(true);
            int menuWidth = DensityUtil.dpToPx(this, 180);
            int menuHeight = DensityUtil.dpToPx(this, 40);
            MenuOffset menuOffset = new MenuOffset(menuWidth, menuHeight);
            floatBallManager = new FloatWindowController(getApplicationContext(), ballCfg, menuOffset);


            // Below Android 8.0 the empty id is passed on. Notification channels do not exist
            // there, so NotificationCompat ignores it.
            String notificationChannelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 通知渠道的id
                notificationChannelId = createChannel();
            }

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.click_back_to_twinko))
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .build();
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            // When the notification is tapped, these flags bring an existing MainActivity to the
            // front instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent, with request code 1,
            // take this intent's extras.
            notification.contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    1,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Notification id 1000 keeps the service in the foreground until stopForeground(true)
            // in onDestroy removes it.
            startForeground(1000, notification);
        }
    }

    /**
     * android 8.0 以上需要特殊处理
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel("float_service", "Twinko Flaot and Live Service", NotificationManager.IMPORTANCE_NONE);

        notificationChannel.setLightColor(ContextCompat.getColor(FloatAndLiveService.this, R.color.colorPrimary));
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The manager is kept so onDestroy can cancel this service's notifications. Creating a
        // channel whose id already exists does not add a second one.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        // Must equal the id of the channel created above, because the notification builder is
        // given this value.
        return "float_service";
    }

    private boolean isLandScape = false;

    /**
     * Reuses an existing projection. Otherwise it builds one from the result code and data of the
     * screen-capture permission request, which arrive as extras. Orientation is applied only after
     * initScreenCapture, because that is where the session is created.
     */
    private void initAndStartLive(Intent intent) {
        LogFacade.info("keeplive", "DemoService process = " + android.os.Process.myPid());

        if (mediaProjection == null) {
            int result = intent.getIntExtra("video_record_result", 0);
            Intent projectionData = intent.getParcelableExtra("video_record_intent");

            MediaProjectionManager mProjectionManager;
            mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            mediaProjection = mProjectionManager.getMediaProjection(result, projectionData);
        }

        if (mediaProjection != null) {
            initScreenCapture();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                liveSession.setLandScape(true);
            } else {
                liveSession.setLandScape(false);
            }
        }

        fetchChannelAndIngests();
    }

    /**
     * Creates the session if needed. Then, on every call, it replaces the session's listener,
     * projection, capture size and encoder config.
     */
    private void initScreenCapture() {

        if (liveSession == null) {
            liveSession = new GameLiveSession();
        }

        // Each callback only logs, so network loss or publish errors do not stop or retry the
        // stream here.
        liveSession.setLiveListener(new IGameLiveListener() {
            @Override
            public void onAudioCaptureError(GameLiveEvent.AudioDeviceError audioDeviceError) {
                LogFacade.info(tag, "onAudioCaptureError" + audioDeviceError.toString());
            }

            @Override
            public void onReceivePhoneCall(boolean ringing) {
                LogFacade.info(tag, "onReceivePhoneCall" + ringing);
            }

            @Override
            public void onAudioHeadsetPlug(boolean enable) {
                LogFacade.info(tag, "onAudioHeadsetPlug" + enable);
            }

            @Override
            public void onAudioModeChange() {
                LogFacade.info(tag, "onAudioModeChange");
            }

            @Override
            public void onAudioInterruptStatus(boolean interrupt) {
                LogFacade.info(tag, "onAudioInterruptStatus" + interrupt);
            }

            @Override
            public void onNetConnected() {
                LogFacade.info(tag, "onNetConnected");
            }

            @Override
            public void onNetDisconnected(int errcode) {
                LogFacade.info(tag, "onNetDisconnected i: " + errcode);
            }

            @Override
            public void onNetConnecting() {
                LogFacade.info(tag, "onNetConnecting");
            }

            @Override
            public void onPublishStreamCreated() {
                LogFacade.info(tag, "onPublishStreamCreated");
            }

            @Override
            public void onPublishResult(int errcode) {
                LogFacade.info(tag, "onPublishResult i: " + errcode);
            }
        });

        liveSession.setMediaProjection(mediaProjection);

        GLiveConstants.setDisplayDendisty(getResources().getDisplayMetrics().densityDpi);

        // Capture size is always landscape: x is the longer screen side and y the shorter,
        // whatever the current orientation. For a 1080 by 1920 screen, screenWidth is 1080,
        // screenHeight is 1920, and the point becomes (1920, 1080).
        int screenWidth = Math.min(BasicConfig.getInstance().getScreenWidth(), BasicConfig.getInstance().getScreenHeight());
        int screenHeight = Math.max(BasicConfig.getInstance().getScreenWidth(), BasicConfig.getInstance().getScreenHeight());

        Point point = new Point();

        point.set(screenHeight, screenWidth);

        // The encoder output is fixed by the static fields at 1280 by 720 and 30 fps, whatever the
        // capture size. The encoder type comes from a test preference.
        encoderConfig = new VideoEncoderConfig(
                VIDEO_WIDTH,
                VIDEO_HEIGHT,
                FRAME_RATE,
                VIDEO_BITRATE,
                getEncoderType(),
                "bitrate-mode:1"
        );

        // Both settings are applied before liveSession.start, which only startPublish calls.
        liveSession.setCaptureResolution(point.x, point.y);
        liveSession.setVideoEncoderConfig(encoderConfig);

        LogFacade.info(this, "init ScreenCapture isLandScape %s  pointX: %s  pointY: %s  Pex: %s  Pey: %s",
                true, point.x, point.y, VIDEO_HEIGHT, VIDEO_WIDTH);
    }

    /**
     * Two chained requests: the channel (for its stream key), then the ingest list. Publishing
     * starts only when both succeed; failures are only logged. Both are disposed with the service.
     */
    private void fetchChannelAndIngests() {
        // The ingest request is made only from the channel success handler, so channel is set
        // before ingest is used. Both handlers run on the main thread, where the other service
        // methods also change these fields.
        disposables.add(HttpUtils.getInstance().getTwitchServer().getTwitchUserChannel()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        twitchChannel -> {
                            channel = twitchChannel;
                            disposables.add(HttpUtils.getInstance().getTwitchIngestsServer().getIngests()
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(
                                            ingestResult -> {
                                                // A null list skips publishing; otherwise the first
                                                // entry is used.
                                                if (ingestResult.getIngests() != null) {
                                                    ingest = ingestResult.getIngests().get(0);
                                                    LogFacade.info(tag, "getTwitchIngest success" + ingest.toString());

                                                    startPublish();
                                                }
                                            },

                                            throwable -> {
                                                LogFacade.info(tag, "getTwitchIngest failed" + throwable.toString());
                                            }
                                    ));
                        },

                        throwable -> {
                            LogFacade.info(tag, "getTwitchUserChannel failed" + throwable.toString());
                        }));

    }

    /**
     * Publishes only while a session exists: none without a projection, and none after stopLive.
     */
    private void startPublish() {
        if (ingest != null && channel != null && liveSession != null) {
            // The {stream_key} token in the template is replaced by the channel's key, so a
            // template ending in /{stream_key} with key abc ends in /abc. When
            // TEST_STEAM_URL_SELECT is on, the stored TEST_STEAM_URL is used instead.
            String publishUrl = ingest.getUrl_template().replace("{stream_key}", channel.getStream_key());
            if (CommonPrefs.getInstance().getBoolean("TEST_STEAM_URL_SELECT", false)) {
                liveSession.setPublishUrl(CommonPrefs.getInstance().getString("TEST_STEAM_URL"));
            } else {
                liveSession.setPublishUrl(publishUrl);
            }
            liveSession.start();
        }
    }

    /**
     * Each part is guarded, so with no session or projection nothing happens. The session is
     * stopped, released and cleared before the projection is stopped. Clearing it makes later
     * startPublish and orientation calls skip it. Both timings count from the same start, so the
     * second includes the stop time.
     */
    private void stopLive() {
        if (liveSession != null) {
            long time = System.currentTimeMillis();
            liveSession.stop();
            LogFacade.info(tag, "stopLive time" + (System.currentTimeMillis() - time));
            liveSession.release();
            liveSession = null;
            LogFacade.info(tag, "releaseLive time" + (System.currentTimeMillis() - time));
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // isLandScape is only written here. An existing session gets the new orientation at once,
        // while a new session gets it in initAndStartLive.
        isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        LogFacade.info(tag, "onConfigurationChanged is land: %s", isLandScape);

        if (liveSession != null) {
            liveSession.setLandScape(isLandScape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);
        // Disposing first means pending request callbacks are not delivered while stopLive tears
        // the session down.
        disposables.dispose();
        stopLive();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // 悬浮球可能从未创建（例如服务被系统以空 intent 重启）
        if (floatBallManager != null) {
            floatBallManager.dispose();
            floatBallManager.removeAllViews();
        }
    }

    private VideoEncoderType getEncoderType() {
        VideoEncoderType type;
        // The preference holds the id of a chosen radio button. A missing value, or an id not
        // listed below, falls back to hardware H.264.
        int id = CommonPrefs.getInstance().getInt("TEST_ENCORD_TYPE", R.id.rb_hard_h264);
        switch (id) {
            case R.id.rb_hard_h264:
                type = VideoEncoderType.HARD_ENCODER_H264;
                break;

            case R.id.rb_hard_h265:
                type = VideoEncoderType.HARD_ENCODER_H265;
                break;

            case R.id.rb_soft_x264:
                type = VideoEncoderType.SOFT_ENCODER_X264;
                break;

            case R.id.rb_soft_h265:
                type = VideoEncoderType.SOFT_ENCODER_H265;
                break;

            default:
                type = VideoEncoderType.HARD_ENCODER_H264;
                break;
        }

        return type;
    }
}
