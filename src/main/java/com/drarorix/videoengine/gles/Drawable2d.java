package com.drarorix.videoengine.gles;

/**
 * A shape to draw, from the prefabs.
 */
public class Drawable2d {
    public enum Prefab {
        FULL_RECTANGLE
    }

    private final Prefab prefab;

    public Drawable2d(Prefab prefab) {
        this.prefab = prefab;
    }
}
