/*
 * Two facings. CameraInterface maps them to Camera.CameraInfo constants, and switchCamera toggles
 * between them.
 */
package com.drarorix.videoengine;

/**
 * Camera facings.
 */
public class CameraUtils {
    public enum CameraFacing {
        FacingFront,
        FacingBack
    }
}
