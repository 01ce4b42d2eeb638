/*
 * Holds the CameraInterface singleton that every camera task reaches through its controller field.
 */
package com.drarorix.videoengine;

public class CameraController {
    private static final byte[] lock = new byte[1];

    CameraInterface cameraInterface = CameraInterface.getInstance();

    private CameraController() {

    }
}
