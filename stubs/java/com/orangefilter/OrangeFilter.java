package com.orangefilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OrangeFilter effects SDK, a native renderer that can't be had here. It keeps
 * contexts with their settings, filters, effects and parameters, and gives them back; it draws
 * nothing. Filter parameters range from 0 to 1. A loaded effect is described as version 4 with one
 * float parameter. Handles are never 0.
 */
public class OrangeFilter {

    /** A filter parameter's range. */
    public static class OF_Paramf {
        public float minVal;
        public float maxVal;
    }

    /** What a loaded effect is. */
    public static class OF_EffectInfo {
        public int version;
        public int paramfCount;
    }

    private static int nextHandle = 1;
    /** Per context: "config.<key>", "filter.<h>", "filter.<h>.<i>", "effect.<h>", "effect.<h>.<i>". */
    private static final Map<Integer, Map<String, Object>> contexts = new HashMap<>();

    public static synchronized int createContext() {
        int context = nextHandle++;
        contexts.put(context, new HashMap<String, Object>());
        return context;
    }

    public static synchronized void destroyContext(int context) {
        contexts.remove(context);
    }

    public static void setConfigBool(int context, int key, boolean value) {
        put(context, "config." + key, value);
    }

    public static void setConfigInt(int context, int key, int value) {
        put(context, "config." + key, value);
    }

    public static synchronized int createFilter(int context, String name) {
        int filter = nextHandle++;
        put(context, "filter." + filter, name);
        return filter;
    }

    public static void destroyFilter(int context, int filter) {
        remove(context, "filter." + filter);
    }

    public static void setFilterParamf(int context, int filter, int index, float value) {
        put(context, "filter." + filter + "." + index, value);
    }

    public static void getFilterParamfData(int context, int filter, int index, OF_Paramf param) {
        param.minVal = 0f;
        param.maxVal = 1f;
    }

    public static void setLookupTable(int context, int filter, String path) {
        put(context, "filter." + filter + ".lut", path);
    }

    public static synchronized int createEffectFromFile(int context, String path, String resourceDir) {
        int effect = nextHandle++;
        put(context, "effect." + effect, path);
        return effect;
    }

    public static void updateEffectFromFile(int context, int effect, String path, String resourceDir) {
        put(context, "effect." + effect, path);
    }

    public static void destroyEffect(int context, int effect) {
        remove(context, "effect." + effect);
    }

    /** 0 when the effect is loaded, -1 else. */
    public static synchronized int getEffectInfo(int context, int effect, OF_EffectInfo info) {
        Map<String, Object> values = contexts.get(context);
        if (values == null || !values.containsKey("effect." + effect)) {
            return -1;
        }
        info.version = 4;
        info.paramfCount = 1;
        return 0;
    }

    public static void setEffectMirrorMode(int context, int effect, int mode) {
        put(context, "effect." + effect + ".mirror", mode);
    }

    public static void setEffectParam(int context, int effect, int index, float value) {
        put(context, "effect." + effect + "." + index, value);
    }

    /** What setEffectParam stored, 0 before. */
    public static synchronized float getEffectParam(int context, int effect, int index) {
        Map<String, Object> values = contexts.get(context);
        Object value = values != null ? values.get("effect." + effect + "." + index) : null;
        return value != null ? (Float) value : 0f;
    }

    private static synchronized void put(int context, String key, Object value) {
        Map<String, Object> values = contexts.get(context);
        if (values != null) {
            values.put(key, value);
        }
    }

    /** Removes the key and the keys under it. */
    private static synchronized void remove(int context, String key) {
        Map<String, Object> values = contexts.get(context);
        if (values != null) {
            values.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + "."));
        }
    }
}
