package com.duowan.golive.data.model;

/**
 * Data read from the local cache.
 */
public class Result<T> {
}
