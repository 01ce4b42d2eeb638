/*
 * A game category used in three roles: read from the server catalogue, stored as a Room entity
 * keyed by id, and bound into a selection list item through BaseObservable. Setters of bound
 * properties call notifyPropertyChanged so a bound item refreshes, while the other setters change
 * values silently. equals and hashCode look only at id, so a checked copy and an unchecked copy of
 * the same game compare equal.
 */
package com.duowan.golive.data.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.io.Serializable;

/**
 * A game of the catalogue, as the server sends it and as the GameCategory table keeps it. Two categories
 * with the same id are the same game.
 */
@Entity
public class GameCategory extends BaseObservable implements Serializable {
    /** The ids ItemSelectGameBinding reads these properties under. */
    private static final int ID_CHECK = 3;
    private static final int ID_IMAGE_URL = 18;
    private static final int ID_NAME = 23;

    @PrimaryKey
    private int id;
    private String name;
    private String imageUrl;
    private String schemeCode;
    private int gamePlatform;
    /**
     * Public, so code can assign it directly, but only setCheck notifies the bound view.
     */
    public boolean isCheck;
    private long updateTime;
    private int priority;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Notifying under ID_NAME makes a bound item redraw the name.
        notifyPropertyChanged(ID_NAME);
    }

    @Bindable
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyPropertyChanged(ID_IMAGE_URL);
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public int getGamePlatform() {
        return gamePlatform;
    }

    public void setGamePlatform(int gamePlatform) {
        this.gamePlatform = gamePlatform;
    }

    @Bindable
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
        notifyPropertyChanged(ID_CHECK);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and a subclass instance with the same id compares equal.
        return o instanceof GameCategory && ((GameCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        // imageUrl, schemeCode, gamePlatform and updateTime are left out.
        return "GameCategory{id=" + id + ", name='" + name + "', isCheck=" + isCheck + ", priority=" + priority + '}';
    }
}
