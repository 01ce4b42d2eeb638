/*
 * Catalogue response model; its nested GameData holds the category list.
 */
package com.duowan.golive.data.model;

import java.util.List;

/**
 * The game catalogue: {"data": {"categorys": [...]}}.
 */
public class GameRoot {
    private GameData data;

    public GameData getData() {
        return data;
    }

    @Override
    public String toString() {
        // Safe when data is missing: it prints categorys=null instead of throwing.
        return "GameRoot{categorys=" + (data == null ? null : data.categorys) + '}';
    }

    public static class GameData {
        private List<GameCategory> categorys;

        public List<GameCategory> getCategorys() {
            return categorys;
        }
    }
}
