/*
 * Exercises the game picker against the Servers catalogue or, when they are switched offline,
 * against the Room cache. open seeds the cache, launches GameActivity with a prior choice, waits
 * until the adapter holds the expected count and lays the list out so view holders exist. close
 * then waits for the finish and for Room to hold the listed games, and reads the result intent.
 * Servers are started before each test and set back online after it, so the offline test cannot
 * leak into the next one.
 */
package com.duowan.golive.choose.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.golive.MainLoop;
import com.duowan.golive.R;
import com.duowan.golive.data.db.GameCategoryDao;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.model.GameCategory;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

/** The game picker lists the catalogue (or, offline, the Room cache) and returns the pick. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Holds the offline flag that the offline test sets and online() clears.
     */
    private Servers servers;

    @Before
    public void start() throws Exception {
        servers = Servers.start();
    }

    @After
    public void online() {
        servers.offline = false;
    }

    private static GameCategory game(int id, String name) {
        GameCategory category = new GameCategory();
        category.setId(id);
        category.setName(name);
        return category;
    }

    /** Opens the picker over the given Room cache, with a category chosen before, and waits for count items. */
    private RecyclerView open(List<GameCategory> cache, GameCategory chosen, int count) {
        GameCategoryDao dao = GoliveDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).gameCategorysDao();
        // The cache is replaced on an io thread and awaited, so the activity starts over exactly
        // the given rows and no others.
        Completable.fromAction(() -> {
            dao.deleteGameCategorys();
            dao.insertAll(cache);
        }).subscribeOn(Schedulers.io()).blockingAwait();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("selectGameCategory", chosen);
        RecyclerView list = Robolectric.buildActivity(GameActivity.class, intent).setup().get().findViewById(R.id.rv_choose_game);
        // The count is polled because the list is filled by background work that posts back to the
        // main looper.
        MainLoop.until(() -> list.getAdapter().getItemCount() == count);
        // An exact 1080x1920 measure and layout make the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition would return null in item().
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Lets the screen close after a pick: it returns the pick and leaves the list shown in the Room cache. */
    private static GameCategory close(RecyclerView list) {
        Activity activity = (Activity) list.getContext();
        // Advances the main looper 300 ms, so posts made after the click, including the one that
        // finishes the activity, run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
        // Three rows are what the catalogue served in these tests, so this shows the shown list
        // was saved to Room.
        MainLoop.until(() -> GoliveDatabase.Companion.getInstance(activity).gameCategorysDao().getGameCategory().blockingFirst().size() == 3);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (GameCategory) shadowOf(activity).getResultIntent().getSerializableExtra("gameCategory");
    }

    private static GameCategory item(RecyclerView list, int position) {
        // The cast assumes every row holder is a GameViewHolder.
        return ((GameCategoryAdapter.GameViewHolder) list.findViewHolderForAdapterPosition(position)).getBinding().getCategory();
    }

    @Test
    public void listsTheCatalogueAndReturnsThePick() {
        // Empty cache and prior choice id 2: three catalogue items are expected, with id 2 checked
        // at position 1.
        RecyclerView list = open(Collections.<GameCategory>emptyList(), game(2, "Block Builder"), 3);
        assertEquals("Kart Rally", item(list, 2).getName());
        assertTrue(item(list, 1).isCheck());

        // The click moves the check from row 1 to row 0, so only one item is checked at a time.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(item(list, 0).isCheck());
        assertFalse(item(list, 1).isCheck());
        GameCategory picked = close(list);
        // The scheme code was never set by the test, so the result is the catalogue's own object,
        // not the prior choice passed in.
        assertEquals("Arena Clash", picked.getName());
        assertEquals("arenaclash://open", picked.getSchemeCode());
    }

    @Test
    public void choosingTheGameAlreadyChosenKeepsIt() {
        RecyclerView list = open(Collections.<GameCategory>emptyList(), game(2, "Block Builder"), 3);
        // Clicking the row already checked keeps it checked instead of toggling it off, and the
        // result still reports id 2 as checked.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(item(list, 1).isCheck());
        GameCategory picked = close(list);
        assertEquals(2, picked.getId());
        assertTrue(picked.isCheck());
    }

    @Test
    public void offlineItListsTheRoomCache() {
        servers.offline = true;
        // Offline, the two cached games must be shown in the order they were inserted; close is
        // not called, so no result is checked.
        RecyclerView list = open(Arrays.asList(game(7, "Cached Quest"), game(8, "Saved Racer")), null, 2);
        assertEquals("Saved Racer", item(list, 1).getName());
    }
}
