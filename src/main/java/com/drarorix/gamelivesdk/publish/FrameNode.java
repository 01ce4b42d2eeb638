/*
 * Plain holder for one frame's data, length, type, timestamps and encode type.
 */
package com.drarorix.gamelivesdk.publish;

public class FrameNode {
    public byte[] iData;
    public int iLength;
    public int iFrameType;
    public int iPts;
    public int iDts;
    public int iEncodeType;

    public void release() {
    }
}
