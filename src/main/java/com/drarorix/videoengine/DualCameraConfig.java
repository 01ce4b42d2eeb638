package com.drarorix.videoengine;

/**
 * Settings of a live with two cameras.
 */
public class DualCameraConfig {
}
