/*
 * Defines the on-disk schema for the TwitchUser and GameCategory tables at version 1 and hands out
 * the DAOs that work on it. createOpenHelper supplies the callbacks that create, drop and check
 * the tables. createInvalidationTracker names the tables whose changes are reported, which lets
 * the Flowables in GameCategoryDaoImpl rerun after writes. clearAllTables empties both tables in
 * one transaction. The two DAO getters each build their DAO lazily, once per database instance.
 */
package com.duowan.golive.data.db;

import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class GoliveDatabase_Impl extends GoliveDatabase {
    /**
     * Volatile, so that a DAO built under the lock in its getter is seen fully constructed by
     * threads that read it without locking.
     */
    private volatile TwitchUserDao twitchUserDao;
    private volatile GameCategoryDao gameCategoryDao;

    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(1) declares schema version 1. The first string passed after the delegate is the
        // same text that createAllTables writes into room_master_table.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes creation harmless on a file that already holds the tables.
                // The NOT NULL columns match fields bound with bindLong, while the TEXT columns
                // accept NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TwitchUser` (`_id` INTEGER NOT NULL, `bio` TEXT, `created_at` TEXT, `display_name` TEXT, `email` TEXT, `email_verified` INTEGER NOT NULL, `logo` TEXT, `name` TEXT, `partnered` INTEGER NOT NULL, `twitter_connected` INTEGER NOT NULL, `type` TEXT, `updated_at` TEXT, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GameCategory` (`id` INTEGER NOT NULL, `name` TEXT, `imageUrl` TEXT, `schemeCode` TEXT, `gamePlatform` INTEGER NOT NULL, `isCheck` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row, id 42, holding the schema identity string.
                // INSERT OR REPLACE overwrites that row instead of adding a second one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                        + " VALUES(42, \"cfdfd24049096db5d6ee7638b8e99f65\")");
            }

            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Drops only the two entity tables. room_master_table stays.
                _db.execSQL("DROP TABLE IF EXISTS `TwitchUser`");
                _db.execSQL("DROP TABLE IF EXISTS `GameCategory`");
            }

            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Registered database callbacks, if any, receive onCreate in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker initialized before the callbacks
                // run, so a callback that queries through the database finds tracking already in
                // place.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Each expected column records its name, SQL type, whether it is NOT NULL, and its
                // position in the primary key: 1 for the key column, 0 otherwise.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsTwitchUser = new HashMap<>(12);
                _columnsTwitchUser.put("_id", new android.arch.persistence.room.util.TableInfo.Column("_id", "INTEGER", true, 1));
                _columnsTwitchUser.put("bio", new android.arch.persistence.room.util.TableInfo.Column("bio", "TEXT", false, 0));
                _columnsTwitchUser.put("created_at", new android.arch.persistence.room.util.TableInfo.Column("created_at", "TEXT", false, 0));
                _columnsTwitchUser.put("display_name", new android.arch.persistence.room.util.TableInfo.Column("display_name", "TEXT", false, 0));
                _columnsTwitchUser.put("email", new android.arch.persistence.room.util.TableInfo.Column("email", "TEXT", false, 0));
                _columnsTwitchUser.put("email_verified", new android.arch.persistence.room.util.TableInfo.Column("email_verified", "INTEGER", true, 0));
                _columnsTwitchUser.put("logo", new android.arch.persistence.room.util.TableInfo.Column("logo", "TEXT", false, 0));
                _columnsTwitchUser.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
                _columnsTwitchUser.put("partnered", new android.arch.persistence.room.util.TableInfo.Column("partnered", "INTEGER", true, 0));
                _columnsTwitchUser.put("twitter_connected", new android.arch.persistence.room.util.TableInfo.Column("twitter_connected", "INTEGER", true, 0));
                _columnsTwitchUser.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "TEXT", false, 0));
                _columnsTwitchUser.put("updated_at", new android.arch.persistence.room.util.TableInfo.Column("updated_at", "TEXT", false, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysTwitchUser = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesTwitchUser = new HashSet<>(0);
                final android.arch.persistence.room.util.TableInfo _infoTwitchUser = new android.arch.persistence.room.util.TableInfo("TwitchUser", _columnsTwitchUser, _foreignKeysTwitchUser, _indicesTwitchUser);
                // Reads the actual layout from the opened file. Any difference in columns, foreign
                // keys or indices throws, and the message shows both layouts.
                final android.arch.persistence.room.util.TableInfo _existingTwitchUser = android.arch.persistence.room.util.TableInfo.read(_db, "TwitchUser");
                if (!_infoTwitchUser.equals(_existingTwitchUser)) {
                    throw new IllegalStateException("Migration didn't properly handle TwitchUser(com.duowan.golive.data.model.TwitchUser).\n"
                            + " Expected:\n" + _infoTwitchUser + "\n"
                            + " Found:\n" + _existingTwitchUser);
                }
                // The same check for GameCategory. Its eight columns must match the CREATE TABLE
                // statement above exactly.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsGameCategory = new HashMap<>(8);
                _columnsGameCategory.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsGameCategory.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
                _columnsGameCategory.put("imageUrl", new android.arch.persistence.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0));
                _columnsGameCategory.put("schemeCode", new android.arch.persistence.room.util.TableInfo.Column("schemeCode", "TEXT", false, 0));
                _columnsGameCategory.put("gamePlatform", new android.arch.persistence.room.util.TableInfo.Column("gamePlatform", "INTEGER", true, 0));
                _columnsGameCategory.put("isCheck", new android.arch.persistence.room.util.TableInfo.Column("isCheck", "INTEGER", true, 0));
                _columnsGameCategory.put("updateTime", new android.arch.persistence.room.util.TableInfo.Column("updateTime", "INTEGER", true, 0));
                _columnsGameCategory.put("priority", new android.arch.persistence.room.util.TableInfo.Column("priority", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysGameCategory = new HashSet<>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesGameCategory = new HashSet<>(0);
                final android.arch.persistence.room.util.TableInfo _infoGameCategory = new android.arch.persistence.room.util.TableInfo("GameCategory", _columnsGameCategory, _foreignKeysGameCategory, _indicesGameCategory);
                final android.arch.persistence.room.util.TableInfo _existingGameCategory = android.arch.persistence.room.util.TableInfo.read(_db, "GameCategory");
                if (!_infoGameCategory.equals(_existingGameCategory)) {
                    throw new IllegalStateException("Migration didn't properly handle GameCategory(com.duowan.golive.data.model.GameCategory).\n"
                            + " Expected:\n" + _infoGameCategory + "\n"
                            + " Found:\n" + _existingGameCategory);
                }
            }
        }, "cfdfd24049096db5d6ee7638b8e99f65", "1a9bb746cd0a53d9b8c25b2741ee77bb");
        // The factory builds the helper from this configuration, with the RoomOpenHelper as its
        // callback, so create, open and migration events reach the delegate.
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openHelper)
                .build();
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names every table whose changes are reported to observers such as the GameCategory
        // Flowables.
        return new InvalidationTracker(this, "TwitchUser", "GameCategory");
    }

    @Override
    public void clearAllTables() {
        // Calls from the main thread are rejected, since the deletes and VACUUM below block.
        super.assertNotMainThread();
        final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so if one delete fails, neither table is
            // cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `TwitchUser`");
            _db.execSQL("DELETE FROM `GameCategory`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes pending pages into the main
            // file. Its result cursor is closed at once, because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TwitchUserDao twitchUserDao() {
        // Double-checked locking: the fast path skips the lock once the field is set. The second
        // null test under the lock stops two threads from each building a TwitchUserDaoImpl.
        if (twitchUserDao != null) {
            return twitchUserDao;
        } else {
            synchronized (this) {
                if (twitchUserDao == null) {
                    twitchUserDao = new TwitchUserDaoImpl(this);
                }
                return twitchUserDao;
            }
        }
    }

    @Override
    public GameCategoryDao gameCategorysDao() {
        // The same lazy, single-instance pattern as twitchUserDao. The DAO receives this database
        // and shares its connection and invalidation tracker.
        if (gameCategoryDao != null) {
            return gameCategoryDao;
        } else {
            synchronized (this) {
                if (gameCategoryDao == null) {
                    gameCategoryDao = new GameCategoryDaoImpl(this);
                }
                return gameCategoryDao;
            }
        }
    }
}
