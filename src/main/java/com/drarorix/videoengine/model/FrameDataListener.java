package com.drarorix.videoengine.model;

/**
 * Tap on a frame filter's frames, set with VideoLiveSession.setRecordData or setDataOutput.
 */
public interface FrameDataListener {
}
