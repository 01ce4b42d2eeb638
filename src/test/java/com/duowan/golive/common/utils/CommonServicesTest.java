/*
 * Covers shared utilities, with BasicConfig inited from the application before each test. RxBus
 * must deliver by exact class. Serial schedulers must survive a failing task and honour cancel,
 * and TaskExecutor.cancel must drop every delayed post of one runnable. NetworkUtils must read the
 * ConnectivityManager shadow. The cache root must fall back when there is no external files dir,
 * and BitmapUtils must leave no file open.
 */
package com.duowan.golive.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.taskexecutor.ManagedScheduler;
import com.duowan.golive.common.log.taskexecutor.TaskExecutor;
import com.duowan.golive.common.rxbus.RxBus;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The event bus, the task executor, the network state, the cache root and bitmap files. */
@RunWith(RobolectricTestRunner.class)
public class CommonServicesTest {
    /**
     * Changed and its subclass BoundChanged show that delivery matches the exact class: a
     * BoundChanged post never reaches Changed subscribers.
     */
    static class Changed {
    }

    static class BoundChanged extends Changed {
    }

    /**
     * A type that has no earlier subscriber, used by the take(0) check.
     */
    static class Unheard {
    }

    @Before
    public void start() {
        BasicConfig.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void busDeliversByExactClassUntilDisposed() {
        List<Object> changes = new ArrayList<>();
        List<Object> bounds = new ArrayList<>();
        Disposable changeSub = RxBus.getDefault().toObservable(Changed.class).subscribe(changes::add);
        Disposable boundSub = RxBus.getDefault().toObservable(BoundChanged.class).subscribe(bounds::add);
        Changed changed = new Changed();
        BoundChanged bound = new BoundChanged();

        RxBus.getDefault().post(changed);
        RxBus.getDefault().post(bound);
        // A String matches neither subscriber and must reach neither list.
        RxBus.getDefault().post("not an event of theirs");
        changeSub.dispose();
        boundSub.dispose();
        // Posted after both subscriptions are disposed, so neither list may grow.
        RxBus.getDefault().post(changed);

        assertEquals(Arrays.asList(changed), changes);
        assertEquals(Arrays.asList(bound), bounds);
        // The first subscriber of a type that leaves at once.
        RxBus.getDefault().toObservable(Unheard.class).take(0).test().assertComplete();
    }

    @Test
    public void tasksGoOnAfterFailuresAndCancelsStopEveryPost() throws Exception {
        // Counts two runs: the task queued after the failing one, and the undelayed task on the
        // cancelling scheduler. The cancelled 60-second task would come far too late to help reach
        // the count.
        CountDownLatch ran = new CountDownLatch(2);
        ManagedScheduler failing = TaskExecutor.newSerialScheduler();
        failing.postDelayed(() -> {
            throw new IllegalStateException("task failed");
        }, 0);
        failing.postDelayed(ran::countDown, 0);
        ManagedScheduler cancelling = TaskExecutor.newSerialScheduler();
        Runnable waiting = ran::countDown;
        cancelling.postDelayed(waiting, 60_000);
        cancelling.postDelayed(ran::countDown, 0);
        cancelling.cancel(waiting);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        AtomicInteger runs = new AtomicInteger();
        Runnable twice = runs::incrementAndGet;
        // The same runnable is posted twice with different delays; one cancel must remove both
        // posts, so runs stays at 0.
        TaskExecutor.executeDelayed(twice, 100);
        TaskExecutor.executeDelayed(twice, 200);
        TaskExecutor.cancel(twice);
        // Advances the main looper past both delays and also waits 300 ms of real time, so the
        // check holds whichever clock the executor uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        assertEquals(0, runs.get());
    }

    @Test
    public void networkStateFollowsTheSystem() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", NetworkUtils.getNetworkTypeName(app));
        // With no active network, the network must be reported as unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(app));
    }

    @Test
    public void cacheRootFallsBackWithoutExternalFiles() {
        Application app = RuntimeEnvironment.getApplication();
        // BasicConfig is re-inited with a context that has no external files dir, so
        // getDiskCacheFile must fall back to the internal cache dir.
        BasicConfig.getInstance().init(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        });
        assertEquals(new File(app.getCacheDir(), "logs"), BasicConfig.getDiskCacheFile("logs"));
    }

    @Test
    public void bitmapFilesAreClosedAfterSaveAndLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BitmapUtils.saveBitmap(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "icon.png", app);
        // A height of 3 from the 4x3 bitmap shows that the load read back what the save wrote.
        assertEquals(3, BitmapUtils.loadBitmap("icon.png", app).getHeight());
        String path = app.getFileStreamPath("icon.png").getCanonicalPath();
        // Walks this process's open descriptors under /proc/self/fd, which exists on Linux, and
        // fails if any of them still points at the saved file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(path.equals(fd.getCanonicalPath()));
        }
    }
}
