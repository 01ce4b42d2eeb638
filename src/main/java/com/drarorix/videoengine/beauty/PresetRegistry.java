/*
 * Registry holding at most one PresetMarker instance per preset class, in a HashMap keyed by that
 * class.
 */
package com.drarorix.videoengine.beauty;

import java.util.HashMap;
import java.util.Map;

public class PresetRegistry implements PresetProvider {
    protected Map<Class<? extends PresetMarker>, PresetMarker> presets = new HashMap<>();
}
