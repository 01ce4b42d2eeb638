/*
 * Ingest server model exposing its URL template through a getter named after the field.
 */
package com.duowan.golive.data.model;

/**
 * An ingest server; its URL template holds "{stream_key}".
 */
public class Ingest {
    private String url_template;

    public String getUrl_template() {
        return url_template;
    }
}
