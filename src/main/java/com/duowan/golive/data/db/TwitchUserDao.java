/*
 * Data access for stored Twitch users: bulk insert, update, delete one or all, and Flowable reads
 * of all users or one by its long id.
 */
package com.duowan.golive.data.db;

import android.arch.persistence.room.Dao;

import com.duowan.golive.data.model.TwitchUser;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface TwitchUserDao {
    void insertAll(TwitchUser... twitchUsers);

    void delete(TwitchUser twitchUser);

    void updateTwitchUser(TwitchUser twitchUser);

    void deleteTwitchUsers();

    Flowable<List<TwitchUser>> getTwitchUsers();

    Flowable<TwitchUser> getTwitchUserById(long id);
}
