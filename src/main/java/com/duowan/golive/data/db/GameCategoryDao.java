/*
 * Data access for stored game categories: inserts, an update, single and full deletes, and two
 * queries returned as Flowable streams.
 */
package com.duowan.golive.data.db;

import android.arch.persistence.room.Dao;

import com.duowan.golive.data.model.GameCategory;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface GameCategoryDao {
    void insertOrReplace(GameCategory... categorys);

    void insertAll(List<? extends GameCategory> list);

    void delete(GameCategory game);

    void updateGameCategory(GameCategory game);

    void deleteGameCategorys();

    Flowable<List<GameCategory>> getGameCategory();

    Flowable<List<GameCategory>> getSellectGameCategory();
}
