package com.drarorix.videoengine.inteligence.common;

/**
 * One result of the host's face detector, handed to the session with setFaceData.
 */
public interface InferenceResult {
}
