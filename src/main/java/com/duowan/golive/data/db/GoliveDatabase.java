/*
 * Room database over the TwitchUser and GameCategory tables, built lazily as one process-wide
 * instance behind the Companion accessor; callers get the DAOs from that instance.
 */
package com.duowan.golive.data.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.model.TwitchUser;

/**
 * The app's database; Room builds GoliveDatabase_Impl for it. One instance per process, reached through
 * {@code GoliveDatabase.Companion.getInstance(context)}.
 */
@Database(entities = {TwitchUser.class, GameCategory.class}, version = 1)
public abstract class GoliveDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion();
    // volatile, so a thread that sees it non-null also sees the fully built database.
    private static volatile GoliveDatabase instance;

    public abstract TwitchUserDao twitchUserDao();

    public abstract GameCategoryDao gameCategorysDao();

    public static final class Companion {
        private Companion() {
        }

        public GoliveDatabase getInstance(Context context) {
            // Double-checked locking: the unlocked read serves later calls cheaply, and the second
            // check inside the lock stops two first callers from both building.
            if (instance == null) {
                synchronized (GoliveDatabase.class) {
                    if (instance == null) {
                        // The application context keeps the long-lived instance from holding on to
                        // an activity that was passed in.
                        instance = Room.databaseBuilder(context.getApplicationContext(), GoliveDatabase.class, "golive.db").build();
                    }
                }
            }
            return instance;
        }
    }
}
