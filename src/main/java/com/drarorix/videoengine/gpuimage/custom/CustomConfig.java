/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarorix.videoengine.gpuimage.custom;

public class CustomConfig {
}
