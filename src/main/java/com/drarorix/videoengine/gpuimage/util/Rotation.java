/*
 * Only NORMAL exists, so every rotation passed to getRotatedCoords is the unturned one.
 */
package com.drarorix.videoengine.gpuimage.util;

/**
 * How an image is turned before it is drawn.
 */
public enum Rotation {
    NORMAL
}
