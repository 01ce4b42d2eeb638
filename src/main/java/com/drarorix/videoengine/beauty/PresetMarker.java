/*
 * Empty marker interface that BeautyPreset implements and PresetRegistry uses as its key bound and
 * value type.
 */
package com.drarorix.videoengine.beauty;

public interface PresetMarker {

}
