package com.duowan.golive.data.model;

/**
 * A channel's chat badges.
 */
public class BadgeResult {
}
