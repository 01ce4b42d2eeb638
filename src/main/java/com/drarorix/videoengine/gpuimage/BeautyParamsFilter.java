/*
 * Implemented by filters that accept a map of string parameters by name.
 */
package com.drarorix.videoengine.gpuimage;

import java.util.Map;

/**
 * A filter that takes named beauty parameters.
 */
public interface BeautyParamsFilter {
    void setParams(Map<String, String> params);
}
