/*
 * Runs under Robolectric with TestGoliveApplication as the application and checks what its start
 * set up. Fresco must be initialized, and an activity's start and stop post show and hide events
 * on RxBus. The log file must record the stop, and Fresco's bitmap memory cache must accept a
 * decoded image.
 */
package com.duowan.golive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.data.event.AppLifeRecycleChangeEvent;
import com.duowan.golive.setting.LaboratoryActivity;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

import io.reactivex.disposables.Disposable;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start sets up logs and images, and posts the foreground and background events. */
@RunWith(RobolectricTestRunner.class)
public class GoliveApplicationTest {

    @Test
    public void startLogsAndPostsForegroundThenBackground() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TestGoliveApplication);
        assertTrue(Fresco.hasBeenInitialized());
        List<AppLifeRecycleChangeEvent> events = new ArrayList<>();
        // Subscribes before the activity is built so the show event is not missed.
        Disposable subscription = RxBus.getDefault().toObservable(AppLifeRecycleChangeEvent.class).subscribe(events::add);

        // setup runs the activity from create through resume, which posts exactly one event.
        ActivityController<LaboratoryActivity> screen = Robolectric.buildActivity(LaboratoryActivity.class).setup();
        assertEquals(1, events.size());
        // The event names the activity by its class name relative to the app package.
        assertEquals("setting.LaboratoryActivity", events.get(0).getActivityName());
        assertTrue(events.get(0).isShow());
        // pause then stop posts the hide event. Disposing only afterwards counts that event while
        // keeping later posts on the shared bus out of this list.
        screen.pause().stop();
        subscription.dispose();
        assertEquals(2, events.size());
        assertEquals(false, events.get(1).isShow());

        // Flushed first so buffered lines are in the file before it is read.
        LogFacade.flush();
        String log = new String(Files.readAllBytes(Paths.get(LogFacade.getLogPaths().currentFile)), "UTF-8");
        // The stop is logged with a count and the activity's toString.
        assertTrue(log.contains("onActivityStopped():0, " + screen.get()));
    }

    @Test
    public void decodedImagesStayInTheMemoryCache() {
        Bitmap cover = Bitmap.createBitmap(120, 160, Bitmap.Config.RGB_565);
        CloseableReference<CloseableImage> image = CloseableReference.of(
                new CloseableStaticBitmap(cover, bitmap -> { }, ImmutableQualityInfo.FULL_QUALITY, 0));
        // cache returns a non-null reference when the image was stored.
        assertNotNull(Fresco.getImagePipelineFactory().getBitmapMemoryCache().cache(new SimpleCacheKey("cover"), image));
    }
}
