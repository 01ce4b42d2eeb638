/*
 * Holds the encoder's parameter string; volatile, so a write on the encoder's thread is seen by
 * readers on any other thread.
 */
package com.drarorix.videoengine.model;

/**
 * What the encoder last reported of itself.
 */
public class EncodeStats {
    private volatile String encParam = "";

    /** The encoder's parameters as it reported them, or "" before it has. */
    public String getEncParam() {
        return encParam;
    }

    public void setEncParam(String encParam) {
        this.encParam = encParam;
    }
}
