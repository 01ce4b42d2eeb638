/*
 * Maps GameCategory objects to and from the GameCategory table. The constructor builds one
 * reusable statement for each kind of write: insert-or-replace, delete by id, full-row update and
 * delete-all. Each write method runs its statement inside its own transaction on the shared
 * database, so a failure rolls back the whole batch. The two read methods return Flowables that
 * rerun their SELECT and rebuild the list each time the GameCategory table is reported changed.
 * Writes made through this class therefore reach subscribers without polling.
 */
package com.duowan.golive.data.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.duowan.golive.data.model.GameCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * 游戏分类 DAO 的 Room 实现
 */
public class GameCategoryDaoImpl implements GameCategoryDao {
    /**
     * Every adapter below is bound to this handle. All methods use it to open transactions and run
     * queries.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllAdapter;

    public GameCategoryDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the eight columns in the order of the INSERT column list. A row whose id already
        // exists is replaced whole, so insertOrReplace and insertAll act as upserts keyed by id.
        this.insertAdapter = new EntityInsertionAdapter<GameCategory>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `GameCategory`(`id`,`name`,`imageUrl`,`schemeCode`,`gamePlatform`,`isCheck`,`updateTime`,`priority`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameCategory value) {
                stmt.bindLong(1, value.getId());
                // The text columns are nullable in the schema, so a null field is written as SQL
                // NULL instead of being passed to bindString.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getImageUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImageUrl());
                }

                if (value.getSchemeCode() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSchemeCode());
                }

                stmt.bindLong(5, value.getGamePlatform());
                // The boolean is stored as INTEGER 1 or 0. The readers turn any nonzero value back
                // into true.
                stmt.bindLong(6, value.isCheck ? 1 : 0);
                stmt.bindLong(7, value.getUpdateTime());
                stmt.bindLong(8, value.getPriority());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<GameCategory>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `GameCategory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameCategory value) {
                // Only the primary key is bound, so a GameCategory with just its id set is enough
                // to delete its row. An unknown id deletes nothing.
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<GameCategory>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `GameCategory` SET `id` = ?,`name` = ?,`imageUrl` = ?,`schemeCode` = ?,`gamePlatform` = ?,`isCheck` = ?,`updateTime` = ?,`priority` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameCategory value) {
                // Parameter 1 writes id into the SET list, and parameter 9 matches the WHERE
                // clause with the same value. The row keeps its key and every other column is
                // overwritten. If no row has that id, nothing changes.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getImageUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImageUrl());
                }

                if (value.getSchemeCode() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSchemeCode());
                }

                stmt.bindLong(5, value.getGamePlatform());
                stmt.bindLong(6, value.isCheck ? 1 : 0);
                stmt.bindLong(7, value.getUpdateTime());
                stmt.bindLong(8, value.getPriority());
                stmt.bindLong(9, value.getId());
            }
        };
        // A shared statement with no parameters, compiled once and lent out through acquire and
        // release.
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM GameCategory";
            }
        };
    }


    @Override
    public void insertOrReplace(GameCategory... categorys) {
        // Wrapping the batch in one transaction means the whole varargs array is stored or none of
        // it is. If insert throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back.
        this.database.beginTransaction();

        try {
            this.insertAdapter.insert(categorys);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insertAll(List<? extends GameCategory> list) {
        this.database.beginTransaction();

        try {
            // The same upsert as insertOrReplace, but over a list. An empty list commits an empty
            // transaction.
            this.insertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(GameCategory game) {
        this.database.beginTransaction();
        try {
            // handle returns the number of affected rows, which is ignored here, so deleting a
            // missing row is silent.
            this.deleteAdapter.handle(game);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateGameCategory(GameCategory game) {
        this.database.beginTransaction();

        try {
            // The row is matched by the entity's id. The affected-row count from handle is
            // dropped.
            this.updateAdapter.handle(game);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteGameCategorys() {
        // The statement is acquired before the transaction and released in finally after the
        // transaction ends. It goes back to the shared slot even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteAllAdapter.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllAdapter.release(stmt);
        }
    }

    @Override
    public Flowable<List<GameCategory>> getGameCategory() {
        // The query has no bind arguments, hence 0. The same RoomSQLiteQuery object is reused for
        // every rerun and is released only in finalize below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM GameCategory ORDER BY priority ASC", 0);
        // The Flowable watches the GameCategory table and calls the Callable again after each
        // change, emitting a freshly built list ordered by ascending priority.
        return RxRoom.createFlowable(this.database, new String[]{"GameCategory"}, new Callable<List<GameCategory>>() {

            @Override
            public List<GameCategory> call() throws Exception {
                Cursor cursor = database.query(statement);
                List<GameCategory> list;
                try {
                    // Column positions are looked up by name once per run, so the loop does not
                    // depend on the column order that SELECT * returns. A missing column throws
                    // before any row is read.
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfImageUrl = cursor.getColumnIndexOrThrow("imageUrl");
                    int _cursorIndexOfSchemeCode = cursor.getColumnIndexOrThrow("schemeCode");
                    int _cursorIndexOfGamePlatform = cursor.getColumnIndexOrThrow("gamePlatform");
                    int _cursorIndexOfIsCheck = cursor.getColumnIndexOrThrow("isCheck");
                    int _cursorIndexOfUpdateTime = cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfPriority = cursor.getColumnIndexOrThrow("priority");
                    // The list is presized to the row count. An empty table yields an empty list,
                    // not null.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        GameCategory _item;
                        _item = new GameCategory();
                        _item.setId(cursor.getInt(_cursorIndexOfId));
                        _item.setName(cursor.getString(_cursorIndexOfName));
                        _item.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
                        _item.setSchemeCode(cursor.getString(_cursorIndexOfSchemeCode));
                        _item.setGamePlatform(cursor.getInt(_cursorIndexOfGamePlatform));
                        _item.isCheck = cursor.getInt(_cursorIndexOfIsCheck) != 0;
                        _item.setUpdateTime(cursor.getLong(_cursorIndexOfUpdateTime));
                        _item.setPriority(cursor.getInt(_cursorIndexOfPriority));
                        list.add(_item);
                    }
                } finally {
                    // Closing in finally frees the cursor even if a column read throws. The list
                    // is returned only on success.
                    cursor.close();
                }
                return list;
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public Flowable<List<GameCategory>> getSellectGameCategory() {
        // WHERE isCheck keeps rows whose isCheck is nonzero, that is, stored as 1 by the insert
        // and update adapters. The most recently updated rows come first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM GameCategory WHERE isCheck ORDER BY updateTime DESC", 0);
        return RxRoom.createFlowable(this.database, new String[]{"GameCategory"}, new Callable<List<GameCategory>>() {

            @Override
            public List<GameCategory> call() throws Exception {
                Cursor cursor = database.query(statement);
                List<GameCategory> list;
                try {
                    // The row mapping is the same as in getGameCategory. Only the filter and
                    // ordering of the query differ.
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfImageUrl = cursor.getColumnIndexOrThrow("imageUrl");
                    int _cursorIndexOfSchemeCode = cursor.getColumnIndexOrThrow("schemeCode");
                    int _cursorIndexOfGamePlatform = cursor.getColumnIndexOrThrow("gamePlatform");
                    int _cursorIndexOfIsCheck = cursor.getColumnIndexOrThrow("isCheck");
                    int _cursorIndexOfUpdateTime = cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfPriority = cursor.getColumnIndexOrThrow("priority");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        GameCategory _item;
                        _item = new GameCategory();
                        _item.setId(cursor.getInt(_cursorIndexOfId));
                        _item.setName(cursor.getString(_cursorIndexOfName));
                        _item.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
                        _item.setSchemeCode(cursor.getString(_cursorIndexOfSchemeCode));
                        _item.setGamePlatform(cursor.getInt(_cursorIndexOfGamePlatform));
                        _item.isCheck = cursor.getInt(_cursorIndexOfIsCheck) != 0;
                        _item.setUpdateTime(cursor.getLong(_cursorIndexOfUpdateTime));
                        _item.setPriority(cursor.getInt(_cursorIndexOfPriority));
                        list.add(_item);
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }


}
