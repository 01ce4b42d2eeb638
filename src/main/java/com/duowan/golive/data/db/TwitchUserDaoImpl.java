/*
 * Maps TwitchUser objects to and from the TwitchUser table through Room. The constructor builds
 * four reusable statement adapters over one RoomDatabase, and each write method wraps one adapter
 * call in a begin, mark-successful, end transaction, so a thrown error rolls the write back. The
 * two read methods return Flowables that re-run their query whenever the TwitchUser table changes,
 * turning cursor rows back into objects. INSERT and UPDATE bind the twelve columns in one fixed
 * order, which must match the column lists in their SQL; reads look columns up by name instead.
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

import com.duowan.golive.data.model.TwitchUser;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method works on the single database passed to the constructor, and the adapters are built
 * once and reused by every call.
 */
public class TwitchUserDaoImpl implements TwitchUserDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<TwitchUser> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<TwitchUser> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<TwitchUser> updateAdapter;
    private final SharedSQLiteStatement deleteAllAdapter;

    public TwitchUserDaoImpl(RoomDatabase database) {
        this.database = database;
        // On conflict the insert replaces: inserting a user whose _id already exists overwrites
        // that row instead of failing, so insertAll also serves as an upsert.
        this.insertAdapter = new EntityInsertionAdapter<TwitchUser>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `TwitchUser`(`_id`,`bio`,`created_at`,`display_name`,`email`,`email_verified`,`logo`,`name`,`partnered`,`twitter_connected`,`type`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TwitchUser value) {
                // Placeholders are 1-based and follow the column list above; _id is a primitive
                // long, so it is always bound and never NULL.
                stmt.bindLong(1, value.get_id());
                // Each nullable string is bound as SQL NULL when absent, because bindString
                // rejects null; reading the column back with getString then yields null again.
                if (value.getBio() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBio());
                }
                if (value.getCreated_at() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCreated_at());
                }
                if (value.getDisplay_name() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDisplay_name());
                }
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                // Booleans are stored as the integers 1 or 0, and the reads below treat any
                // nonzero value as true, so true round-trips as 1.
                stmt.bindLong(6, value.isEmail_verified() ? 1 : 0);
                if (value.getLogo() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLogo());
                }
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                stmt.bindLong(9, value.isPartnered() ? 1 : 0);
                stmt.bindLong(10, value.isTwitter_connected() ? 1 : 0);
                if (value.getType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getType());
                }
                if (value.getUpdated_at() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUpdated_at());
                }
            }
        };
        // Deletes by _id alone and ignores the other fields of the passed object; an _id with no
        // matching row deletes nothing and raises no error.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TwitchUser>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TwitchUser` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TwitchUser value) {
                stmt.bindLong(1, value.get_id());
            }
        };
        // OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful in
        // updateTwitchUser, so the transaction rolls back.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TwitchUser>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `TwitchUser` SET `_id` = ?,`bio` = ?,`created_at` = ?,`display_name` = ?,`email` = ?,`email_verified` = ?,`logo` = ?,`name` = ?,`partnered` = ?,`twitter_connected` = ?,`type` = ?,`updated_at` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TwitchUser value) {
                // Positions 1 to 12 set every column in the same order as the insert binding, so a
                // change to one bind method must be copied to the other.
                stmt.bindLong(1, value.get_id());
                if (value.getBio() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBio());
                }
                if (value.getCreated_at() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCreated_at());
                }
                if (value.getDisplay_name() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDisplay_name());
                }
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                stmt.bindLong(6, value.isEmail_verified() ? 1 : 0);
                if (value.getLogo() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLogo());
                }
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                stmt.bindLong(9, value.isPartnered() ? 1 : 0);
                stmt.bindLong(10, value.isTwitter_connected() ? 1 : 0);
                if (value.getType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getType());
                }
                if (value.getUpdated_at() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUpdated_at());
                }
                // The thirteenth placeholder is the WHERE key, again the object's own _id, so the
                // row is found by its current id and the SET of _id writes the same value back; a
                // user with no matching row updates nothing.
                stmt.bindLong(13, value.get_id());
            }
        };
        // This statement is compiled once and shared across calls through acquire and release;
        // SQLite matches the lower-case table name to TwitchUser because table names are
        // case-insensitive.
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM twitchuser";
            }
        };
    }

    /**
     * An empty argument list still opens and commits an empty transaction; if any row fails, the
     * exception skips setTransactionSuccessful, so none of the batch is kept.
     */
    public void insertAll(TwitchUser... twitchUsers) {
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(twitchUsers);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The write commits only if setTransactionSuccessful is reached; otherwise endTransaction in
     * the finally block rolls it back.
     */
    public void delete(TwitchUser twitchUser) {
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handle(twitchUser);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Matches the row by the passed object's _id and overwrites all twelve columns, writing NULL
     * for any string that is missing.
     */
    public void updateTwitchUser(TwitchUser twitchUser) {
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(twitchUser);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void deleteTwitchUsers() {
        // The statement is acquired before the transaction and released in the finally block after
        // endTransaction, so it returns to the shared pool even when the delete throws.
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

    /**
     * Despite the list type, LIMIT 1 caps the result at one row: an empty table gives an empty
     * list, otherwise a list of one user.
     */
    public Flowable<List<TwitchUser>> getTwitchUsers() {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM TwitchUser LIMIT 1", 0);
        // Room re-runs call whenever it reports a change to the TwitchUser table, so each insert,
        // update or delete through this class leads to a fresh query.
        return RxRoom.createFlowable(this.database, new String[]{"TwitchUser"}, new Callable<List<TwitchUser>>() {
            public List<TwitchUser> call() throws Exception {
                Cursor cursor = TwitchUserDaoImpl.this.database.query(statement);
                try {
                    // getColumnIndexOrThrow throws if a column is missing, failing the query
                    // instead of reading a wrong position; indexes are looked up once per query,
                    // not per row.
                    int _idIndex = cursor.getColumnIndexOrThrow("_id");
                    int bioIndex = cursor.getColumnIndexOrThrow("bio");
                    int created_atIndex = cursor.getColumnIndexOrThrow("created_at");
                    int display_nameIndex = cursor.getColumnIndexOrThrow("display_name");
                    int emailIndex = cursor.getColumnIndexOrThrow("email");
                    int email_verifiedIndex = cursor.getColumnIndexOrThrow("email_verified");
                    int logoIndex = cursor.getColumnIndexOrThrow("logo");
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    int partneredIndex = cursor.getColumnIndexOrThrow("partnered");
                    int twitter_connectedIndex = cursor.getColumnIndexOrThrow("twitter_connected");
                    int typeIndex = cursor.getColumnIndexOrThrow("type");
                    int updated_atIndex = cursor.getColumnIndexOrThrow("updated_at");
                    // getCount sizes the list up front; with LIMIT 1 it is 0 or 1.
                    List<TwitchUser> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        TwitchUser _item = new TwitchUser();
                        _item.set_id(cursor.getLong(_idIndex));
                        _item.setBio(cursor.getString(bioIndex));
                        _item.setCreated_at(cursor.getString(created_atIndex));
                        _item.setDisplay_name(cursor.getString(display_nameIndex));
                        _item.setEmail(cursor.getString(emailIndex));
                        _item.setEmail_verified(cursor.getInt(email_verifiedIndex) != 0);
                        _item.setLogo(cursor.getString(logoIndex));
                        _item.setName(cursor.getString(nameIndex));
                        _item.setPartnered(cursor.getInt(partneredIndex) != 0);
                        _item.setTwitter_connected(cursor.getInt(twitter_connectedIndex) != 0);
                        _item.setType(cursor.getString(typeIndex));
                        _item.setUpdated_at(cursor.getString(updated_atIndex));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or a getter
                    // throws.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to the pool only when this callable is garbage
                // collected, because every re-run of call reuses the same statement for as long as
                // the Flowable lives.
                statement.release();
            }
        });
    }

    public Flowable<TwitchUser> getTwitchUserById(long id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM TwitchUser WHERE _id = ?", 1);
        // The id is bound once, here, so every re-run looks up that same id; watching a different
        // user needs a new call to this method.
        statement.bindLong(1, id);
        return RxRoom.createFlowable(this.database, new String[]{"TwitchUser"}, new Callable<TwitchUser>() {
            public TwitchUser call() throws Exception {
                TwitchUser _result;
                Cursor cursor = TwitchUserDaoImpl.this.database.query(statement);
                try {
                    int _idIndex = cursor.getColumnIndexOrThrow("_id");
                    int bioIndex = cursor.getColumnIndexOrThrow("bio");
                    int created_atIndex = cursor.getColumnIndexOrThrow("created_at");
                    int display_nameIndex = cursor.getColumnIndexOrThrow("display_name");
                    int emailIndex = cursor.getColumnIndexOrThrow("email");
                    int email_verifiedIndex = cursor.getColumnIndexOrThrow("email_verified");
                    int logoIndex = cursor.getColumnIndexOrThrow("logo");
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    int partneredIndex = cursor.getColumnIndexOrThrow("partnered");
                    int twitter_connectedIndex = cursor.getColumnIndexOrThrow("twitter_connected");
                    int typeIndex = cursor.getColumnIndexOrThrow("type");
                    int updated_atIndex = cursor.getColumnIndexOrThrow("updated_at");
                    // Only the first row is read; if no row has this _id the result is null rather
                    // than an exception.
                    if (cursor.moveToFirst()) {
                        TwitchUser twitchUser = new TwitchUser();
                        twitchUser.set_id(cursor.getLong(_idIndex));
                        twitchUser.setBio(cursor.getString(bioIndex));
                        twitchUser.setCreated_at(cursor.getString(created_atIndex));
                        twitchUser.setDisplay_name(cursor.getString(display_nameIndex));
                        twitchUser.setEmail(cursor.getString(emailIndex));
                        twitchUser.setEmail_verified(cursor.getInt(email_verifiedIndex) != 0);
                        twitchUser.setLogo(cursor.getString(logoIndex));
                        twitchUser.setName(cursor.getString(nameIndex));
                        twitchUser.setPartnered(cursor.getInt(partneredIndex) != 0);
                        twitchUser.setTwitter_connected(cursor.getInt(twitter_connectedIndex) != 0);
                        twitchUser.setType(cursor.getString(typeIndex));
                        twitchUser.setUpdated_at(cursor.getString(updated_atIndex));
                        _result = twitchUser;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }
}
