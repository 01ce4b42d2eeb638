/*
 * Only names; no values or behaviour are attached to the constants.
 */
package com.drarorix.videoengine.gpuimage;

/**
 * The filters BeautyFilterManager can build.
 */
public enum FilterType {
    Normal,
    WaterMark,
    SkinBeauty,
    MagicBeauty,
    MagicBeautyLow,
    MagicBeautyNew,
    MagicBeautyNewLow,
    BeautyFace,
    STBeauty
}
