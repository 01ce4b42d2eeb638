/*
 * Exercises the app's database end to end: a Twitch user and a set of game categories are written,
 * read back in the order each query returns them, updated by id, and then cleared. All writes go
 * through io(), and reads take the first emission of each query's stream, so every assertion sees
 * the state left by the write before it.
 */
package com.duowan.golive.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.model.TwitchUser;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DAO calls the app makes, through the database as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class GoliveDatabaseTest {

    /**
     * Runs the write on a Schedulers.io() thread and blocks until it completes, so the read that
     * follows always sees the stored rows.
     */
    private static void io(Runnable action) {
        Completable.fromAction(action::run).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static GameCategory category(int id, int priority, boolean check, long updateTime) {
        GameCategory category = new GameCategory();
        category.setId(id);
        category.setName("game " + id);
        category.setPriority(priority);
        category.setCheck(check);
        category.setUpdateTime(updateTime);
        return category;
    }

    @Test
    public void storesTheTwitchUserAndTheGames() {
        Application app = RuntimeEnvironment.getApplication();
        // The database is the app-wide instance, so rows from other tests that share it can also
        // show up here.
        GoliveDatabase db = GoliveDatabase.Companion.getInstance(app);
        TwitchUser user = new TwitchUser();
        user.set_id(7);
        user.setName("streamer");
        user.setPartnered(true);
        io(() -> db.twitchUserDao().insertAll(user));
        // blockingFirst takes the query's first emission, the current table contents, without
        // waiting for later changes.
        List<TwitchUser> users = db.twitchUserDao().getTwitchUsers().blockingFirst();
        assertEquals("streamer", users.get(0).getName());
        assertTrue(users.get(0).isPartnered());

        io(() -> db.gameCategorysDao().insertAll(Arrays.asList(category(1, 2, false, 0), category(2, 0, true, 10), category(3, 1, true, 20))));
        // Priorities 2, 0 and 1 for ids 1, 2 and 3 come back as 2, 3, 1, so the full list is
        // ordered by ascending priority.
        assertEquals(Arrays.asList(2, 3, 1), ids(db.gameCategorysDao().getGameCategory().blockingFirst()));
        // Only the checked games (ids 2 and 3) are returned, newest updateTime first: 20 before 10
        // gives 3, 2.
        assertEquals(Arrays.asList(3, 2), ids(db.gameCategorysDao().getSellectGameCategory().blockingFirst()));
        // insertOrReplace replaces the row of the same id: game 1 becomes the newest selection.
        io(() -> db.gameCategorysDao().insertOrReplace(category(1, 2, true, 30)));
        // With updateTime 30, game 1 now leads: 30, 20, 10 gives 1, 3, 2. Game 1 appears once, so
        // the row was replaced rather than duplicated.
        assertEquals(Arrays.asList(1, 3, 2), ids(db.gameCategorysDao().getSellectGameCategory().blockingFirst()));

        // Both deletes run in one io() block, so both tables are empty before the checks below.
        io(() -> {
            db.twitchUserDao().deleteTwitchUsers();
            db.gameCategorysDao().deleteGameCategorys();
        });
        assertTrue(db.twitchUserDao().getTwitchUsers().blockingFirst().isEmpty());
        assertTrue(db.gameCategorysDao().getGameCategory().blockingFirst().isEmpty());
    }

    /**
     * Keeps the query's order, so the comparison with Arrays.asList checks ordering as well as
     * membership.
     */
    private static List<Integer> ids(List<GameCategory> categories) {
        Integer[] ids = new Integer[categories.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = categories.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
